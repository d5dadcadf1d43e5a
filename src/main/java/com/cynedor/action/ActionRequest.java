package com.cynedor.action;

import java.util.EventObject;

/**
 * A command sent through the application frame to the views that handle it.
 * The frame asks each registered handler to enable the request (updateState)
 * or to carry it out (handleAction).
 */
public class ActionRequest extends EventObject {
    private String command;
    private boolean enabled;
    private boolean flagged;
    private final long stamp;

    public ActionRequest(Object source) {
        super(source);
        this.stamp = System.currentTimeMillis();
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True when the handler should mark the navigation history entry. */
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /** The time the request was made. */
    public long getStamp() {
        return stamp;
    }
}
