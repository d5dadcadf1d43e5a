package com.cynedor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import com.cynedor.view.BookView;
import com.cynedor.view.CellEvent;

/**
 * The sortable result table of the main windows, and the narrow icon table
 * beside it (its row header) that shares its rows and selection.
 * Options: sorting by header clicks, cell tooltips, hiding columns, fixed
 * column order, striped rows; the column layout is kept under the table name.
 */
public class RowHeaderTable extends SortableTable {

    private boolean sortEnabled = true;
    private boolean toolTipsEnabled;
    private boolean columnHidingEnabled = true;
    private boolean striped;
    private Color alternateRowColor;
    private boolean rowHeaderEnabled;
    private RowHeaderTable rowHeader;
    private Vector cellListeners;
    /** model column (Integer) to the listener that takes the clicks on its cells */
    private Hashtable columnListeners;

    public RowHeaderTable(TableModel model) {
        super(model);
        init();
    }

    public RowHeaderTable(TableModel model, SortedTableModel sortedModel) {
        super(model, sortedModel);
        init();
    }

    private void init() {
        cellListeners = new Vector();
        columnListeners = new Hashtable();
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row == -1 || column == -1) {
                    return;
                }
                MouseListener own = (MouseListener) columnListeners.get(Integer.valueOf(convertColumnIndexToModel(column)));
                if (own != null) {
                    own.mouseClicked(e);
                } else {
                    fireCellEvent(row, column, e.getClickCount());
                }
            }
        });
    }

    // ---- options

    /** Whether a click on a column header sorts on that column. */
    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (sortEnabled) {
            super.mouseClicked(e);
        }
    }

    /** Whether a cell shows its whole text as a tooltip. */
    public void setToolTipsEnabled(boolean enabled) {
        toolTipsEnabled = enabled;
        // the tooltip manager asks only tables that have a tooltip text
        super.setToolTipText(enabled ? "" : null);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        if (!toolTipsEnabled) {
            return null;
        }
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row == -1 || column == -1) {
            return null;
        }
        Object value = getValueAt(row, column);
        String text = value == null ? null : value.toString().trim();
        return text == null || text.length() == 0 ? null : text;
    }

    /** Whether the header menu may take columns away. */
    public void setColumnHidingEnabled(boolean enabled) {
        columnHidingEnabled = enabled;
    }

    @Override
    public void removeColumnAt(int index) {
        if (!columnHidingEnabled || getColumnCount() <= 1) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.removeColumnAt(index);
    }

    /** Fixed columns may not be moved by dragging their headers. */
    public void setFixedColumnsEnabled(boolean fixed) {
        getTableHeader().setReorderingAllowed(!fixed);
    }

    /** Whether every other row has the alternate row colour. */
    public void setStriped(boolean striped) {
        this.striped = striped;
        repaint();
    }

    public void setAlternateRowColor(Color color) {
        alternateRowColor = color;
        repaint();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (!isRowSelected(row)) {
            if (striped && alternateRowColor != null && row % 2 == 1) {
                c.setBackground(alternateRowColor);
            } else {
                c.setBackground(getBackground());
            }
        }
        return c;
    }

    /** The name under which the column order and widths are kept. */
    public void setTableName(String name) {
        setSessionKey(name);
        setPersistent(name != null);
    }

    /** Gives the columns the order and widths kept under the table name. */
    public void restoreLayout() {
        boolean keep = isPersistent();
        setPersistent(false);
        unregister();
        setPersistent(keep);
    }

    /** Sets the font of the cells and a row height that fits it. */
    public void setListFont(Font font) {
        if (font == null) {
            return;
        }
        setCustomFont(font);
        int height = getFontMetrics(font).getHeight() + 4;
        if (getRowHeight() < height) {
            setRowHeight(height);
        }
        if (rowHeader != null) {
            rowHeader.setRowHeight(getRowHeight());
        }
    }

    // ---- the row header

    /** Whether the table is shown with a row header table. */
    public void setRowHeaderEnabled(boolean enabled) {
        rowHeaderEnabled = enabled;
        if (rowHeader != null) {
            rowHeader.setVisible(enabled);
        }
    }

    /** Attaches the row header table (the icon columns of each row, the given number of them). */
    public void attachRowHeader(RowHeaderTable header, int columns) {
        rowHeader = header;
        header.setRowHeight(getRowHeight());
        header.setVisible(rowHeaderEnabled);
        header.setSortEnabled(false);
        header.setColumnHidingEnabled(false);
        header.setFixedColumnsEnabled(true);
    }

    @Override
    public void setRowHeight(int height) {
        super.setRowHeight(height);
        if (rowHeader != null && rowHeader.getRowHeight() != height) {
            rowHeader.setRowHeight(height);
        }
    }

    /** A column of icons: it is not sorted and shows its icons centred. */
    public void setIconColumn(int column) {
        ignoreColumn(column);
        setColumnRenderer(column, new IconCellRenderer(false));
    }

    /** Keeps a column at its preferred width. */
    public void fixColumnWidth(int column) {
        if (column < 0 || column >= getColumnCount()) {
            return;
        }
        TableColumn tc = getColumnModel().getColumn(column);
        int width = tc.getPreferredWidth();
        tc.setMinWidth(width);
        tc.setMaxWidth(width);
        tc.setResizable(false);
    }

    /** Gives a model column the title its header shows. */
    public void setColumnTitle(int column, String title) {
        int view = convertColumnIndexToView(column);
        if (view != -1) {
            getColumnModel().getColumn(view).setHeaderValue(title);
            updateHeaders();
        }
    }

    /** Takes a model column out of the table; the header menu can show it again. */
    public void hideColumn(int column) {
        int view = convertColumnIndexToView(column);
        if (view != -1) {
            getColumnModel().removeColumn(getColumnModel().getColumn(view));
        }
    }

    // ---- rows and editing

    /** The row whose item the detail view shows: it is scrolled into view. */
    public void setCurrentRow(int row) {
        if (row >= 0 && row < getRowCount()) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    /** The editor of the cell being edited, null when no cell is edited. */
    public TableCellEditor getActiveEditor() {
        return isEditing() ? getCellEditor() : null;
    }

    /** Drops the edit of the cell being edited. */
    public void cancelActiveEdit() {
        TableCellEditor editor = getActiveEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }

    /** Reads the rows again from the model, keeping the sort order. */
    public void reload() {
        cancelActiveEdit();
        if (getSortColumns().size() > 0) {
            applySort();
        } else if (getModel() instanceof SortedTableModel) {
            ((SortedTableModel) getModel()).fireTableDataChanged();
        } else {
            revalidate();
            repaint();
        }
        if (rowHeader != null) {
            rowHeader.revalidate();
            rowHeader.repaint();
        }
    }

    /** Clears the table state: no edit, no selection, back at the top. */
    public void reset() {
        cancelActiveEdit();
        clearSelection();
        if (getParent() != null && getRowCount() > 0) {
            scrollRectToVisible(getCellRect(0, 0, true));
        }
    }

    // ---- cell listeners

    /** Clicks on the cells of a model column go to this listener instead of the cell listeners. */
    public void setColumnListener(int column, MouseListener listener) {
        if (listener == null) {
            columnListeners.remove(Integer.valueOf(column));
        } else {
            columnListeners.put(Integer.valueOf(column), listener);
        }
    }

    /** A view told about clicks on cells; held weakly. */
    public void addCellListener(BookView view) {
        cellListeners.addElement(new WeakReference(view));
    }

    private void fireCellEvent(int row, int column, int clicks) {
        CellEvent event = new CellEvent(this, row, convertColumnIndexToModel(column), clicks);
        for (int i = 0; i < cellListeners.size(); i++) {
            BookView view = (BookView) ((WeakReference) cellListeners.elementAt(i)).get();
            if (view != null) {
                view.onCellSelected(event);
            }
        }
    }
}
