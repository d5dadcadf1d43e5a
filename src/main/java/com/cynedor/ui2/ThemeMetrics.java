/*
 * Supplies fixed theme colours and sizes that shrink as the shared Settings mode rises. Mode 3
 * gives a row height of 10 and a gap of 2, mode 2 gives 12 and 2, and any other mode 15 and 3.
 */
package com.cynedor.ui2;

import java.awt.Color;

import com.cynedor.util.Settings;

/** a few theme specific values for some widgets */
public class ThemeMetrics {
	protected static Settings settings = Settings.getInstance();
	public static final Color accentColor = new Color(204, 204, 255);
	public static final Color backgroundColor = new Color(237, 243, 254);
	
	/**
	 * The mode is read on every call, so a mode change applies to the next caller without a
	 * restart.
	 */
	public static int getRowHeight() {
		if(settings.getMode() == 3)
			return 10;
		else if(settings.getMode() == 2)
			return 12;
		else
			return 15;		
	}

	public static int getGap() {
		if(settings.getMode() == 3)
			return 2;
		else if(settings.getMode() == 2)
			return 2;
		else
			return 3;		
	}
	
}
