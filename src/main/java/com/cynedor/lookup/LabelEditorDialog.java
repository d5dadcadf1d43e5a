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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User dialog for modifying a {@link LookupTable}.
 */
public class LabelEditorDialog extends ButtonDialog implements ActionListener,
        DocumentListener, ListSelectionListener {
   // lookup table being modified
   private LookupTable labelSet;
   // database holding the lookup table
   private Database myDatabase;
   // name of the labelSet table
   private String tableName;
   // label to be initially selected with contents of lookup table
   private String selectedLabel;
   // limit for built-in labels
   private int builtinLimit;
   // column name passed by the lookup table
   private String keyColumn;

   // layout
   private JPanel mainPanel;
   private EntryList list;
   private DefaultComboBoxModel listModel;
   private Vector items;
   private ContextTextField inputField;
   private ActionButton addButton, editButton, deleteButton;

   // indicates whether the user has made any changes
   private boolean modified;

   // string table, decoded once when the class is loaded
   private static final String[] STRINGS;

   static {
      String[] strings = new String[40];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\f';
      int offset = -1;
      int key = 55;
      boolean lastBlock = false;
      while (true) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 101;
                  break;
               case 1:
                  mask = 116;
                  break;
               case 2:
                  mask = 78;
                  break;
               case 3:
                  mask = 41;
                  break;
               case 4:
                  mask = 52;
                  break;
               case 5:
                  mask = 34;
                  break;
               default:
                  mask = 95;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         strings[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // continue with the second block
         packed = "";
         packedLength = "".length();
         chunkLength = '\u0003';
         offset = -1;
         key = 113;
         lastBlock = true;
      }
      STRINGS = strings;
   }

   /**
    * Create a new labelSet editor.
    * 
    * @param owner main window
    * @param labelSet the lookup table to be edited
    * @param builtinLimit limit for built-in labels
    * @param selectedLabel label to be initially selected
    */
   public LabelEditorDialog(MainWindow owner, LookupTable labelSet, int builtinLimit,
         String selectedLabel) {
      // initialize via superconstructor
      super(owner, Settings.getInstance().getString(STRINGS[35]), true);
      // initialize object
      this.labelSet = labelSet;
      this.myDatabase = LookupTable.getDirectory();
      this.selectedLabel = selectedLabel;
      this.builtinLimit = builtinLimit;
      // the name of the labelSet table is passed by the labelSet
      this.tableName = labelSet.getTableName();
      this.keyColumn = this.labelSet.getSuppressed();
      // the list model is passed by the labelSet
      this.listModel = labelSet.getConnected();
      // log the table name at the debugging level
      AppLog.rootLog.debug(STRINGS[18] + tableName);
      // finish building the user interface
      buildUi();
   }

   /**
    * Create a new labelSet editor.
    * 
    * @param owner parent dialog
    * @param labelSet the lookup table to be edited
    * @param builtinLimit limit for built-in labels
    * @param selectedLabel label to be initially selected
    */
   public LabelEditorDialog(BaseDialog owner, LookupTable labelSet, int builtinLimit,
         String selectedLabel) {
      // initialize via superconstructor
      super(owner, Settings.getInstance().getString(STRINGS[17]), true);
      // initialize object
      this.labelSet = labelSet;
      this.myDatabase = LookupTable.getDirectory();
      this.selectedLabel = selectedLabel;
      this.builtinLimit = builtinLimit;
      // the name of the labelSet table is passed by the labelSet
      this.tableName = labelSet.getTableName();
      this.keyColumn = this.labelSet.getSuppressed();
      // the list model is passed by the labelSet
      this.listModel = labelSet.getConnected();
      // log the table name at the debugging level
      AppLog.rootLog.debug(STRINGS[3] + tableName);
      // finish building the user interface
      buildUi();
   }

   /**
    * Build the dialog user interface.
    */
   private void buildUi() {
      // display this dialog at its initial size
      centerOnScreen(400, 250);
      // create grid bag and constraints
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      mainPanel = new JPanel(layout);

      // table title
      int row = 0;
      int col = 0;
      LocalizedLabel title = new LocalizedLabel(labelSet.getName(), SwingConstants.CENTER);
      title.setFont(title.getFont().deriveFont(Font.BOLD));
      title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
            BorderFactory.createEmptyBorder(2, 0, 2, 0)));
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = col;
      constraints.gridy = row;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 0.1d;
      constraints.weighty = 0;
      constraints.insets = new Insets(5, 10, 5, 10);
      layout.setConstraints(title, constraints);
      mainPanel.add(title);

      // add labelSet list
      row++;
      col = 0;
      list = new EntryList();
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.addListSelectionListener(this);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = col;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 0.1d;
      constraints.weighty = 0.1d;
      constraints.insets = new Insets(2, 10, 2, 0);
      JScrollPane scroll = new JScrollPane(list);
      layout.setConstraints(scroll, constraints);
      mainPanel.add(scroll);
      col++;

      // add text edit field
      inputField = new ContextTextField();
      inputField.getDocument().addDocumentListener(this);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = col;
      constraints.gridy = row;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 0.1d;
      constraints.weighty = 0;
      constraints.insets = new Insets(2, 10, 2, 10);
      layout.setConstraints(inputField, constraints);
      mainPanel.add(inputField);

      // add manipulation buttons to a button panel
      row++;
      col = 1;
      JPanel buttonPanel = new JPanel(new GridLayout(5, 1));
      addButton = new ActionButton(STRINGS[22]);
      addButton.setEnabled(false);
      addButton.addActionListener(this);
      buttonPanel.add(addButton);
      editButton = new ActionButton(STRINGS[33]);
      editButton.setEnabled(false);
      editButton.addActionListener(this);
      buttonPanel.add(editButton);
      deleteButton = new ActionButton(STRINGS[7]);
      deleteButton.setEnabled(false);
      deleteButton.addActionListener(this);
      buttonPanel.add(deleteButton);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = col;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.insets = new Insets(2, 10, 2, 10);
      layout.setConstraints(buttonPanel, constraints);
      mainPanel.add(buttonPanel);

      // add the main panel to the content pane
      getContentPane().add(mainPanel, STRINGS[29]);

      // engage button listeners
      okButton.addActionListener(this);
      helpButton.addActionListener(this);
      cancelButton.addActionListener(this);
      refreshButtons();

      // initialize the Apply button and enable at the completion of the
      // first update made by the user
      detailsButton.addActionListener(this);
      detailsButton.setEnabled(false);

      // start an asynchronous reload of the list
      reload();

      // clear modified flag
      modified = false;
   }

   /**
    * Asynchronously reload the list contents.
    */
   public void reload() {
      // create a task to load the items and monitor progress
      CancellableTask thread = new ItemListRefresh(this);
      AppLog.rootLog.debug(STRINGS[28] + listModel.getSize() + STRINGS[30]);
      setBusy(true);
      // start the thread
      thread.start();
   }

   /**
    * Save changes.
    */
   public void save() {
      saveChanges(true);
   }

   /**
    * Save changes to the lookup table in the database.
    * 
    * @param reload true to reload the lookup table
    */
   public void saveChanges(boolean reload) {
      // keep track of selected label in listModel
      long selectedLabelId = -1;
      Object selected = list.getSelectedValue();
      if (selected instanceof ListEntry) {
         ListEntry entry = labelSet.longToString(((ListEntry) selected).getItemId());
         if (entry != null) {
            selectedLabelId = entry.getItemId();
         }
      }

      // step thru listModel and update the labels that are not built in
      int size = listModel.getSize();
      Statement data = null;
      try {
         data = myDatabase.createStatement();
      } catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      for (int i = 0; i < size; i++) {
         ListEntry item = (ListEntry) listModel.getElementAt(i);
         // skip built-in labels
         if (item.getItemId() >= builtinLimit) {
            // execute the SQL
            String SQL = STRINGS[14] + tableName + STRINGS[25]
                  + item.getItemIdText() + STRINGS[26] + keyColumn + STRINGS[15]
                  + Database.escape(item.getLabel()) + STRINGS[10];
            try {
               myDatabase.executeUpdate2(data, SQL);
            } catch (SQLException e) {
               AppLog.rootLog.debug(e, e);
            }
         }
      }

      // save the items of the list
      int count = items.size();
      for (int i = 0; i < count; i++) {
         ListEntry item = (ListEntry) items.elementAt(i);
         // skip built-in labels; newly inserted items have the id -1
         if (item.getItemId() != -1 && item.getItemId() < builtinLimit) {
            continue;
         }
         int openIndex = item.getLabel().lastIndexOf(STRINGS[8]);
         if (openIndex != -1) {
            // strip the suffix from the item label
            item.setLabel(item.getLabel().substring(0, openIndex).trim());
         }
         try {
            String newName = Database.escape(item.getLabel());
            // see if a label by this name already exists
            // in the database
            String SQL = STRINGS[9] + tableName + STRINGS[37] + keyColumn
                  + STRINGS[23] + newName + STRINGS[2];
            ResultSet result = myDatabase.executeQuery(data, SQL);
            if (!result.next()) {
               // perform an in-place update to change the label's name
               if (item.getItemId() != -1) {
                  SQL = STRINGS[16] + tableName + STRINGS[6] + keyColumn + STRINGS[34]
                        + item.getItemIdText() + STRINGS[38] + newName + STRINGS[2];
                  // execute the SQL
                  myDatabase.executeUpdate2(data, SQL);
               } else {
                  // insert the newly added entry
                  SQL = STRINGS[19] + this.tableName + STRINGS[8] + keyColumn + STRINGS[1]
                        + newName + STRINGS[2];
                  myDatabase.executeUpdate2(data, SQL);
                  // get newly generated id from database
                  item.setItemId(myDatabase.getGeneratedKey(data));
               }
            } else if (result.next()) {
               // the label was assigned a name that already exists in
               // the database - load the id of the existing label
               item.setItemId(result.getLong(STRINGS[24]));
            }
         } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
         }
      }
      try {
         data.close();
      } catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }

      if (reload) {
         labelSet.rotateHistory();
         listModel = labelSet.getConnected();
         this.selectedLabel = null;
         if (selectedLabelId != -1) {
            // repair selected entry
            ListEntry selectedEntry = labelSet.longToString(selectedLabelId);
            if (selectedEntry != null) {
               this.selectedLabel = selectedEntry.getLabel();
            }
         }
         // refresh list contents from database
         reload();
      }
      Database.setSuppressed(true);
      modified = false;
      // disable apply button
      detailsButton.setEnabled(false);
   }

   /**
    * Add valid item locally and enable Apply button.
    */
   private void addItem() {
      // validate the entry
      String label = inputField.getText();
      if (StringUtil.isBlank(label)) {
         Dialogs.reportError(this, null, resources.getString(STRINGS[27]),
               resources.getString(STRINGS[36]));
         inputField.requestFocus();
         return;
      }
      label = label.trim();
      Object[] errArgs = new Object[]{label};
      if (isDuplicateName(-2, label)) {
         Dialogs.reportError(this, null, resources.formatMessage(STRINGS[11], errArgs),
               resources.getString(STRINGS[36]));
         inputField.requestFocus();
         return;
      }
      // add new unique item to list
      label = label + STRINGS[39];
      ListEntry item = new ListEntry(-1, label);
      items.addElement(item);
      Collections.sort(items);
      list.setListData(items);
      list.setSelectedValue(item, true);
      modified = true;
      // enable apply
      detailsButton.setEnabled(true);
   }

   /**
    * Edit the selected item. Prematurely terminates if there has been an error
    * reported.
    */
   private void editItem() {
      // get selected item
      Object[] selected = list.getSelectedValues();
      int index = list.getSelectedIndex();
      if (selected.length != 1) {
         // only a single selected item can be edited
         return;
      }
      ListEntry item = (ListEntry) selected[0];
      // validate the entry
      String label = inputField.getText();
      if (StringUtil.isBlank(label)) {
         Dialogs.reportError(this, null, resources.getString(STRINGS[12]),
               resources.getString(STRINGS[21]));
         inputField.requestFocus();
         return;
      }
      label = label.trim();
      Object[] errArgs = new Object[]{label};
      // do not permit two labels by the same name
      if (isDuplicateName(item.getItemId(), label)) {
         Dialogs.reportError(this, null, resources.formatMessage(STRINGS[0], errArgs),
               resources.getString(STRINGS[36]));
         inputField.requestFocus();
         return;
      }
      // keep the suffix of the original label
      String oldLabel = item.getLabel();
      int openIndex = oldLabel.lastIndexOf(STRINGS[13]);
      String count = STRINGS[32];
      if (openIndex != -1) {
         count = item.getLabel().substring(openIndex).trim();
      }
      item.setLabel(label + " " + count);
      items.setElementAt(item, index);
      Collections.sort(items);
      list.setListData(items);
      list.setSelectedValue(item, true);
      modified = true;
      // enable apply
      detailsButton.setEnabled(true);
   }

   /**
    * Remove the selected items from the list. The database is updated when
    * the changes are saved.
    */
   private void deleteItem() {
      // remove one or more items in the list
      Object[] selected = list.getSelectedValues();
      int index = list.getSelectedIndex();
      if (selected.length == 0) {
         return;
      }
      for (int i = 0; i < selected.length; i++) {
         if (!items.remove(selected[i])) {
            Object[] errArgs = new Object[]{((ListEntry) selected[i]).getLabel()};
            Dialogs.reportError(this, null, resources.formatMessage(STRINGS[4], errArgs),
                  resources.getString(STRINGS[36]));
            return;
         }
      }
      list.setListData(items);
      int size = list.getModel().getSize();
      if (index < size) {
         // set index to next label after the deleted one
         list.setSelectedIndex(index);
      } else if (size > 0) {
         // reselect last label
         list.setSelectedIndex(size - 1);
      }
      modified = true;
      // enable apply
      detailsButton.setEnabled(true);
   }

   /**
    * Determine if the proposed item already exists in the list.
    * 
    * @param id label id
    * @param proposed proposed duplicate
    * @return true if another item already uses the name
    */
   private boolean isDuplicateName(long id, String proposed) {
      // go through list of items and check for duplicates
      int size = items.size();
      for (int i = 0; i < size; i++) {
         ListEntry item = (ListEntry) items.elementAt(i);
         String label = item.getLabel();
         int openIndex = label.lastIndexOf(STRINGS[8]);
         if (openIndex != -1) {
            // strip the suffix from the item label
            label = label.substring(0, openIndex).trim();
         }
         // short-circuit if ids match
         if (id == item.getItemId()) {
            continue;
         }
         if (label.equalsIgnoreCase(proposed)) {
            // already exists - don't allow duplicates
            return true;
         }
      }
      return false;
   }

   /**
    * Respond according to the event. 
    * 
    * @param e action event
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      Component source = (Component) e.getSource();
      if (source == addButton) {
         addItem();
      }
      if (source == editButton) {
         editItem();
      }
      if (source == deleteButton) {
         deleteItem();
      }
      if (source == okButton) {
         hidden = true;
         if (modified) {
            save();
         }
         dispose();
      }
      if (source == detailsButton) {
         save();
      }
      if (source == helpButton) {
         if (modified) {
            Object[] args = new Object[1];
            args[0] = labelSet.getName();
            if (!Dialogs.confirmYesNo(this, resources.formatMessage(STRINGS[20], args),
                  resources.getString(STRINGS[31]))) {
               return;
            }
         }
         dispose();
      }
      if (source == cancelButton) {
         // show the help topic
         HelpManager.launchViewTopic(this, STRINGS[5]);
      }
   }

   /**
    * Respond to entry list selection change event.
    * 
    * @param e event
    */
   @Override
   public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         Object selected = list.getSelectedValue();
         if (selected == null) {
            inputField.setText("");
            inputField.setEnabled(true);
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            return;
         }
         ListEntry item = (ListEntry) selected;
         long identifier = item.getItemId();
         // built-in labels cannot be edited or deleted
         if (identifier > 0 && identifier < builtinLimit) {
            inputField.setText("");
            inputField.setEnabled(true);
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            return;
         }
         // copy current selected value to input field
         String s = item.getLabel();
         if (inputField != null) {
            int openIndex = s.lastIndexOf("");
            if (openIndex != -1) {
               s = s.substring(0, openIndex).trim();
            }
            inputField.setText(s);
         }
         inputField.setEnabled(true);
         inputField.requestFocus();
         // disable add and enable delete button
         deleteButton.setEnabled(true);
         addButton.setEnabled(false);
         editButton.setEnabled(false);
         updateButtonStates();
      }
   }

   /**
    * The text string has been changed.
    * 
    * @param e document event
    */
   @Override
   public void changedUpdate(DocumentEvent e) {
      updateButtonStates();
   }

   /**
    * A text string was inserted.
    * 
    * @param e document event
    */
   @Override
   public void insertUpdate(DocumentEvent e) {
      updateButtonStates();
   }

   /**
    * A portion of some text string was deleted.
    * 
    * @param e document event
    */
   @Override
   public void removeUpdate(DocumentEvent e) {
      updateButtonStates();
   }

   // field access for ItemListRefresh
   static DefaultComboBoxModel getListModel(LabelEditorDialog dialog) {
      return dialog.listModel;
   }

   static LookupTable getLabelSet(LabelEditorDialog dialog) {
      return dialog.labelSet;
   }

   static Vector getItems(LabelEditorDialog dialog) {
      return dialog.items;
   }

   static void setItems(LabelEditorDialog dialog, Vector items) {
      dialog.items = items;
   }

   static String getSelectedLabel(LabelEditorDialog dialog) {
      return dialog.selectedLabel;
   }

   static EntryList getList(LabelEditorDialog dialog) {
      return dialog.list;
   }

   /**
    * Update the add and edit button states according to the content of the
    * input field and the selected item, as the user types.
    */
   private void updateButtonStates() {
      // add is enabled only if the string contains some text
      String s = inputField.getText();
      boolean enabled = !StringUtil.isBlank(s);
      addButton.setEnabled(enabled);
      // edit also needs a selected item that is not built in
      Object selected = list.getSelectedValue();
      if (selected == null) {
         editButton.setEnabled(false);
         return;
      }
      ListEntry item = (ListEntry) selected;
      long id = item.getItemId();
      boolean isBuiltin = (id > 0 && id < builtinLimit);
      editButton.setEnabled(enabled && !isBuiltin);
   }
}
