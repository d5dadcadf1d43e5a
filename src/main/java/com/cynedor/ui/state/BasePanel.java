package com.cynedor.ui.state;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.cynedor.state.TabbedPane;

/**
 * A page of a wizard or options dialog. The page controller (state.TabbedPane)
 * shows it, calls refresh() when it comes up and apply() before it is left
 * or the dialog is finished.
 */
public abstract class BasePanel extends JPanel {
    private final String title;
    private final String subtitle;
    private TabbedPane controller;
    private PropertyStore settings = new PropertyStore();

    protected BasePanel(String title, String subtitle) {
        super(new BorderLayout());
        this.title = title;
        this.subtitle = subtitle;
    }

    /** The title shown on the page's tab. */
    public String getTitle() {
        return title;
    }

    /** The line under the title. */
    public String getSubtitle() {
        return subtitle;
    }

    /** Called each time the page is shown; pages reload their fields here. */
    public void refresh() {
    }

    /**
     * Called before the page is left or the dialog is finished.
     * @param forward true when moving on or finishing (the page must be valid),
     *                false when going back (the page only keeps what it has)
     * @return false to keep the page shown
     */
    public boolean apply(boolean forward) {
        return true;
    }

    /** @return false while the page cannot be closed (a task of its own is running). */
    public boolean canClose() {
        return true;
    }

    /** The value map of the dialog the page belongs to. */
    public PropertyStore getSettings() {
        return settings;
    }

    public TabbedPane getController() {
        return controller;
    }

    /**
     * Joins the page to its controller: from then on the page shares the
     * controller's value map (whatever the page put before is kept).
     */
    public void setController(TabbedPane controller) {
        this.controller = controller;
        if (controller != null) {
            PropertyStore shared = controller.getModel();
            shared.putAll(settings);
            settings = shared;
        }
    }

    /** The dialog that shows the page, or null while it is not shown in one. */
    public Window getOwnerDialog() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
