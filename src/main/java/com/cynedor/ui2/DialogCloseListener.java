package com.cynedor.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
   final RegistrationDialog dialog;
   
   /**
    * Listen for window closing event to auto update confirmation flag.
    * 
    * @param dialog the dialog to close
    */
   DialogCloseListener(RegistrationDialog dialog) {
      this.dialog= dialog;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      dialog.dispose();
      dialog.confirmed= true;
   }
}
