package com.cynedor.event;

import java.util.EventObject;

/**
 * Carries the data that a dialog listener receives, with a status that is
 * negative when the input failed or was cancelled.
 */
public class DialogEvent extends EventObject {
    private final int status;
    private final Object data;

    public DialogEvent(Object source, int status, Object data) {
        super(source);
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
