package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Vector;

import com.cynedor.ui.StatusBar;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

/**
 * The search and browse document of a program window: a criteria panel on
 * top, the records of the current page below, paged through a result set.
 * Subclasses run the search, load history entries and edit the cells.
 */
public abstract class SearchDocument extends DocumentView {
    /** The program window: the loan desk, or a catalogue window (the book window's results list). */
    protected final AppContext frame;
    /** The records of the current page, as the table shows them (null while no table is shown). */
    protected BookCollection model;
    /** The search form whose criteria the records answer. */
    protected final SearchForm searchForm;
    /** The criteria tool bar shown above the records, or null. */
    protected final CriteriaPanel criteriaPanel;
    protected static Settings settings = Settings.getInstance();
    protected StatusBar statusBar;
    /** The view of the records (table or tree) while one is shown. */
    protected SearchHost host;
    /** The table view, when the records are shown as a table. */
    protected BookTablePanel bookTable;
    /** The layout mode of the records (see setMode). */
    protected int mode;
    /** The page of the records; the subclass counts the records found with it. */
    protected int pageIndex;
    /** The criteria of the last search. */
    protected String query;
    /** True while the search runs without asking (nothing found is not reported). */
    protected boolean readOnly;
    /** False while a search runs; true when it found nothing new and the earlier records were kept. */
    protected boolean searching;
    /** The task collecting or loading results, while one runs. */
    protected CancellableTask task;
    /** The text the results are filtered by, or null. */
    protected String filter;
    private final DocumentModel documentModel = new ResultModel();

    protected SearchDocument(AppContext frame, SearchForm searchForm, CriteriaPanel criteriaPanel) {
        this.frame = frame;
        this.searchForm = searchForm;
        this.criteriaPanel = criteriaPanel;
        if (settings == null) {
            settings = Settings.getInstance();
        }
        this.statusBar = frame.getStatusBar();
    }

    /** Puts the criteria panel on top and the records view in the centre; what the window added beside them stays. */
    protected void initLayout() {
        java.awt.Component shown = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (shown != null) {
            remove(shown);
        }
        if (criteriaPanel != null) {
            add(criteriaPanel, BorderLayout.NORTH);
        }
        if (host instanceof java.awt.Component) {
            add((java.awt.Component) host, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /** Switches the records view to another layout. @return the mode in force */
    public abstract int setMode(int mode);

    /** Shows the statistics of the current result set. */
    public abstract void showDialog();

    /** Acts on a double-clicked cell (opens its file or searches for its value). */
    public abstract void openCell(int row, int column);

    /** Saves an edited record. @return true if saved */
    public abstract boolean saveObject(MediaObject object);

    /** Clears the records view for a new search. */
    public abstract void resetView();

    /** @return the database the records come from */
    public ReaderDatabase getDatabase() {
        return AppContext.getDatabase();
    }

    @Override
    public SearchHost getHost() {
        return host;
    }

    @Override
    public int getItemCount() {
        return host == null ? 0 : host.getCount();
    }

    @Override
    public void activate() {
        if (host != null) {
            host.requestFocus();
        }
    }

    @Override
    public boolean confirmLeave() {
        if (host != null && host.isDirty()) {
            host.commitEdit();
        }
        return host == null || !host.isDirty();
    }

    /** Stops the task that is still collecting results. */
    @Override
    public void onDetach() {
        if (task != null && task.isRunning()) {
            task.cancel();
        }
        searching = false;
    }

    @Override
    public void dispose() {
        onDetach();
        removeAll();
        host = null;
        bookTable = null;
    }

    @Override
    public void saveState() {
        if (host != null) {
            host.saveLayout();
        }
    }

    @Override
    public void reload(boolean force) {
        if (query != null) {
            search(query, force);
        } else if (host != null) {
            host.refreshView();
        }
    }

    @Override
    public int selectPage(int page) {
        pageIndex = Math.max(0, page);
        return pageIndex;
    }

    /** The tool bar's primary button in the window's first mode: the primary action. */
    @Override
    public void nextPage() {
        runPrimaryAction();
    }

    /** The tool bar's primary button in the window's second mode: the primary action. */
    @Override
    public void previousPage() {
        runPrimaryAction();
    }

    /** The tool bar's secondary button. */
    @Override
    public void zoomIn() {
        runSecondaryAction();
    }

    /** The tool bar's tertiary button. */
    @Override
    public void zoomOut() {
        runTertiaryAction();
    }

    /** Back to the default type size, so that the columns fit the width again. */
    @Override
    public void fitWidth() {
        if (host instanceof java.awt.Component) {
            ((java.awt.Component) host).setFont(null);
            revalidate();
        }
    }

    @Override
    public void fitPage() {
        fitWidth();
    }

    /** Turns to the other layout of the records (table or tree). */
    @Override
    public void rotate() {
        setMode(mode == 0 ? 1 : 0);
        initLayout();
    }

    /** The primary action opens the loan dialog of the selected item: lend, change or return its loans. */
    @Override
    public void runPrimaryAction() {
        frame.showLoanDialog();
    }

    /**
     * The secondary action lends the selected item to the borrower selected in
     * the window's list, for the period the date range dialog gives; the
     * borrower's overdue items are listed first.
     */
    @Override
    public void runSecondaryAction() {
        MediaObject item = getSelectedItem();
        MainFrame desk = (MainFrame) frame; // the loan desk's tool bar runs it
        ItemListPanel borrowers = desk.getItemList();
        if (item == null || borrowers == null || borrowers.getSelectedRow() == -1) {
            return;
        }
        Item2 person = borrowers.getItem(borrowers.getSelectedRow());
        String borrower = person.getDisplayName();
        warnOverdue(desk, person.getId(), borrower);
        DateRangeDialog dialog = new DateRangeDialog(desk);
        dialog.setTitle2(item.getTitle());
        dialog.setMessage(borrower);
        dialog.setVisible(true);
        dialog.dispose();
        if (!dialog.isHidden()) {
            return; // cancelled
        }
        Subscription loan = new Subscription();
        loan.setParentId(item.getRowKey());
        loan.setItemByName(borrower);
        loan.setStartDate(dialog.getStartDate());
        loan.setExpiryDate(dialog.getEndDate());
        getDatabase().saveSubscription(loan, true);
        frame.updateActions();
    }

    /** Lists the borrower's overdue items before a new loan, until the message's "don't show again" is ticked. */
    private void warnOverdue(MainFrame desk, long borrowerKey, String borrower) {
        Vector overdue = MessageDialog.isShownFor(1) ? getDatabase().loadLoanedMedia(borrowerKey) : null;
        if (overdue == null) {
            return;
        }
        String[] titles = new String[overdue.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((MediaObject) overdue.elementAt(i)).getTitle();
        }
        MessageDialog dialog = new MessageDialog(desk);
        dialog.setType(1);
        dialog.setMessage(titles);
        dialog.setDetail(borrower);
        dialog.setVisible(true);
        dialog.dispose();
    }

    /** The tertiary action renews the loans of the selected item: the due date dialog's dates become theirs. */
    @Override
    public void runTertiaryAction() {
        MediaObject item = getSelectedItem();
        if (item == null) {
            return;
        }
        DueDateDialog dialog = new DueDateDialog(frame);
        dialog.showMessage(item.getTitle());
        dialog.setVisible(true);
        Date renewed = dialog.getStartDate();
        Date due = dialog.getEndDate();
        dialog.dispose();
        if (renewed == null || due == null) {
            return;
        }
        Vector loans = getDatabase().findRowsByKey(item.getRowKey());
        for (int i = 0; i < loans.size(); i++) {
            Subscription loan = (Subscription) loans.elementAt(i);
            loan.setRenewalDate(renewed);
            loan.setExpiryDate(due);
            getDatabase().updateSubscription(loan);
        }
    }

    /** @return the item of the selected row, or null */
    private MediaObject getSelectedItem() {
        if (host == null || host.getSelectedRow() == -1) {
            return null;
        }
        return host.getItemAt(host.getSelectedRow());
    }

    /** The results of the panel as the frame sees them. */
    @Override
    public DocumentModel getModel() {
        return documentModel;
    }

    private class ResultModel implements DocumentModel {
        public int getMode() {
            return mode;
        }

        // asked only by the loan desk's frame (ui2.MainFrame), whose document this is
        public ItemListPanel getItemList() {
            return ((MainFrame) frame).getItemList();
        }

        public void reloadCurrent() {
            reload(false);
        }

        public void setFilter(String text) {
            filter = text;
        }

        public void refreshFilter() {
            selectPage(0);
            reload(true);
        }

        public void resetModel() {
            onDetach();
            query = null;
            pageIndex = 0;
            resetView();
        }

        public boolean isNotEmpty() {
            return getItemCount() > 0;
        }

        public boolean canCopy() {
            return host != null && host.getSelectedIds() != null && host.getSelectedIds().length > 0;
        }
    }
}
