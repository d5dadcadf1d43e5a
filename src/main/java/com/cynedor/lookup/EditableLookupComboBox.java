/*
 * Editable combo box backed by a LookupTable: typed text can become a new row, rename a row or be
 * resolved to a row id. createItem, renameItem and validateItem are hooks called by the base
 * editable combo box; they cut text to maxLength, check duplicates or removability through the
 * table and report problems with error dialogs. editSelected opens a tag editor or a label editor
 * depending on dialogMode, then restores the selection by id and flags the model of the owning
 * main window. The constructor registers the box as a table listener so selectionChanged can
 * reload the model while keeping the selection and typed text.
 */
package com.cynedor.lookup;

import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.BaseEditableComboBox;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.Dialogs;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Window;

public class EditableLookupComboBox extends BaseEditableComboBox implements SelectionListener {

    /**
     * Source of the list model and of every lookup, insert and rename done here.
     */
    protected LookupTable store;
    /**
     * Table name used only in the truncation debug messages; refreshed on every reload.
     */
    private String lookupKey;
    /**
     * -1, the default, makes editSelected open a TagEditDialog; any other value is passed to
     * LabelEditorDialog as its mode.
     */
    private int dialogMode = -1;
    private final static String _label[];

    static {
        // the labels are decoded from two XOR-masked blocks of length-prefixed parts
        String[] labels = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 23;
        int position = -1;
        int seed = 111;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            labels[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            // Second block: new first length and seed, and lastBlock ends the loop after it.
            partLength = 16;
            position = -1;
            seed = 32;
            lastBlock = true;
        }
        _label = labels;
    }

    public EditableLookupComboBox(LookupTable store) {
        // configure gets the table's statement first; listener registration comes last so the box
        // is set up before the table can call selectionChanged.
        configure(store.createStatement());

        setEntryEditable(true);
        this.store = store;
        lookupKey = this.store.getTableName();
        setModel(this.store.getConnected());
        this.store.addListener(this);
    }

    public void setDialogMode(int mode) {
        dialogMode = mode;
    }

    /**
     * Receives the typed text and returns the new row's entry, or null when a row with that text
     * already exists. Example with maxLength 5: "abcd efg" is cut to "abcd " and trimmed to
     * "abcd".
     */
    @Override
    public Object createItem(Object item) {
        String string = (String) item;
        // truncate string if max length exceeded
        if (string.length() > maxLength) {
            string = string.substring(0, maxLength).trim();
            AppLog.rootLog.debug(_label[12] + lookupKey + _label[6] + maxLength);
        }

        // The duplicate check uses the cut text, so a long name whose first maxLength characters
        // match an existing row is rejected.
        if (store.findItem(string) != null) {
            Dialogs.reportError(null, null, resources.getString(_label[9]), resources.getString(_label[13]));
            return (null);
        }
        // insert returns the new row id; selecting by that id makes getSelectedItem return the new
        // ListEntry.
        long id = store.insert(string);

        setSelectedId(id);
        return (getSelectedItem());
    }

    /**
     * Accepts an item only when the table allows removing it; a non-ListEntry item fails the cast.
     */
    @Override
    public boolean validateItem(Object item) {
        // ensure not null

        if (item == null) {
            return false;
        }

        if (store.canRemove((ListEntry) item)) {
            return (true);
        } else {
            Dialogs.reportError(null, null, resources.getString(_label[5]), resources.getString(_label[0]));
            return (false);
        }
    }

    /**
     * A null original or an empty new value is ignored; otherwise the name is cut like in
     * createItem, the row is renamed by id and reselected by id, even after a failed rename.
     */
    @Override
    public void renameItem(Object original, Object resolved) {
        AppLog.rootLog.debug(_label[4] + original + "" + resolved + "");
        if (original == null) {
            return;
        } else if (StringUtil.isEmptyValue(resolved)) {
            return;
        }

        // truncate string if max length exceeded
        String newName = (String) resolved;
        if (newName.length() > maxLength) {
            newName = newName.substring(0, maxLength).trim();
            AppLog.rootLog.debug(_label[10] + lookupKey + _label[7] + maxLength);
        }
        ListEntry entry = (ListEntry) original;
        if (!store.updateName(entry.getItemId(), newName)) {
            Dialogs.reportError(null, null, resources.getString(_label[11]), resources.getString(_label[1]));
        }
        setSelectedId(entry.getItemId());
    }

    public LookupTable getStore() {
        return (store);
    }

    @Override
    public void editSelected() {
        // Stays -1 when the selection is typed text rather than a ListEntry; that text is then
        // handed to the editor as is.
        long id = -1;
        Object value = getSelectedItem();
        Settings[] oldModel = Database.getSettingsCache();
       if (value instanceof ListEntry) {
            id = ((ListEntry) value).getItemId();
            value = ((ListEntry) value).getLabel();
        }

        Window parent = MainWindow.windowOf(this);
        // the main window to update: the dialog's owner when the box sits in a dialog
        Window main = parent;
        while (main instanceof BaseDialog) main = main.getOwner();
        // Mode -1 opens the tag editor; the owner type decides which constructor is used.
        if (dialogMode == -1) { 
            TagEditDialog dialog = null;
            if (parent instanceof MainWindow) {
                dialog = new TagEditDialog((MainWindow) parent, store, (String) value);
            } else {
                dialog = new TagEditDialog((BaseDialog) parent, store, (String) value);
            }
            dialog.setVisible(true);
            // Without a row id the selection is cleared; calling setSelectedId(-1) clears it
            // again.
            if (id == -1) {
           setSelectedItem(null);
                if (oldModel != null) setSelectedId(id);
            } else {
                setSelectedId(id);
            }

            // With no settings cache the main model is flagged and the method ends; with one,
            // control continues and the label editor below opens as well.
            if (oldModel == null) {
                ((MainWindow) main).getModel().setFlagged(true);
                return;
            }
        }
        LabelEditorDialog dialog = null;
        if (parent instanceof MainWindow) {
            dialog = new LabelEditorDialog((MainWindow) parent, store, dialogMode, (String) value);
        } else {
            dialog = new LabelEditorDialog((BaseDialog) parent, store, dialogMode, (String) value);
        }
        dialog.setVisible(true);
        // Same restore as above: clear when no id, otherwise reselect the row by id so its edited
        // label shows.
        if (id == -1) {
            setSelectedItem(null);
            if (oldModel != null) setSelectedId(id);
        } else {
            setSelectedId(id);
        }

        ((MainWindow) main).getModel().setFlagged(true);
    }

    /**
     * Resolves the editor text to a row id without inserting: -1 for null, empty, the _label[2]
     * text, or text with no matching row.
     */
    public long getTypedId() {
        long id = -1L;
        String value = (String) this.getEditor().getItem();

        if ((value == null) || (value.equals("")) ||
                (value.equals(_label[2]))) {
            return id;
        }
        ListEntry list = store.findItem(value);
        if (list == null) {
            id = -1L;
            return id;
        } else {
            id = list.getItemId();
            return id;
        }
    }

    /**
     * Like getTypedId, but unknown non-blank text is inserted as a new row and selected; blank
     * text or the _label[3] text gives -1.
     */
    public long getOrCreateId() {
        long id = -1L;

        String value = (String) this.getEditor().getItem();
        if (StringUtil.isBlank(value)) {
            return (id);
        }
        if (value.equals(_label[3])) {
            return ((long) -1);
        }

        ListEntry bid = store.findItem(value);
        if (bid == null) {
            id = store.insert(value);
            setSelectedId(id);
            return id;
        } else {
            id = bid.getItemId();
            return id;
        }
    }

    /**
     * -1 clears the selection; an id the table cannot resolve only blanks the editor text and
     * leaves the current index unchanged.
     */
    public void setSelectedId(long id) {
        if (id == -1) {
            setSelectedIndex(-1);
        } else {

            ListEntry one = store.longToString(id);

            if (one == null) {
                getEditor().setItem("");
            } else {
                setSelectedItem(one);
            }
        }
    }

    /**
     * Unmatched text is shown in the editor without selecting a row, so getTypedId returns -1 for
     * it later.
     */
    public void setSelectedText(String value) {
        if ((value == null) || (value.equals(""))) {
            setSelectedIndex(-1);
            return;
        } else {
            ListEntry list = store.findItem(value);
            if (list == null) {
                getEditor().setItem(value);
            } else {
                setSelectedItem(list);
            }
        }
    }

    @Override
    public void applyEnabled(boolean enable) {
        super.setEnabled(enable);
        ContextTextField field = getEditorField();

        // The field stays enabled so its text is not greyed out, while editing follows the flag.
        if (field != null) {          // adjust edit flag on text field
            field.setEnabled(true);
            field.setEditable(enable);
        }
    }

    /**
     * Reloads the model from the table and keeps the previous selection
     * and the typed text.
     **/
    @Override
    public void selectionChanged(ChangeEvent2 event) {
        // Selection and editor text are read before setModel, which replaces both.
        Object item = getSelectedItem();
        Settings[] oldModel = Database.getSettingsCache();
        String text = (String) getEditor().getItem();

        lookupKey = store.getTableName();
        setModel(store.getConnected());
        if (item == null) {
            setSelectedIndex(-1);
            if (!StringUtil.isBlank(text)) getEditor().setItem(text);
        } else {
            boolean inModel = false;
            try {
                // Compares listed entries with the previous selection; any exception during the
                // scan is swallowed and leaves inModel as it was.
                for (int i = 0, n = getModel().getSize(); i <= n ; i++) {
                    Object item2 = getItemAt(i);
                    if ((item2 != null || oldModel != null) && item2.equals(item)) {
                        inModel = true;
                    }
                    // With a settings cache only the first entry is compared before the loop
                    // stops.
                    if (oldModel != null) break;
                }
            } catch (Exception e) {
                // a failed scan leaves the item unselected
            }
            if (inModel == true) {
                setSelectedItem(item);
                // Putting the text back keeps what the user typed after the selection is restored.
                getEditor().setItem(text);
                if (oldModel == null) return;
            }
            // Reached when the entry is no longer listed or a settings cache exists; the typed
            // text survives the cleared selection.
            setSelectedIndex(-1);
            if (!StringUtil.isBlank(text)) getEditor().setItem(text);
        }
    }

    @Override
    protected void fireActionEvent() {
        // Action events are forwarded only when the action command equals _label[8]; all others
        // are dropped.
        if (getActionCommand().equals(_label[8])) {
            super.fireActionEvent();
        }
    }
}
