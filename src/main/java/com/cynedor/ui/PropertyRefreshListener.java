/*
 * Calls PropertyOwner.refresh for the owner given at construction whenever any property changes,
 * without looking at the event's property name or values.
 */
package com.cynedor.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyRefreshListener implements PropertyChangeListener {

    final ZoomScrollPane zoom;
    final PropertyOwner owner;

    PropertyRefreshListener(PropertyOwner owner, ZoomScrollPane zoom) {
        this.owner = owner;
        this.zoom = zoom;
    }

    public void propertyChange( PropertyChangeEvent propertyChangeEvent) {
        PropertyOwner.refresh(this.owner);
    }

}
