package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import com.cynedor.util.Settings;

/**
 * A toggle whose state is kept in the boolean setting named by the
 * component's name (setName, then initialize).
 */
public class ToggleButton extends JToggleButton {

    public ToggleButton(String text) {
        super(lookup(text));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Settings settings = Settings.getInstance();
                if (settings != null && getName() != null) {
                    settings.setBoolean(getName(), isSelected());
                }
            }
        });
    }

    /** Takes the state kept under the component's name. */
    public void initialize() {
        Settings settings = Settings.getInstance();
        if (settings != null && getName() != null) {
            setSelected(settings.getBoolean(getName(), false));
        }
    }

    /** 1 when on, 0 when off. */
    public int getState() {
        return isSelected() ? 1 : 0;
    }

    private static String lookup(String key) {
        Settings settings = Settings.getInstance();
        if (key == null || settings == null) {
            return key;
        }
        return settings.getString(key, key);
    }
}
