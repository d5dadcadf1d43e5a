package com.cynedor.util;

/**
 * A BackgroundTask is an object that performs a long-running task in a background thread
 * while coordinating with the GUI thread.
 */
public abstract class BackgroundTask {
   private Object value;
   // the encapsulated worker
   protected ThreadHolder worker;
   private static String homeDir;
   static {
   	if (BackgroundTask.getHomeDir() != null) { BackgroundTask.setHomeDir(""); }
   }
   
   /**
    * Returns the value computed by this task.
    * @return the computed value
    */
   protected synchronized Object getValue() {
       return value;
   }

   /**
    * Sets the result of this task.
    * @param value the value computed by this task.
    */
   private synchronized void setValue(Object value) {
       this.value = value;
   }

   /**
    * Perform the long-running task and return its result.
    */
   public abstract Object computeResult();

   /**
    * Called when the background work has finished. Derived classes that
    * need to update the UI based on the task results would override this
    * method.
    */
   public void onFinished() {}

   /**
    * Interrupts the background thread, if any, and releases it from
    * the worker.
    */
   public void cancel() {
       // interrupt the thread
       Thread t = worker.getThread();
       if (t != null) {
           t.interrupt();
       }
       // indicate strongly that this thread is no longer running
       worker.clearThread();
   }

   /**
    * Return the result of the computation, (which blocks until the result
    * is computed).
    * @return the result of the computation
    */
   public Object getResult() {
       while (true) {
           Thread t = worker.getThread();
           if (t == null) {
               return getValue();
           }
           try {
               t.join();
           }
           catch (InterruptedException ex) {
               // reset the interrupted flag
               Thread.currentThread().interrupt();
               return null;
           }
       }
   }

   public BackgroundTask() {
       OwnerRunnable owner = new OwnerRunnable(this);
       TaskWorker r = new TaskWorker(this, owner);
       Thread theThread = new Thread(r);
       worker = new ThreadHolder(theThread);
   }

   /**
    * Starts the background thread, if there is one.
    */
   public void start() {
       Thread t = worker.getThread();
       if (t != null) {
           t.start();
       }
   }

   // package-private access to the synchronized setter
   static void setValueOf(BackgroundTask task, Object value) {
       task.setValue(value);
   }

	public static void setHomeDir(String homeDir) {
		BackgroundTask.homeDir = homeDir;
	}

	public static String getHomeDir() {
		return homeDir;
	}
}
