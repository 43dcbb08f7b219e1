package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

/**
 * The condition of a step that names no class: it always passes.
 */
public class TwfWorkflowCondition implements FlowCondition {

    /**
     * Every argument is ignored, so a step without a class never vetoes.
     */
    public boolean passesCondition(Map transientVars, Map args, FlowProperty ps) throws Exception {
        return true;
    }
}
