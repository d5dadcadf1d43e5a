package com.cynedor.ui2;

import com.cynedor.util.AppLog;
import com.cynedor.util.Pair;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 *
 * Lets the user choose an option panel
 *
 */
class ChoicePanel extends BasePanel implements ItemListener {

   /** vector of selectable options */
   private Vector items;

   /** drop-down combo box of selectable options */
   private JComboBox choice;

   /** panel which will hold the options ui */
   private JPanel holder;

   /** reference to the owner */
   final MainWindow owner;


   public ChoicePanel(MainWindow owner) {
      super(Settings.getInstance().getString(strings[17]),
            Settings.getInstance().getString(strings[9]));
      this.owner = owner;

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();

      JPanel panel = new JPanel(layout);
      int row = 0;
      int column = 0;

      // add a label to go with the combo-box
      LocalizedLabel label = new LocalizedLabel(strings[19]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.insets = new Insets(15, 5, 5, 5);
      constraints.weightx = 0d;
      constraints.weighty = 0d;
      layout.setConstraints(label, constraints);
      panel.add(label);


      // add on a combobox of the available options
      items = new Vector();
      String[] options = AppContext.getDatabase().listColumns(false);
      for (int i = 0; i < options.length; i++) {
         String option = options[i];

         // skip the excluded options
         if (option.equals(strings[3]))
            continue;
         if (option.equals(strings[5]))
            continue;
         if (option.equals(strings[2]))
            continue;
         if (option.equals(strings[13]))
            continue;

         // use a pair combining the localized title and the option name
         String title = Settings.getInstance().getString(strings[0] + option);
         if (StringUtil.isBlank(title))
            AppLog.rootLog.debug(strings[18] + option);
         items.addElement(new Pair(title, option));
      }
      Collections.sort(items);
      column++;
      choice = new JComboBox(items);
      choice.addItemListener(this);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(15, 5, 5, 5);
      constraints.weightx = 0.1d;
      constraints.weighty = 0d;
      layout.setConstraints(choice, constraints);
      panel.add(choice);

      // add a holder for the options ui
      row++;
      column = 0;
      label = new LocalizedLabel(strings[4]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.insets = new Insets(5, 5, 5, 5);
      constraints.weightx = 0d;
      constraints.weighty = 0d;
      layout.setConstraints(label, constraints);
      panel.add(label);
      column++;
      holder = new JPanel(new BorderLayout(0, 0));
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(5, 5, 5, 5);
      constraints.weightx = 0.1d;
      constraints.weighty = 0.1d;
      layout.setConstraints(holder, constraints);
      panel.add(holder);

      // add a label to take up the rest of the space
      row++;
      column = 0;
      label = new LocalizedLabel();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = new Insets(0, 0, 0, 0);
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      layout.setConstraints(label, constraints);
      panel.add(label);

      add(strings[11], panel);

      // register the page link
      getSettings().put(strings[1], strings[7]);

      // start with no choice selected
      choice.setSelectedIndex(-1);

      // clear the options holder
      holder.removeAll();
   }


   @Override
   public void refresh() {
      ready = choice.getSelectedIndex() != -1;
      MainWindow.getControls(owner).update();
   }


   @Override
   public boolean apply(boolean switching) {

      // ask the sub-panel to apply itself
      if (!owner.optionPanel.isComplete()) {
         return false;
      }

      // set the page link depending on the stored value
      if (((Integer) getSettings().get(strings[16])).intValue() == 4) {
         getSettings().put(strings[1], strings[14]);
      }
      else
         getSettings().put(strings[1], strings[15]);

      // store the selected option
      getSettings().put(strings[20], choice.getSelectedItem());
      String data = null;

      // ask the sub-panel for its data
      if ((data = owner.optionPanel.getSelectedValue()) != null) {
         getSettings().put(strings[6], data);
      }

      return true;
   }


   @Override
   public String getTitle() {
      return strings[10];
   }


   @Override
   public boolean isReady() {
      return ready && owner.optionPanel.isComplete();
   }


   /** @return the name of the field chosen */
   String getField() {
      return (String) ((Pair) choice.getSelectedItem()).getValue();
   }

   public OptionPanel getSelectedPanel() {
      return owner.optionPanel;
   }


   @Override
   public void itemStateChanged(ItemEvent event) {

      // ignore all events except item selection
      if (event.getStateChange() != ItemEvent.SELECTED) {
         return;
      }

      // remove the old panel
      holder.removeAll();

      // get the name of the panel to display
      int index = choice.getSelectedIndex();
      Pair pair = (Pair)items.elementAt(index);
      String option = (String)pair.getValue();

      // create the options panel to display and add it
      ReaderDatabase db = AppContext.getDatabase();
      owner.optionPanel = db.findPanel(option);
      holder.add(owner.optionPanel, strings[12]);
      holder.getParent().validate();

      // update the enabled state
      ready = index != -1;
      MainWindow.getControls(owner).update();

      // give the options panel keyboard focus
      owner.optionPanel.requestFocus();
   }


   private static final String[] strings;

   // decode the string table
   static {
      String[] result = new String[21];
      int count = 0;
      String text = "";
      int length = text.length();
      int offset = 14;
      int index = -1;
      int step = 44;
      boolean lastPart = false;
      while (true) {
         index++;
         char[] chars = text.substring(index, index + offset).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 75;
                  break;
               case 1:
                  mask = 89;
                  break;
               case 2:
                  mask = 101;
                  break;
               case 3:
                  mask = 14;
                  break;
               case 4:
                  mask = 127;
                  break;
               case 5:
                  mask = 36;
                  break;
               default:
                  mask = 29;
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
         offset = 14;
         index = -1;
         step = 59;
         lastPart = true;
      }
      strings = result;
   }
}
