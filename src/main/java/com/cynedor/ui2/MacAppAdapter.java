/*
 * Holds the FileOpener it was built with in an ApplicationAdapter subclass that overrides no
 * handlers.
 */
package com.cynedor.ui2;

import com.apple.eawt.ApplicationAdapter;

class MacAppAdapter extends ApplicationAdapter {
	final FileOpener owner;

	MacAppAdapter(FileOpener fileOpener) {
		super();
		owner = fileOpener;
	}
}
