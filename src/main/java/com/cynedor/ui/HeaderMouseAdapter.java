package com.cynedor.ui;

import java.awt.event.MouseAdapter;

/**
 * A MouseAdapter bound to a dialog.
 */
class HeaderMouseAdapter extends MouseAdapter {
	final BaseDialog target;
	
	HeaderMouseAdapter(BaseDialog dialog){
		this.target = dialog;
	}

}
