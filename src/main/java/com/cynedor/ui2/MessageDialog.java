package com.cynedor.ui2;

import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class MessageDialog extends ButtonDialog implements ActionListener {

   protected LocalizedLabel messageLabel;
   protected LocalizedLabel detailLabel;
   protected int type;
   protected String detail;
   protected String message;
   protected LocalizedCheckBox confirmBox;
   private JPanel panel7;
   private static final String[] strings;
   static {
      // Decodes the string table: each part is XORed with a seed and a key cycling over seven values
      String[] s = new String[10];
      int n = 0;
      String encrStr = "";
      int encrLen = "".length();
      char partLen = 6;
      int pos = -1;
      outer:
      while (true) {
         int seed = 46;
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
                     keyC = 14;
                     break;
                  case 1:
                     keyC = 73;
                     break;
                  case 2:
                     keyC = 116;
                     break;
                  case 3:
                     keyC = 64;
                     break;
                  case 4:
                     keyC = 3;
                     break;
                  case 5:
                     keyC = 43;
                     break;
                  default:
                     keyC = 29;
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
                  partLen = '\u000e';
                  pos = -1;
                  break;
            }
            seed = 56;
            pos++;
            part = encrStr.substring(pos, pos + partLen);
            phase = 0;
         }
      }
   }

   public MessageDialog(MainFrame owner) {
      super(owner, strings[6], true);


      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      panel7 = new JPanel(gbl);
      JPanel panel6 = new JPanel();
      GridBagLayout gbl6 = new GridBagLayout();
      GridBagConstraints gbc6 = new GridBagConstraints();
      panel6.setLayout(gbl6);
      panel6.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      messageLabel = new LocalizedLabel();
      messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      messageLabel.setVerticalAlignment(SwingConstants.BOTTOM);
      detailLabel = new LocalizedLabel();
      detailLabel.setHorizontalAlignment(SwingConstants.CENTER);
      detailLabel.setVerticalAlignment(SwingConstants.TOP);
      int row6 = 0;
      int col6 = 0;
      gbc6.anchor = GridBagConstraints.NORTHWEST;
      gbc6.gridx = col6;
      gbc6.gridy = row6;
      gbc6.gridwidth = GridBagConstraints.REMAINDER;
      gbc6.gridheight = 1;
      gbc6.fill = GridBagConstraints.BOTH;
      gbc6.weightx = 0.10;
      gbc6.weighty = 0.10;
      gbc6.insets = new Insets(0, 0, 0, 0);
      gbl6.setConstraints(messageLabel, gbc6);
      panel6.add(messageLabel);
      row6++;
      col6 = 0;
      gbc6.anchor = GridBagConstraints.NORTHWEST;
      gbc6.gridx = col6;
      gbc6.gridy = row6;
      gbc6.gridwidth = GridBagConstraints.REMAINDER;
      gbc6.gridheight = 1;
      gbc6.fill = GridBagConstraints.BOTH;
      gbc6.weightx = 0.10;
      gbc6.weighty = 0.10;
      gbc6.insets = new Insets(0, 0, 0, 0);
      gbl6.setConstraints(detailLabel, gbc6);
      panel6.add(detailLabel);
      int row = 0;
      int col = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridx = col;
      gbc.gridy = row;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 0.10;
      gbc.weighty = 0.10;
      gbc.insets = new Insets(10, 10, 10, 10);
      gbl.setConstraints(panel6, gbc);
      panel7.add(panel6);
      row++;
      col = 0;
      confirmBox = new LocalizedCheckBox(strings[3]);
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridy = row;
      gbc.gridx = col;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weighty = 0.00;
      gbc.weightx = 0.00;
      gbc.insets = new Insets(10, 10, 0, 0);
      gbl.setConstraints(confirmBox, gbc);
      panel7.add(confirmBox, gbc);

      getContentPane().add(panel7, strings[0]);

      okButton.addActionListener(this);
      panel.remove(helpButton);
      panel.remove(cancelButton);
      setSizeCentered(400, 300);
   }


   public void setType(int type) {
      this.type = type;
   }

   public void setDetail(String detail) {
      this.detail = detail;
   }

   public void setMessage(String[] message) {
      Settings[] settings = AppContext.getSettingsArray();
      this.message = strings[9];
      for (int i = 0; i < message.length; i++) {
         if (message[i] != null) {
            this.message = this.message + message[i] + strings[1];
         }
         if (settings != null) {
            break;
         }
      }
      this.message += strings[2];
   }

   /** @return false once "don't show again" was ticked on a message of this type */
   public static boolean isShownFor(int type) {
      return Settings.getInstance().getBoolean(type == 1 ? strings[7] : strings[4], true);
   }

   public void focusDefault() {
      okButton.requestFocus();
   }

   @Override
   public void setVisible(boolean visible) {
      Settings[] settings = AppContext.getSettingsArray();
      if (visible) {
         Object[] args = new Object[1];
         args[0] = detail;
         if (type == 1) {
            messageLabel.setText(message);
            detailLabel.setText(resources.formatMessage(strings[5], args));
            if (settings != null) {
               messageLabel.setText(message);
               detailLabel.setText(resources.formatMessage(strings[8], args));
            }
         } else {
            messageLabel.setText(message);
            detailLabel.setText(resources.formatMessage(strings[8], args));
         }
         DialogFocusTask window = new DialogFocusTask(this);
         window.start();
      }
      super.setVisible(visible);
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      Settings[] settings = AppContext.getSettingsArray();
      Component source = (Component) evt.getSource();
      if (source == okButton) {
         setVisible(false);
         if (type == 1) {
            if (!confirmBox.isSelected()) {
               return;
            }
            MessageDialog.resources.setBoolean(strings[7], false);
            if (settings == null) {
               return;
            }
         }
         if (confirmBox.isSelected()) {
            MessageDialog.resources.setBoolean(strings[4], false);
         }
      }
   }
}
