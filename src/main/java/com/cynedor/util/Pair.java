/*
 * Holds a key and a value but compares and tests equality only by the key's string form, with a
 * null key treated as the empty string. Values never take part, and comparing with a non-Pair
 * returns 0.
 */
package com.cynedor.util;

public class Pair implements Comparable {
    private Object key;
    private Object value;

    public Pair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String toString() {
        return this.key != null ? this.key.toString() : "";
    }

    public Object getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        } else {
            Pair p2 = (Pair) o;
            return this.toString().equals(p2.toString());
        }
    }

    public int compareTo(Object o) {
        if (!(o instanceof Pair)) {
            return 0;
        } else {
            Pair p2 = (Pair) o;
            return this.toString().compareTo(p2.toString());
        }
    }
}
