package com.cynedor.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header of an EnhancedTable: the column title, and on a sortable
 * table the icon of the column's place in the sort order.
 */
public class TableHeaderRenderer extends JLabel implements TableCellRenderer {

    private final EnhancedTable table;

    public TableHeaderRenderer(EnhancedTable table) {
        super("", SwingConstants.CENTER);
        this.table = table;
        setHorizontalTextPosition(SwingConstants.LEADING);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        JTableHeader header = t == null ? null : t.getTableHeader();
        if (header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }
        Border border = UIManager.getBorder("TableHeader.cellBorder");
        setBorder(border != null ? border : BorderFactory.createRaisedBevelBorder());
        setText(value == null ? "" : value.toString());
        setIcon(null);
        if (t instanceof SortableTable && column >= 0) {
            setIcon(((SortableTable) t).getSortIcon(t.convertColumnIndexToModel(column)));
        }
        return this;
    }

    /** The titles changed: the cached header tips are dropped and the header is drawn again. */
    public void updateTitles(EnhancedTable t) {
        EnhancedTable target = t != null ? t : table;
        EnhancedTable.getHeaderCache(target).clear();
        JTableHeader header = target.getTableHeader();
        if (header != null) {
            header.resizeAndRepaint();
        }
    }
}
