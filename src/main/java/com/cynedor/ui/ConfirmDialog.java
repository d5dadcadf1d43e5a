package com.cynedor.ui;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.cynedor.util.Settings;

/**
 * Tool bar indicator that shows whether a task is running: one icon while
 * active, another while idle. An icon that can't be found is shown as its
 * name.
 */
public class ConfirmDialog extends JLabel {
    private final Icon activeIcon;
    private final Icon idleIcon;
    private final String activeName;
    private final String idleName;

    /**
     * @param activeName icon (or resource key of the icon) shown while a task runs
     * @param idleName icon (or resource key of the icon) shown otherwise
     */
    public ConfirmDialog(String activeName, String idleName) {
        Settings settings = Settings.getInstance();
        this.activeName = activeName;
        this.idleName = idleName;
        this.activeIcon = loadIcon(settings, activeName);
        this.idleIcon = loadIcon(settings, idleName);
        setActive(false);
    }

    // the named icon, or null if it can't be loaded
    private static Icon loadIcon(Settings settings, String name) {
        if (name == null) return null;
        Icon icon = settings.getIcon(name);
        return icon != null && icon.getIconWidth() > 0 ? icon : null;
    }

    /**
     * Shows the active or the idle state.
     */
    public void setActive(boolean active) {
        Icon icon = active ? activeIcon : idleIcon;
        setIcon(icon);
        setText(icon == null ? (active ? activeName : idleName) : null);
    }
}
