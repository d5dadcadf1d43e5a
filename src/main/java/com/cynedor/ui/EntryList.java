package com.cynedor.ui;

import javax.swing.JList;

/**
 * The list of the entry editors (labels, tags, names): the entries of a lookup
 * list, several of which may be selected at once.
 */
public class EntryList extends JList {

    public EntryList() {
        super();
        setVisibleRowCount(10);
    }
}
