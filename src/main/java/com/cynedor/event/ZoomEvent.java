package com.cynedor.event;

import java.util.EventObject;

/**
 * Sent by a zoomable view when its zoom changes.
 */
public class ZoomEvent extends EventObject {
    private final double zoom;

    /**
     * @param source the zoomed pane
     * @param zoom the new scale, 1.0 for the normal size
     */
    public ZoomEvent(Object source, double zoom) {
        super(source);
        this.zoom = zoom;
    }

    /** The new scale, 1.0 for the normal size. */
    public double getZoom() {
        return zoom;
    }
}
