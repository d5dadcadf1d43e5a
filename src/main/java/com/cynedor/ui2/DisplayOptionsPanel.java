/*
 * Builds a settings page with five display checkboxes and a level combo paired with three mutually
 * exclusive mode radio buttons, all seeded from Settings. save writes the checkbox states and the
 * mode chosen for the currently selected level. Combo item events store the outgoing level's mode
 * on deselection and restore the incoming level's stored mode on selection. Every label and
 * settings key comes from the static strings table, which the class initializer fills before any
 * constructor can run.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

public class DisplayOptionsPanel extends SettingsPage implements ItemListener{
   protected Database database;
   private LocalizedCheckBox showTitles;
   private LocalizedCheckBox showAuthors;
   private LocalizedCheckBox showDates;
   private LocalizedCheckBox showCovers;
   private LocalizedCheckBox showRatings;
   private TitledPanel topPanel;
   private TitledPanel viewPanel;
   private ValidatedComboBox levelCombo;
   private RadioButton singleModeButton;
   private RadioButton doubleModeButton;
   private RadioButton tripleModeButton;

   /**
    * Creates the page for the given database.
    *
    * @param database
    */
   public DisplayOptionsPanel(Database database) {
      super(strings[13], strings[16]);
      this.database = database;
      // create the components we'll use
      JPanel panel = new JPanel();
      GridBagLayout gridBagLayout = new GridBagLayout();
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      panel.setLayout(gridBagLayout);
      int gridy = 0;
      int gridx = 0;
      // Five grid rows, one per checkbox added below.
      topPanel = new TitledPanel(new GridLayout(5, 1), strings[8]);
      showTitles = new LocalizedCheckBox(strings[9], strings[22]);
      topPanel.add(showTitles);
      showAuthors = new LocalizedCheckBox(strings[19], strings[2]);
      topPanel.add(showAuthors);
      // Unlike the other checkboxes, this one's initial state comes from Settings, defaulting to
      // checked when the key is absent.
      showCovers = new LocalizedCheckBox(strings[6], settings.getBoolean(strings[1], true));
      topPanel.add(showCovers);
      showDates = new LocalizedCheckBox(strings[12], strings[14]);
      topPanel.add(showDates);
      showRatings = new LocalizedCheckBox(strings[17], strings[25]);
      topPanel.add(showRatings);

      // Rows are numbered from 1: gridy is bumped before each row, giving 1, 2 and 3 for the top
      // panel, view panel and filler.
      gridy++;
      // create the constraints for our components
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = gridx;
      gridBagConstraints.gridy = gridy;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.gridheight = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.insets = new Insets(5, 10, 5, 10);
      // GridBagLayout.setConstraints stores a copy, so the same constraints object can be reused
      // and modified for the next rows.
      gridBagLayout.setConstraints(topPanel, gridBagConstraints);
      panel.add(topPanel);

      // Two grid rows are declared, but only the single FlowLayout row below is added.
      viewPanel = new TitledPanel(new GridLayout(2, 1), strings[18]);

      JPanel viewPanelCenter = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));

      levelCombo = new ValidatedComboBox(settings.getList(strings[10]));
      // The listener is registered before setSelectedIndex(0), so any selection event that call
      // fires already reaches itemStateChanged.
      levelCombo.addItemListener(this);
      levelCombo.setSelectedIndex(0);
      viewPanelCenter.add(levelCombo);
      // The group keeps at most one of the three mode buttons selected, which save and
      // itemStateChanged rely on.
      ButtonGroup bgroup = new ButtonGroup();

      singleModeButton = new RadioButton(strings[5], false);
      bgroup.add(singleModeButton);
      viewPanelCenter.add(singleModeButton);
      doubleModeButton = new RadioButton(strings[3], false);
      bgroup.add(doubleModeButton);
      viewPanelCenter.add(doubleModeButton);
      tripleModeButton = new RadioButton(strings[11], false);
      bgroup.add(tripleModeButton);
      viewPanelCenter.add(tripleModeButton);
      // The stored value picks the initially selected mode: 1, 2 or 3. With no case for other
      // values, all three buttons stay unselected.
      switch(settings.getInt(strings[0])) {
         case 1:
            singleModeButton.setSelected(true);
            break;
         case 2:
            doubleModeButton.setSelected(true);
            break;
         case 3:
            tripleModeButton.setSelected(true);
      }
      viewPanel.add(viewPanelCenter);
      gridy++;
      // create the constraints for our components
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = gridx;
      gridBagConstraints.gridy = gridy;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.gridheight = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.insets = new Insets(10, 10, 5, 10);
      gridBagLayout.setConstraints(viewPanel, gridBagConstraints);
      panel.add(viewPanel);
      // create a dead area so all of the components get zapped to the top
      gridy++;
      Component deadArea = new LocalizedLabel();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = gridx;
      gridBagConstraints.gridy = gridy;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.gridheight = 1;
      // Unlike the rows above, the filler stretches vertically with weighty 0.1 while the others
      // have 0, so it takes all the extra height.
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.weighty = 0.1;
      gridBagConstraints.insets = new Insets(10, 0, 0, 10);
      gridBagLayout.setConstraints(deadArea, gridBagConstraints);
      panel.add(deadArea);

      add(panel, strings[20]);
   }

   /**
    * method implements SettingsPage abstract method.
    *
    * @return String - the key of this settings page
    */
   @Override
   public String getHelpTopic() {
      return strings[24];
   }

   /**
    * method implements SettingsPage method. this is where we validate our input.
    *
    * @return boolean - true if all values are permissible
    */
   @Override
   public boolean validateInput() {
      // No checks are made, so save always proceeds.
      return true;
   }

   /**
    * method implements SettingsPage method. if validateInput returns true, the selections
    * are written to the settings.
    *
    * @return boolean - true if the values were stored
    */
   @Override
   public boolean save() {
      if(!validateInput())
         return false;
      Settings s = settings;
      s.setBoolean(strings[26], showTitles.isSelected());
      settings.setBoolean(strings[7], showAuthors.isSelected());
      settings.setBoolean(strings[27], showDates.isSelected());
      settings.setBoolean(strings[4], showCovers.isSelected());
      settings.setBoolean(strings[15], showRatings.isSelected());
      // The level suffix is 1-based: selected index 0 gives a key ending in "1". With nothing
      // selected the index is -1, giving suffix 0.
      int evt = levelCombo.getSelectedIndex() + 1;
      String name = strings[23] + evt;
      // At most one of these writes happens because of the button group. If no mode is selected,
      // the previous stored value is left as is.
      if(singleModeButton.isSelected())
         settings.setInt(name, 1);
      if(doubleModeButton.isSelected())
         settings.setInt(name, 2);
      if(tripleModeButton.isSelected())
         settings.setInt(name, 3);
      return true;
   }

   @Override
   public void itemStateChanged(ItemEvent evt) {
      Component source = (Component)evt.getSource();
      if(source == levelCombo) {
         // Relies on the combo's model being a DefaultComboBoxModel. An item not found in it
         // yields index -1, so the suffix becomes 0.
         int selection = ((DefaultComboBoxModel)levelCombo.getModel()).getIndexOf(evt.getItem()) + 1;
         String name = strings[21] + selection;
         // the level being left keeps its mode, the newly selected level restores its own
         if(evt.getStateChange() == ItemEvent.DESELECTED) {
            // Falls back to 1 when neither the double nor the triple button is selected, including
            // when no button is selected.
            int oldSelection = 1;
            if(doubleModeButton.isSelected())
               oldSelection = 2;
            if(tripleModeButton.isSelected())
               oldSelection = 3;
            settings.setInt(name, oldSelection);
            return;
         }
         // Values other than 1, 2 or 3 leave the current button selection unchanged.
         switch(settings.getInt(name)) {
            case 1:
               singleModeButton.setSelected(true);
               break;
            case 2:
               doubleModeButton.setSelected(true);
               break;
            case 3:
               tripleModeButton.setSelected(true);
         }
      }
   }

   /**
    * A 28-entry table of labels and settings keys, indexed throughout the class and filled once at
    * class load.
    */
   private final static String[] strings;
   static {
      String[] stringsTemp = new String[28];
      int j = 0;
      String key = "";
      int cnt = "".length();
      int i = 19;
      int k = -1;
      int pos = 69;
      boolean lastPart = false;
      // Each pass transforms one run of characters into the next table entry. Later run lengths
      // are read from the key itself, and a second part with its own length and value follows once
      // the first part is used up.
      while(true) {
         k++;
         char[] arr = key.substring(k, k + i).toCharArray();
         int len = arr.length;
         int h = 0;
         // each character is XOR-ed with the part key and a seven-entry table
         do {
            int mask;
            switch(h % 7) {
               case 0:
                  mask = 123;
                  break;
               case 1:
                  mask = 1;
                  break;
               case 2:
                  mask = 53;
                  break;
               case 3:
                  mask = 67;
                  break;
               case 4:
                  mask = 6;
                  break;
               case 5:
                  mask = 61;
                  break;
               default:
                  mask = 60;
                  break;
            }
            // The character is XOR-ed with the part value combined with the table value for its
            // position modulo 7.
            arr[h] = (char)(arr[h] ^ (pos ^ mask));
            h++;
         } while(h < len);
         // Interned so that equal entries share one String instance.
         stringsTemp[j++] = new String(arr).intern();
         k += i;
         if(k < cnt) {
            i = key.charAt(k);
            continue;
         }
         if(lastPart)
            break;
         lastPart = true;
         key = "";
         cnt = "".length();
         i = 20;
         k = -1;
         pos = 66;
      }
      strings = stringsTemp;
   }}
