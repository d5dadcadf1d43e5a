package com.cynedor.ui.state;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.cynedor.state.TabbedPane;

/**
 * A page of a wizard or options dialog. The page controller (state.TabbedPane)
 * shows it, calls refresh() when it comes up and apply() before it is left
 * or the dialog is finished.
 */
public abstract class BasePanel extends JPanel {
    private final String title;
    private final String subtitle;
    private PropertyStore settings = new PropertyStore();

    /** False while the page's input does not allow moving on or finishing. */
    protected boolean ready = true;
    /** False while the user may not go back from the page (a task is running). */
    protected boolean backEnabled = true;
    /** False when the page does not apply in the current mode: it is skipped. */
    protected boolean applicable = true;
    /** True once the page's input is complete (a path chosen, a list filled). */
    protected boolean complete;
    /** True when the user changed the page's values since it was shown. */
    protected boolean modified;
    /** True while a task of the page runs. */
    protected boolean busy;
    /** True when the page's task was cancelled. */
    protected boolean cancelled;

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
        return !busy;
    }

    /** Called when the dialog is closed without finishing: the page lets go of what it holds. */
    public void cancel() {
        cancelled = true;
    }

    /** @return true if the page's input allows moving on or finishing */
    public boolean isReady() {
        return ready;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    /** The value map of the dialog the page belongs to. */
    public PropertyStore getSettings() {
        return settings;
    }

    /**
     * Joins the page to its controller: from then on the page shares the
     * controller's value map (whatever the page put before is kept).
     */
    public void setController(TabbedPane controller) {
        if (controller != null) {
            PropertyStore shared = controller.getModel();
            shared.putAll(settings);
            settings = shared;
        }
    }
}
