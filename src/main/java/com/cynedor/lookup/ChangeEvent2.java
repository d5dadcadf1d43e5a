/*
 * Event object that carries only the source it was raised from.
 */
package com.cynedor.lookup;

import java.util.EventObject;

public class ChangeEvent2 extends EventObject {
    public ChangeEvent2(Object source) {
      super(source);
    }
  };
