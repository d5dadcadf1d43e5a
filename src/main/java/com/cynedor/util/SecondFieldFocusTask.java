package com.cynedor.util;

/**
 * Gives the focus to the panel's focus target after a short delay.
 */
class SecondFieldFocusTask extends CancellableTask {
    final MainPanel panel;
   SecondFieldFocusTask(MainPanel panel) {
        this.panel = panel;
    }

   public Object computeResult() {
       try {
           Thread.sleep(500);
       } catch (InterruptedException e) {}
       return null;
   }

   public void onFinished() {
       panel.focusTarget.requestFocus();
   }
}
