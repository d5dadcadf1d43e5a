package com.cynedor.ui2;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.Settings;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends ButtonDialog implements ActionListener {
   protected JPasswordField passwordField;
   private JPanel contentPanel;
   private static final String[] strings;

   public PasswordDialog(MainWindow owner) {
      super(owner, strings[8], true);
      this.buildLayout();
   }

   private void buildLayout() {
      this.setSizeCentered(400, 200);
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.contentPanel = new JPanel(layout);
      int row = 0;
      LocalizedLabel heading = new LocalizedLabel(strings[7]);
      constraints.anchor = 11;
      constraints.gridx = 0;
      constraints.gridy = row;
      constraints.gridwidth = 0;
      constraints.gridheight = 1;
      constraints.fill = 2;
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(0, 0, 5, 0);
      layout.setConstraints(heading, constraints);
      this.contentPanel.add(heading, constraints);
      ++row;
      int column = 0;
      LocalizedLabel promptLabel = new LocalizedLabel(strings[1]);
      constraints.anchor = 18;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = 3;
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(20, 10, 5, 10);
      layout.setConstraints(promptLabel, constraints);
      this.contentPanel.add(promptLabel, constraints);
      ++column;
      this.passwordField = new JPasswordField(20);
      constraints.anchor = 18;
      constraints.gridx = column;
      constraints.gridy = row;
      constraints.fill = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      constraints.insets = new Insets(20, 10, 5, 10);
      layout.setConstraints(this.passwordField, constraints);
      this.contentPanel.add(this.passwordField);
      Container contentPane = this.getContentPane();
      contentPane.add(this.contentPanel, strings[2]);
      this.okButton.setActionCommand(strings[6]);
      this.okButton.addActionListener(this);
      this.helpButton.setActionCommand(strings[10]);
      this.helpButton.addActionListener(this);
      this.cancelButton.setActionCommand(strings[4]);
      this.cancelButton.addActionListener(this);
   }

   public String getPassword() {
      return new String(this.passwordField.getPassword());
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Settings[] current = AppContext.getSettingsArray();
      String command = event.getActionCommand();
      if (command.equals(strings[5])) {
         this.dispose();
         if(current == null){
        	 return;
         }
      }
      
      if (command.equals(strings[9])) {
         this.dispose();
         if(current == null){
        	 return;
         }
      }

      if (command.equals(strings[3])) {
         HelpManager.launchViewTopic(this, strings[0]);
      }

   }

   // builds the string table from its encoded form
   static {
      String[] decoded = new String[11];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\b';
      int position = -1;

      decode: while(true) {
         int seed = 52;
         ++position;
         String chunk = encoded.substring(position, position + chunkLength);
         int pass = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            // a chunk of at most one character is decoded before its length is checked
            boolean checkLength = chars.length > 1;

            while(true) {
               if(checkLength && chars.length <= index){
                  break;
               }

               int mask;
               switch(index % 7) {
               case 0:
                  mask = 90;
                  break;
               case 1:
                  mask = 122;
                  break;
               case 2:
                  mask = 101;
                  break;
               case 3:
                  mask = 84;
                  break;
               case 4:
                  mask = 81;
                  break;
               case 5:
                  mask = 50;
                  break;
               default:
                  mask = 70;
                  break;
               }

               chars[index] = (char)(chars[index] ^ (seed ^ mask));
               ++index;
               checkLength = true;
            }

            String value = (new String(chars)).intern();

            switch(pass) {
            case 0:
               decoded[count++] = value;
               if((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
               }

               strings = decoded;
               break decode;
            default:
               decoded[count++] = value;
               if((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decode;
               }

               encoded = "";
               encodedLength = "".length();
               chunkLength = '\u0006';
               position = -1;
               break;
            }

            seed = 45;
            ++position;
            chunk = encoded.substring(position, position + chunkLength);
            pass = 0;
         }
      }
   }
}
