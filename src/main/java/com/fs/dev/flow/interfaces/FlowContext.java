/*
 * Holds a caller string that flow code can read and replace.
 */
package com.fs.dev.flow.interfaces;

public interface FlowContext {
    public String getCaller();

    public void setCaller(String caller);
}
