/*
 * Keeps one thread reference that callers in the package read or clear under the holder's lock.
 */
package com.cynedor.util;

public class ThreadHolder {
    private Thread thread;

    ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    synchronized Thread getThread() {
        return this.thread;
    }

    synchronized void clearThread() {
        this.thread = null;
    }
}
