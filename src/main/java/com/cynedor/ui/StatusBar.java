package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.cynedor.util.Settings;

/**
 * The status line at the bottom of a main window. A message stays until the
 * next one; a timed message is taken away after its time.
 */
public class StatusBar extends JPanel {

    private final JLabel label;
    private final Timer timer;
    /** the message shown before the timed one */
    private String previous;
    /** whether the previous message comes back when the timed one ends */
    private boolean restore;

    public StatusBar() {
        super(new BorderLayout());
        label = new JLabel(" ");
        label.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        add(label, BorderLayout.CENTER);
        setBorder(BorderFactory.createLoweredBevelBorder());
        timer = new Timer(0, new ActionListener() {
            // the end of a timed message
            public void actionPerformed(ActionEvent e) {
                setLabel(restore ? previous : null);
            }
        });
        timer.setRepeats(false);
    }

    /** Shows a message (or the text of a settings key) until the next one. */
    public void setStatus(String message) {
        timer.stop();
        setLabel(lookup(message));
    }

    /**
     * Shows a message for the given time; afterwards the message shown before
     * comes back when restore is true, else the line is cleared.
     */
    public void showTimedMessage(String message, long millis, boolean restore) {
        if (!timer.isRunning()) {
            previous = label.getText();
        }
        this.restore = restore;
        setLabel(lookup(message));
        timer.setInitialDelay((int) Math.max(0L, Math.min(millis, Integer.MAX_VALUE)));
        timer.restart();
    }

    /** Shows the message of a settings key, formatted with the arguments. */
    public void showFormatted(String key, Object[] args) {
        Settings settings = Settings.getInstance();
        setStatus(settings == null ? key : settings.formatMessage(key, args));
    }

    private void setLabel(final String text) {
        final String shown = (text == null || text.length() == 0) ? " " : text;
        if (SwingUtilities.isEventDispatchThread()) {
            label.setText(shown);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    label.setText(shown);
                }
            });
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
