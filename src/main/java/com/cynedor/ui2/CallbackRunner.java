/*
 * Runnable that, when run, sets the target StatusBar's status to the message
 * ReaderDatabase.getStatusMessage returns for the owner given at construction.
 */
package com.cynedor.ui2;

import com.cynedor.ui.StatusBar;

class CallbackRunner implements Runnable {
  

  final StatusBar target;
  final ReaderDatabase owner;

  CallbackRunner(ReaderDatabase owner,StatusBar target) {
    this.owner = owner;
    this.target = target;
    return;
  }

  @Override
  public void run() {
    this.target.setStatus(ReaderDatabase.getStatusMessage(this.owner));
    return;
  }
}
