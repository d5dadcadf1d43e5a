/*
 * Builds a settings page with two reorderable list panels stacked one above the other, and on save
 * stores each panel's values as a list setting. The constructor places both panels and a filler in
 * one GridBagLayout column; save validates first and writes both lists only when validation
 * passes. Titles, help topic and settings keys all come from the static table s, which the static
 * initializer fills before any instance exists.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ReorderableListPanel;
import com.cynedor.ui.SettingsPage;

/**
 * Component that gives pair field options <p>
 */
public class PairFieldDialog extends SettingsPage {

    /**
     * Constructor <p>
     */
    public PairFieldDialog() {
        super(s[4], s[2]);

        // Create panel to hold field components
        JPanel listPanel = new JPanel();
        // i tracks the grid row and j the column; j is reset to 0 before each placement, so every
        // component starts in the first column.
        int i = 0;
        int j = 0;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        listPanel.setLayout(gridbag);

        // Each list panel takes two table strings and spans the remaining width in its own row,
        // stretching horizontally only.
        firstField = new ReorderableListPanel(s[9], s[7]);
        c.gridx = j;
        c.gridy = i;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.insets = new Insets(0, 10, 5, 10);
        gridbag.setConstraints(firstField, c);
        listPanel.add(firstField);

        i++;
        j = 0;
        secondField = new ReorderableListPanel(s[3], s[8]);
        c.gridx = j;
        c.gridy = i;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.insets = new Insets(0, 10, 5, 10);
        gridbag.setConstraints(secondField, c);
        listPanel.add(secondField);

        // Add filler
        LocalizedLabel fillerLabel = new LocalizedLabel();
        i++;
        j = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = j;
        c.gridy = i;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.;
        c.weighty = 0.10;
        c.insets = new Insets(0, 0, 0, 0);
        gridbag.setConstraints(fillerLabel, c);
        listPanel.add(fillerLabel);

        add(listPanel, s[5]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHelpTopic() {
        return s[1];
    }

    /**
     * Stores the field values in the settings <p>
     */
    @Override
    public boolean save() {
        // A failed validation returns false before either list is written.
        if (!validateInput()) {
            return false;
        }

        // Save field settings
        settings.setList(s[0], firstField.getValues());
        settings.setList(s[6], secondField.getValues());
        return true;
    }

    private ReorderableListPanel firstField;
    private ReorderableListPanel secondField;
    /**
     * Holds the titles, settings keys and help topic that this class indexes by position.
     */
    private static final String[] s;
    static {
        // Builds the string table from two length-prefixed encoded blocks
        String[] as = new String[10];
        // pos starts at -1 so that the pre-increment reads the first segment from index 0; the key
        // and the first segment length differ for each block.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\013';
        int pos = -1;
        int key = 61;
        boolean secondPart = false;
        while (true) {
            char[] chars = data.substring(++pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                char mask;
                // Each char is XORed with key combined with one of seven masks chosen by index %
                // 7.
                switch (index % 7) {
                case 0:
                    mask = '\037';
                    break;

                case 1:
                    mask = 'M';
                    break;

                case 2:
                    mask = '5';
                    break;

                case 3:
                    mask = '<';
                    break;

                case 4:
                    mask = '!';
                    break;

                case 5:
                    mask = 'S';
                    break;

                default:
                    mask = '{';
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            as[count++] = new String(chars).intern();
            // After each segment, pos sits on the next length char; past the end of the first
            // block the reader switches to the second block with a new key, and after the second
            // block it stops.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                dataLength = "".length();
                segmentLength = '\016';
                pos = -1;
                key = 101;
                secondPart = true;
            } else {
                break;
            }
        }
        s = as;
    }
}
