/*
 * Modal form for viewing, adding, editing and deleting the subscription rows stored under one page
 * id. The constructor builds a seven-row grid of labels and inputs and routes the buttons and both
 * combos back to this object. showEntry must be called next: it loads the page's rows, fills the
 * page combo and calls refreshFields to copy the chosen Subscription into the inputs. Picking
 * another page-combo item swaps currentEntry, and the OK button runs validateInput to copy the
 * inputs back before saving or updating through the database. Display texts and resource keys come
 * from a static table built once when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.help.HelpManager;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.ui.BaseEditableComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Dialog for editing the associated properties for subscription pages.
 */
public class ItemEditDialog extends ButtonDialog
          implements ActionListener, ItemListener {
   private JPanel contentPanel;
   protected LocalizedLabel titleLabel;
   /**
    * Holds one display item per loaded row, plus an add-new item when the page is under maxCount;
    * itemStateChanged uses the selected index directly as an index into entries.
    */
   protected ValidatedComboBox pageCombo;
   /**
    * Its items are TitledItem objects; selecting one copies that item's second label into
    * titleField.
    */
   private LookupComboBox categoryCombo;
   private ContextTextField titleField;
   protected DateField startDateField;
   protected DateField endDateField;
   private ContextTextField noteField;
   /**
    * Set by showEntry and written as the parent id of the entry in validateInput, so showEntry
    * must run before OK is pressed.
    */
   private long pageId;
   private Vector entries; // matching subscription collection
   private Subscription currentEntry; // currently displayed subscription
   private ActionButton deleteButton;
   private boolean isNew; // is the current entry new/unsaved
   /**
    * Only the OK path for a new entry assigns this, from the result of saveSubscription.
    */
   private boolean saved; // was the current entry saved
   protected int maxCount; // maximum number of subscriptions allowed per page
   protected String name; // subscription type
   // string table, decoded once when the class is loaded
   private static final String[] strings;

   static {
      // The table has room for 26 entries, and the code reads indexes 0 to 25 from it.
      String[] decoded = new String[26];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      // The first chunk of each pass has this fixed length; each later chunk takes its length from
      // the character just before it.
      int chunkLength = 15;
      // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk,
      // and for later chunks it steps past the length character.
      int pos = -1;
      // The two passes use different keys, 56 and then 101, and both are handed to decode with
      // every chunk.
      int key = 56;
      boolean lastPart = false;
      while (true) {
         pos++;
         decoded[count++] = decode(encoded.substring(pos, pos + chunkLength), key);
         // After this step pos points at the length character of the next chunk, or past the end
         // when the current text is used up.
         pos += chunkLength;
         if (pos < encodedLength) {
            // the next chunk length is stored in front of the chunk
            chunkLength = encoded.charAt(pos);
            continue;
         }
         // The second pass sets lastPart, so reaching the end of its text stops the loop instead
         // of starting a third pass.
         if (lastPart) {
            break;
         }
         // The second pass resets the chunk length and position and keeps filling the same array,
         // so its results follow the first pass's results.
         encoded = "";
         encodedLength = encoded.length();
         chunkLength = 15;
         pos = -1;
         key = 101;
         lastPart = true;
      }
      strings = decoded;
   }

   /**
    * Constructor for the ItemEditDialog object
    *
    * @param dialogOwner     dialog parent frame
    * @param title           dialog title
    * @param maxCount        maximum number of subscription entries allowed
    * @param name            name of subscriptions
    */
   public ItemEditDialog(AppContext dialogOwner, String title, int maxCount,
         String name) {
      super(dialogOwner, title, true);
      saved = false;
      this.maxCount = maxCount;
      this.name = name;
      // Every row reuses one GridBagConstraints object, so each block sets all fields again before
      // setConstraints; leaving one out would carry the previous row's value over.
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints layoutConstraints = new GridBagConstraints();
      contentPanel = new JPanel(layout);
      contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 15, 0));
      titleLabel = new LocalizedLabel();
      titleLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      // Row 0 is the heading label spanning both columns; rows 1 to 6 each put a caption in column
      // 0 and an input spanning the rest of the row in column 1.
      layoutConstraints.gridy = 0;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(titleLabel, layoutConstraints);
      contentPanel.add(titleLabel);
      LocalizedLabel pageLabel = new LocalizedLabel(strings[21]);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 1;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.VERTICAL;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(15, 10, 5, 0);
      layout.setConstraints(pageLabel, layoutConstraints);
      contentPanel.add(pageLabel);
      pageCombo = new ValidatedComboBox(new String[]{""});
      pageCombo.addItemListener(this);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 1;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(15, 10, 5, 10);
      layout.setConstraints(pageCombo, layoutConstraints);
      contentPanel.add(pageCombo);
      LocalizedLabel categoryLabel =
            new LocalizedLabel(strings[7]);
      categoryLabel.setVerticalTextPosition(SwingConstants.TOP);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 2;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.fill = GridBagConstraints.BOTH;
      layoutConstraints.insets = new Insets(7, 10, 5, 0);
      layout.setConstraints(categoryLabel, layoutConstraints);
      contentPanel.add(categoryLabel);
      categoryCombo = new LookupComboBox(
            (AppContext) owner, AppContext.getDatabase().getLookup(24));
      // The first item is selected before the item listener is attached, so this initial selection
      // does not run itemStateChanged or overwrite titleField.
      categoryCombo.setSelectedIndex(0);
      categoryCombo.addItemListener(this);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 2;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(categoryCombo, layoutConstraints);
      contentPanel.add(categoryCombo);
      LocalizedLabel titleCaptionLabel =
            new LocalizedLabel(strings[18]);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 3;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.fill = GridBagConstraints.VERTICAL;
      layoutConstraints.insets = new Insets(0, 10, 5, 0);
      layout.setConstraints(titleCaptionLabel, layoutConstraints);
      contentPanel.add(titleCaptionLabel);
      titleField = new ContextTextField(25);
      // With Enter set to fire an action, pressing Enter in this field reaches actionPerformed,
      // which passes the title text to the category combo's lookup.
      titleField.setEnterFiresAction(true);
      titleField.addActionListener(this);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 3;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(0, 10, 5, 10);
      layout.setConstraints(titleField, layoutConstraints);
      contentPanel.add(titleField);
      LocalizedLabel startLabel = new LocalizedLabel(strings[17]);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 4;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.VERTICAL;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 0);
      layout.setConstraints(startLabel, layoutConstraints);
      contentPanel.add(startLabel);
      startDateField = new DateField(true);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 4;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(startDateField, layoutConstraints);
      contentPanel.add(startDateField);
      LocalizedLabel endLabel =
            new LocalizedLabel(strings[19]);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 5;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.VERTICAL;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 0);
      layout.setConstraints(endLabel, layoutConstraints);
      contentPanel.add(endLabel);
      endDateField = new DateField(true);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 5;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(endDateField, layoutConstraints);
      contentPanel.add(endDateField);
      LocalizedLabel noteLabel =
            new LocalizedLabel(strings[11]);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 6;
      layoutConstraints.gridwidth = 1;
      layoutConstraints.gridheight = 1;
      layoutConstraints.weightx = 0;
      layoutConstraints.weighty = 0;
      layoutConstraints.fill = GridBagConstraints.VERTICAL;
      layoutConstraints.insets = new Insets(10, 10, 5, 0);
      layout.setConstraints(noteLabel, layoutConstraints);
      contentPanel.add(noteLabel);
      noteField = new ContextTextField(25);
      noteField.setEnterFiresAction(true);
      noteField.addActionListener(this);
      layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 6;
      layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
      layoutConstraints.gridheight = 1;
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      layoutConstraints.weightx = 1 / 10.0;
      layoutConstraints.weighty = 0;
      layoutConstraints.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(noteField, layoutConstraints);
      contentPanel.add(noteField);
      getContentPane().add(contentPanel, strings[2]);
      okButton.setText(resources.getString(strings[6]));
      okButton.addActionListener(this);
      // The delete button is added through the base dialog's addButton; the OK, cancel and help
      // buttons are used here as fields inherited from the base dialog.
      deleteButton = addButton(strings[5]);
      deleteButton.addActionListener(this);
      cancelButton.addActionListener(this);
      helpButton.addActionListener(this);
      // pack runs first so every child is laid out, and then the stored size is applied, with 500
      // by 400 used when no size is stored.
      pack();
      setSizeCentered(resources.getDimension(
            strings[13], new
            Dimension(500, 400)));
   }

   /**
    * Accessor method to show the new entry dialog for the given page
    *
    * @param pageId       identifier for current page
    */
   public void showEntry(long pageId) {
      AppLog.rootLog.debug(strings[1] + pageId);
      Settings[] flags = AppContext.getSettingsArray();
      this.pageId = pageId;
      ReaderDatabase database = AppContext.getDatabase();
      Object[] parameters = new Object[1];
      parameters[0] = name;
      titleLabel.setText(resources.formatMessage(strings[14], parameters));
      // The row count decides the mode: a nonzero count means edit mode with delete enabled, and
      // zero means a single blank new entry.
      int existingCount = database.countByKey(this.pageId);
      String pageStrings[];
      if (existingCount != 0) {
         deleteButton.setEnabled(true);
         okButton.setText(resources.getString(strings[0]));
         isNew = false;
         // find existing entries for this page
         entries = database.findRowsByKey(this.pageId);
         // show combo list
         if (existingCount < maxCount) {
            pageStrings = new String[existingCount + 1];
         }
         else {
            pageStrings = new String[existingCount];
         }
         int i = 0;
         while (i < existingCount) {
            pageStrings[i] = ((Subscription) entries.elementAt(i)).
                  getDisplayText();
            i++;
            if (flags != null) {
               break;
            }
         }
         // After the loop, i indexes the slot right after the last filled display text, and the
         // add-new label goes there.
         if (existingCount < maxCount) {
            pageStrings[i] = resources.getString(
                  strings[20]);
         }
         // show first entry
         currentEntry =
               (Subscription) entries.elementAt(0);
         refreshFields();
      }
      else {
         deleteButton.setEnabled(false);
         okButton.setText(resources.getString(strings[8]));
         isNew = true;
         // show empty page
         pageStrings = new String[1];
         pageStrings[0] = resources.getString(
               strings[10]);
         // A fresh Subscription has no dates, so refreshFields fills in the defaults for the start
         // and end date fields.
         currentEntry = new Subscription();
         refreshFields();
      }
      // The model is replaced last, after the inputs already show currentEntry.
      pageCombo.setModel(new DefaultComboBoxModel(pageStrings));
   }

   /**
    * Accessor method to show a status message.
    * @param message the status message
    * @param backup text shown when the message is blank
    */
   public void setStatus(String message, String backup) {
      // The message takes priority over the backup text, and when both are blank the note field is
      // cleared by setting null.
      if (!StringUtil.isBlank(message)) {
         noteField.setText(message);
      }
      else if (!StringUtil.isBlank(backup)) {
         noteField.setText(backup);
      } else {
         noteField.setText(null);
      }
   }

   /**
    * Refresh the currently shown field data entries
    *
    */
   public void refreshFields() {
      // Requires a non-null currentEntry; showEntry and itemStateChanged always assign one before
      // calling this.
      categoryCombo.setSelectedId(currentEntry.getItemId());
      titleField.setText(currentEntry.
            getItemDescription());
      Date date = currentEntry.getStartDate();
      // A missing start date shows as the current time.
      if (date == null) {
         date = new Date();
      }
      startDateField.setDate(date);
      date = currentEntry.getExpiryDate();
      if (date == null) {
         date = new Date();
         // A missing end date shows as now plus a resource-configured number of days; because the
         // day constant is a long literal, the product is computed in long, so for example 30 days
         // adds 2,592,000,000 ms without int overflow.
         date = new Date(date.getTime() + resources.getInt(
               strings[16]) *
         86400000L); // milliseconds per day
      }
      endDateField.setDate(date);
      noteField.setText(currentEntry.getNote());
   }

   /**
    * Validates the input and stores it in the current entry.
    *
    * @param ca combo-box for category field entry
    * @param srdf date field entry for starting date
    * @param erdf date field entry for ending date
    * @return true if the input was validated, false if a dialog error was
    *   shown.
    */
   public boolean validateInput(
         BaseEditableComboBox ca, DateField srdf, DateField erdf) {
      // Checks run in order and stop at the first failure, which reports an error, moves focus to
      // the offending input and returns false without touching currentEntry.
      if (ca.getEditor().getItem().equals("")) {
         Dialogs.reportError(
               this, null,
               resources.getString(strings[15]),
               resources.getString(strings[12]));
         ca.requestFocus();
         return false; // category not entered
      }
      else if (srdf.getDate() == null || !srdf.isValid(true)) {
         Dialogs.reportError(
               this, null,
               resources.getString(strings[3]),
               resources.getString(strings[25]));
         srdf.requestFocus();
         return false; // bad start date
      }
      else if (erdf.getDate() == null || !erdf.isValid(true)) {
         Dialogs.reportError(
               this, null,
               resources.getString(strings[23]),
               resources.getString(strings[25]));
         erdf.requestFocus();
         return false; // bad end date
      }
      else {
         // fill in current entry info.
         currentEntry.setParentId(pageId);
         // The stored item id comes from the category combo's lookup of the title text, not from
         // the selected combo item.
         currentEntry.setItemId(categoryCombo.lookupOrCreateId(
               titleField.getText()));
         currentEntry.setNote(noteField.getText
               ());
         currentEntry.setStartDate(startDateField.getDate());
         currentEntry.setExpiryDate(endDateField.
               getDate());
      }
      return true;
   }

   /**
    * Focus on the title field
    *
    */
   public void focusTitle() {
      Settings[] flags = AppContext.getSettingsArray();
      // A resource flag picks which input gets focus: the category combo's editor or the title
      // field. In both cases the existing text is selected first, so typing replaces it.
      if (resources.getBoolean(strings[9])) {
         // focus on the category text entry field
         ContextTextField textInput =
               categoryCombo.getEditorField();
         textInput.selectAll();
         textInput.requestFocus();
         if (flags == null) {
            return;
         }
      }
      // focus on title text entry field
      titleField.selectAll();
      titleField.requestFocus();
   }

   /**
    * Shows or hides the dialog.
    *
    * @param visible true if the dialog is to be shown, and false if it is to
    *   be hidden.
    */
   @Override
   public void setVisible(boolean visible) {
      if (visible) {
         // The task is started before super.setVisible; for a modal dialog that call does not
         // return until the dialog closes.
         new PauseTask(this).start();
      }
      super.setVisible(visible);
   }

   // ---------------------------------------------------------------------------
   // Action Listener
   // ---------------------------------------------------------------------------

   /**
    * Handles the field and button actions.
    *
    * @param e the event to be processed
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Dispatches on which component fired the event. When the settings array is null, each
      // handled branch returns as soon as it finishes.
      Component sourceComponent = (Component) e.getSource();
      Settings[] flags = AppContext.getSettingsArray();
      // The id returned by the lookup is not kept here; only validateInput stores an item id into
      // the entry.
      if (sourceComponent == titleField) { // pressed Enter
         // update the category information
         categoryCombo.lookupOrCreateId(
               titleField.getText());
         if (flags == null) {
            return;
         }
      }
      if (sourceComponent == okButton) {
         // Validation copies the inputs into currentEntry as a side effect, so the save or update
         // below writes those copied values.
         if (!validateInput(categoryCombo, startDateField,
               endDateField)) {
            return; // invalid data, did not update
         }
         // isNew picks an insert through saveSubscription or an update of an existing row.
         if (isNew) { // new entry
            // add new entry
            saved = AppContext.getDatabase().
                  saveSubscription(currentEntry, true);
            if (flags != null) {
               AppContext.getDatabase().updateSubscription(currentEntry);
            }
         } else {  // update entry
            AppContext.getDatabase().updateSubscription(currentEntry);
         }
         // persist dialog size
         resources.setDimension(
               strings[22], getSize());
         setVisible(false);
         if (flags == null) {
            return;
         }
      }
      if (sourceComponent == deleteButton) {
         // Deletes the row currently shown, which after showEntry is the first row unless the page
         // combo selection changed it.
         AppContext.getDatabase().deleteRecord(currentEntry);
         // persist dialog size
         resources.setDimension(
               strings[22], getSize());
         setVisible(false);
         if (flags == null) {
            return;
         }
      }
      if (sourceComponent == cancelButton) {
         // close this dialog
         setVisible(false);
         if (flags == null) {
            return;
         }
      }
      if (sourceComponent == helpButton) {
         HelpManager.launchViewTopic(this, strings[4]);
      }
   }

   // ---------------------------------------------------------------------------
   // Item Listener
   // ---------------------------------------------------------------------------

   /**
    * Page or category selection change.
    *
    * @param e the event to be processed
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      Settings[] flags = AppContext.getSettingsArray();
      // A selection change also delivers a DESELECTED event for the old item; only the SELECTED
      // event is handled, so each change is processed once.
      if (e.getStateChange() != ItemEvent.SELECTED) {
         return;
      }
      Component sourceComponent = (Component) e.getSource();
      if (sourceComponent == pageCombo) {
         int pageNumber = pageCombo.getSelectedIndex();
         // Index -1 means the combo has no selection, for example while its model is being
         // replaced.
         if (pageNumber == -1) {
            return;
         }
         selection: {
            // The add-new item is recognised by comparing its text with the same resource string
            // that showEntry used when building the list.
            if (pageCombo.getSelectedItem().equals(
                  resources.getString(
                  strings[20]))) {
               // new entry
               deleteButton.setEnabled(false);
               okButton.setText(resources.getString(strings[8]));
               isNew = true;
               // display blank entry
               currentEntry = new Subscription();
               refreshFields();
               if (flags == null) {
                  // Leaving the labeled block skips the edit branch below, so the blank new entry
                  // stays current.
                  break selection;
               }
            }
            // edit entry
            deleteButton.setEnabled(true);
            okButton.setText(resources.getString(strings[24]));
            isNew = false;
            // display subscription entry
            currentEntry = (Subscription) entries.elementAt(
                  pageNumber);
            refreshFields();
         }
         // Focus moves to the category editor or title field after each page switch, so the user
         // can type straight away.
         focusTitle();
         if (flags == null) {
            return;
         }
      }
      if (sourceComponent == categoryCombo) {
         if (categoryCombo.getSelectedIndex() == -1) {
            return;
         }
         // The cast requires every category combo item to be a TitledItem; its second label
         // becomes the title text.
         TitledItem selectedItem = (TitledItem) categoryCombo.getSelectedItem();
         titleField.setText(selectedItem.
               getLabel2());
      }
   }

   /**
    * XORs each character with key XOR one of seven constants, chosen by the character's index mod
    * 7. For example, index 8 uses the constant 95, and with key 56 the mask is 56 ^ 95 = 103. The
    * chunk must be non-empty, because the do-while touches the first character before checking the
    * length.
    */
   private static String decode(String chunk, int key) {
      char[] cs = chunk.toCharArray();
      int j = 0;
      do {
         int xorVal;
         switch (j % 7) {
            case 0:
               xorVal = 59;
               break;
            case 1:
               xorVal = 95;
               break;
            case 2:
               xorVal = 21;
               break;
            case 3:
               xorVal = 6;
               break;
            case 4:
               xorVal = 125;
               break;
            case 5:
               xorVal = 81;
               break;
            default:
               xorVal = 22;
               break;
         }
         cs[j] = (char) (cs[j] ^ (key ^ xorVal));
         j++;
      } while (j < cs.length);
      // The result is interned, so equal decoded strings share one instance.
      return new String(cs).intern();
   }
}
