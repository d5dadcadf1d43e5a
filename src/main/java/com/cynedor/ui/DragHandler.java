package com.cynedor.ui;

import java.awt.event.MouseMotionAdapter;

class DragHandler extends MouseMotionAdapter {
    final BaseDialog outer;
    
	/**
	 * Creates a drag handler for the given dialog.
	 */
	DragHandler(final BaseDialog owner) {
        this.outer = owner;
	}
}
