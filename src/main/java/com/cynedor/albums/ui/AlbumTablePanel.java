package com.cynedor.albums.ui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import com.cynedor.ui.RowHeaderTable;
import com.cynedor.ui2.BookTableModel;
import com.cynedor.util.Settings;

/**
 * The album list as a sortable table. Its last column holds a combo box per
 * row with the statuses an album may have; the editors are made when a row
 * is first edited and dropped when the list gets new albums.
 */
public class AlbumTablePanel extends JPanel {

    /** Settings key of the statuses offered in the last column. */
    private static final String STATUS_KEY = "albums.statuses";

    private final AlbumTableModel model;
    private final RowHeaderTable table;
    /** The per-row editors and combo boxes of the last column (null entries until made). */
    private TableCellEditor[] cellEditors;
    private JComboBox[] comboBoxes;

    public AlbumTablePanel() {
        super(new BorderLayout());
        model = new AlbumTableModel(this);
        table = new RowHeaderTable(model, new BookTableModel(model)) {
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                if (convertColumnIndexToModel(column) != model.getColumnCount() - 1) {
                    return super.getCellEditor(row, column);
                }
                return getRowEditor(row);
            }
        };
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows these albums in the table. */
    public void setRows(Vector albums) {
        model.setRows(albums);
    }

    /** Empties the table before the window loads other albums. */
    public void clear() {
        model.setRows(null);
    }

    // the editor of a row's last cell, made on first use
    private TableCellEditor getRowEditor(int row) {
        if (cellEditors == null || row < 0 || row >= cellEditors.length) {
            return null;
        }
        if (cellEditors[row] == null) {
            JComboBox combo = new JComboBox(Settings.getInstance().getStringArray(STATUS_KEY));
            combo.setFont(table.getFont());
            if (combo.getItemCount() > 0) {
                combo.setSelectedIndex(0);
            }
            comboBoxes[row] = combo;
            cellEditors[row] = new DefaultCellEditor(combo);
        }
        return cellEditors[row];
    }

    // ---- the fields as the table model reaches them (the model clears its rows
    // before it is given its panel, so a missing panel is passed over)

    static RowHeaderTable getAlbumTable(AlbumTablePanel panel) {
        return panel.table;
    }

    /** @return the editor of the cell being edited, null when no cell is edited */
    static TableCellEditor getActiveEditor(AlbumTablePanel panel) {
        return panel == null || panel.table == null ? null : panel.table.getCellEditor();
    }

    static void setCellEditors(AlbumTablePanel panel, TableCellEditor[] editors) {
        if (panel != null) {
            panel.cellEditors = editors;
        }
    }

    static void setComboBoxes(AlbumTablePanel panel, JComboBox[] boxes) {
        if (panel != null) {
            panel.comboBoxes = boxes;
        }
    }
}
