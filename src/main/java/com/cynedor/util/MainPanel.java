package com.cynedor.util;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that hands the focus to one of its fields shortly after it
 * has been added to a window.
 */
public class MainPanel extends JPanel {
    // the field that gets the focus when the panel is shown
    protected JComponent focusTarget;

    public MainPanel(LayoutManager layout, JComponent focusTarget) {
        super(layout);
        this.focusTarget = focusTarget;
    }

    public void addNotify() {
        super.addNotify();
        if (focusTarget != null) {
            new SecondFieldFocusTask(this).start();
        }
    }
}
