/*
 * Runnable that opens a ClipboardButton's popup at a stored point, so that drop handling can post
 * the popup to the event thread with SwingUtilities.invokeLater.
 */
package com.cynedor.ui2;

import java.awt.Point;

class PopupShowTask implements Runnable{
	
	final ClipboardButton button;
	final Point location;
	PopupShowTask(ClipboardButton button,Point location){
		this.button = button;
		this.location = location;
	}
	public void run(){
		button.showPopup( location );
	}
}
