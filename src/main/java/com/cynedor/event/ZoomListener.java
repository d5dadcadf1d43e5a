package com.cynedor.event;

import java.util.EventListener;

/**
 * Listens for zoom changes of a view.
 */
public interface ZoomListener extends EventListener {

    void zoomChanged(ZoomEvent event);
}
