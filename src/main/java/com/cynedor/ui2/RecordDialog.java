package com.cynedor.ui2;

import com.cynedor.util.Settings;
import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Allows the user to edit a library record
 *
 */
public class RecordDialog extends ButtonDialog implements ActionListener {

   /** reference to the editor panel */
   private ItemEditPanel editor;

   /** the name of the item being edited */
   private String recordName;

   /** button to save the record */
   private ActionButton saveButton;


   /**
    * Create a record modal dialog editor
    *
    * @param owner the owning frame
    * @param recordId record id to edit
    * @param panelType panel type to edit
    */
   public RecordDialog(final MainWindow owner, final long recordId, final int panelType) {
      super(owner, Settings.getInstance().getString(strings[1]), true);
      initComponents4();
      loadRecord(recordId, panelType);
   }


   /**
    * Create a record modal dialog editor
    *
    * @param owner the owning frame
    * @param recordName name of the record to edit
    * @param panelType panel type to edit
    */
   public RecordDialog(MainWindow owner, String recordName, int panelType) {
      super(owner, Settings.getInstance().getString(strings[1]), true);
      this.recordName = recordName;
      initComponents4();
      loadRecord(this.recordName, panelType);
   }


   /**
    * Add the specific components to the dialog
    */
   private void initComponents4() {

      // add onClick listeners for the standard buttons
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      helpButton.addActionListener(this);

      // add the save button
      saveButton = addButton(strings[12]);
      saveButton.addActionListener(this);

      // create the rich edit panel
      editor = new ItemEditPanel((AppContext)owner, this);
      getContentPane().add(editor, strings[7]);

      // attempt to restore the dialog bounds or use defaults
      Rectangle bounds = resources.getBounds(strings[6], null);
      if (bounds == null) {
         pack();
         recenter();
      }
      else {
         setBounds(bounds);
      }
   }


   /**
    * Load a record from the database by its id
    *
    * @param recordId record id to edit
    * @param panelType panel type to edit
    */
   public void loadRecord(long recordId, int panelType) {
      editor.loadById(recordId, panelType);

      // get the title of the loaded record
      recordName = editor.getTitle();

      // set the dialog title based on the record name
      int panel = editor.getPrimaryCode();
      if (panel == -1) {
         setTitle(resources.getString(strings[1]));
      }
      else {
         StringBuilder builder = new StringBuilder();
         builder.append(resources.getString(strings[10] + (panel - 1)));
         builder.append(strings[11]);
         builder.append(recordName);
         setTitle(builder.toString());
      }

      // update the save/ok buttons if this is the top level
      if (AppContext.getDatabase().getPageNumber() == 0) {
         okButton.setEnabled(true);
         saveButton.setEnabled(true);
      }
      else {
         okButton.setEnabled(false);
         saveButton.setEnabled(false);
      }


      // update save button if this is a new record
      if (editor.getRecordId() == -1)
         saveButton.setEnabled(false);
   }


   /**
    * Load a record from the database by its name
    *
    * @param recordName record name to edit
    * @param panelType panel type to edit
    */
   public void loadRecord(String recordName, int panelType) {
      editor.loadByName(recordName, panelType);

      // get the title of the loaded record
      this.recordName = editor.getTitle();

      // set the dialog title based on the record type
      int panel = editor.getPrimaryCode();
      if (panel == -1) {
         setTitle(resources.getString(strings[16]));
      }
      else {
         StringBuilder builder = new StringBuilder();
         builder.append(resources.getString(strings[0] + (panel - 1)));
         builder.append(strings[5]);
         builder.append(this.recordName);
         setTitle(builder.toString());
      }

      // update the save/ok buttons if this is the top level
      if (AppContext.getDatabase().getPageNumber() == 0) {
         okButton.setEnabled(true);
         saveButton.setEnabled(true);
      }
      else {
         okButton.setEnabled(false);
         saveButton.setEnabled(false);
      }

      // update save button if this is a new record
      if (editor.getRecordId() == -1)
         saveButton.setEnabled(false);
   }


   /**
    * Confirm or discard edit changes - return true to cancel
    */
   public boolean confirmDiscard() {

      // exit with no changes
      if (!editor.isModified())
         return false;

      // ask about discarding changes
      Object[] msgArgs = new Object[] { recordName };
      String msg = resources.formatMessage(strings[3], msgArgs);
      if (!Dialogs.confirmYesNo(this, msg, resources.getString(strings[4]))) {
         return true;
      }

      // discard changes and exit
      return false;
   }


   /**
    * Return true if user has saved a record
    */
   public boolean hasChanges() {
      return editor.isSaved();
   }


   /**
    * Validate the input before closing the dialog
    */
   protected boolean isValidInput() {
      return editor.validateDates();
   }


   /**
    * Save the current record, returns false if that failed
    */
   public boolean canSave() {
      return editor.save();
   }


   /**
    * Apply the save button's action to the current record
    */
   public void saveRecord() {
      editor.deleteRecord();
   }


   /**
    * Return the record id associated with the edited record
    */
   public long getRecordId() {
      return editor.getRecordId();
   }


   /**
    * Handle button events
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      Component source = (Component) event.getSource();

      // handle close button
      if (source == okButton) {

         // don't dismiss the dialog if there's bad input
         if (!isValidInput())
            return;

         // ok to prevent unsaved changes error
         hidden = true;

         // don't dismiss dialog if we can't save
         if (!canSave())
            return;

         // save the screen position
         if (resources.getBoolean(strings[13])) {
            Rectangle bounds = getBounds();
            resources.setBounds(strings[14], bounds);
         }
         dispose();
         return;
      }

      // handle save request
      if (source == saveButton) {

         // ask for confirmation
         Object[] msgArgs = new Object[] { recordName };
         String msg = resources.formatMessage(strings[8], msgArgs);
         if (!Dialogs.confirmYesNo(this, msg, resources.getString(strings[2]))) {
            return;
         }

         // ok to prevent unsaved changes error
         hidden = true;

         saveRecord();

         // save the screen position
         if (resources.getBoolean(strings[9])) {
            Rectangle bounds = getBounds();
            resources.setBounds(strings[6], bounds);
         }

         // bail immediately
         dispose();
         return;
      }

      // handle cancel request
      if (source == cancelButton) {

         // check for unsaved changes
         if (confirmDiscard())
            return;

         // save the screen position
         if (resources.getBoolean(strings[9])) {
            Rectangle bounds = getBounds();
            resources.setBounds(strings[6], bounds);
         }

         dispose();
         return;
      }

      // brings up help
      if (source == helpButton) {
         HelpManager.launchViewTopic(this, strings[15]);
      }
   }


   private static final String[] strings;

   // decode the string table
   static {
      String[] result = new String[17];
      int count = 0;
      String text = "";
      int length = text.length();
      int offset = 12;
      int index = -1;
      int step = 31;
      boolean lastPart = false;
      while (true) {
         index++;
         char[] chars = text.substring(index, index + offset).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 28;
                  break;
               case 1:
                  mask = 66;
                  break;
               case 2:
                  mask = 11;
                  break;
               case 3:
                  mask = 90;
                  break;
               case 4:
                  mask = 77;
                  break;
               case 5:
                  mask = 90;
                  break;
               default:
                  mask = 5;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (step ^ mask));
            i++;
         } while (i < chars.length);
         result[count++] = new String(chars).intern();
         index += offset;
         if (index < length) {
            offset = text.charAt(index);
            continue;
         }
         if (lastPart) {
            break;
         }
         text = "";
         length = text.length();
         offset = 8;
         index = -1;
         step = 48;
         lastPart = true;
      }
      strings = result;
   }
}
