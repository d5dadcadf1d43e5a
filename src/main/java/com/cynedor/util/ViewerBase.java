package com.cynedor.util;

/**
 * Monitor thread, started by a command-line switch of the program windows:
 * writes the memory use of the running program to the log at a fixed interval
 * until it is interrupted.
 */
public class ViewerBase extends Thread {
    // milliseconds between two log lines
    public static final long INTERVAL = 10000;

    public ViewerBase() {
        super("Monitor");
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
    }

    public void run() {
        while (!isInterrupted()) {
            Runtime runtime = Runtime.getRuntime();
            long total = runtime.totalMemory();
            long used = total - runtime.freeMemory();
            AppLog.rootLog.debug("memory used " + (used / 1024) + " KB of "
                    + (total / 1024) + " KB, max " + (runtime.maxMemory() / 1024) + " KB, threads "
                    + Thread.activeCount());
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
