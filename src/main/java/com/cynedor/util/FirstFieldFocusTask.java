/*
 * Sleeps half a second on the background thread, then onFinished moves the keyboard focus to the
 * dialog's input field.
 */
package com.cynedor.util;

/**
 * Causes the first field to take the focus.
 */
class FirstFieldFocusTask extends CancellableTask {
    final CodeEntryDialog panel;
	FirstFieldFocusTask(CodeEntryDialog panel) {
        this.panel = panel;
    }

   public Object computeResult() {
       try {
           Thread.sleep(500);
       } catch (InterruptedException e) {}
       return null;
   }

   public void onFinished() {
       panel.inputField.requestFocus();
   }
}
