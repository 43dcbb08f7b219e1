/*
 * Holds a single caller id, given to the constructor and replaceable through setCaller; toString
 * appends it to the default object text for tracing.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowContext;

import java.io.Serializable;

/**
 * The caller on whose behalf a TwfWorkflow acts.
 */
public class TwfWorkflowContext implements FlowContext, Serializable {
    private String caller;

    public TwfWorkflowContext(String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String toString() {
        return super.toString() + "{caller=" + caller + "}";
    }
}
