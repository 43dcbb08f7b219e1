package com.fs.dev.flow.interfaces;

import java.util.Map;

/**
 * A function step of a flow, run with the transient variables and the step's arguments.
 */
public interface FlowFunction {
    /**
     * Returns nothing, so any result has to go into transientVars or args.
     */
    public void execute(Map transientVars, Map args, FlowProperty ps) throws Exception;
}
