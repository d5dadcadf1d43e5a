package com.cynedor.util;

/**
 * Gives the focus to the text area or to the port box,
 * depending on the selected mode.
 */
class ConditionalFocusTask extends CancellableTask {
    final SerialTransferDialog editor;
   ConditionalFocusTask(SerialTransferDialog editor) {
        this.editor = editor;
    }

   public Object computeResult() {
       try {
           Thread.sleep(500);
       } catch (InterruptedException e) {}
       return null;
   }

   public void onFinished() {
   	String running = BackgroundTask.getHomeDir();
       if (editor.modeBox.getSelectedIndex() <= 3) {
           editor.textArea.requestFocus();
           if (running == null) {
               return;
           }
       }
       editor.portBox.requestFocus();
   }
}
