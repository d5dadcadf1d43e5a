/*
 * Orders strings by their text before the first semicolon, so two strings that differ only after a
 * semicolon compare as equal.
 */
package com.cynedor.ui2;

import java.util.Comparator;

class KeyPrefixComparator implements Comparator {

    final OptionListPanel owner;

    KeyPrefixComparator(OptionListPanel owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object one, Object two) {
        // A non-String argument fails the cast, and a null fails at indexOf.
        String a = trimAfterSemicolon((String) one);
        String b = trimAfterSemicolon((String) two);
        return a.compareTo(b);
    }

    private String trimAfterSemicolon(String s) {
        // For example, "b;2" becomes "b", and text without a semicolon is kept whole.
        int semicolon = s.indexOf(";");
        if (semicolon != -1) {
            s = s.substring(0, semicolon);
        }
        return s;
    }

}
