package com.cynedor.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default cell renderer of an EnhancedTable: the table's own font, numbers,
 * durations and amounts aligned right, yes/no columns centred, and web
 * addresses in the link colour.
 */
public class ReaderCellRenderer extends DefaultTableCellRenderer {

    /** column flags (see EnhancedTable.getColumnValue) of right aligned values */
    private static final long RIGHT_ALIGNED = 1L | 8L | 16L | 256L;
    /** column flag of a yes/no column */
    private static final long CHOICE = 2L;

    private final EnhancedTable table;

    public ReaderCellRenderer(EnhancedTable table) {
        super();
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
        if (table.customFont != null) {
            setFont(table.customFont);
        }
        long flags = table.getColumnValue(column);
        if ((flags & RIGHT_ALIGNED) != 0L) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if ((flags & CHOICE) != 0L) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        if (!isSelected && isLink(value)) {
            setForeground(EnhancedTable.getLinkColor());
        } else if (!isSelected) {
            setForeground(t.getForeground());
        }
        return this;
    }

    private static boolean isLink(Object value) {
        if (value == null) {
            return false;
        }
        String s = value.toString().trim().toLowerCase();
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("www.");
    }
}
