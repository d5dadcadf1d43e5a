package com.cynedor.ui;

import javax.swing.JRadioButton;

import com.cynedor.util.Settings;

/**
 * Radio button whose text is looked up through the settings (a key without an
 * entry is shown as it is).
 */
public class RadioButton extends JRadioButton {

    public RadioButton(String text) {
        super(lookup(text));
    }

    public RadioButton(String text, boolean selected) {
        super(lookup(text), selected);
    }

    /** A button selected when the boolean setting stateKey is on. */
    public RadioButton(String text, String stateKey) {
        super(lookup(text), Settings.getInstance() != null && Settings.getInstance().getBoolean(stateKey, false));
    }

    private static String lookup(String key) {
        Settings settings = Settings.getInstance();
        if (key == null || settings == null) {
            return key;
        }
        return settings.getString(key, key);
    }
}
