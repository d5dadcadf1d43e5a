/*
 * Places two components side by side in a GridBagLayout, with a mode value choosing which of the
 * two takes spare width. The constructor installs the layout, and addPair reads mode when it sets
 * each component's constraints, so setMode must be called before addPair for it to take effect.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormPanel extends JPanel {
    private GridBagLayout layout;
    private GridBagConstraints constraints;
    private int mode;

    public FormPanel(MediaObjectEditor owner) {
        this.owner = owner;
        this.initLayout();
    }

    private void initLayout() {
        this.layout = new GridBagLayout();
        this.constraints = new GridBagConstraints();
        this.setLayout(this.layout);
        this.setBorder(null);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * c1 goes to column 0 and c2 to column 1, both in row 0, anchored WEST (17) and filling BOTH
     * (1). Mode 2 gives c1 weightx 0.1 and mode 4 gives c2 weightx 0.1; any other mode leaves both
     * at 0, so neither grows.
     */
    public void addPair(JComponent c1, JComponent c2) {
        this.constraints.anchor = 17;
        this.constraints.gridx = 0;
        this.constraints.gridy = 0;
        this.constraints.gridwidth = 1;
        this.constraints.gridheight = 1;
        this.constraints.fill = 1;
        this.constraints.weightx = 0.0;
        this.constraints.weighty = 0.0;
        this.constraints.insets = new Insets(0, 0, 0, 0);
        if (this.mode == 2) {
            this.constraints.fill = 1;
            this.constraints.weightx = 0.1;
        }
        this.layout.setConstraints(c1, this.constraints);
        this.add(c1);
        this.constraints.anchor = 17;
        this.constraints.gridx = 1;
        this.constraints.gridy = 0;
        this.constraints.gridwidth = 1;
        this.constraints.gridheight = 1;
        this.constraints.fill = 1;
        this.constraints.weightx = 0.0;
        this.constraints.weighty = 0.0;
        // A 2-pixel left inset keeps c2 apart from c1.
        this.constraints.insets = new Insets(0, 2, 0, 0);
        if (this.mode == 4) {
            this.constraints.fill = 1;
            this.constraints.weightx = 0.1;
        }
        this.layout.setConstraints(c2, this.constraints);
        this.add(c2);
    }

    final MediaObjectEditor owner;
}
