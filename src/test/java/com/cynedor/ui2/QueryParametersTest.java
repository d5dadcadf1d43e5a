package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

/** Search criteria run as the catalogue runs them: their marked values bound, typed text left as it is. */
public class QueryParametersTest {

    @Test
    public void bindsMarkedValuesAndKeepsQuotedTypedText() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:queryparameters", "SA", "");
        Statement statement = connection.createStatement();
        statement.execute("CREATE TABLE item (id BIGINT PRIMARY KEY, title VARCHAR(40))");
        statement.execute("INSERT INTO item VALUES (1, 'O''Brien ?{2}'), (2, 'Other'), (3, 'Third')");

        // the typed text O'Brien ?{2} as a text literal, and a key chosen in the form
        String criteria = "item.title = 'O''Brien ?{2}' OR (item.id = " + QueryParameters.mark(3) + ")";
        Vector values = new Vector();
        String sql = QueryParameters.unmark("SELECT id FROM item WHERE " + criteria + " ORDER BY id", values);
        assertEquals("SELECT id FROM item WHERE item.title = 'O''Brien ?{2}' OR (item.id = ?) ORDER BY id", sql);

        PreparedStatement query = connection.prepareStatement(sql);
        QueryParameters.bind(query, values);
        ResultSet rows = query.executeQuery();
        Vector found = new Vector();
        while (rows.next()) {
            found.addElement(Long.valueOf(rows.getLong(1)));
        }
        assertEquals("[1, 3]", found.toString());
        statement.execute("SHUTDOWN");
        connection.close();
    }
}
