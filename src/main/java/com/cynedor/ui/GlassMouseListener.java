package com.cynedor.ui;

import java.awt.event.MouseAdapter;

/**
 * A MouseAdapter bound to a main window. Installed on the glass pane, it
 * takes the mouse clicks while the window is busy, so they don't reach the
 * components below.
 */
class GlassMouseListener extends MouseAdapter {
	GlassMouseListener(MainWindow window) {
	}
}
