package com.fs.dev.flow.aps;

import com.fs.bean.misc.Trace;
import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

/**
 * The function of a step that names no class: it traces its arguments and changes nothing.
 */
public class TwfWorkflowFunction implements FlowFunction {

    /**
     * Three trace lines, one per map. The maps are only read, so the flow's variables are left
     * unchanged.
     */
    public void execute(Map transientVars, Map args, FlowProperty ps) throws Exception {
        Trace.info(this + "*\n\ntransientVars : " + transientVars);
        Trace.info(this + "*\n\nargs : " + args);
        Trace.info(this + "*\n\nps : " + ps);
    }
}
