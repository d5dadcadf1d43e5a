package com.cynedor.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import com.cynedor.util.Settings;

/**
 * TitledPanel is a JPanel with a TitledBorder whose title is
 * looked up through the shared settings.
 */
public class TitledPanel extends JPanel {
    private static Settings theme = Settings.getInstance();

    public TitledPanel(String label) {
        super();
        this.setBorder(new TitledBorder(TitledPanel.theme.getString(label)));
        setup();
    }

    public TitledPanel(LayoutManager layout, String label) {
        super(layout);
        this.setBorder(new TitledBorder(TitledPanel.theme.getString(label)));
        setup();
    }

    private void setup() {
    }
}
