package com.cynedor.ui2;

import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The items of a collection as a grid of their small pictures, each with
 * its title below when titles are shown. A double click opens the item in
 * the detail view, which takes the grid's place until the grid is shown
 * again. The size of the grid's cells is kept under the layout key.
 */
public class MediaTablePanel extends JPanel implements TableModelListener {

    /** Settings key of the font of the titles. */
    private static final String FONT_KEY = "font.covers";
    /** Suffix of the layout key under which the cell width is kept. */
    private static final String CELL_SUFFIX = ".cells";
    private static final int DEFAULT_CELL_WIDTH = 110;

    private final AppContext window;
    private final boolean showTitles;
    private final Controller controller;
    private final BookCollection collection;
    private final MediaObjectEditor detailView;
    private final CoverModel listModel = new CoverModel();
    private final JList list = new JList(listModel);
    private final JScrollPane scrollPane = new JScrollPane(list);
    private String layoutKey;

    public MediaTablePanel(AppContext window, boolean showTitles, Controller controller, BookCollection collection,
            MediaObjectEditor detailView) {
        super(new BorderLayout());
        this.window = window;
        this.showTitles = showTitles;
        this.controller = controller;
        this.collection = collection;
        this.detailView = detailView;
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setVisibleRowCount(-1);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setCellRenderer(new CoverRenderer());
        list.setFixedCellWidth(DEFAULT_CELL_WIDTH);
        list.setFont(loadFont());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() != -1) {
                    showDetail(list.getSelectedIndex());
                }
            }
        });
        collection.addTableModelListener(this);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** @return the font of a default label */
    public static Font defaultFont() {
        return new LocalizedLabel().getFont();
    }

    /** @return the font of the titles as set in the preferences, or the default font */
    public static Font loadFont() {
        Font font = Settings.getInstance().getFont(FONT_KEY);
        return font != null ? font : defaultFont();
    }

    /** The collection's rows changed: the grid follows. */
    public void tableChanged(TableModelEvent e) {
        listModel.changed();
    }

    // ------------------------------------------------------------ counts and selection

    /** @return the number of items */
    public int getRowCount() {
        return collection.getRowCount();
    }

    /** @return the number of items selected */
    public int getCount() {
        return list.getSelectedIndices().length;
    }

    /** @return true if exactly one item is selected */
    public boolean isEmpty() {
        return getCount() == 1;
    }

    /** @return true if items are selected and the grid is shown */
    public boolean isSearchable() {
        return getCount() > 0 && isAncestorOf(scrollPane);
    }

    /** @return true if the grid has items to select */
    public boolean isContentValid() {
        return getRowCount() > 0;
    }

    /** Selects every item. */
    public void clearFields() {
        if (getRowCount() > 0) {
            list.setSelectionInterval(0, getRowCount() - 1);
        }
    }

    /**
     * Deletes the selected items after the user agrees (the question warns of
     * items on loan), then goes to the current history entry again.
     */
    public void clearSelection() {
        if (isAncestorOf(detailView)) {
            detailView.deleteItem();
            return;
        }
        int[] rows = list.getSelectedIndices();
        ReaderDatabase db = AppContext.getDatabase();
        if (rows.length == 0 || db == null) {
            return;
        }
        Settings settings = Settings.getInstance();
        Object[] args = { Integer.valueOf(rows.length) };
        String question = settings.formatMessage("covers.delete.question", args);
        for (int i = 0; i < rows.length; i++) {
            MediaObject item = collection.getItem(rows[i]);
            if (item != null && db.countMatches(item.getRowKeyStr()) > 0) {
                question = settings.formatMessage("covers.delete.loaned", args);
                break;
            }
        }
        if (!Dialogs.confirmYesNo(window, question, settings.getString("covers.delete.title", "Delete"))) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            MediaObject item = collection.getItem(rows[i]);
            if (item != null) {
                db.deleteRecordByKey(item.getRowKeyStr());
            }
        }
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.flagged = true;
            entry.zoom = Math.max(0, rows[0] - 1);
            controller.navigate(entry);
        }
    }

    // ------------------------------------------------------------ views

    /** Shows the grid instead of the detail view. */
    public void commitEdit() {
        if (!isAncestorOf(scrollPane)) {
            remove(detailView);
            add(scrollPane, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    /** Reads the items again and selects the row kept in the current history entry. */
    public void updateView() {
        listModel.changed();
        int row = 0;
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null && entry.zoom >= 0) {
            row = entry.zoom;
        }
        if (row < getRowCount()) {
            list.setSelectedIndex(row);
            list.ensureIndexIsVisible(row);
        }
        if (isAncestorOf(detailView)) {
            detailView.setItem(collection.getItem(row));
        }
    }

    // shows an item in the detail view in place of the grid
    private void showDetail(int row) {
        HistoryEntry entry = (HistoryEntry) window.getModel().current();
        if (entry != null) {
            entry.zoom = row;
        }
        detailView.refresh();
        remove(scrollPane);
        add(detailView, BorderLayout.CENTER);
        detailView.setItem(collection.getItem(row));
        revalidate();
        repaint();
        window.updateActions();
        detailView.requestFocus();
    }

    // ------------------------------------------------------------ layout

    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    /** Keeps the cell width under the layout key. */
    public void saveLayout() {
        if (layoutKey != null) {
            Settings.getInstance().setInt(layoutKey + CELL_SUFFIX, list.getFixedCellWidth());
        }
    }

    /** Gives the cells the width kept under the layout key. */
    public void restoreLayout() {
        if (layoutKey != null) {
            int width = Settings.getInstance().getInt(layoutKey + CELL_SUFFIX, DEFAULT_CELL_WIDTH);
            list.setFixedCellWidth(width > 20 ? width : DEFAULT_CELL_WIDTH);
        }
    }

    // ------------------------------------------------------------ list model and cells

    /** The collection's items as list elements. */
    private class CoverModel extends AbstractListModel {
        public int getSize() {
            return collection.getRowCount();
        }

        public Object getElementAt(int index) {
            return collection.getItem(index);
        }

        void changed() {
            fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
        }
    }

    /** An item's small picture (or the default one), with its title below. */
    private class CoverRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
            MediaObject item = (MediaObject) value;
            ImageIcon icon = item == null ? null : item.getImage1();
            label.setIcon(MediaObject.isMediaImage(icon) ? icon : MediaObject.getSmallDefaultImage());
            label.setText(showTitles && item != null ? item.getShortItemTitle() : null);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            return label;
        }
    }
}
