/*
 * Builds a settings page with three titled sections: a pair of protection-mode radio buttons, a
 * password section (mode combo box, two check boxes and a password field), and a minimum-length
 * spinner. The constructor reads each control's starting value from the page's settings object and
 * then disables controls when the settings are read-only, when Settings.getMode() is 2, or when
 * the host database already holds records. itemStateChanged reacts to the combo box and the
 * password check box, enabling or disabling the dependent controls and sometimes asking for the
 * current password. save runs validateInput first and writes to the settings only if it passes.
 * All labels and settings keys are looked up by index in a static table built once in a static
 * initializer.
 */
package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FocusUtil;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * A panel for specifying password-related settings.
 */
public class PasswordSettingsPanel extends SettingsPage implements ItemListener {

   // ================================================================================
   //   private classes, types and constants
   // ================================================================================

   // strings
   private static final String[] strings;

   // decode the string table: each chunk is XOR-ed with a blob mask and a 7-step key
   static {
      // The table has 35 slots, and the class reads indices 0 through 34.
      String[] decoded = new String[35];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      // Sets the length of the first chunk only; each later chunk's length is read from the blob
      // character that follows the previous chunk.
      int chunkLength = 17;
      int pos = -1;
      // Mask for the first blob; the second blob uses 34.
      int blobMask = 35;
      boolean lastBlob = false;
      while ( true ) {
         // pos starts at -1, so this increment makes the first chunk begin at 0; on later passes
         // it steps over the length character that pos points to.
         pos++;
         char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
         int index = 0;
         do {
            int key;
            // The key cycles through seven values by position within the chunk; for example, index
            // 8 gives 8 % 7 = 1 and key 66.
            switch ( index % 7 ) {
               case 0: key = 56; break;
               case 1: key = 66; break;
               case 2: key = 97; break;
               case 3: key = 56; break;
               case 4: key = 95; break;
               case 5: key = 57; break;
               default: key = 67; break;
            }
            // Each character is XOR-ed with blobMask ^ key; with the first blob's mask of 35 and
            // key 56, the combined mask is 27.
            chars[index] = (char)( chars[index] ^ ( blobMask ^ key ) );
            index++;
         } while ( index < chars.length );
         // Interning lets equal table entries share one String instance.
         decoded[count++] = new String( chars ).intern();
         pos += chunkLength;
         // If data remains, the character at pos holds the next chunk's length, and the loop
         // decodes another chunk.
         if ( pos < blobLength ) {
            chunkLength = blob.charAt( pos );
            continue;
         }
         // The loop ends only after the second blob is used up; the first time here, it switches
         // blobs instead.
         if ( lastBlob ) break;
         // switch to the second blob
         blob = "";
         blobLength = blob.length();
         // The second blob restarts at pos -1 with its own first-chunk length and mask, so chunk
         // lengths are not carried over.
         chunkLength = 20;
         pos = -1;
         blobMask = 34;
         lastBlob = true;
      }
      // The static final field is assigned once, after every entry has been filled in.
      strings = decoded;
   }

   // ================================================================================
   //   private data
   // ================================================================================

   // the host database
   protected ReaderDatabase host;

   // components
   private RadioButton enabledRadio, disabledRadio;
   /**
    * Combo box whose change events drive most of itemStateChanged.
    */
   private ValidatedComboBox modeCombo;
   /**
    * Stays -1 until the constructor finishes, then tracks the combo index after each handled combo
    * change.
    */
   private int lastSelectedIndex = -1;
   private LocalizedCheckBox   rememberCheck, passwordCheck;
   private JPasswordField passwordField;
   // minimum password length
   private NumberSpinner minLengthSpinner;

   // ================================================================================
   //   public methods
   // ================================================================================


   /**
    * Constructs a panel for specifying password settings
    * @param host the host database
    */
   public PasswordSettingsPanel( ReaderDatabase host ) {
      // Both constructor arguments come from the string table.
      super( strings[1], strings[24] );
      this.host = host;

      // MAIN PANEL
      JPanel generalPanel = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      generalPanel.setLayout( gbl );
      int row = 0, col = 0;

      // password protection mode
      TitledPanel modePanel = new TitledPanel(new GridLayout(2,1), strings[28] );
      // Each radio button is selected only when the stored value is exactly 0 or 1, so any other
      // value leaves neither selected.
      enabledRadio = new RadioButton( strings[20], settings.getInt( strings[34] )==0 );
      modePanel.add( enabledRadio );
      disabledRadio = new RadioButton( strings[25], settings.getInt( strings[34] )==1 );
      modePanel.add( disabledRadio );
      ButtonGroup modeGroup = new ButtonGroup();
      modeGroup.add( enabledRadio ); modeGroup.add( disabledRadio );
      // Read-only settings force the first button on and lock both buttons, so save always takes
      // the first-button branch.
      if ( !settings.isWritable() ) {
         enabledRadio.setSelected(true);
         enabledRadio.setEnabled(false);
         disabledRadio.setEnabled(false);
      }
      // ...lay it out
      gbc.anchor=GridBagConstraints.NORTHWEST;
      // One constraints object is reused for every child; each field is reset before every
      // setConstraints call, and GridBagLayout stores its own copy of the constraints.
      gbc.gridx=col; gbc.gridy=row; gbc.gridwidth=1; gbc.gridheight=1;
      gbc.fill=GridBagConstraints.BOTH; gbc.weightx=0.1; gbc.weighty=0;
      gbc.insets = new Insets( 10, 10, 5, 10 );
      gbl.setConstraints( modePanel, gbc );
      generalPanel.add( modePanel );

      // PASSWORD PROTECTION
      GridBagLayout gbl2 = new GridBagLayout();
      GridBagConstraints gbc2 = new GridBagConstraints();
      TitledPanel passwordPanel = new TitledPanel(gbl2, strings[23] );
      int subRow=0, subCol=0;
      // ...password protection mode combo
      modeCombo = new ValidatedComboBox( settings.getStringArray( strings[22] ) );
      // Falls back to index 0 when no value is stored.
      modeCombo.setSelectedIndex( settings.getInt( strings[4], 0 ) );
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      // REMAINDER makes the combo take the rest of its row, so each control in this section sits
      // on its own row.
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=GridBagConstraints.REMAINDER; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.NONE; gbc2.weightx=0; gbc2.weighty=0;
      gbc2.insets = new Insets( 10, 10, 5, 10 );
      gbl2.setConstraints( modeCombo, gbc2 );
      passwordPanel.add( modeCombo );
      // ...remember check box
      rememberCheck  = new LocalizedCheckBox( strings[33], strings[8] );
      subRow++; subCol=0;
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=GridBagConstraints.REMAINDER; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.NONE; gbc2.weightx=0; gbc2.weighty=0;
      gbc2.insets = new Insets( 10, 8, 5, 10 );
      gbl2.setConstraints( rememberCheck, gbc2 );
      passwordPanel.add( rememberCheck );
      // ...password check box
      passwordCheck = new LocalizedCheckBox( strings[9], strings[6] );
      subRow++; subCol=0;
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=GridBagConstraints.REMAINDER; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.NONE; gbc2.weightx=0; gbc2.weighty=0;
      gbc2.insets = new Insets( 10, 8, 5, 10 );
      gbl2.setConstraints( passwordCheck, gbc2 );
      passwordPanel.add( passwordCheck );
      LocalizedLabel passwordLabel = new LocalizedLabel( strings[12] );
      subRow++; subCol=0;
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=1; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.VERTICAL; gbc2.weightx=0; gbc2.weighty=0;
      gbc2.insets = new Insets( 5, 30, 5, 5 );
      gbl2.setConstraints( passwordLabel, gbc2 );
      passwordPanel.add( passwordLabel );
      passwordField = new JPasswordField( 25 );
      // When a password is stored, the field shows a fixed table string instead of the stored
      // value; save compares the field's text against a table string before re-encoding.
      if ( !StringUtil.isBlank( settings.getString( strings[31] ) ) )
         passwordField.setText( strings[2] );
      // The field stays editable only while the password check box is ticked.
      if ( !passwordCheck.isSelected() ) passwordField.setEnabled( false );
      subCol++;
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=GridBagConstraints.REMAINDER; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.NONE; gbc2.weightx=0; gbc2.weighty=0;
      gbc2.insets = new Insets( 5, 5, 5, 10 );
      gbl2.setConstraints( passwordField, gbc2 );
      passwordPanel.add( passwordField );
      // Listeners are attached only after the initial selection and enabling are done, so setting
      // the starting values fires no itemStateChanged calls.
      modeCombo.addItemListener( this );
      passwordCheck.addItemListener( this );
      // ...fill at right
      subCol++;
      // An empty label with horizontal weight takes up the spare width and keeps the real controls
      // pinned to the left.
      LocalizedLabel filler = new LocalizedLabel();
      gbc2.anchor=GridBagConstraints.NORTHWEST;
      gbc2.gridx=subCol; gbc2.gridy=subRow; gbc2.gridwidth=GridBagConstraints.REMAINDER; gbc2.gridheight=1;
      gbc2.fill=GridBagConstraints.HORIZONTAL; gbc2.weightx=0.1; gbc2.weighty=0;
      gbc2.insets = new Insets( 0, 0, 0, 0 );
      gbl2.setConstraints( filler, gbc2 );
      passwordPanel.add( filler );
      // In mode 2, every control in the password section is locked, whatever the other settings
      // say.
      if ( Settings.getMode() == 2 ) {
         modeCombo.setEnabled( false );
         passwordCheck.setEnabled( false );
         rememberCheck.setEnabled( false );
         passwordField.setEnabled( false );
      }
      // ...lay it out
      row++; col=0;
      gbc.anchor=GridBagConstraints.NORTHWEST;
      gbc.gridx=col; gbc.gridy=row; gbc.gridwidth=GridBagConstraints.REMAINDER; gbc.gridheight=1;
      gbc.fill=GridBagConstraints.HORIZONTAL; gbc.weightx=0.1; gbc.weighty=0;
      gbc.insets = new Insets( 10, 10, 5, 10 );
      gbl.setConstraints( passwordPanel, gbc );
      generalPanel.add( passwordPanel );

      // MINIMUM PASSWORD LENGTH
      GridBagLayout lengthLayout = new GridBagLayout();
      GridBagConstraints lengthLayoutc = new GridBagConstraints();
      TitledPanel minLengthPanel = new TitledPanel( lengthLayout, strings[30] );
      subRow=0; subCol=0;
      LocalizedLabel lengthLabel = new LocalizedLabel( strings[16] );
      lengthLayoutc.anchor=GridBagConstraints.NORTHWEST; lengthLayoutc.gridx=subCol; lengthLayoutc.gridy=subRow;
      lengthLayoutc.gridwidth=1; lengthLayoutc.gridheight=1; lengthLayoutc.fill=GridBagConstraints.VERTICAL;
      lengthLayoutc.weightx=0; lengthLayoutc.weighty=0; lengthLayoutc.insets = new Insets( 10, 10, 10, 0 );
      lengthLayout.setConstraints( lengthLabel, lengthLayoutc );
      minLengthPanel.add( lengthLabel );
      // The model starts at 2 and allows 2 to 25 in steps of 1; validateInput checks the same
      // range.
      SpinnerNumberModel lengthModel = new SpinnerNumberModel( 2, 2, 25, 1 );
      minLengthSpinner = new NumberSpinner( lengthModel );
      minLengthSpinner.setFont( FontUtil.getDefaultFont() );
      // The stored value replaces the model's starting value of 2.
      minLengthSpinner.setValue( settings.getInt(strings[15]) );
      subCol++; lengthLayoutc.anchor=GridBagConstraints.NORTHWEST; lengthLayoutc.gridx=subCol; lengthLayoutc.gridy=subRow;
      lengthLayoutc.gridwidth=1; lengthLayoutc.gridheight=1; lengthLayoutc.fill=GridBagConstraints.NONE;
      lengthLayoutc.weightx=0; lengthLayoutc.weighty=0; lengthLayoutc.insets=new Insets(10, 3, 10, 3);
      lengthLayout.setConstraints( minLengthSpinner, lengthLayoutc );
      minLengthPanel.add( minLengthSpinner );
      subCol++;
      LocalizedLabel lengthLabel2 = new LocalizedLabel( strings[7] );
      lengthLayoutc.anchor=GridBagConstraints.NORTHWEST; lengthLayoutc.gridx=subCol; lengthLayoutc.gridy=subRow;
      lengthLayoutc.gridwidth=1; lengthLayoutc.gridheight=1; lengthLayoutc.fill=GridBagConstraints.VERTICAL;
      lengthLayoutc.weightx=0; lengthLayoutc.weighty=0; lengthLayoutc.insets = new Insets( 10, 0, 10, 10 );
      lengthLayout.setConstraints( lengthLabel2, lengthLayoutc );
      minLengthPanel.add( lengthLabel2 );
      // ...fill at right
      subCol++;
      LocalizedLabel filler2 = new LocalizedLabel();
      lengthLayoutc.anchor=GridBagConstraints.NORTHWEST;
      lengthLayoutc.gridx=subCol; lengthLayoutc.gridy=subRow; lengthLayoutc.gridwidth=GridBagConstraints.REMAINDER; lengthLayoutc.gridheight=1;
      lengthLayoutc.fill=GridBagConstraints.HORIZONTAL; lengthLayoutc.weightx=0.1; lengthLayoutc.weighty=0;
      lengthLayoutc.insets = new Insets( 0, 0, 0, 0 );
      lengthLayout.setConstraints( filler2, lengthLayoutc );
      minLengthPanel.add( filler2 );
      // ...lay it out
      row++; col=0;
      gbc.anchor=GridBagConstraints.NORTHWEST;
      gbc.gridx=col; gbc.gridy=row; gbc.gridwidth=GridBagConstraints.REMAINDER; gbc.gridheight=1;
      gbc.fill=GridBagConstraints.HORIZONTAL; gbc.weightx=0.1; gbc.weighty=0;
      gbc.insets = new Insets( 10, 10, 5, 10 );
      gbl.setConstraints( minLengthPanel, gbc );
      generalPanel.add( minLengthPanel );

      // FILLER AT BOTTOM
      row++; col=0;
      // This filler is the only child with vertical weight, so it takes the spare height and keeps
      // the sections at the top.
      LocalizedLabel filler1 = new LocalizedLabel();
      gbc.anchor=GridBagConstraints.NORTHWEST;
      gbc.gridx=col; gbc.gridy=row; gbc.gridwidth=GridBagConstraints.REMAINDER; gbc.gridheight=1;
      gbc.fill=GridBagConstraints.VERTICAL; gbc.weightx=0; gbc.weighty=0.1;
      gbc.insets = new Insets( 10, 0, 0, 10 );
      gbl.setConstraints( filler1, gbc );
      generalPanel.add( filler1 );

      // ADD PANEL TO OWNER
      add( generalPanel, strings[3] );

      // if the host database has records, disable fields that can't then be set
      if ( host.getRecordCount()!=0 ) {
         passwordCheck.setEnabled( false );
         passwordField.setEnabled( false );
         rememberCheck.setEnabled( false );
      }

      // Records the starting combo index so it is set before any change event arrives.
      lastSelectedIndex = modeCombo.getSelectedIndex();
   }

   /**
    * Returns the title of this settings page
    * @return the title
    */
   @Override
   public String getHelpTopic() {
      // Returns a fixed table string.
      return strings[11];
   }

   /**
    * Validates user input for this panel.
    * @return true if valid, and false if not valid (also issues error messages and focuses on offending fields)
    */
   @Override
   public boolean validateInput() {
      // A ticked password box with an empty field is rejected, and focus moves to the field.
      if ( passwordCheck.isSelected() && passwordField.getPassword().length==0 ) {
         Dialogs.reportError( this /*component*/, null /*logger*/,
                              settings.getString(strings[19]) /*error message*/,
                              settings.getString(strings[21]) /*title*/ );
         FocusUtil.requestFocus( passwordField );
         return false;
      }
         // Checks the spinner range again, using the same bounds as its model.
         Integer minInt = (Integer)minLengthSpinner.getValue();
         if ( minInt.intValue() < 2 || minInt.intValue() > 25 ) {
            Dialogs.reportError( this /*component*/, null /*logger*/,
                                 settings.getString(strings[26]) /*error message*/,
                                 settings.getString(strings[21]) /*title*/ );
            FocusUtil.requestFocus( minLengthSpinner );
            return false;
         }
      // Both checks passed.
      return true;
   }

   /**
    * Applies user input on this panel to the User Settings
    * @return true if success
    */
   @Override
   public boolean save() {
      // Fetched before validation; whether it is null decides below whether the old
      // stored-password entry is removed.
      Settings[] openSettings = AppContext.getSettingsArray();
      // validate
      if ( !validateInput() ) return false;
      // mode radio buttons
      if ( enabledRadio.isSelected() ) settings.setInt( strings[13], 0 );
      // Each radio button writes its value only when selected, so nothing is written when neither
      // is selected.
      if ( disabledRadio.isSelected() ) settings.setInt( strings[34], 1 );
      // if the selection changed, store it and pass it to the host
      int selectedIndex = modeCombo.getSelectedIndex();
      // The combo index is stored and sent to the host only when it differs from the stored value,
      // which defaults to 0.
      if ( selectedIndex != settings.getInt( strings[29], 0 ) ) {
         settings.setInt( strings[4], selectedIndex );
         // The host receives the newly selected combo index.
         host.setPageNumber( selectedIndex );
      }
      // remember
      settings.setBoolean( strings[32], rememberCheck.isSelected() );
      // PASSWORD PROTECTED?
      settings.setBoolean( strings[27], passwordCheck.isSelected() );
      // get the new password
      String newPassword = new String(passwordField.getPassword());
      // if it isn't blank
      if ( !StringUtil.isBlank(newPassword) ) {
         // encode it
         if ( !newPassword.equals( strings[18] ) ) {
            // Encoding and storing happen only when the text differs from a fixed table string, so
            // leaving that text unchanged keeps the current stored password.
            String encodedPassword = Settings.encodePassword(newPassword);
            // The encoded form is stored, never the plain text.
            settings.setString( strings[10], encodedPassword );
            // remove the old password
            if ( openSettings != null )
               settings.remove( strings[31] );
         }
      }
      else {
         // blank: remove the stored password
         settings.remove( strings[31] );
      }
      // The cast works because the spinner model was built from int values, which are boxed as
      // Integer.
      Integer minInt = (Integer)minLengthSpinner.getValue();
      // Stores the minimum length, which validateInput has already limited to 2 to 25.
      settings.setInt( strings[5], minInt.intValue() );
      // done
      return true;
   }

   /** Handle item state changes */
   @Override
   public void itemStateChanged( ItemEvent event ) {
      // Whether this is null decides several early exits and enable states below.
      Settings[] openSettings = AppContext.getSettingsArray();
      // A combo change fires a DESELECTED event for the old item and a SELECTED event for the new
      // one; dropping DESELECTED handles each change once, and the check box's un-ticks never get
      // past here.
      if ( (event.getStateChange()==ItemEvent.DESELECTED) ) return;
      // The event source tells apart the two components this panel listens to.
      Component comp = (Component)event.getSource();
      // Handle mode combo box
      if ( comp == modeCombo ) {
         // The labeled block lets "break update" skip the record-count checks while still updating
         // lastSelectedIndex.
         update: {
            // Choosing index 0 while records exist requires the current password before the
            // password controls are unlocked.
            if ( modeCombo.getSelectedIndex()==0 ) {
               if ( host.getRecordCount()!=0 ) {
                  PasswordDialog pwdDialog = new PasswordDialog( (MainWindow)null );
                  pwdDialog.setVisible(true);
                  // The dialog is shown before this line, and its entry is read afterwards.
                  String userPassword = pwdDialog.getPassword();
                  // Only non-blank entries are encoded; a blank entry is compared in its raw form.
                  if ( !StringUtil.isBlank(userPassword) )
                     userPassword = Settings.encodePassword( userPassword );
                  // Compared against the stored entry, which defaults to "" when absent.
                  boolean correct = userPassword.equals(settings.getString(strings[31],""));
                  if ( !correct ) {
                     Dialogs.reportError( null/*parent*/, null/*logger*/, settings.getString(strings[14])/*message*/,
                                          settings.getString(strings[17])/*title*/ );
                     // After a wrong password, a DeferredUpdate is queued on the event thread, and
                     // the early return leaves lastSelectedIndex at its previous value.
                     SwingUtilities.invokeLater( new DeferredUpdate(this) );
                     return;
                  }
               }
               // The password check succeeded, or no records exist, so the three controls are
               // unlocked.
               passwordCheck.setEnabled( true );
               passwordField.setEnabled( true );
               rememberCheck.setEnabled( true );
               // With no open settings array, the index-0 path stops here with the controls
               // unlocked.
               if ( openSettings == null ) break update;
            }
            // if the database has no records, enable remember and password field
            if ( host.getRecordCount()==0 ) {
               rememberCheck.setEnabled( true );
               passwordCheck.setEnabled( true );
               passwordField.setEnabled( true );
               if ( openSettings != null ) {
                  rememberCheck.setEnabled( false );
                  passwordCheck.setEnabled( false );
                  passwordField.setEnabled( false );
               }
            }
            // otherwise, disable remember, password field
            else {
               // When records exist, this path locks all three controls.
               rememberCheck.setEnabled( false );
               passwordCheck.setEnabled( false );
               passwordField.setEnabled( false );
            }
         }
         // Updated only after a change is accepted.
         lastSelectedIndex = modeCombo.getSelectedIndex();
         // With no open settings array, combo handling ends here; otherwise the method falls
         // through to the check-box test, which does not match the combo.
         if ( openSettings == null ) return;
      }
      // Reached for check-box ticks, since un-ticks return at the top of the method.
      if ( comp == passwordCheck ) {
         // enable password field
         if ( passwordCheck.isSelected() ) {
            passwordField.setEnabled( true );
            passwordField.requestFocus();
            passwordField.selectAll();
            // With no open settings array, the tick is fully handled here.
            if ( openSettings == null ) return;
         }
         // Reached only after a tick when the open settings array is non-null; a non-empty field
         // triggers an error report and keeps the box ticked.
         if ( passwordField.getPassword().length != 0 ) {
            Dialogs.reportError( this /*component*/, null /*logger*/,
                                 settings.getString(strings[0]) /*error message*/,
                                 settings.getString(strings[21]) /*title*/ );
            passwordCheck.setSelected( true );
         }
         // change to disable field
         passwordField.setEnabled( false );
      }
   }

   /** Returns the encoded password that save stores, or "" when none is set */
   static String getStoredPassword( Settings settings ) {
      // Reads the same entry that save writes the encoded password to, defaulting to "".
      return settings.getString( strings[10], "" );
   }

   /** Returns the last selected mode index of the given panel */
   static int getLastSelectedIndex( PasswordSettingsPanel panel ) {
      // Gives code in the same package the index last accepted by itemStateChanged, or -1 before
      // construction finished.
      return panel.lastSelectedIndex;
   }

   /** Returns the mode combo box of the given panel */
   static ValidatedComboBox getModeCombo( PasswordSettingsPanel panel ) {
      // Gives code in the same package direct access to the panel's combo box.
      return panel.modeCombo;
   }

}
