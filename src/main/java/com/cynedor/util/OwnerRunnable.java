/*
 * A Runnable whose run method calls the owning task's onFinished.
 */
package com.cynedor.util;

class OwnerRunnable implements Runnable {
	final BackgroundTask owner;
	OwnerRunnable(BackgroundTask owner) {
		this.owner = owner;
	}
	public void run() {
		owner.onFinished();
	}
}
