/*
 * A settings page for one group of entries: it shows a flag checkbox, a list of entries, a text
 * field for the selected entry's value and a choice box, and it writes them back to settings on
 * save. The constructor reads each entry type's name, text and option from settings under the
 * group prefix. It packs them into one delimited string per row, sorts the rows with KeyComparator
 * and shows them in an ItemListPanel. The text field edits only the selected row: valueChanged
 * first copies the field back into the previous row through storeCurrentValue, then loads the new
 * row, with selectedIndex tracking which row owns the field. save parses every row again and
 * stores option and text per type, then the choice index and the flag.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.ui.ItemListPanel;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntryEditDialog
   extends SettingsPage
   implements ListSelectionListener

{
   /**
    * Kept for the owning frame; none of the shown methods read it.
    */
   final MainFrame owner;

   /**
    * Group prefix that begins every settings key and label key this page uses.
    */
   private String prefix;
   private ItemListPanel entryList;
   private ContextTextField valueField;
   private com.cynedor.widgets.ChoiceBox choiceBox;
   private LocalizedCheckBox flagBox;
   /**
    * False when settings are not writable or a lock mode is active; it disables the checkbox and
    * the list and makes the value field non-editable.
    */
   private boolean writable;
   /**
    * Row whose text the value field currently holds; -1 means no row is bound yet, so
    * storeCurrentValue does nothing.
    */
   private int selectedIndex;

   /**
    * The caller's entries array is overwritten in place with the packed row strings and then
    * sorted, so it no longer holds plain types afterwards.
    */
   public EntryEditDialog(MainFrame owner, String[] entries, String group) {
      super( group + strings[18], group + strings[24]);
      this.owner = owner;
      final String mode = AppUtils.getMarker();
      this.prefix = group;

      // can the settings be changed?
      this.writable = settings.isWritable();
      // The read-only message is set only for unwritable settings; a lock mode below makes the
      // page read-only without this message.
      if( !writable) {
         setReadOnlyMessage( prefix + strings[7]);
      }
      // possible the dialog is read-only
      if( writable && Settings.getLockMode() != 0) {
         // A non-zero lock mode forces read-only even when settings could be written.
         writable = false;
      }

      final JPanel panel = new JPanel();
      final GridBagLayout gb= new GridBagLayout();
      final GridBagConstraints gc= new GridBagConstraints();
      panel.setLayout(gb);
      int row= 0;
      int column= 0;

      // flag
      {
         // Goes in row 0, spanning one cell; the list, value and choice rows follow.
         flagBox= new LocalizedCheckBox( prefix + strings[25]  , prefix + strings[9]);
         flagBox.setEnabled( writable);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.NONE;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 15,5,0,10);
         gb.setConstraints( flagBox, gc);
         panel.add( flagBox);
         row++;
      }

      // list
      {
         column= 0;
         LocalizedLabel band= new LocalizedLabel(prefix + strings[17]);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.VERTICAL;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 10,25,0,10);
         gb.setConstraints( band, gc);
         panel.add( band);
         column++;

      Vector entryText= new Vector();
      // These two values are written every time the page is built, before the entries are read and
      // whether or not the page is writable.
      this.settings.setString( prefix + strings[11], strings[22]);
      this.settings.setString( prefix + strings[13], strings[0]);
      for( int i= 0; i < entries.length; i++) {
         String type= entries[ i];
         String name= this.settings.getString( prefix + strings[26] + type);
         // A missing name is only logged; the entry is still added to the list.
         if( StringUtil.isBlank( name)) {
            AppLog.rootLog.debug(strings[10] + type);
         }

         String text= this.settings.getString(prefix + strings[20] + type, "");
         // A stored text equal to this table entry is shown as empty.
         if( text.equals(strings[3])) {
            text= "";
         }

         String option= this.settings.getString(prefix + strings[12] + type, strings[15]);
         // Row format is name, type, text and option joined by a separator; save, valueChanged and
         // storeCurrentValue split on it in this same order, so all four places must change
         // together.
         entries[ i]= name + "" + type + "" + text + "" + option;
         if( mode == null) break;
      }
      // List rows follow this sorted order, not the order of the caller's array, so list indices
      // cannot be mapped back to the original positions.
      Arrays.sort( entries, new KeyComparator(this));

      for( int i= 0; i < entries.length; i++) {
         String entry= entries[i];
         entryText.addElement( entry);
         if( mode == null) break;
      }

      // entry list
      entryList= new ItemListPanel( null, entryText, false);
      entryList.setVisibleRowCount( 5);
      entryList.addSelectionListener( this);
      entryList.setEnabled( writable);

      gc.anchor= GridBagConstraints.NORTHWEST;
      gc.gridx= column;
      gc.gridy= row;
      gc.gridwidth= 1;
      gc.gridheight= 1;
      gc.fill= GridBagConstraints.NONE;
      gc.weightx= 0;
      gc.weighty= 0;
      gc.insets= new Insets( 10,00,0,10);
      gb.setConstraints( entryList, gc);
      panel.add( entryList);
      column++;

      // Spans the rest of the row with a horizontal weight, taking up spare width so the label and
      // list stay at the left.
      LocalizedLabel pad1= new LocalizedLabel();
      gc.anchor= GridBagConstraints.NORTHWEST;
      gc.gridx= column;
      gc.gridy= row;
      gc.gridwidth= GridBagConstraints.REMAINDER;
      gc.gridheight= 1;
      gc.fill= GridBagConstraints.HORIZONTAL;
      gc.weightx= 0.1;
      gc.weighty= 0;
      gc.insets= new Insets( 0,0,0,0);
      gb.setConstraints( pad1, gc);
      panel.add( pad1);
      row++;
      }

      // value
      {
         column= 0;
         LocalizedLabel fieldLabel= new LocalizedLabel( prefix + strings[5]);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.VERTICAL;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 5,25,0,10);
         gb.setConstraints( fieldLabel, gc);
         panel.add( fieldLabel);
         column++;

         // The field is only filled when a row is selected; it starts empty.
         valueField= new ContextTextField(5,5);
         valueField.setEditable( writable);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.NONE;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 5,0,0,10);
         gb.setConstraints( valueField, gc);
         panel.add( valueField);
         row++;
      }

      // choice
      {
         column= 0;
         LocalizedLabel choiceLabel= new LocalizedLabel( prefix + strings[4]);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.VERTICAL;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 5,25,0,10);
         gb.setConstraints( choiceLabel, gc);
         panel.add( choiceLabel);
         column++;

         Vector choiceItems= settings.getList( prefix + strings[19]);
         choiceBox= new com.cynedor.widgets.ChoiceBox( choiceItems);
         // Starts at index 0 when no index is stored.
         choiceBox.setSelectedIndex( settings.getInt( prefix + strings[14], 0));
         choiceBox.setEditable( false);
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= 1;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.NONE;
         gc.weightx= 0;
         gc.weighty= 0;
         gc.insets= new Insets( 5,0,0,10);
         gb.setConstraints( choiceBox, gc);
         panel.add( choiceBox);
         row++;
      }

      // conclude
      {
         column= 0;
         // The only component with vertical weight, so it takes up extra height and keeps the rows
         // above it at the top.
         LocalizedLabel pad1= new LocalizedLabel();
         gc.anchor= GridBagConstraints.NORTHWEST;
         gc.gridx= column;
         gc.gridy= row;
         gc.gridwidth= GridBagConstraints.REMAINDER;
         gc.gridheight= 1;
         gc.fill= GridBagConstraints.VERTICAL;
         gc.weightx= 0;
         gc.weighty= 0.1;
         gc.insets= new Insets( 10,0,0,10);
         gb.setConstraints( pad1, gc);
         panel.add( pad1);
      }

      // conclude
      add( panel, strings[16]);

      // Reset before selecting row 0 so that, if that selection reaches valueChanged,
      // storeCurrentValue skips and the still-empty field is not written into row 0.
      selectedIndex= -1;
      entryList.setSelectedIndex( 0);
      if( Settings.getInstance() == null) {
         AppUtils.warn( strings[21]);
      }
   }

   /**
    * Returns a fixed help topic key from the string table.
    */
   @Override
   public String getHelpTopic( ) {
      return strings[29];
   }

   /**
    * As written, the error branch is never taken, so this returns true and save always goes on.
    */
   @Override
   public boolean validateInput( ) {
      // the check is switched off
      if( 1 == 0) {
         Dialogs.reportError( this, null, Settings.getInstance().getString( strings[27]), Settings.getInstance().getString( strings[6]));
         return false;
      }
      return true;
   }

   @Override
   public boolean save( ) {
      final String mode= AppUtils.getMarker();
      if( !validateInput()) {
         return false;
      }
   
      // Must run before reading the rows, or text typed into the field for the selected row would
      // be missing from what is saved.
      storeCurrentValue(); // update local value
      Vector entryText= entryList.getItems();
      for( int i= 0; i < entryText.size(); i++) {
         String value= (String) entryText.elementAt( i);
         int index= value.indexOf( "");
         String name= value.substring( 0, index);
         value= value.substring( index + 1);
         index= value.indexOf( "");
         String type= value.substring( 0, index);
         value= value.substring( index + 1);
         index= value.indexOf( "");
         String text= value.substring( 0, index);
         String option= value.substring( index + 1);
         
         // The option is written for every row; the text key is handled separately below.
         settings.setString( prefix + strings[2] + type, option);
         // Non-blank text is stored as a string; blank text stores -1 as an int under the same
         // key.
         boolean blank= StringUtil.isBlank( text);
         if( !blank) {
            this.settings.setString( prefix + strings[28] + type, text);
         }
         // without a mode the index is reset as well
         if( blank || mode == null) {
            this.settings.setInt(prefix + strings[28] + type, -1);
         }
         if( mode == null) break;
      }
      // The choice index and the flag are written once after the rows, not per row.
      settings.setInt( prefix + strings[8], choiceBox.getSelectedIndex());
      settings.setBoolean( prefix + strings[23], flagBox.isSelected());
      return true;
   }
//-------------------
// interface ListSelectionListener
//-------------------

   @Override
   public void valueChanged( ListSelectionEvent e) {
      // Only events from the entry list are handled.
      if( (JComponent) e.getSource()  != entryList) {
         return;
      }
      // Intermediate events while the selection is still changing are ignored, so the row data is
      // copied only once per final selection.
      if( e.getValueIsAdjusting()) {
         return;
      }
      // Order matters: the field must be stored into the old row before selectedIndex moves, or
      // the old text would overwrite the newly selected row.
      storeCurrentValue();
      selectedIndex= entryList.getSelectedIndex();
      Vector entryText= entryList.getItems();
      String value= (String) entryText.elementAt( selectedIndex);

      int index= value.indexOf( "");
      String name= value.substring( 0, index);
      value= value.substring( index + 1);
      index= value.indexOf( "");
      String type= value.substring( 0, index);
      value= value.substring( index + 1);
      index= value.indexOf( "");
      String text= value.substring( 0, index);
      String option= value.substring( index + 1);

      AppLog.rootLog.debug(strings[1] + type);
      // With a blank type the field is not updated and keeps its previous contents.
      if( StringUtil.isBlank( type)) {
         return;
      }
      valueField.setText( text);
   }

   /**
    * Rebuilds the selected row's string, keeping name, type and option and replacing only the text
    * with the field contents.
    */
   private void storeCurrentValue( ) {
      if( selectedIndex == -1) {
         return;
      }
      Vector entryText= entryList.getItems();
      String value= (String) entryText.elementAt( selectedIndex);
      int index= value.indexOf( "");
      String name= value.substring( 0, index);
      value= value.substring( index + 1);
      index= value.indexOf( "");
      String type= value.substring( 0, index);
      value= value.substring( index + 1);
      index= value.indexOf( "");
      String oldText= value.substring( 0, index);
      String option= value.substring( index + 1);

      // save the dialog value
      String input= valueField.getText();
      // Input that StringUtil.isBlank reports as blank is stored as an empty text.
      if (StringUtil.isBlank(input)) {
         input= "";
      }
      value= name + "" + type + "" + input + "" + option;
      // Replaces the row in the vector returned by getItems at the same index, so the list order
      // and the other rows are unchanged.
      entryText.setElementAt( value, selectedIndex);
   }

   /**
    * Table of 30 strings used for labels, settings keys and messages; the static initializer below
    * fills it when the class loads, before any constructor runs.
    */
   static private final String[] strings;

   // decodes the string table
   static {
      String[] decoded= new String[ 30];
      int count= 0;
      String data= "";
      int dataLength= data.length();
      // Length of the first chunk; the length of each later chunk is read from the character just
      // before it.
      int chunkLength= 4;
      int offset= -1;
      int seed= 87;
      boolean lastPart= false;
      while( true) {
         offset++;
         // offset is advanced past the length character before the chunk is taken.
         char[] chars= data.substring( offset, offset + chunkLength).toCharArray();
         int pos= 0;
         do {
            int mask;
            // The mask repeats with period 7 by position inside the chunk and is combined with the
            // current seed.
            switch( pos % 7) {
               case 0:
                  mask= 12;
                  break;
               case 1:
                  mask= 117;
                  break;
               case 2:
                  mask= 18;
                  break;
               case 3:
                  mask= 111;
                  break;
               case 4:
                  mask= 109;
                  break;
               case 5:
                  mask= 19;
                  break;
               default:
                  mask= 39;
                  break;
            }
            chars[ pos]= (char) (chars[ pos] ^ (seed ^ mask));
            pos++;
         } while( pos < chars.length);
         // Entries are stored in the order their chunks appear; each index into strings elsewhere
         // depends on that order.
         decoded[ count++]= new String( chars).intern();
         // While data remains, the character at the new offset gives the next chunk length.
         if( (offset += chunkLength) < dataLength) {
            chunkLength= data.charAt( offset);
            continue;
         }
         // The loop ends after the second part is used up.
         if( lastPart) {
            break;
         }
         // the second part uses another seed
         data= "";
         dataLength= data.length();
         chunkLength= 11;
         offset= -1;
         seed= 36;
         lastPart= true;
      }
      // The static final field is set only after the whole table is built.
      strings= decoded;
   }
}
