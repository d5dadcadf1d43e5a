/*
 * Orders strings by the part before their first semicolon, so "abc;1" and "abc;2" compare as equal
 * (0). Passing null or a non-String argument throws.
 */
package com.cynedor.app.lifecycle;

import java.util.Comparator;

class KeyComparator implements Comparator {
    final EntryEditDialog owner;

    KeyComparator(EntryEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = trimAfterSemicolon((String) o1);
        String s2 = trimAfterSemicolon((String) o2);
        return s1.compareTo(s2);
    }

    private String trimAfterSemicolon(String replacement) {
        int referencePos = replacement.indexOf(";");
        if (referencePos != -1) replacement = replacement.substring(0, referencePos);
        return replacement;
    }
}
