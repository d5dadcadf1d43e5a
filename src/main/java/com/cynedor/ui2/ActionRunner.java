package com.cynedor.ui2;

/**
 * Runnable that starts the application context's controller.
 */
class ActionRunner implements Runnable {
  
  final AppContext context;

  ActionRunner(AppContext applicationContext) {
    context = applicationContext;
  }
  
  
  @Override
  public void run() {
    context.controller.start();
  }

  
  
}
