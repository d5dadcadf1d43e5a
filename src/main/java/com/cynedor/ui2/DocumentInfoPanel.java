package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.TextArea;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Document information panel.
 */
class DocumentInfoPanel extends BasePanel {
   private static final String[] strings;

   public DocumentInfoPanel(DocumentInfoDialog cowner) {
      super(Settings.getInstance().getString(strings[1]), Settings.getInstance().getString(strings[6]));
      this.owner = cowner;

      String[] texts = strings;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      JPanel panel = new JPanel(layout);
      panel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
      byte row = 0;
      byte column = 0;
      LocalizedLabel nameLabel = new LocalizedLabel(texts[0]);
      constraints.anchor = 18;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = 0;
      constraints.insets = new Insets(0, 0, 3, 20);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      layout.setConstraints(nameLabel, constraints);
      panel.add(nameLabel);
      this.nameField = new LocalizedLabel();
      this.nameField.setFont(FontUtil.adjustFont(this.nameField.getFont()));
      constraints.anchor = 18;
      constraints.gridx = 1;
      constraints.gridy = row;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 2;
      constraints.insets = new Insets(0, 0, 5, 0);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.0D;
      layout.setConstraints(this.nameField, constraints);
      panel.add(this.nameField);
      int pathRow = row + 1;
      LocalizedLabel pathLabel = new LocalizedLabel(texts[7]);
      constraints.anchor = 18;
      constraints.gridx = 0;
      constraints.gridy = pathRow;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = 0;
      constraints.insets = new Insets(0, 0, 3, 20);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      layout.setConstraints(pathLabel, constraints);
      panel.add(pathLabel);
      this.pathField = new LocalizedLabel();
      this.pathField.setFont(FontUtil.adjustFont(this.pathField.getFont()));
      constraints.anchor = 18;
      constraints.gridx = 1;
      constraints.gridy = pathRow;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 2;
      constraints.insets = new Insets(0, 0, 3, 0);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.0D;
      layout.setConstraints(this.pathField, constraints);
      panel.add(this.pathField);
      int nextRow = pathRow + 1;
      LocalizedLabel countLabel = new LocalizedLabel(texts[11]);
      constraints.anchor = 18;
      constraints.gridx = 0;
      constraints.gridy = nextRow;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = 0;
      constraints.insets = new Insets(0, 0, 3, 20);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      layout.setConstraints(countLabel, constraints);
      panel.add(countLabel);
      this.countField = new LocalizedLabel();
      this.countField.setFont(FontUtil.adjustFont(this.countField.getFont()));
      constraints.anchor = 18;
      constraints.gridx = 1;
      constraints.gridy = nextRow;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 2;
      constraints.insets = new Insets(0, 0, 3, 0);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.0D;
      layout.setConstraints(this.countField, constraints);
      panel.add(this.countField);
      ++nextRow;
      LocalizedLabel summaryLabel = new LocalizedLabel(texts[19]);
      constraints.anchor = 18;
      constraints.gridx = 0;
      constraints.gridy = nextRow;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = 3;
      constraints.insets = new Insets(0, 0, 3, 20);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.1D;
      layout.setConstraints(summaryLabel, constraints);
      panel.add(summaryLabel);
      this.summaryArea = new TextArea();
      this.summaryArea.setEditable(false);
      this.summaryArea.setLineWrap(true);
      this.summaryArea.setWrapStyleWord(true);
      this.summaryArea.setBackground(this.getBackground());
      JScrollPane scrollPane = new JScrollPane(this.summaryArea);
      constraints.anchor = 18;
      constraints.gridx = 1;
      constraints.gridy = nextRow;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 1;
      constraints.insets = new Insets(0, 0, 3, 0);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.1D;
      layout.setConstraints(scrollPane, constraints);
      panel.add(scrollPane);
      this.add(panel, texts[10]);
      this.applicable = true;
      DocumentInfoDialog.settingsOf(cowner).getModel().put(texts[14], texts[16]);
   }

   @Override
   public void refresh() {
      int mode = ((Integer)this.getSettings().get(strings[15])).intValue();
      Settings[] allSettings = AppContext.getSettingsArray();
      switch(mode) {
      case 1:
         this.getSettings().put(strings[13], "" + this.owner.totalCount);
         this.nameField.setLocalizedText(strings[2]);
         if(allSettings == null) {
            break;
         }
      case 2:
         this.getSettings().put(strings[4], "" + this.owner.selectedCount);
         this.nameField.setLocalizedText(strings[3]);
         if(allSettings == null) {
            break;
         }
      case 3:
         this.getSettings().put(strings[4], "" + this.owner.visibleCount);
         this.nameField.setLocalizedText(strings[17]);
         if(allSettings == null) {
            break;
         }
      case 4:
         this.getSettings().put(strings[4], "" + this.owner.list.getModel().getSize());
         this.nameField.setLocalizedText(strings[9]);
      }

      this.pathField.setText((String)this.getSettings().get(strings[8]));
      this.countField.setText((String)this.getSettings().get(strings[4]));
      Vector items = this.owner.entries.getItems();
      int size = items.size();
      boolean found = false;
      String summary = "";
      String suffix = strings[12];

      for(int index = 0; index < size; ++index) {
         String entry = (String)items.elementAt(index);
         if(entry.endsWith(suffix)) {
            int end = entry.indexOf("");
            if(found) {
               summary = summary + strings[18];
            }
            summary = summary + entry.substring(0, end);
            found = true;
         }

         if(allSettings != null) {
            break;
         }
      }

      this.summaryArea.setText(summary);
   }

   @Override
   public String getTitle() {
      return strings[5];
   }

   @Override
   public boolean canClose() {
      return this.owner.isClosable();
   }

   private LocalizedLabel nameField;
   private LocalizedLabel pathField;
   private LocalizedLabel countField;
   private TextArea summaryArea;
   final DocumentInfoDialog owner;

   static {
      // Decodes the string table from two blocks of length-prefixed, XOR-encoded segments.
      String[] decoded = new String[20];
      int count = 0;
      String data = "";
      int length = data.length();
      char segmentLength = '\u000e';
      int position = -1;
      int key = 6;
      boolean secondBlock = false;
      int[] mask = {44, 105, 118, 101, 61, 127, 103};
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
         segmentLength = '\u0002';
         position = -1;
         key = 5;
         secondBlock = true;
      }

      strings = decoded;
   }
}
