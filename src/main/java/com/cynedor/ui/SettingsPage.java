package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * Base of the preference pages of the option tree (PageTreeDialog) and of the
 * tabs of the server settings window. The owner calls the hooks in this order:
 * loadSettings or pageShown when the page comes up, validateInput before it
 * leaves the page, save to store the values in the settings.
 */
public abstract class SettingsPage extends JPanel {

    /** the settings the page reads and writes */
    protected Settings settings;

    // resource keys of the page's group and section in the option tree
    private String group;
    private String section;

    private String readOnlyMessage;

    /**
     * @param group resource key of the group the page belongs to
     * @param section resource key of the page's own name (null for a top page)
     */
    public SettingsPage(String group, String section) {
        super(new BorderLayout());
        this.settings = Settings.getInstance();
        this.group = group;
        this.section = section;
        updateBorder();
    }

    /**
     * Reads the stored values into the page's fields. Pages that fill their
     * fields in the constructor keep this default.
     */
    public void loadSettings() {
    }

    /**
     * Called each time the dialog shows the page. Pages that refresh their
     * view on showing override it.
     */
    public void pageShown() {
    }

    /**
     * Checks the values entered before the page is saved or left. This
     * default commits the pending edits of the page's formatted fields and
     * spinners and stops table editing; a field that can't be committed
     * takes the focus. Pages with rules of their own override it.
     * @return true if the page may be left
     */
    public boolean validateInput() {
        return commitEdits(this);
    }

    // commits the edits of the container's fields, depth first
    private static boolean commitEdits(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            if (child instanceof JTable) {
                JTable table = (JTable) child;
                if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
                    return false;
                }
            } else if (child instanceof JFormattedTextField && child.isEnabled()
                    && ((JFormattedTextField) child).isEditable()) {
                JFormattedTextField field = (JFormattedTextField) child;
                boolean valid = field.isEditValid();
                try {
                    if (valid) field.commitEdit();
                } catch (ParseException e) {
                    valid = false;
                }
                if (!valid) {
                    Toolkit.getDefaultToolkit().beep();
                    field.requestFocus();
                    field.selectAll();
                    return false;
                }
            }
            if (child instanceof Container && !commitEdits((Container) child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the page's values in the settings.
     * @return false if a value is not valid, so the page stays shown
     */
    public abstract boolean save();

    /**
     * @return the help topic of the page
     */
    public abstract String getHelpTopic();

    /**
     * Marks the page as read-only; the message is shown in the page's title.
     * @param key resource key of the message
     */
    public void setReadOnlyMessage(String key) {
        readOnlyMessage = key;
        updateBorder();
    }

    // the text of a resource key
    private String text(String key) {
        if (key == null) return "";
        return settings == null ? key : settings.getString(key, key);
    }

    // titled border with the page name, and the read-only message if any
    private void updateBorder() {
        String key = StringUtil.isBlank(section) ? group : section;
        String title = text(key);
        if (readOnlyMessage != null) {
            title = title + " - " + text(readOnlyMessage);
        }
        Border inner = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        if (StringUtil.isBlank(title)) {
            setBorder(inner);
        } else {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), inner));
        }
    }
}
