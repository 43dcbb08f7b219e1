package com.fs.dev.flow.interfaces;

import java.util.Map;

/**
 * Runs a flow's steps around an action: controlProcess before it, which may veto it, and
 * postProcess after it.
 */
public interface FlowControl {
    /**
     * Returns false to veto the action and true to let it run.
     */
    public boolean controlProcess(String flowId, Map transientVars, Map args) throws Exception;

    public void postProcess(String flowId, Map transientVars, Map args) throws Exception;
}
