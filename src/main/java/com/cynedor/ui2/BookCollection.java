package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;
import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.DateField;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.ui.SortedTableModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The columns and rows of a catalogue list. Each column is a field of the
 * catalogue's items (a column of its item table) with a heading, the kind of
 * its values and whether the list may edit it; the rows are the items
 * (MediaObjects). Which columns a list shows, and in which order, is kept as a
 * layout ("model:width,..."): columns that the layout leaves out are hidden.
 * <p>
 * Each catalogue defines its columns in a subclass, either by handing the
 * field names to the constructor or by overriding getColumnNames and
 * getColumnField. An edited row is marked (isRowSelected) until the list
 * has saved it.
 */
public class BookCollection extends SelectableTableModel {

    /** Prefix of the settings key of a column heading: "column." + field name. */
    public static final String HEADING_PREFIX = "column.";

    private final String[] fields;
    /** The items, null for none. */
    protected Vector rows;
    /** Column count, taken once from getColumnNames. */
    private int columnCount = -1;
    /** The model columns (Integer) the list may edit. */
    private final Vector editableColumns = new Vector();
    /** The list (LookupTable) of each model column (Integer) that holds a list entry's id. */
    private final Hashtable columnLists = new Hashtable();

    /** A collection whose columns the subclass gives through getColumnNames and getColumnField. */
    public BookCollection() {
        this(new String[0]);
    }

    /** @param fields the field names of the columns, in model order */
    protected BookCollection(String[] fields) {
        this.fields = fields == null ? new String[0] : fields;
    }

    // ------------------------------------------------------------ columns

    @Override
    public int getColumnCount() {
        if (columnCount < 0) {
            String[] names = getColumnNames();
            columnCount = names == null ? 0 : names.length;
        }
        return columnCount;
    }

    /** @return the field name (item-table column) of a column, null outside the columns */
    public String getColumnField(int column) {
        if (column < 0 || column >= fields.length) {
            return null;
        }
        return fields[column];
    }

    /** @return the heading of a column: the setting "column." + field name, else the field name */
    @Override
    public String getColumnName(int column) {
        String field = getColumnField(column);
        if (field == null) {
            return "";
        }
        return settings == null ? field : settings.getString(HEADING_PREFIX + field, field);
    }

    /** @return the headings of all columns, in model order */
    public String[] getColumnNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getColumnName(i);
        }
        return names;
    }

    /** @return the column whose field name or heading is the name, or -1 */
    public int columnFor(String name) {
        if (name == null) {
            return -1;
        }
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(getColumnField(i)) || name.equals(getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The header tooltip: the heading. */
    @Override
    public String getColumnHeader(int column) {
        return getColumnName(column);
    }

    /**
     * The longest text a cell editor of the column takes; -1 for no limit
     * (the item tables set no length on their columns).
     */
    @Override
    public int getColumnType(int column) {
        return -1;
    }

    /**
     * @return the kind of a column's values (text, memo, number, flag, date,
     *         image) as the items give it; null while there are no rows
     */
    protected String getColumnKind(int column) {
        String field = getColumnField(column);
        MediaObject item = getItem(0);
        return field == null || item == null ? null : item.getColumnKind(field);
    }

    /** Numbers, dates and flags sort by value, the rest as text. */
    @Override
    protected Comparator getComparator(int column) {
        String kind = getColumnKind(column);
        if (MediaObject.NUMBER.equals(kind)) {
            return SortedTableModel.intComparator;
        }
        if (MediaObject.DATE.equals(kind)) {
            return SortedTableModel.dateComparator;
        }
        if (MediaObject.FLAG.equals(kind)) {
            return SortedTableModel.booleanComparator;
        }
        return SortedTableModel.textComparator;
    }

    /** Lets the list edit a column (pictures excepted). */
    public void setColumnEditable(int column, boolean editable) {
        Integer key = Integer.valueOf(column);
        if (!editable) {
            editableColumns.removeElement(key);
        } else if (!editableColumns.contains(key)) {
            editableColumns.addElement(key);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (!editableColumns.contains(Integer.valueOf(column)) || row < 0 || row >= getRowCount()) {
            return false;
        }
        return !MediaObject.IMAGE.equals(getColumnKind(column));
    }

    /** A column holds ids of the list's entries; the list's editors show and return their names. */
    public void setColumnList(int column, LookupTable list) {
        columnLists.put(Integer.valueOf(column), list);
    }

    // ------------------------------------------------------------ layout

    /**
     * The columns a layout shows, in its order. A layout is a comma-separated
     * list of "model column:width" (the form the table's layout is stored in);
     * columns it leaves out are hidden, and columns it names that the
     * collection lacks, or names twice, are skipped. A blank layout shows
     * every column in model order.
     * @return the model columns to show
     */
    public int[] getShownColumns(String layout) {
        int count = getColumnCount();
        Vector shown = new Vector();
        if (layout != null && layout.trim().length() > 0) {
            String[] items = layout.split(",");
            for (int i = 0; i < items.length; i++) {
                String item = items[i].trim();
                int colon = item.indexOf(':');
                Integer column;
                try {
                    column = Integer.valueOf((colon == -1 ? item : item.substring(0, colon)).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (column.intValue() >= 0 && column.intValue() < count && !shown.contains(column)) {
                    shown.addElement(column);
                }
            }
        }
        if (shown.isEmpty()) {
            for (int i = 0; i < count; i++) {
                shown.addElement(Integer.valueOf(i));
            }
        }
        int[] columns = new int[shown.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = ((Integer) shown.elementAt(i)).intValue();
        }
        return columns;
    }

    // ------------------------------------------------------------ rows

    /** Sets the items shown (null for none); the edit marks are cleared. */
    public void setRows(Vector rows) {
        for (int i = getRowCount() - 1; i >= 0; i--) {
            setRowSelected(i, false);
        }
        this.rows = rows;
        fireTableDataChanged();
    }

    /** @return the items, null for none */
    public Vector getItems() {
        return rows;
    }

    @Override
    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    /** @return the item of a row, null outside the rows */
    public MediaObject getItem(int row) {
        if (rows == null || row < 0 || row >= rows.size()) {
            return null;
        }
        return (MediaObject) rows.elementAt(row);
    }

    /** @return the row key of the row's item, as text (null outside the rows) */
    @Override
    public Object getRowData(int row) {
        MediaObject item = getItem(row);
        return item == null ? null : item.getRowKeyStr();
    }

    /**
     * @return the cell's value as MediaObject.getColumnValue gives it, a list
     *         column's as the entry's name; unset, the text the grid's editors
     *         take: 0 for a number, blank for a flag or a decimal, else null
     */
    @Override
    public Object getValueAt(int row, int column) {
        MediaObject item = getItem(row);
        String field = getColumnField(column);
        if (item == null || field == null) {
            return null;
        }
        Object value = item.getColumnValue(field);
        LookupTable list = (LookupTable) columnLists.get(Integer.valueOf(column));
        if (list != null) {
            ListEntry entry = value == null ? null : list.longToString(Long.parseLong((String) value));
            return entry == null ? null : entry.getLabel();
        }
        if (value == null) {
            String kind = item.getColumnKind(field);
            if (MediaObject.NUMBER.equals(kind)) {
                return "0";
            }
            if (MediaObject.FLAG.equals(kind) || MediaObject.DECIMAL.equals(kind)) {
                return "";
            }
        }
        return value;
    }

    /**
     * Stores an edited value in the row's item, in the type of the column's
     * kind; a changed value marks the row as edited.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        MediaObject item = getItem(row);
        String field = getColumnField(column);
        if (item == null || field == null) {
            return;
        }
        Object old = item.getColumnValue(field);
        LookupTable list = (LookupTable) columnLists.get(Integer.valueOf(column));
        if (list != null) {
            // the entry chosen, or the name typed (added to the list when new)
            long id = value instanceof ListEntry ? ((ListEntry) value).getItemId()
                    : list.getOrCreateId(value == null ? null : value.toString());
            value = id == -1 ? null : String.valueOf(id);
        }
        Object typed = toColumnType(item.getColumnKind(field), value);
        item.setValue(field.toLowerCase(), typed);
        Object now = item.getColumnValue(field);
        if (old == null ? now != null : !old.equals(now)) {
            setRowSelected(row, true);
        }
        fireTableCellUpdated(row, column);
    }

    /**
     * @return an edited value in the type a column of the kind keeps: text for
     *         number, decimal, date (yyyy-MM-dd, or the local medium form that
     *         the grid's date editor gives) and flag columns is read as such;
     *         blank text, or text that can't be read, clears the value
     */
    static Object toColumnType(String kind, Object value) {
        if (!(value instanceof String) || kind == null || kind.equals(MediaObject.TEXT)
                || kind.equals(MediaObject.MEMO)) {
            return value;
        }
        String text = ((String) value).trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            if (kind.equals(MediaObject.NUMBER)) {
                return Integer.valueOf(text);
            }
            if (kind.equals(MediaObject.FLAG)) {
                return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("x"));
            }
            if (kind.equals(MediaObject.DECIMAL)) {
                return new BigDecimal(text);
            }
            if (kind.equals(MediaObject.DATE)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setLenient(false);
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    DateField editor = new DateField(false);
                    editor.setText(text);
                    return editor.getDate();
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return value;
    }
}
