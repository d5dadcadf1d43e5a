/*
 * An event object that carries only its source and adds no state.
 */
package com.cynedor.ui2;

import java.util.EventObject;

public class StateEvent extends EventObject {
	public StateEvent(Object source) {
		// EventObject throws IllegalArgumentException when the source is null.
		super(source);
	}
}
