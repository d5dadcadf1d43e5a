/*
 * List entry that keeps a second text alongside the id and first text passed to the superclass.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;

public class TitledItem extends ListEntry {

    protected String label2;

    public TitledItem(long entityId, String text1, String text2) {
        super(entityId, text1);
        label2 = text2;
    }

    public String getLabel2() {
        return label2;
    }
}
