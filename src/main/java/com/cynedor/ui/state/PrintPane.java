package com.cynedor.ui.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of name/value rows, as shown on the summary of a settings page.
 * Setting an entry that is already shown replaces its value.
 */
public class PrintPane extends JPanel {
    private final Hashtable values = new Hashtable();
    private int rows;

    public PrintPane() {
        super(new GridBagLayout());
    }

    public void setEntry(String name, String value) {
        JLabel valueLabel = (JLabel) values.get(name);
        if (valueLabel == null) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = rows++;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 3, 12);
            c.gridx = 0;
            add(new JLabel(name), c);
            c.gridx = 1;
            c.weightx = 1.0;
            c.insets = new Insets(0, 0, 3, 0);
            valueLabel = new JLabel();
            add(valueLabel, c);
            values.put(name, valueLabel);
        }
        valueLabel.setText(value);
        revalidate();
    }

    /** @return the value shown for the name, or null */
    public String getEntry(String name) {
        JLabel valueLabel = (JLabel) values.get(name);
        return valueLabel == null ? null : valueLabel.getText();
    }
}
