/*
 * Pushes a singleton onto the system event queue, and that singleton checks each key event against
 * its own input and action maps before normal dispatch. The push happens in the static
 * initializer, so the first use of the class installs it. A stroke bound to an enabled action runs
 * that action and consumes the event; other events go to the default dispatch.
 */
package com.cynedor.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class ShortcutQueue extends EventQueue {

    private static final ShortcutQueue instance = new ShortcutQueue();
    private final InputMap inputMap = new InputMap();
    private final ActionMap actionMap = new ActionMap();

    static {
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
    }

    private ShortcutQueue() {
    }

    public static ShortcutQueue getInstance() {
        return instance;
    }

    public InputMap getInputMap() {
        return this.inputMap;
    }

    public ActionMap getActionMap() {
        return this.actionMap;
    }

    protected void dispatchEvent(AWTEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent action = (KeyEvent) event;
            KeyStroke key = KeyStroke.getKeyStrokeForEvent(action);
            // Bindings must be String values, because any other type fails this cast.
            String i = (String) this.inputMap.get(key);
            if (i != null) {
                Action action1 = this.actionMap.get(i);
                if (action1 != null && action1.isEnabled()) {
                    // The action gets the bound name as its command, plus the key event's source,
                    // ID and modifiers.
                    action1.actionPerformed(new ActionEvent(event.getSource(), event.getID(), i, action.getModifiers()));
                    return;
                }
            }
        }

        super.dispatchEvent(event);
    }

}
