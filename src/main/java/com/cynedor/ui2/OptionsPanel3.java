/*
 * Shows three check boxes on one wizard page and keeps the page's state in step with them. The
 * constructor, refresh and itemStateChanged each enable the dependent box only while the primary
 * box is ticked and AppContext.getSettingsArray() returns null. The same three compute the
 * applicable flag from whether the primary or secondary box is ticked; refresh and
 * itemStateChanged also clear it when that array is non-null. The ticked states are copied into
 * the owning DatabaseWizard on every item change and again in apply, which also writes one of two
 * key/value pairs to the panel's PropertyStore.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class OptionsPanel3 extends BasePanel implements ItemListener {

   /**
    * The wizard whose primary, secondary and dependent fields receive this page's selections.
    */
   final DatabaseWizard owner;
   protected LocalizedCheckBox primaryOption;
   protected LocalizedCheckBox secondaryOption;
   protected LocalizedCheckBox dependentOption;
   /**
    * Filled once by the static initializer; constant indexes into it supply the page's titles, box
    * labels and PropertyStore keys and values.
    */
   private static final String[] strings;
   static {
      // Decodes the string table: each part is XORed with a seed and a key cycling over seven values
      String[] s = new String[12];
      int n = 0;
      String encrStr = "";
      int encrLen = "".length();
      char partLen = 7;
      int pos = -1;
      outer:
      while (true) {
         int seed = 66;
         pos++;
         String part = encrStr.substring(pos, pos + partLen);
         int phase = -1;
         while (true) {
            char[] charsTemp = part.toCharArray();
            int i = 0;
            do {
               int keyC;
               switch (i % 7) {
                  case 0:
                     keyC = 23;
                     break;
                  case 1:
                     keyC = 22;
                     break;
                  case 2:
                     keyC = 26;
                     break;
                  case 3:
                     keyC = 27;
                     break;
                  case 4:
                     keyC = 100;
                     break;
                  case 5:
                     keyC = 43;
                     break;
                  default:
                     keyC = 48;
               }
               charsTemp[i] = (char) (charsTemp[i] ^ (seed ^ keyC));
               i++;
            } while (i < charsTemp.length);
            String decoded = new String(charsTemp).intern();
            switch (phase) {
               case 0:
                  s[n++] = decoded;
                  if ((pos += partLen) < encrLen) {
                     partLen = encrStr.charAt(pos);
                     break;
                  }
                  strings = s;
                  break outer;
               default:
                  s[n++] = decoded;
                  if ((pos += partLen) < encrLen) {
                     partLen = encrStr.charAt(pos);
                     continue outer;
                  }
                  encrStr = "";
                  encrLen = "".length();
                  partLen = '\r';
                  pos = -1;
                  break;
            }
            seed = 11;
            pos++;
            part = encrStr.substring(pos, pos + partLen);
            phase = 0;
         }
      }
   }

   public OptionsPanel3(DatabaseWizard owner) {
      // Both super arguments are looked up in the Settings singleton under keys from the string
      // table, not passed in directly.
      super(Settings.getInstance().getString(strings[7]),
            Settings.getInstance().getString(strings[2]));
      this.owner = owner;
      JPanel innerPanel = new JPanel();
      GridBagLayout innerLayout = new GridBagLayout();
      GridBagConstraints innerConstraints = new GridBagConstraints();
      innerPanel.setLayout(innerLayout);
      int row = 0;
      int col = 0;

      primaryOption = new LocalizedCheckBox(strings[1], strings[10]);
      primaryOption.addItemListener(this);
      innerConstraints.anchor = GridBagConstraints.NORTHWEST;
      innerConstraints.gridx = col;
      innerConstraints.gridy = row;
      innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
      innerConstraints.gridheight = 1;
      innerConstraints.fill = GridBagConstraints.HORIZONTAL;

      innerConstraints.insets = new Insets(5, 10, 5, 15);
      innerConstraints.weightx = 0.10;
      innerConstraints.weighty = 0;
      innerLayout.setConstraints(primaryOption, innerConstraints);
      innerPanel.add(primaryOption);
      row++;
      col = 0;
      // Read once here and used only for the enablement check further down; a non-null array keeps
      // the dependent box disabled even when the primary box is ticked.
      Settings[] settings = AppContext.getSettingsArray();
      secondaryOption = new LocalizedCheckBox(strings[5], false);
      secondaryOption.addItemListener(this);
      innerConstraints.anchor = GridBagConstraints.NORTHWEST;
      innerConstraints.gridx = col;
      innerConstraints.gridy = row;
      innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
      innerConstraints.gridheight = 1;
      innerConstraints.fill = GridBagConstraints.HORIZONTAL;
      innerConstraints.insets = new Insets(5, 10, 5, 15);
      innerConstraints.weightx = 0.10;
      innerConstraints.weighty = 0;
      innerLayout.setConstraints(secondaryOption, innerConstraints);
      innerPanel.add(secondaryOption);
      row++;
      col = 0;
      dependentOption = new LocalizedCheckBox(strings[8], false);
      dependentOption.addItemListener(this);
      innerConstraints.anchor = GridBagConstraints.NORTHWEST;
      innerConstraints.gridx = col;
      innerConstraints.gridy = row;
      innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
      innerConstraints.gridheight = 1;
      innerConstraints.fill = GridBagConstraints.HORIZONTAL;
      innerConstraints.insets = new Insets(5, 10, 5, 15);
      innerConstraints.weightx = 0.10;
      innerConstraints.weighty = 0;
      innerLayout.setConstraints(dependentOption, innerConstraints);
      innerPanel.add(dependentOption);
      add(innerPanel, strings[4]);
      // Sets the dependent box's starting enablement with the same rule that refresh and
      // itemStateChanged apply later.
      if (primaryOption.isSelected()) {
         dependentOption.setEnabled(true);
         if (settings != null) {
            dependentOption.setEnabled(false);
         }
      } else {
         dependentOption.setEnabled(false);
      }
      // Unlike refresh and itemStateChanged, this starting value of applicable depends only on the
      // two boxes and does not consult the settings array.
      ready = true;
      applicable = false;
      if (primaryOption.isSelected() || secondaryOption.isSelected()) {
         applicable = true;
      }
   }

   @Override
   public void refresh() {
      Settings[] settings = AppContext.getSettingsArray();
      // Runs before the flags below are recomputed, so whatever the update reads still holds the
      // previous applicable and enablement values.
      DatabaseWizard.getControls(owner).update();
      if (primaryOption.isSelected()) {
         dependentOption.setEnabled(true);
         if (settings != null) {
            dependentOption.setEnabled(false);
         }
      } else {
         dependentOption.setEnabled(false);
      }
      // Example: primary ticked with a null settings array gives applicable true; the same ticks
      // with a non-null array give false.
      if (primaryOption.isSelected() || secondaryOption.isSelected()) {
         applicable = true;
         if (settings != null) {
            applicable = false;
         }
      } else {
         applicable = false;
      }
   }

   @Override
   public boolean apply(boolean fromfile) {
      Settings[] settings = AppContext.getSettingsArray();
      // Copies isSelected directly, so a dependent box that stays ticked after being disabled
      // still reports true to the owner.
      owner.primary = primaryOption.isSelected();
      owner.secondary = secondaryOption.isSelected();
      owner.dependent = dependentOption.isSelected();
      // Exactly one pair is written, chosen by the primary box; the secondary and dependent boxes
      // do not affect what is stored.
      if (primaryOption.isSelected()) {
         PropertyStore p = getSettings();
         p.put(strings[3], strings[11]);
      } else {
         PropertyStore p = getSettings();
         p.put(strings[0], strings[6]);
      }
      // Always reports success, whatever the boxes hold or the fromfile argument says.
      return (true);
   }

   @Override
   public String getTitle() {
      return strings[9];
   }

   /**
    * Called on each tick or untick of any of the three boxes, since the constructor registers this
    * panel as their item listener.
    */
   @Override
   public void itemStateChanged(ItemEvent e) {
      Settings[] settings = AppContext.getSettingsArray();
      if (primaryOption.isSelected() || secondaryOption.isSelected()) {
         applicable = true;
         if (settings != null) {
            applicable = false;
         }
      } else {
         applicable = false;
      }
      if (primaryOption.isSelected()) {
         dependentOption.setEnabled(true);
         if (settings != null) {
            dependentOption.setEnabled(false);
         }
      } else {
         dependentOption.setEnabled(false);
      }
      // Pushes the live selection to the owner on every change, so the owner's fields are current
      // even before apply runs.
      owner.primary = primaryOption.isSelected();
      owner.secondary = secondaryOption.isSelected();
      owner.dependent = dependentOption.isSelected();
   }
}
