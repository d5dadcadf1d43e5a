/*
 * A split pane that turns on one-touch expansion and continuous layout. It can save and restore
 * its state through Settings under a caller-supplied key.
 */
package com.cynedor.ui;

import javax.swing.JSplitPane;

import com.cynedor.util.Settings;

public class PersistentSplitPane extends JSplitPane {
	protected static Settings util = Settings.getInstance();

	protected String layoutKey;

	public PersistentSplitPane() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		initDefaults();
	}

	public PersistentSplitPane(int orientation) {
		super(orientation);
		initDefaults();
	}

	private void initDefaults() {
		setOneTouchExpandable(true);
		setContinuousLayout(true);
	}

	public String getLayoutKey() {
		return layoutKey;
	}

	public void setLayoutKey(String key) {
		layoutKey = key;
	}

	/**
	 * Without a layout key, both saving and restoring do nothing. Callers must call setLayoutKey
	 * before either has any effect.
	 */
	public void saveLayout() {
		if (layoutKey != null) {
			util.save(layoutKey, this);
		}
	}

	public void restoreLayout() {
		if (layoutKey != null) {
			util.restore(layoutKey, this);
		}
	}
}
