/*
 * A toggle button that adds horizontal padding except in helper mode 3. It can also set a
 * localized tooltip gated by a boolean preference.
 */
package com.cynedor.ui;

import java.awt.Insets;

import javax.swing.JToggleButton;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class MarginToggleButton extends JToggleButton {
	private static Settings util = Settings.getInstance();

	public MarginToggleButton() {
		super();
		applyMargin();
	}

	private void applyMargin() {
		if (util.getMode() != 3) {
			setMargin(new Insets(2, 5, 2, 5));
		}
	}

	public void setTooltipKey(String key, String prefsKey) {
		// The tooltip is shown only for a non-blank key whose preference is true or missing. The
		// key itself serves as the fallback text when no translation exists.
		if (!StringUtil.isBlank(key) && util.getBoolean(prefsKey, true)) {
			setToolTipText(util.getString(key, key));
		} else {
			setToolTipText(null);
		}
	}
}
