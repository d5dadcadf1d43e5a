package com.cynedor.event;

import java.util.EventObject;

/**
 * Sent before a table moves to another row; a listener may refuse the move
 * by marking the event invalid.
 */
public class VetoEvent extends EventObject {
    private final Object value;
    private boolean valid = true;

    public VetoEvent(Object source, Object value) {
        super(source);
        this.value = value;
    }

    /** The value the move is about. */
    public Object getValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
