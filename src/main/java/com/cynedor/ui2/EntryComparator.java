package com.cynedor.ui2;

import java.util.Comparator;

/**
 * Orders the rows of an entry list ("label;key;value;...") by their label,
 * the text before the first semicolon.
 */
class EntryComparator implements Comparator {

    EntryComparator(Object owner) {
    }

    @Override
    public int compare(Object one, Object two) {
        return label((String) one).compareTo(label((String) two));
    }

    private String label(String row) {
        int semicolon = row.indexOf(';');
        return semicolon == -1 ? row : row.substring(0, semicolon);
    }
}
