package com.cynedor.event;

import java.util.EventObject;

/**
 * Sent by a zoomable view when its zoom changes.
 */
public class ZoomEvent extends EventObject {

    /**
     * @param source the zoomed pane
     */
    public ZoomEvent(Object source) {
        super(source);
    }
}
