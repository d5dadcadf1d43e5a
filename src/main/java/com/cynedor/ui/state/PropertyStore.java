package com.cynedor.ui.state;

import java.util.Hashtable;

/**
 * The key/value map that the pages of one wizard or options dialog share.
 * A page puts what the user entered; the dialog and the other pages read it back.
 */
public class PropertyStore {
    private final Hashtable values = new Hashtable();

    public PropertyStore() {
    }

    /** @return the value stored under the key, or null */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * Stores a value; a null value removes the key.
     * @return the value the key held before, or null
     */
    public synchronized Object put(String key, Object value) {
        if (value == null) {
            return values.remove(key);
        }
        return values.put(key, value);
    }

    /** @return the removed value, or null */
    public synchronized Object remove(String key) {
        return values.remove(key);
    }

    /** Copies every entry of another store into this one. */
    public synchronized void putAll(PropertyStore other) {
        if (other == null || other == this) {
            return;
        }
        Hashtable copy;
        synchronized (other) {
            copy = (Hashtable) other.values.clone();
        }
        values.putAll(copy);
    }

    /** Forgets everything the pages put. */
    public synchronized void reset() {
        values.clear();
    }
}
