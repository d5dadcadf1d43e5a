package com.cynedor.ui2;

class RefreshTask implements Runnable {
   RefreshTask(PageLoadTask task) {
      super();
      this.task = task;
   }

   @Override
   public void run() {
      this.task.loader.statusView.update(PageLoadTask.getProgress(this.task));
      this.task.loader.statusView.update(PageLoadTask.getStatusMessage(this.task));
   }

   final PageLoadTask task;
}
