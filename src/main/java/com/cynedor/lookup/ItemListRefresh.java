/*
 * Rebuilds a LabelEditorDialog's list on a background task so that each entry shows its label, a
 * separator, the label set's usage count for its id, and a closing parenthesis. computeResult
 * opens the dialog's label set, walks the current list model and fills a new Vector of decorated
 * entries. onFinished closes that label set, installs the entries in the list, restores the
 * selection and clears the dialog's busy state, so it depends on the opening done in
 * computeResult.
 */
package com.cynedor.lookup;

import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.util.Vector;

/**
 * ItemListRefresh: rebuilds the dialog's list with the count for each entry.
 *
 */
class ItemListRefresh extends CancellableTask
{
    final LabelEditorDialog owner;

    /**
     * Decorated entry whose undecorated label matched the dialog's selected label; it stays null
     * when nothing matched.
     */
    ListEntry selectedEntry = null;

    ItemListRefresh(final LabelEditorDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public Object computeResult()
    {
        int n = LabelEditorDialog.getListModel(owner).getSize();
        // The dialog's items are replaced before the loop fills them; the initial capacity is the
        // model size, even though some entries may be skipped.
        LabelEditorDialog.setItems(owner, new Vector(n));
        Settings[] settings = Database.getSettingsCache();
        LabelEditorDialog.getLabelSet(owner).open();
        for (int i = 0;i < n; ++i)
        {
            ListEntry ITEM2 = (ListEntry) LabelEditorDialog.getListModel(owner).getElementAt(i);
            // Entries with item id -1 are left out of the rebuilt list.
            if (ITEM2.getItemId() != -1)
            {
                // The new entry keeps the original id; only its label gains the separator, the
                // count and ")".
                ListEntry ITEM = new ListEntry(ITEM2.getItemId(), ITEM2.getLabel() + separator + LabelEditorDialog.getLabelSet(owner).getUsageCount(ITEM2.getItemId()) + ")");
                LabelEditorDialog.getItems(owner).addElement(ITEM);
                // The comparison uses the original label, not the decorated one, and is skipped
                // when no label is selected; if several labels match, the last one wins.
                if (!StringUtil.isBlank(LabelEditorDialog.getSelectedLabel(owner)) && ITEM2.getLabel().equals(LabelEditorDialog.getSelectedLabel(owner)))
                    selectedEntry = ITEM;
            }
            if (settings != null) break;
        }
        return null;
    }

    @Override
    public void onFinished()
    {
        LabelEditorDialog.getLabelSet(owner).close();
        // The list receives the same Vector that computeResult built.
        LabelEditorDialog.getList(owner).setListData(LabelEditorDialog.getItems(owner));
        Settings[] settings = Database.getSettingsCache();
        // An empty list gets no selection; otherwise the matched entry is selected and scrolled
        // into view, or the first entry when nothing matched.
        if (LabelEditorDialog.getItems(owner).size() > 0)
            if (selectedEntry != null)
            {
                LabelEditorDialog.getList(owner).setSelectedValue(selectedEntry, true);
                if (settings != null)
                    LabelEditorDialog.getList(owner).setSelectedIndex(0);
            }
            else
                LabelEditorDialog.getList(owner).setSelectedIndex(0);
        // The busy state is cleared whatever the list ended up holding.
        owner.setBusy(false);
    }

    /**
     * Text placed between a label and its count, built once when the class loads.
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
                case 0: key = 11; break;
                case 1: key = 61; break;
                case 2: key = 60; break;
                case 3: key = 40; break;
                case 4: key = 90; break;
                case 5: key = 84; break;
                default: key = 19;
            }
            // Each char is XORed with a key that cycles through seven values, combined with a
            // fixed constant.
            chars[u] = (char)(chars[u] ^ (0x3b ^ key));
            u++;
        }
        while (u < chars.length);
        separator = new String(chars).intern();
    }
}
