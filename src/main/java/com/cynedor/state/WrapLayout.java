/*
 * Computes a container's preferred and minimum size by packing its visible components into rows as
 * wide as the container allows. layoutSize measures each row, and addRow adds it to the running
 * total.
 */
package com.cynedor.state;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout that wraps its components onto more rows when the container
 * is narrower than one row, and reports the height of all the rows.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout() {
        super(LEFT);
    }

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int targetWidth = target.getWidth();
            // Before the first layout the width is 0, so the parent's width is used. If that is 0
            // too, MAX_VALUE puts every component on one row.
            if (targetWidth == 0 && target.getParent() != null) {
                targetWidth = target.getParent().getWidth();
            }
            if (targetWidth == 0) {
                targetWidth = Integer.MAX_VALUE;
            }
            Insets insets = target.getInsets();
            int hgap = getHgap();
            int vgap = getVgap();
            // Leaves out the insets and a gap on each side, the same amounts added back at the
            // end. Example: width 300, insets 5 and 5, hgap 5 gives 280.
            int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

            Dimension size = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            int count = target.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // Wraps only a row that already holds something, so a component wider than
                // maxWidth still gets a row of its own.
                if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                    addRow(size, rowWidth, rowHeight, vgap);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth > 0) {
                    rowWidth += hgap;
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // The last row is added even when empty; no components give a size of 0 by 0 plus the
            // insets and gaps.
            addRow(size, rowWidth, rowHeight, vgap);
            size.width += insets.left + insets.right + hgap * 2;
            size.height += insets.top + insets.bottom + vgap * 2;
            return size;
        }
    }

    private static void addRow(Dimension size, int rowWidth, int rowHeight, int vgap) {
        size.width = Math.max(size.width, rowWidth);
        // Adds vgap only between rows: heights 20 and 30 with vgap 5 give 55.
        if (size.height > 0) {
            size.height += vgap;
        }
        size.height += rowHeight;
    }
}
