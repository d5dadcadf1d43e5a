package com.cynedor.ui2;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.cynedor.util.CancellableTask;

/**
 * The panel that a program window shows as its current document: a page of
 * records with its own navigation, zoom and actions.
 */
public abstract class DocumentView extends JPanel {

    protected DocumentView() {
        super(new BorderLayout());
    }

    /** @return the records behind the view */
    public abstract DocumentModel getModel();

    /** @return the view that holds the selection, or null */
    public abstract SearchHost getHost();

    /** @return the number of records shown */
    public abstract int getItemCount();

    /** Gives the view the focus after it was shown. */
    public abstract void activate();

    /** @return false if the user keeps unsaved changes */
    public abstract boolean confirmLeave();

    /** Called before the view is taken out of the window. */
    public abstract void onDetach();

    /** Frees what the view holds. */
    public abstract void dispose();

    /** Saves the view's settings (page, column layout). */
    public abstract void saveState();

    /** Shows the records again (forced: read them again from the database). */
    public abstract void reload(boolean force);

    /** Runs the current search again. */
    public abstract void refresh();

    /**
     * Searches for the criteria and shows the first page of the results.
     * @return the task that collects the results
     */
    public abstract CancellableTask search(String criteria, boolean force);

    /** Selects a page. @return the page selected */
    public abstract int selectPage(int page);

    public abstract void nextPage();

    public abstract void previousPage();

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract void fitWidth();

    public abstract void fitPage();

    public abstract void rotate();

    /** The actions of the tool bar's primary, secondary and tertiary buttons. */
    public abstract void runPrimaryAction();

    public abstract void runSecondaryAction();

    public abstract void runTertiaryAction();
}
