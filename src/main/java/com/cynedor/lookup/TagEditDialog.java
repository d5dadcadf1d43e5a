/*
 * Dialog for editing the entries of one lookup table: a list of entries, a name field and five
 * edit buttons. Add, rename, delete and purge change only the in-memory items vector and set the
 * dirty flag. saveChanges then writes the model's entries and each new or changed entry through
 * SQL built from STRINGS fragments, the table name and a second part taken from the store. After a
 * save or a merge the store's history is rotated, the model is fetched again and a background task
 * reloads the list. List-selection and document listeners keep the buttons' enabled state in step
 * with the selection and the typed name.
 */
package com.cynedor.lookup;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.EntryList;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for adding, renaming, merging, deleting and purging the
 * entries of a lookup table.
 */
public class TagEditDialog extends ButtonDialog
 implements ActionListener, DocumentListener, ListSelectionListener
{
  /**
   * The lookup table being edited; it supplies the table name, the model, ID-to-entry lookups, ID
   * creation and replacement, and history rotation.
   */
  protected LookupTable store;
  /**
   * Obtained from LookupTable.getDirectory(); it creates the statement and runs every query and
   * update in saveChanges.
   */
  protected Database database;
  /**
   * Table name from the store, spliced into every SQL statement that saveChanges builds.
   */
  protected String parentName;
  /**
   * Label to select after the next reload; saveChanges and mergeItems reset it to null or to the
   * label of the entry that should stay selected.
   */
  protected String selectedName;
  /**
   * Value from store.getSuppressed(), spliced into each SQL statement as a second part after the
   * table name.
   */
  protected String parentType;
  protected JPanel contentPanel;
  protected EntryList itemList;
  /**
   * Model from store.getConnected(); it is fetched again after every rotateHistory call, and the
   * first pass of saveChanges iterates over it.
   */
  protected DefaultComboBoxModel itemModel;
  /**
   * Working copy of the entries shown in the list; every edit except merge changes only this
   * vector until it is saved, and add and rename sort it again afterwards.
   */
  protected Vector items;

  protected ContextTextField nameField;
  protected ActionButton addButton;
  protected ActionButton renameButton;
  protected ActionButton mergeButton;
  protected ActionButton deleteButton;
  protected ActionButton purgeButton;

  /**
   * True while in-memory edits have not been written; OK and merge save only when it is set, and
   * saveChanges and mergeItems clear it.
   */
  protected boolean dirty;

  /**
   * Table of texts used as titles, log text, SQL fragments and resource keys, filled once by the
   * static block below.
   */
  private static final String[] STRINGS;

  // The strings are stored encoded and decoded once when the class loads.
  static
  {
    // All chunks of both packed strings must fit in the 47 slots; one more chunk would throw
    // ArrayIndexOutOfBoundsException while the class initialises.
    String[] table = new String[47];
    int count = unpackStrings(table, 0, "", 4, 96);
    // The second call starts at the slot the first call returned, so the chunks of both packed
    // strings fill one contiguous array.
    unpackStrings(table, count, "", 10, 79);
    STRINGS = table;
  }

  /**
   * Decodes the length-prefixed chunks of a packed string into the
   * table, starting at the given slot.
   *
   * @return the next free slot of the table.
   */
  private static int unpackStrings(String[] table, int count,
     String packed, int firstLength, int seed)
  {
    int chunkLength = firstLength;
    int offset = 0;
    while (true) {
      table[count++] = decodeString(
         packed.substring(offset, offset + chunkLength), seed);
      offset += chunkLength;
      if (offset >= packed.length())
        return count;
      chunkLength = packed.charAt(offset);
      offset++;
    }
  }

  /**
   * Each char is XORed with the seed XORed with a mask picked by its position modulo 7, and the
   * result is interned so that identical decoded texts share one instance.
   */
  private static String decodeString(String chunk, int seed)
  {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      chars[i] = (char)(chars[i] ^ (seed ^ maskAt(i % 7)));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  /**
   * Returns a fixed mask for each of the positions 0 to 6; position 6, like any other value not
   * listed, falls to the default.
   */
  private static int maskAt(int position)
  {
    switch (position) {
      case 0:
        return 5;
      case 1:
        return 26;
      case 2:
        return 55;
      case 3:
        return 68;
      case 4:
        return 62;
      case 5:
        return 49;
      default:
        return 106;
    }
  }

  /**
   * Reads the table name, the second SQL part and the model from the store before calling buildUi,
   * because buildUi ends by starting a reload that needs them.
   */
  public TagEditDialog(MainWindow parent, LookupTable store,
     String selectedName)
  {
    super(parent, Settings.getInstance().getString(
       STRINGS[20]), true);
    this.store = store;
    this.database = LookupTable.getDirectory();
    this.selectedName = selectedName;

    this.parentName = store.getTableName();
    this.parentType = store.getSuppressed();
    this.itemModel = store.getConnected();

    AppLog.rootLog.debug(STRINGS[43] + parentName);
    buildUi();
  }

  /**
   * Creates the dialog with another dialog as its parent.
   */
  public TagEditDialog(BaseDialog parent, LookupTable store,
     String selectedName)
  {
    super(parent, Settings.getInstance().getString(
       STRINGS[18]), true);
    // Same setup as the MainWindow constructor; only the title key and the log text differ.
    this.store = store;
    this.database = LookupTable.getDirectory();
    this.selectedName = selectedName;

    this.parentName = store.getTableName();
    this.parentType = store.getSuppressed();
    this.itemModel = store.getConnected();

    AppLog.rootLog.debug(STRINGS[17] + parentName);
    buildUi();
  }

  /**
   * Row 0 holds the bold header label across the full width. Row 1 holds the list in column 0 and
   * the name field in column 1, and row 2 holds the button column under the field.
   */
  private void buildUi()
  {
    centerOnScreen(400, 250);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    contentPanel = new JPanel(layout);
    int x = 0;
    int y = 0;

    LocalizedLabel lbl = new LocalizedLabel(store.getName(), SwingConstants.CENTER);
    lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
    lbl.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createLoweredBevelBorder(),
          BorderFactory.createEmptyBorder(2, 0, 2, 0)));
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.weighty = 0;
    gbc.insets = new Insets(5, 10, 5, 10);
    layout.setConstraints(lbl, gbc);
    contentPanel.add(lbl);
    ++y;

    x = 0;

    itemList = new EntryList();
    itemList.addListSelectionListener(this);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = 1;
    // A gridheight of 0 is GridBagConstraints.REMAINDER, so the list's scroller spans every row
    // below the header, including the button row.
    gbc.gridheight = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0.1;
    gbc.weighty = 0.1;
    gbc.insets = new Insets(2, 10, 2, 0);
    JScrollPane scroller = new JScrollPane(itemList);
    layout.setConstraints(scroller, gbc);
    contentPanel.add(scroller);
    ++x;

    nameField = new ContextTextField();
    nameField.getDocument().addDocumentListener(this);
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.1;
    gbc.weighty = 0;
    gbc.insets = new Insets(2, 10, 2, 10);
    layout.setConstraints(nameField, gbc);
    contentPanel.add(nameField);
    ++y;

    x = 1;

    // The five buttons sit in one column and all start disabled until a selection or typed text
    // enables them.
    JPanel buttonPanel = new JPanel(new GridLayout(5, 1));

    addButton = new ActionButton(
       STRINGS[14]);
    addButton.setEnabled(false);
    addButton.addActionListener(this);
    buttonPanel.add(addButton);

    renameButton = new ActionButton(
       STRINGS[4]);
    renameButton.setEnabled(false);
    renameButton.addActionListener(this);
    buttonPanel.add(renameButton);

    mergeButton = new ActionButton(
       STRINGS[37]);
    mergeButton.setEnabled(false);
    mergeButton.addActionListener(this);
    buttonPanel.add(mergeButton);

    deleteButton = new ActionButton(
       STRINGS[41]);
    deleteButton.setEnabled(false);
    deleteButton.addActionListener(this);
    buttonPanel.add(deleteButton);

    purgeButton = new ActionButton(
       STRINGS[15]);
    purgeButton.setEnabled(false);
    purgeButton.addActionListener(this);
    buttonPanel.add(purgeButton);

    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(2, 10, 2, 10);
    layout.setConstraints(buttonPanel, gbc);
    contentPanel.add(buttonPanel);

    getContentPane().add(contentPanel, STRINGS[8]);

    // Listeners
    okButton.addActionListener(this);
    helpButton.addActionListener(this);
    cancelButton.addActionListener(this);
    refreshButtons();

    detailsButton.addActionListener(this);
    detailsButton.setEnabled(false);

    // The flag is cleared after starting the reload, so the dialog opens with no pending edits.
    reload();
    dirty = false;
  }

  /**
   * Reloads the entries in the background and refreshes the display.
   */
  public void reload()
  {
    // The refresh task gets this dialog so that it can work on its fields; the dialog is marked
    // busy before the task starts.
    CancellableTask task = new SelectionListRefresh(this);

    AppLog.rootLog.debug(STRINGS[7] + itemModel.getSize()
       + STRINGS[26]);
    setBusy(true);
    task.start();
  }

  /**
   * Write any changes to the table.
   */
  public void save()
  {
    saveChanges(true);
  }

  /**
   * Write any changes to the table.  When {@code rotate} is set the
   * model is refreshed and reloaded afterwards.
   */
  public void saveChanges(boolean rotate)
  {
    // Works in two passes over one shared statement. The first writes every entry of the model.
    // The second writes each entry of items: it strips the label's trailing part, queries by
    // label, updates by ID or inserts when no row matches, and otherwise takes the ID from the
    // result.
    Settings[] restore = Database.getSettingsCache();

    // Remember the current list selection
    long rememberedId = -1L;
    // The selected entry's ID is checked against the store now, so that after the reload the
    // selection can be restored by label.
    Object selected = itemList.getSelectedValue();
    if (selected instanceof ListEntry) {
      ListEntry entry = store.longToString(
         ((ListEntry)selected).getItemId());
      if (entry != null)
        rememberedId = entry.getItemId();
    }

    final int count = itemModel.getSize();

    // Run the update statement for every entry of the model.
    Statement st = null;
    try {
      // If the statement cannot be created, the failure is only logged and both passes still run.
      st = database.createStatement();
    } catch (SQLException se) {
      AppLog.rootLog.debug(se, se);
    }

    for (int i = 0; i < count; ++i) {
      ListEntry entry = (ListEntry)itemModel.getElementAt(i);
      String sql = STRINGS[3]
         + parentName
         + STRINGS[5]
         + entry.getItemIdText()
         + STRINGS[42]
         + parentType
         + STRINGS[1]
         + Database.escape(entry.getLabel())
         + STRINGS[46];
      // A failing update is logged and the loop goes on with the next entry.
      try {
        database.executeUpdate2(st, sql);
      } catch (SQLException se) {
        AppLog.rootLog.debug(se, se);
      }
      if (restore != null) break;
    }

    // Now save all the new and changed entries.
    final int resultCount = items.size();
    for (int i = 0; i < resultCount; ++i) {
      // Drop the label's trailing part, if any, before saving.
      ListEntry entry = (ListEntry)items.elementAt(i);
      // addItem and renameItem append a trailing part to labels; cutting at its last occurrence
      // stores only the bare name, and the entry's label is changed in place.
      int index = entry.getLabel().lastIndexOf(STRINGS[33]);
      if (index != -1)
        entry.setLabel(entry.getLabel().substring(0, index).trim());
      try {
        String label = Database.escape(entry.getLabel());
        String sql = STRINGS[10]
          + parentName + STRINGS[29]
          + parentType + STRINGS[21]
          + label + STRINGS[19];
        ResultSet rs = database.executeQuery(st, sql);
        // Write the entry when the query finds no row.
        if (!rs.next()) {
          // An ID of -1 marks an entry made by addItem; such entries are inserted and take the
          // generated key, while entries with a known ID are updated by that ID.
          if (entry.getItemId() != -1) {
            sql = STRINGS[38]
               + parentName + STRINGS[27]
               + parentType + STRINGS[45]
               + entry.getItemIdText()
               + STRINGS[40]
               + label + STRINGS[19];
            database.executeUpdate2(st, sql);
          } else {
            sql = STRINGS[13]
               + parentName + STRINGS[33]
               + parentType + STRINGS[28]
               + label + STRINGS[19];
            database.executeUpdate2(st, sql);
            entry.setItemId(database.getGeneratedKey(st));
          }
          if (restore == null) continue;
        }

        // Take the entry's ID from the next row, if there is one.
        if (rs.next())
          entry.setItemId(rs.getLong(STRINGS[30]));
      } catch (SQLException se) {
        AppLog.rootLog.debug(se, se);
      }
      if (restore != null) break;
    }

    // One statement serves both passes and is closed only after both.
    try {
      st.close();
    } catch (SQLException se) {
      AppLog.rootLog.debug(se, se);
    }

    // Rotate the history, refresh the model and restore the
    // selected entry.
    if (rotate) {
      // The model is fetched again after the history rotation so the list and the next save use
      // the store's current model. selectedName is derived from the remembered ID before reload
      // runs.
      store.rotateHistory();
      itemModel = store.getConnected();

      selectedName = null;
      if (rememberedId != -1) {
        ListEntry entry = store.longToString(rememberedId);
        if (entry != null) selectedName = entry.getLabel();
      }

      reload();
    }

    // The same Database flag is set after both saves and merges, together with clearing the dirty
    // state.
    Database.setSuppressed(true);
    dirty = false;
    detailsButton.setEnabled(false);
  }

  private void addItem()
  {
    final String rawItemName = nameField.getText();
    if (StringUtil.isBlank(rawItemName)) {
      Dialogs.reportError(this, null,
                          resources.getString(STRINGS[12]),
                          resources.getString(STRINGS[24]));
      nameField.requestFocus();
      return;
    }
    final String itemName = rawItemName.trim();
    Object[] arguments = { itemName };
    // An ID of -2 means only an entry whose own ID is -2 is skipped in the check; entries made
    // here carry -1, so every current entry is compared.
    if (isNameTaken(-2L, itemName)) {
      Dialogs.reportError(this, null,
                          resources.formatMessage(STRINGS[36], arguments),
                          resources.getString(STRINGS[24]));
      nameField.requestFocus();
      return;
    }

    // The ID -1 marks the entry as unsaved, so saveChanges inserts it; the appended STRINGS[0] is
    // the trailing part that the save later strips.
    ListEntry entry = new ListEntry(-1L, itemName + STRINGS[0]);

    // Add the entry and move the selection to it.
    items.addElement(entry);
    // Sorting relies on ListEntry being comparable; resetting the list data and then selecting the
    // new entry fires valueChanged, which refreshes the buttons and the name field.
    Collections.sort(items);
    itemList.setListData(items);
    itemList.setSelectedValue(entry, true);

    dirty = true;
    detailsButton.setEnabled(true);
  }

  /**
   * Acts only when exactly one entry is selected. The entry's own ID is excluded from the
   * duplicate check, so retyping the same name in another case is allowed.
   */
  private void renameItem()
  {
    Object[] selections = itemList.getSelectedValues();
    int index = itemList.getSelectedIndex();

    if (selections.length != 1) {
      return;
    }

    ListEntry entry = (ListEntry)selections[0];

    final String rawItemName = nameField.getText();
    if (StringUtil.isBlank(rawItemName)) {
      Dialogs.reportError(this, null,
                          resources.getString(STRINGS[34]),
                          resources.getString(STRINGS[24]));
      nameField.requestFocus();
      return;
    }
    final String itemName = rawItemName.trim();
    Object[] arguments = { itemName };
    if (isNameTaken(entry.getItemId(), itemName)) {
      Dialogs.reportError(this, null,
                          resources.formatMessage(STRINGS[6],arguments),
                          resources.getString(STRINGS[24]));
      nameField.requestFocus();
      return;
    }

    // The old trailing part, from the last STRINGS[33] on, is kept and placed after the new name
    // and a space; if there is none, STRINGS[32] is used instead.
    int atIndex = entry.getLabel().lastIndexOf(STRINGS[33]);
    String remainder = STRINGS[32];
    if (atIndex != -1) {
      remainder = entry.getLabel().substring(atIndex).trim();
    }
    entry.setLabel(itemName + " " + remainder);

    items.setElementAt(entry, index);
    Collections.sort(items);
    itemList.setListData(items);
    itemList.setSelectedValue(entry, true);

    dirty = true;
    detailsButton.setEnabled(true);
  }

  /**
   * After the user confirms, pending edits are saved first so that the store's ID lookup and
   * replacement work on stored data. Each selected entry's ID is then replaced by the ID of the
   * typed name, and the merged entry is reselected after the reload.
   */
  private void mergeItems()
  {
    Object[] selections = itemList.getSelectedValues();
    Settings[] restore = Database.getSettingsCache();

    // Verify we have a new name and that the user confirms the merge.
    final String rawItemName = nameField.getText();
    if (StringUtil.isBlank(rawItemName)) {
      return;
    }
    final String itemName = rawItemName.trim();
    Object[] arguments = { itemName };
    String msg = resources.formatMessage(STRINGS[39], arguments);
    String title = resources.getString(STRINGS[16]);
    if (!Dialogs.confirmOkCancel(this, msg, title)) {
      return;
    }

    if (dirty) { save(); }

    // Look up the ID of the new master.
    long newId = store.getOrCreateId(itemName);

    // Point the selected entries at the new master.
    for (int i = 0; i < selections.length; ++i) {
      long oldId = ((ListEntry)selections[i]).getItemId();
      // Replacement is skipped when a selected entry already has the target ID.
      if (oldId != newId || restore != null)
        store.replaceId(oldId, newId);
      if (restore != null) break;
    }

    store.rotateHistory();
    itemModel = store.getConnected();

    // Select the merged entry after the reload.
    ListEntry entry = store.longToString(newId);
    selectedName = null;
    if (entry != null) selectedName = entry.getLabel();

    reload();

    Database.setSuppressed(true);
    dirty = false;
    detailsButton.setEnabled(false);
  }

  /**
   * Removes the selected entries only from items. If one of them is not found, an error is shown
   * and the method returns at once: entries already removed in this call stay removed, but the
   * list is not refreshed and dirty is not set.
   */
  private void deleteItems()
  {
    Object[] selections = itemList.getSelectedValues();
    Settings[] restore = Database.getSettingsCache();
    int index = itemList.getSelectedIndex();

    // Verify we have at least 1 item to delete; clear it from the
    // results list.
    if (selections.length == 0) {
      return;
    }

    for (int i = 0; i < selections.length; ++i) {
      if (!items.remove(selections[i])) {
        Object[] arguments = { ((ListEntry)selections[i]).getLabel() };
        Dialogs.reportError(this, null, resources.formatMessage(
                            STRINGS[35], arguments),
                            resources.getString(STRINGS[44]));
        return;
      }
      if (restore != null) break;
    }

    itemList.setListData(items);

    int max = itemList.getModel().getSize();
    // The selection keeps its index when possible. Deleting index 4 of 5 entries leaves a size of
    // 4, so 4 is not less than 4 and index 3 is selected.
    if (index < max) {
      itemList.setSelectedIndex(index);
    } else if (max > 0) {
      itemList.setSelectedIndex(max - 1);
    }

    dirty = true;
    detailsButton.setEnabled(true);
  }

  /**
   * Removes every entry of items whose label ends with STRINGS[25], then reports how many went. If
   * entries 2 and 3 both match, removing 2 shifts the old entry 3 down to 2, and the --i makes the
   * loop look at index 2 again.
   */
  private void purgeItems()
  {
    Settings[] restore = Database.getSettingsCache();
    int removalCount = 0;
    for (int i = 0; i < items.size(); ++i) {
      ListEntry entry = (ListEntry)items.elementAt(i);
      if (entry.getLabel().endsWith(STRINGS[25])) {
        items.removeElementAt(i);
        ++removalCount;
        --i;
      }
      if (restore != null) break;
    }

    itemList.setListData(items);

    int max = itemList.getModel().getSize();
    if (max > 0) {
      itemList.setSelectedIndex(0);
    } else {
      nameField.setText("");
    }
    // Only a real removal marks the dialog dirty, but the count message is shown even when it is
    // zero.
    if (removalCount > 0) {
      dirty = true;
      detailsButton.setEnabled(true);
    }
    Object[] arguments = { new Integer(removalCount) };
    Dialogs.showInformation(this, null,
       resources.formatMessage(STRINGS[22], arguments),
       resources.getString(STRINGS[11]));
  }

  /**
   * Checks whether an entry other than the one with the given ID
   * already has the given name.  New entries pass -2L as the ID.
   *
   * @return true if the given name is taken.
   */
  private boolean isNameTaken(long itemId, String itemName)
  {
    Settings[] restore = Database.getSettingsCache();
    final int count = items.size();
    for (int i = 0; i < count; ++i) {
      ListEntry entry = (ListEntry)items.elementAt(i);
      String tmp = entry.getLabel();
      int idx = tmp.lastIndexOf(STRINGS[23]);
      if (idx != -1) tmp = tmp.substring(0, idx).trim();
      if (itemId == entry.getItemId())
        continue;
      if (tmp.equalsIgnoreCase(itemName)) {
        return true;
      }
      if (restore != null) break;
    }
    return false;
  }

  /**
   * Dispatches on the event's source component. OK marks the dialog hidden, saves only when dirty,
   * then disposes it; the details button saves unconditionally.
   */
  public void actionPerformed(ActionEvent e)
  {
    final Component source = (Component)e.getSource();

    Settings[] restore = Database.getSettingsCache();
    if (source == addButton) {
      addItem();
      if (restore == null) return;
    }
    if (source == renameButton) {
      renameItem();
      if (restore == null) return;
    }
    if (source == deleteButton) {
      deleteItems();
      if (restore == null) return;
    }
    if (source == mergeButton) {
      mergeItems();
      if (restore == null) return;
    }
    if (source == purgeButton) {
      purgeItems();
      if (restore == null) return;
    }
    if (source == okButton) {
      hidden = true;
      if (dirty) save();
      dispose();
      if (restore == null) return;
    }
    if (source == detailsButton) {
      save();
      if (restore == null) return;
    }
    if (source == helpButton) {
      if (dirty) {
        Object[] arguments = { store.getName() };
        String msg = resources.formatMessage(STRINGS[2], arguments);
        String title = resources.getString(STRINGS[31]);
        if (!Dialogs.confirmYesNo(this, msg, title)) {
          return;
        }
      }
      dispose();
      if (restore == null) return;
    }
    if (source == cancelButton) {
      HelpManager.launchViewTopic(this, STRINGS[9]);
    }
  }

  /**
   * Intermediate events from a selection still in progress are ignored. With an empty list only
   * adding can be enabled, and only when a name is typed. With several entries selected, add and
   * rename are off and merge follows the name field.
   */
  public void valueChanged(ListSelectionEvent lse)
  {
    Settings[] restore = Database.getSettingsCache();

    if (lse.getValueIsAdjusting()) {
      return;
    }

    if (itemList.getModel().getSize() == 0) {
      // With an empty list only adding is possible.
      if (StringUtil.isBlank(nameField.getText())) {
        addButton.setEnabled(false);
        if (restore != null) addButton.setEnabled(true);
      } else {
        addButton.setEnabled(true);
      }
      renameButton.setEnabled(false);
      mergeButton.setEnabled(false);
      deleteButton.setEnabled(false);
      purgeButton.setEnabled(false);
      return;
    }

    Object[] selections = itemList.getSelectedValues();
    switch (selections.length) {
      case 0:
        nameField.setText("");
        nameField.setEnabled(true);
        deleteButton.setEnabled(false);
        mergeButton.setEnabled(false);
        purgeButton.setEnabled(true);
        if (restore == null) return;
      case 1:
        ListEntry entry = (ListEntry)selections[0];
        if (entry != null && nameField != null) {
          String label = entry.getLabel();
          int atIndex = label.lastIndexOf("");
          if (atIndex != -1)
            label = label.substring(0, atIndex).trim();
          nameField.setText(label);
        }
        nameField.setEnabled(true);
        deleteButton.setEnabled(true);
        mergeButton.setEnabled(false);
        purgeButton.setEnabled(true);
        nameField.requestFocus();
        if (restore == null) return;
      default:
        addButton.setEnabled(false);
        renameButton.setEnabled(false);
        deleteButton.setEnabled(true);
        mergeButton.setEnabled(false);
        purgeButton.setEnabled(true);
        if (!StringUtil.isBlank(nameField.getText())) {
          mergeButton.setEnabled(true);
        }
        break;
    }
  }

  /**
   * All three document events go to updateButtons, so the buttons follow every change to the name
   * field.
   */
  public void changedUpdate(DocumentEvent de)
  {
    updateButtons();
  }

  public void insertUpdate(DocumentEvent de)
  {
    updateButtons();
  }

  public void removeUpdate(DocumentEvent de)
  {
    updateButtons();
  }

  /**
   * Adding and merging follow whether the name field holds non-blank text; renaming also needs a
   * selected entry, which getSelectedIndex reports as -1 when there is none.
   */
  private void updateButtons()
  {
    // Adding and merging need a name.
    boolean enable = true;
    if (StringUtil.isBlank(nameField.getText())) {
      enable = false;
    }
    addButton.setEnabled(enable);
    mergeButton.setEnabled(enable);

    // Renaming also needs a selected entry.
    if (itemList.getSelectedIndex() == -1) {
      enable = false;
    }

    renameButton.setEnabled(enable);
  }
}
