package com.cynedor.ui2;

import java.awt.Window;

/**
 * Places the properties dialog over the window it belongs to as it is
 * shown, or in the middle of the screen when that window isn't showing.
 */
class DialogPlacer {
    final PropertiesDialog dialog;

    DialogPlacer(PropertiesDialog dialog) {
        this.dialog = dialog;
    }

    void place() {
        Window parent = dialog.getOwner();
        if (parent != null && parent.isShowing()) {
            dialog.centerOnWindow(parent);
        } else {
            dialog.recenter();
        }
    }
}
