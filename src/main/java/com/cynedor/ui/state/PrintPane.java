package com.cynedor.ui.state;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A panel of name/value rows, as shown on the summary of a settings page.
 */
public class PrintPane extends JPanel {
    public PrintPane() {
        super(new GridBagLayout());
    }
}
