package com.cynedor.chapter;

/**
 * How a term typed in the book search form goes into the search criteria:
 * the user's wildcards (* for any text, ? for one character) become SQL
 * LIKE wildcards, and quotes are doubled so that the term stays one SQL
 * text literal.
 */
public final class LibraryContext {

    private LibraryContext() {
    }

    /**
     * @param value the term as typed (null counts as empty)
     * @return the term trimmed, with * turned into %, ? into _ and each ' doubled
     */
    public static String resolveKey(String value) {
        if (value == null) {
            return "";
        }
        String term = value.trim();
        StringBuilder key = new StringBuilder(term.length() + 8);
        for (int i = 0; i < term.length(); i++) {
            char c = term.charAt(i);
            switch (c) {
            case '*':
                key.append('%');
                break;
            case '?':
                key.append('_');
                break;
            case '\'':
                key.append("''");
                break;
            default:
                key.append(c);
                break;
            }
        }
        return key.toString();
    }

    /**
     * @param key a term made by resolveKey
     * @return true if the term has a wildcard, so it must be matched with LIKE
     */
    public static boolean isPattern(String key) {
        return key != null && (key.indexOf('%') != -1 || key.indexOf('_') != -1);
    }
}
