package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ToggleButton;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class OptionsPanel extends BasePanel implements ActionListener {
   final StatisticsDialog owner;

   public OptionsPanel(StatisticsDialog bowner) {
      super(Settings.getInstance().getString(strings[6]), Settings.getInstance().getString(strings[7]));
      String[] texts = strings;
      this.owner = bowner;
      JPanel panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      panel.setLayout(layout);
      short row = 0;
      byte column = 0;
      bowner.toggle = new ToggleButton(texts[1]);
      bowner.toggle.setName(texts[3]);
      bowner.toggle.initialize();
      bowner.toggle.addActionListener(this);
      constraints.anchor = 18;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 2;
      constraints.insets = new Insets(10, 10, 0, 15);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.0D;
      layout.setConstraints(bowner.toggle, constraints);
      panel.add(bowner.toggle);
      int nextRow = row + 1;
      int nextColumn = 0;
      LocalizedLabel label = new LocalizedLabel();
      constraints.anchor = 18;
      constraints.gridx = nextColumn;
      constraints.gridy = nextRow;
      constraints.gridwidth = 0;
      constraints.gridheight = 0;
      constraints.fill = 1;
      constraints.insets = new Insets(0, 0, 0, 5);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.1D;
      layout.setConstraints(label, constraints);
      panel.add(label);
      this.add(panel, texts[2]);
      this.ready = false;
      this.applicable = false;
      if(bowner.toggle.getState() != 0) {
         this.applicable = true;
      }

      PropertyStore store = getSettings();
      store.put(strings[5], strings[4]);
   }

   @Override
   public void refresh() {
      StatisticsDialog.getControls(this.owner).update();
   }

   @Override
   public boolean apply(boolean confirmed) {
      this.owner.toggle.setEnabled(false);
      return true;
   }

   @Override
   public String getTitle() {
      return strings[8];
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Settings[] allSettings = AppContext.getSettingsArray();
      Component source = (Component)event.getSource();
      if(source == this.owner.toggle) {
         if(this.owner.toggle.getState() == 0) {
            this.applicable = false;
            if(allSettings != null) {
               this.applicable = true;
            }
         } else {
            this.applicable = true;
         }

         this.getSettings().put(strings[0], Integer.valueOf(this.owner.toggle.getState()));
      }

   }

   @Override
   public boolean canClose() {
      return this.owner.confirmExit();
   }

   private static final String[] strings;
   static {
      // Decodes the string table from two blocks of length-prefixed, XOR-encoded segments.
      String[] decoded = new String[9];
      int count = 0;
      String data = "";
      int length = data.length();
      char segmentLength = '\u0005';
      int position = -1;
      int key = 82;
      boolean secondBlock = false;
      int[] mask = {49, 57, 65, 41, 1, 60, 109};
      while(true) {
         position++;
         char[] chars = data.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         if((position += segmentLength) < length) {
            segmentLength = data.charAt(position);
            continue;
         }

         if(secondBlock) {
            break;
         }

         data = "";
         length = data.length();
         segmentLength = '\u000f';
         position = -1;
         key = 119;
         secondBlock = true;
      }

      strings = decoded;
   }
}
