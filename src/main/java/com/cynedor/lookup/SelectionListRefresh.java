/*
 * Rebuilds a TagEditDialog's item list on a background task, decorating each entry with a
 * separator, the store's usage count for its id, and ")". computeResult opens the dialog's store
 * and builds the dialog's items from its item model. onFinished closes the store, shows the items
 * in the list, reselects the entry matching the dialog's selected name or else the first one, and
 * clears the busy state. It reads and writes the dialog's fields directly.
 */
package com.cynedor.lookup;

import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.util.Vector;

/**
 * SelectionListRefresh: rebuilds the dialog's list with the count for each entry.
 *
 */
class SelectionListRefresh extends CancellableTask
{
    final TagEditDialog owner;

    /**
     * Set during computeResult and read by onFinished to restore the selection.
     */
    ListEntry selectedEntry = null;

    SelectionListRefresh(final TagEditDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public Object computeResult()
    {
        int n = owner.itemModel.getSize();
        // owner.items is replaced here, so the list shows only what this loop adds.
        owner.items = new Vector(n);
        Settings[] settings = Database.getSettingsCache();
        owner.store.open();
        for (int i = 0;i < n; ++i)
        {
            ListEntry ITEM2 = (ListEntry) owner.itemModel.getElementAt(i);
            // A placeholder entry with id -1 gets no count and is dropped.
            if (ITEM2.getItemId() != -1)
            {
                ListEntry ITEM = new ListEntry(ITEM2.getItemId(), ITEM2.getLabel() + separator + owner.store.getUsageCount(ITEM2.getItemId()) + ")");
                owner.items.addElement(ITEM);
                // The selection is matched on the undecorated label with case-sensitive equals; a
                // blank selectedName matches nothing.
                if (!StringUtil.isBlank(owner.selectedName) && ITEM2.getLabel().equals(owner.selectedName))
                    selectedEntry = ITEM;
            }
            if (settings != null) break;
        }
        return null;
    }

    @Override
    public void onFinished()
    {
        Settings[] settings = Database.getSettingsCache();

        // Closes the store that computeResult opened.
        owner.store.close();
        owner.itemList.setListData(owner.items);
        // Selecting a value also scrolls it into view; with no match, the first row is chosen, and
        // an empty list gets no selection.
        if (owner.items.size() > 0)
            if (selectedEntry != null)
            {
                owner.itemList.setSelectedValue(selectedEntry, true);
                if (settings != null)
                    owner.itemList.setSelectedIndex(0);
            }
            else
                owner.itemList.setSelectedIndex(0);
        // setBusy(false) runs on every path through onFinished.
        owner.setBusy(false);
    }

    /**
     * Separator between a label and its count, built when the class loads.
     */
    private static final String separator;
    static
    {
        // decode the text placed between the label and the count
        final char[] chars = "".toCharArray();
        int u = 0;
        do
        {
            int key;
            switch (u % 7)
            {
                case 0: key = 33; break;
                case 1: key = 7; break;
                case 2: key = 113; break;
                case 3: key = 122; break;
                case 4: key = 62; break;
                case 5: key = 81; break;
                default: key = 31;
            }
            // Each char is XORed with one of seven cycling keys combined with a fixed constant.
            chars[u] = (char)(chars[u] ^ (0x6c ^ key));
            u++;
        }
        while (u < chars.length);
        separator = new String(chars).intern();
    }
}
