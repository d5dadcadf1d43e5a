package com.cynedor.ui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.cynedor.util.Settings;

/**
 * A progress bar over a range that shows a message on the bar.
 * Tasks call it from their own threads: the changes are made on the event thread.
 */
public class RangeProgressBar extends JProgressBar {

    public RangeProgressBar() {
        this(0, 100);
    }

    public RangeProgressBar(int min, int max) {
        super(min, max);
        setStringPainted(true);
        setString("");
    }

    /** Shows a message (or the text of a settings key) on the bar. */
    public void setMessage(String message) {
        final String text = lookup(message);
        onEventThread(new Runnable() {
            public void run() {
                setString(text == null ? "" : text);
            }
        });
    }

    @Override
    public void setValue(final int value) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setValue(value);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    RangeProgressBar.super.setValue(value);
                }
            });
        }
    }

    /** Back to the start of the range, for a new run. */
    public void reset() {
        onEventThread(new Runnable() {
            public void run() {
                setIndeterminate(false);
                RangeProgressBar.super.setValue(getMinimum());
            }
        });
    }

    /** The run is over: the bar is shown full. */
    public void stop() {
        onEventThread(new Runnable() {
            public void run() {
                setIndeterminate(false);
                RangeProgressBar.super.setValue(getMaximum());
            }
        });
    }

    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    private static String lookup(String key) {
        Settings settings = Settings.getInstance();
        if (key == null || settings == null) {
            return key;
        }
        return settings.getString(key, key);
    }
}
