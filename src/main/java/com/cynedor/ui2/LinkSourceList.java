package com.cynedor.ui2;

import java.text.MessageFormat;
import java.util.Vector;

import com.cynedor.util.Settings;

/**
 * The link sources of the link check window: the source names listed in the
 * settings under a key. Each source keeps its address patterns under
 * key + "." + name + "." + kind, where {0} stands for an entry's link. The
 * window offers the names in each row's source column and walks them like a
 * cursor (moveFirst, hasNext, next); the source chosen for a row (setValue)
 * turns the row's link into the address to open (resolve).
 */
public class LinkSourceList {
    private final String key;
    private final Vector names = new Vector();
    private int position;
    private String current;

    /** @param key the settings key of the list of source names */
    public LinkSourceList(String key) {
        this.key = key;
        load();
    }

    /** Reads the source names again from the settings; no source is chosen. */
    public void load() {
        names.removeAllElements();
        Settings settings = Settings.getInstance();
        if (settings != null && key != null) {
            Vector list = settings.getList(key);
            for (int i = 0; i < list.size(); i++) {
                String name = ((String) list.elementAt(i)).trim();
                if (name.length() > 0 && !names.contains(name)) {
                    names.addElement(name);
                }
            }
        }
        if (names.isEmpty()) {
            // no source listed: one source whose address is the entry's own link
            names.addElement("Link");
        }
        position = 0;
        current = null;
    }

    /** Drops the source names until the next load. */
    public void clear() {
        names.removeAllElements();
        position = 0;
        current = null;
    }

    /** @return the number of source names */
    public int size() {
        return names.size();
    }

    /** Goes back to the first source name. */
    public void moveFirst() {
        position = 0;
    }

    /** @return true while there is a source name after the current position */
    public boolean hasNext() {
        return position < names.size();
    }

    /** @return the source name at the current position, then moves on */
    public Object next() {
        return names.elementAt(position++);
    }

    /** Chooses the source named by the value (a row's source cell); an unknown name or null chooses none. */
    public void setValue(Object value) {
        String name = value == null ? null : value.toString().trim();
        current = name != null && names.contains(name) ? name : null;
    }

    /**
     * @param kind the kind of address of the chosen source (its pattern key ends in "." + kind)
     * @param link the entry's link
     * @return the chosen source's pattern of that kind filled with the link; the link
     *         itself when no source is chosen or the source has no such pattern
     */
    public String resolve(int kind, String link) {
        Settings settings = Settings.getInstance();
        if (current == null || settings == null) {
            return link;
        }
        String pattern = settings.getString(key + "." + current + "." + kind, null);
        if (pattern == null || pattern.trim().length() == 0) {
            return link;
        }
        return MessageFormat.format(pattern, new Object[] { link });
    }
}
