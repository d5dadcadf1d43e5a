package com.cynedor.event;

/**
 * Receives the input that the application frame hands to the listening dialog.
 */
public interface DialogListener {

    /** Input was received; see the event's status and data. */
    void textReceived(DialogEvent event);

    /** The listener was installed and input may follow. */
    void listeningStarted();

    /** Listening stopped before any more input came. */
    void listeningStopped();
}
