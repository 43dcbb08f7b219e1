package com.fs.dev.flow.interfaces;

import java.util.Map;

/**
 * A condition step of a flow, checked with the transient variables and the step's arguments.
 */
public interface FlowCondition {
    /**
     * transientVars hold values for this call; args are the step's configured arguments.
     */
    public boolean passesCondition(Map transientVars, Map args, FlowProperty ps) throws Exception;
}
