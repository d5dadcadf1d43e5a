package com.cynedor.ui;

import javax.swing.Icon;
import javax.swing.JButton;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * The button of the dialogs and tool bars: its text and tooltip are looked up
 * through the settings, a key without an entry is shown as it is.
 */
public class ActionButton extends JButton {

    /** the settings the texts come from */
    protected static Settings settings = Settings.getInstance();

    public ActionButton() {
        super();
    }

    public ActionButton(String text) {
        super(lookup(text));
    }

    /** A button with a text and a tooltip. */
    public ActionButton(String text, String tooltip) {
        super(lookup(text));
        setToolTipText(StringUtil.isBlank(tooltip) ? null : lookup(tooltip));
    }

    public ActionButton(Icon icon) {
        super(icon);
    }

    /** Sets the text from a settings key. */
    public void setTextKey(String key) {
        setText(lookup(key));
    }

    /**
     * Sets the tooltip from a settings key, when the key is not blank and
     * the boolean setting named by prefsKey (shared by sibling buttons) is on.
     */
    public void setTooltipKey(String key, String prefsKey) {
        if (settings == null) {
            settings = Settings.getInstance();
        }
        boolean shown = settings == null || prefsKey == null || settings.getBoolean(prefsKey, true);
        if (!StringUtil.isBlank(key) && shown) {
            setToolTipText(lookup(key));
        } else {
            setToolTipText(null);
        }
    }

    private static String lookup(String key) {
        if (settings == null) {
            settings = Settings.getInstance();
        }
        if (key == null || settings == null) {
            return key;
        }
        return settings.getString(key, key);
    }
}
