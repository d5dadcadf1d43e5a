package com.cynedor.ui2;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The values of search criteria that travel as text (the search forms build
 * them, the history keeps them): a value stands in the text as a mark, and
 * the statement that runs the criteria binds it in the place of a ?.
 */
public final class QueryParameters {

    private QueryParameters() {
    }

    /** @return the mark that stands for the number in criteria */
    public static String mark(long value) {
        return "?{" + value + "}";
    }

    /**
     * @param sql a statement whose criteria may hold marks
     * @param values takes the numbers of the marks, in their order
     * @return the statement with a ? for each mark; marks inside a quoted
     *         text are typed text and stay as they are
     */
    public static String unmark(String sql, Vector values) {
        StringBuilder text = new StringBuilder(sql.length());
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            int end = quoted || !sql.startsWith("?{", i) ? -1 : sql.indexOf('}', i);
            if (end != -1) {
                values.addElement(Long.valueOf(sql.substring(i + 2, end)));
                text.append('?');
                i = end;
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            text.append(c);
        }
        return text.toString();
    }

    /** Binds the numbers of the marks to the statement's parameters. */
    public static void bind(PreparedStatement statement, Vector values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            statement.setLong(i + 1, ((Long) values.elementAt(i)).longValue());
        }
    }
}
