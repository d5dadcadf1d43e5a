/*
 * Runnable that copies a PageLoadTask's current progress and status message onto its loader's
 * dialog.
 */
package com.cynedor.ui2;

class RefreshTask implements Runnable {
   RefreshTask(PageLoadTask task) {
      super();
      this.task = task;
   }

   @Override
   public void run() {
      this.task.loader.dialog.setProgress(PageLoadTask.getProgress(this.task));
      this.task.loader.dialog.setMessage(PageLoadTask.getStatusMessage(this.task));
   }

   final PageLoadTask task;
}
