package com.cynedor.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;

import com.cynedor.event.ZoomEvent;

/**
 * The zoom handler of a ZoomScrollPane. Dragging up or down over the view
 * with the Ctrl key held zooms it in or out by steps: the view's font (and
 * the row height of a table or tree) is scaled to 1 + index * step. A font
 * set on the view from outside becomes the new normal size.
 */
class PropertyOwner extends MouseInputAdapter {
    // pixels of dragging per zoom step
    private static final int STEP_PIXELS = 10;

    final ZoomScrollPane pane;
    final Component view;

    private double step = 0.1;
    private int zoomIndex;
    private Font baseFont;
    private int baseRowHeight;
    private boolean applying;

    // drag state
    private int startY;
    private int startIndex;
    private boolean dragging;

    PropertyOwner(ZoomScrollPane pane, Component view) {
        this.pane = pane;
        this.view = view;
        takeBase();
        view.addPropertyChangeListener("font", new PropertyRefreshListener(this, pane));
    }

    /**
     * @param percent the size change per zoom step (0.05 for 5%)
     */
    public void setZoom(double percent) {
        if (percent > 0) step = percent;
        setZoomIndex(zoomIndex);
    }

    /**
     * @param index the zoom step: 0 is the normal size, negative is smaller
     */
    public void setZoomIndex(int index) {
        // the view never gets smaller than a tenth
        int lowest = (int) Math.ceil((0.1 - 1.0) / step);
        zoomIndex = Math.max(index, lowest);
        apply();
    }

    /** The scale of the view for the current step. */
    private double getScale() {
        return 1.0 + zoomIndex * step;
    }

    /**
     * The view's font was set from outside: take it as the normal size and
     * zoom it again.
     */
    static void refresh(PropertyOwner owner) {
        if (owner.applying) return;
        owner.takeBase();
        owner.apply();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dragging = e.isControlDown();
        startY = e.getY();
        startIndex = zoomIndex;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!dragging) return;
        // dragging up zooms in
        int index = startIndex + (startY - e.getY()) / STEP_PIXELS;
        if (index != zoomIndex) {
            setZoomIndex(index);
            pane.fireEvent(new ZoomEvent(pane));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragging = false;
    }

    private void takeBase() {
        baseFont = view.getFont();
        int rowHeight = 0;
        if (view instanceof JTable) rowHeight = ((JTable) view).getRowHeight();
        else if (view instanceof JTree) rowHeight = ((JTree) view).getRowHeight();
        // keep the base while the row height is still the one this zoom set
        if (rowHeight != Math.round(baseRowHeight * getScale())) baseRowHeight = rowHeight;
    }

    // scales the view to the current step
    private void apply() {
        if (baseFont == null) return;
        double scale = getScale();
        applying = true;
        try {
            view.setFont(baseFont.deriveFont((float) (baseFont.getSize2D() * scale)));
            int rowHeight = (int) Math.round(baseRowHeight * scale);
            if (rowHeight > 0) {
                if (view instanceof JTable) ((JTable) view).setRowHeight(rowHeight);
                else if (view instanceof JTree) ((JTree) view).setRowHeight(rowHeight);
            }
        } finally {
            applying = false;
        }
        view.invalidate();
        pane.revalidate();
        pane.repaint();
    }
}
