package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import com.cynedor.ui.FileList;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.ValueItem;
import com.cynedor.ui.state.BasePanel;

/**
 * The last page of the field change wizard: it sets the field chosen on each
 * item (see ListLoadTask) and lists what became of each one: changed, held
 * the value already, or skipped.
 */
class FieldUpdatePanel extends BasePanel {
    /** States of the list's entries, as ListLoadTask sets them. */
    static final int SKIPPED = 0;
    static final int WAITING = 1;
    static final int CHANGED = 3;
    static final int UNCHANGED = 4;

    /** The wizard: it holds the list, the counts and the status line of the run. */
    final MainWindow view;
    private final RangeProgressBar progressBar = new RangeProgressBar();
    /** The list of the run, which follows it and can stop it. */
    private final BrowserPanel listView;
    /** Which items the run goes over: 1 all, 2 the selected, 3 those shown, 4 the list of codes. */
    private int mode;
    /** The entry the run works on, kept selected in the list. */
    private ValueItem activeItem;
    private ListLoadTask task;
    private boolean done;

    FieldUpdatePanel(MainWindow view) {
        super("Change", "The field is set on each item; the list shows what became of each.");
        this.view = view;
        view.itemList = new FileList(new DefaultListModel());
        view.itemList.setLegend(states("Skipped", "Waiting", "Changed", "Held the value already"));
        view.itemList.setTrailingItems(states("  (skipped)", null, "  (changed)", "  (unchanged)"));
        view.progressBar = progressBar;
        listView = new BrowserPanel(view);
        view.statusLabel = new StatusLine();
        add(progressBar, BorderLayout.NORTH);
        add(listView, BorderLayout.CENTER);
        add(view.statusLabel, BorderLayout.SOUTH);
        ready = false;
    }

    /** Texts of the states SKIPPED, WAITING, CHANGED and UNCHANGED, as FileList takes them. */
    private static Vector states(String skipped, String waiting, String changed, String unchanged) {
        String[] texts = { skipped, waiting, changed, unchanged };
        int[] codes = { SKIPPED, WAITING, CHANGED, UNCHANGED };
        Vector items = new Vector();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                items.addElement(new ValueItem(texts[i], codes[i]));
            }
        }
        return items;
    }

    /** Starts the run the first time the page is shown with a field chosen. */
    @Override
    public void refresh() {
        MainWindow.getControls(view).update();
        if (busy || done) {
            return;
        }
        if (view.formatChooser.getSelectedPanel() == null) {
            view.statusLabel.setText("Choose the field and its value first.");
            return;
        }
        mode = getMode();
        DefaultListModel items = new DefaultListModel();
        Vector keys = getKeys(mode);
        for (int i = 0; keys != null && i < keys.size(); i++) {
            items.addElement(new ValueItem(String.valueOf(keys.elementAt(i)), WAITING));
        }
        view.itemList.setModel(items);
        view.statusLabel.clear();
        view.activeFormat = view.formatChooser.getSelectedPanel();
        progressBar.setMaximum(Math.max(items.getSize(), 1));
        progressBar.reset();
        cancelled = false;
        busy = true;
        backEnabled = false;
        task = new ListLoadTask(this, mode);
        task.start();
        MainWindow.getControls(view).update();
    }

    /** @return the choice of the wizard's first page */
    private int getMode() {
        SourceChoicePage page = view.sourcePage;
        if (page.optionFour.isSelected()) {
            return 4;
        }
        if (page.optionThree.isSelected()) {
            return 3;
        }
        return page.optionTwo.isSelected() ? 2 : 1;
    }

    /** @return the keys of the items (modes 1 to 3) or the codes of the list page (mode 4) */
    private Vector getKeys(int mode) {
        ReaderDatabase database = AppContext.getDatabase();
        switch (mode) {
            case 1:
                return database.queryKeys(database.getTableName(), null);
            case 2:
            case 3:
                SearchHost search = AppContext.getCurrent().getSelectedEntry();
                if (search == null) {
                    return null;
                }
                return mode == 2 ? search.getItems() : search.getVectorFor(false);
            default:
                ListModel codes = view.handler.getModel();
                Vector list = new Vector();
                for (int i = 0; i < codes.getSize(); i++) {
                    list.addElement(codes.getElementAt(i));
                }
                return list;
        }
    }

    /**
     * Shows a step of the run in the list view, which waits for it; a step
     * after the page was cancelled, or the view's Stop, comes back cancelled.
     */
    void fireProgress(ResultEvent event) {
        if (!cancelled) {
            listView.onProgress(event);
        }
        if (cancelled) {
            event.setCancelled(true);
        }
    }

    /** The value the field takes from another field of the item. */
    String formatTitle(long id, String field) {
        MediaObject item = loadItem(id);
        Object value = item == null ? null : item.getColumnValue(field);
        return value instanceof String ? (String) value : null;
    }

    /** The value chosen, else the item's own title. */
    String formatDefaultTitle(long id, String field, String title) {
        if (title != null && title.trim().length() > 0) {
            return title;
        }
        MediaObject item = loadItem(id);
        return item == null ? title : item.getTitle();
    }

    /** The pattern typed, filled from the item's fields ({column}). */
    String formatCustomTitle(long id, String field, CustomFormatPanel panel) {
        return expand(id, panel.getSelectedValue());
    }

    /** The template chosen, filled from the item's fields ({column}). */
    String formatTemplateTitle(long id, String field, TemplateFormatPanel panel) {
        return expand(id, panel.getSelectedValue());
    }

    /** The report layout chosen. */
    String formatReportTitle(ReportFormatPanel panel) {
        return panel.getSelectedValue();
    }

    private String expand(long id, String pattern) {
        MediaObject item = loadItem(id);
        return item == null ? null : item.expandTemplate(pattern);
    }

    /** @return the item read without its pictures, or null */
    private static MediaObject loadItem(long id) {
        ReaderDatabase database = AppContext.getDatabase();
        Vector found = database.findByField(database.getKeyName(), String.valueOf(id));
        return found.isEmpty() ? null : (MediaObject) found.elementAt(0);
    }

    /** Sets the entry the run works on; null clears the list's selection. */
    static void setActiveItem(final FieldUpdatePanel panel, ValueItem item) {
        panel.activeItem = item;
        if (item == null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    panel.view.itemList.clearSelection();
                }
            });
        }
    }

    /** @return the view of the list, repainted when the run ends */
    static JComponent getListView(FieldUpdatePanel panel) {
        return panel.listView;
    }

    /** @return the items the last run went over (the choice of the first page) */
    static String getSortState(FieldUpdatePanel panel) {
        return String.valueOf(panel.mode);
    }

    /** @return the field the last run changed */
    static String getColumnState(FieldUpdatePanel panel) {
        return panel.view.getField();
    }

    /** The run is over: the counts are shown and the wizard may finish. */
    static void setDone(FieldUpdatePanel panel, boolean done) {
        panel.done = done;
        panel.busy = !done;
        panel.backEnabled = done;
        panel.ready = done;
        if (done) {
            MainWindow view = panel.view;
            panel.progressBar.stop();
            panel.progressBar.setMessage(view.addedCount + " changed, " + view.duplicateCount + " unchanged, "
                    + view.skippedCount + " skipped");
            if (panel.activeItem != null) {
                view.itemList.setSelectedValue(panel.activeItem, true);
            }
        }
        MainWindow.getControls(panel.view).update();
    }

    /** Asks the run to stop at its next item. */
    static void setCancelled(FieldUpdatePanel panel, boolean cancelled) {
        panel.cancelled = cancelled;
    }

    /** A run under way is stopped when the wizard is closed. */
    @Override
    public boolean canClose() {
        if (busy && task != null) {
            task.cancel();
        }
        return true;
    }
}
