package com.fs.dev.flow.interfaces;

/**
 * One workflow instance: its id, its state and the name of the workflow it runs.
 */
public interface FlowEntry {
    public long getId();

    /**
     * State is a bare int code whose values each implementation defines.
     */
    public int getState();

    public String getWorkflowName();
}
