/*
 * Checks that PropertyStore behaves as a map whose put returns the value it replaces and whose put
 * of null removes the key. Also checks that values a page stores before being added to a
 * TabbedPane show up in the pane's model.
 */
package com.cynedor.ui.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PropertyStoreTest {

    @Test
    public void keepsWhatIsPutAndReturnsTheOldValue() {
        PropertyStore store = new PropertyStore();
        assertNull(store.put("path", "a"));
        // put returns the value it replaces, and null for a new key.
        assertEquals("a", store.put("path", "b"));
        assertEquals("b", store.get("path"));
    }

    @Test
    public void puttingNullRemovesTheKey() {
        PropertyStore store = new PropertyStore();
        store.put("mode", Integer.valueOf(2));
        store.put("mode", null);
        assertNull(store.get("mode"));
    }

    @Test
    public void pageKeepsItsValuesWhenJoiningAController() {
        // An empty anonymous subclass serves as a plain page.
        BasePanel page = new BasePanel("t", "s") {
        };
        page.getSettings().put("early", "x");
        com.cynedor.state.TabbedPane pane = new com.cynedor.state.TabbedPane(null, "k");
        pane.addTab("t", page);
        // The value put before addTab is found through the pane's model, so joining keeps it.
        assertEquals("x", pane.getModel().get("early"));
    }
}
