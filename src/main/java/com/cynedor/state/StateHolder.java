/*
 * Declares two boolean state queries and a boolean-returning setter that implementers must supply.
 */
package com.cynedor.state;

public interface StateHolder {

    public abstract boolean isReady();

    public abstract boolean isBusy();

    public abstract boolean setActive(boolean flag);
}
