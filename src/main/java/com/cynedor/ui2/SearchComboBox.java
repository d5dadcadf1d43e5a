package com.cynedor.ui2;

import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.plaf.ComboBoxUI;

/**
 * <p>Description: combobox encapsulating table lookup features for select/edit sorted names</p>
 */
public class SearchComboBox extends EditableLookupComboBox implements ActionListener {

/** parent context */
    protected AppContext parent;

/** search type */
    protected int type;

/** shared preferred size */
    private static Dimension preferredSize;

/** contained editor panel */
    private EditorPanel editorPanel = null;

/** flags whether new item was added */
    protected boolean newItemAdded;

/**
 * constructor
 *
 * @param parent parent context
 * @param table  table to use for lookup
 * @param type   search type
 */
    public SearchComboBox( AppContext parent, LookupTable table, int type ) {
        super(table);
        this.parent = parent;
        this.type = type;
        initEditor();
    }

/**
 * initialize composite editor
 */
    private void initEditor() {
    // create and add custom editor
        editorPanel = new EditorPanel(this, super.getEditorField());
        setEditor(editorPanel);
        setEditable(true);
    // register as action listener for edit button
        editorPanel.getEditButton().addActionListener(this);
    // keep the base box's list button (editSelected: the name list) beside the edit button
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.setOpaque(false);
        buttons.add(lookupButton, BorderLayout.WEST);
        buttons.add(editorPanel.getEditButton(), BorderLayout.EAST);
        editorPanel.add(buttons, BorderLayout.EAST);
    }

@Override
    public void editSelected() {
        long id = -1;
    // get and save selected name
        Object selectedItem = getSelectedItem();
        Settings[] settings = AppContext.getSettingsArray();
        if( selectedItem instanceof SortableName ) {
            id = ((SortableName) selectedItem).getItemId();
            selectedItem = ((SortableName) selectedItem).getSortName();
        }
    // get parent window
        Window parent = MainWindow.windowOf(this);
        EntryStore entryTable = new EntryStore();
        entryTable.load(AppContext.getDatabase());
    // display entry list dialog with current name as initial match
        EntryListDialog dialog;
        if( parent instanceof MainWindow ) {
          dialog = new EntryListDialog((MainWindow) parent, entryTable, (String) selectedItem);
        } else {
          dialog = new EntryListDialog((BaseDialog) parent, entryTable, (String) selectedItem);
        }
        dialog.setVisible(true);
    // refresh table
        store.rotateHistory();
        setModel(store.getConnected());
    // re-select last item
        if( id == -1 ) {
            setSelectedItem(null);
            if( settings != null ) {
              setSelectedId(id);
            }
        } else {
            setSelectedId(id);
        }
    // update main window (the dialog's owner when the box sits in a dialog)
        Window main = parent;
        while (main instanceof BaseDialog) main = main.getOwner();
        ((MainWindow) main).getModel().setFlagged(true);
    }

/**
 * resolve editor text to id.
 *
 * @return id of the name, or -1 if no name was entered
 */
    @Override
    public long getOrCreateId() {
        return resolveEditorText(type);
    }

/**
 * resolve editor text to id, creating a new entry if no matching one exists.
 *
 * @param type type used when creating a new entry
 *
 * @return id of the name, or -1 if no name was entered
 */
    protected long resolveEditorText( int type ) {
        String name = (String) getEditor().getItem();
        AppLog.rootLog.debug(strings[4] + name);
        if( StringUtil.isBlank(name) ) {
            return -1;
        }
        if( name.equals(strings[5]) ) {
            return -1;
        }
    // get from current entry list
        EntryStore entryTable = (EntryStore) store;
        SortableName selectedName = (SortableName) entryTable.findItem(name);
        if( selectedName != null ) {
            AppLog.rootLog.debug(strings[8] + name);
            return selectedName.getItemId();
        }
    // build a lookup name from the entered text and search by its sorted form
        SortableName lookupName = new SortableName(name);
        String sortedName = lookupName.getSortName();
        AppLog.rootLog.debug(strings[0] + sortedName);
        SortableName matchingName = (SortableName) entryTable.findItem(sortedName);
        if( matchingName != null ) {
            AppLog.rootLog.debug(strings[1] + sortedName);
            if( matchingName.getName().equalsIgnoreCase(name) ) {
                AppLog.rootLog.debug(strings[3]);
            // set selected to current name
                setSelectedId(matchingName.getItemId());
            // return as a match
                return matchingName.getItemId();
            } else {
                AppLog.rootLog.debug(strings[6] + matchingName.getName());
            }
        }
    // no match; create a new entry
        AppLog.rootLog.debug(strings[7]);
        long selectedKey = entryTable.createEntry(lookupName.getName(), lookupName.getSortName(), type);
        setSelectedId(selectedKey);
        return selectedKey;
    }

/**
 * get editor field
 *
 * @return editor field
 */
@Override
public ContextTextField getEditorField() {
    if( editorPanel == null )
        return super.getEditorField();
    else
        return ((EditorPanel) getEditor()).getTextField();
}

/**
 * display display/edit dialog for a name
 */
public void showEditDialog() {
// display dialog for selected entry (must create one if none exists)
    AppLog.rootLog.debug(strings[2] + getEditor().getItem());
    long selectedKey = getTypedId();
    RecordDialog dialog;
    if( selectedKey != -1 ) {
        dialog = new RecordDialog(parent, selectedKey, type);
    } else {
        dialog = new RecordDialog(parent, (String) getEditor().getItem(), type);
    }
    dialog.setVisible(true);
// select new record key if ok pressed
    if( dialog.isHidden() ) {
    // get current selection id
        long newKey = selectedKey;
    // means this was a new entry, so get its newly created key
        if( newKey == -1 ) {
            newKey = dialog.getRecordId();
        }
        setSelectedId(newKey);
        if( dialog.hasChanges() ) {
        newItemAdded = true;
        }
    }
}

@Override
    public void applyEnabled( boolean enabled ) {
        super.setEnabled(enabled);
        ContextTextField textField = getEditorField();
        if( textField != null ) {
            textField.setEnabled(true);
            textField.setEditable(enabled);
        }
    }

@Override
    public void setFont( Font font ) {
        super.setFont(font);
        ContextTextField textField = getEditorField();
        if( textField != null ) {
            textField.setFont(font);
        }
    }

@Override
    public Dimension getPreferredSize() {
        if( preferredSize == null ) {
            preferredSize = super.getPreferredSize();
            preferredSize.width -= editorPanel.getEditButton().getPreferredSize().width;
        }
        return preferredSize;
    }

@Override public void requestFocus() {
  ContextTextField textField = getEditorField();
  if(textField != null) {
    textField.selectAll();
    textField.requestFocus();
  }
}
@Override
    public boolean hasNewItem() {
        if( newItemAdded )
            return true;
        return super.hasNewItem();
    }

@Override
    public void setNewItemFlag( boolean addedFlag ) {
        newItemAdded = addedFlag;
        super.setNewItemFlag(addedFlag);
    }

/**
 * look up alternate name
 */
    public void lookupAlternateName() {
    // check alternate name
        new AlternateNameLookup(this).run();
    // disable edit button
        ((EditorPanel) getEditor()).getEditButton().setEnabled(false);
    }

/**
 * handles the edit button and the editor text field
 *
 * @param e action event
 */
@Override
public void actionPerformed( ActionEvent e ) {
    Settings[] settings = AppContext.getSettingsArray();
    if(!( e.getSource() instanceof Component) )
        return;
    Component source = (Component) e.getSource();
    if( source == ((EditorPanel) getEditor()).getEditButton() ) {
        showEditDialog();
        if( settings == null ) return;
    }
    if( source instanceof ContextTextField ) {
        if( e.getID() == ActionEvent.ACTION_PERFORMED ) {
        // if the field was cleared, restore the selected name
            ContextTextField textField = (ContextTextField) source;
            if( StringUtil.isBlank(textField.getText()) ) {
                Object selItem = getSelectedItem();
                if( selItem != null ) {
                    textField.setText(((SortableName) selItem).getName());
                }
            }
        }
        super.actionPerformed(e);
        if( settings == null ) return;
    }
    super.actionPerformed(e);
}

@Override
    public void setUI( ComboBoxUI comboBoxUI ) {
        super.setUI(comboBoxUI);
    // set null preferred size to force recalc of preferredsize with correct ui
        preferredSize = null;
    }

static Settings getSharedData() {
    return resources;
}

static Settings getSharedDataAlt() {
    return resources;
}
private static final String[] strings = decodeStrings();

// the strings are stored encrypted in two segments of length-prefixed chunks
private static String[] decodeStrings() {
    String[] result = new String[9];
    int count = decodeSegment(result, 0, "", '9', 24);
    decodeSegment(result, count, "", '\u001b', 9);
    return result;
}

private static int decodeSegment( String[] result, int count, String data, char firstLength, int key ) {
    int dataLength = data.length();
    char chunkLength = firstLength;
    int offset = -1;
    while( true ) {
        offset++;
        result[count++] = decodeChunk(data.substring(offset, offset + chunkLength), key);
        if( (offset += chunkLength) >= dataLength ) {
            return count;
        }
        chunkLength = data.charAt(offset);
    }
}

private static String decodeChunk( String chunk, int key ) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
        int mask;
        switch( index % 7 ) {
        case 0:
            mask = 64;
            break;
        case 1:
            mask = 26;
            break;
        case 2:
            mask = 50;
            break;
        case 3:
            mask = 42;
            break;
        case 4:
            mask = 52;
            break;
        case 5:
            mask = 67;
            break;
        default:
            mask = 14;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
    } while( index < chars.length );
    return new String(chars).intern();
}
}
