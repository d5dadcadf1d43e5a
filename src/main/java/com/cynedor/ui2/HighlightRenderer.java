package com.cynedor.ui2;

import com.cynedor.ui.IconCellRenderer;
import com.cynedor.util.Settings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders the icon columns beside the borrower list. The row of a borrower
 * who has items on loan is drawn on the highlight colour, and the icon's
 * tooltip names the borrower.
 */
class HighlightRenderer extends IconCellRenderer {

    /** Settings key of the highlight colour (#rrggbb). */
    private static final String HIGHLIGHT_KEY = "list.loanHighlight";
    private static final Color DEFAULT_HIGHLIGHT = new Color(255, 236, 204);

    private final ItemListPanel panel;
    private final Color highlight;

    HighlightRenderer(ItemListPanel panel, boolean showText) {
        super(showText);
        this.panel = panel;
        Color color = Settings.getInstance().getColor(HIGHLIGHT_KEY, false);
        highlight = color != null ? color : DEFAULT_HIGHLIGHT;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        boolean loaned = table.getModel() instanceof RowHeaderModel
                && ((RowHeaderModel) table.getModel()).hasLoans(row);
        if (loaned && !isSelected) {
            label.setBackground(highlight);
        }
        Item2 borrower = loaned ? panel.getItem(row) : null;
        label.setToolTipText(borrower == null ? null : borrower.getDisplayName());
        return component;
    }
}
