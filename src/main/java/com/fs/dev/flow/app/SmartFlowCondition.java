/*
 * A flow condition that prints its three inputs to standard output, then fails when args has no
 * "method" entry and passes otherwise; the method name itself is only printed, never checked.
 */
package com.fs.dev.flow.app;

import com.fs.bean.misc.Trace;
import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

public class SmartFlowCondition implements FlowCondition {

	public boolean passesCondition(Map transientVars, Map args, FlowProperty ps) throws Exception {
		System.out.println(this + " : " + transientVars);
		System.out.println(this + " : " + args);
		System.out.println(this + " : " + ps);

		Object methodName = args.get("method");
		String sMethodName = "";
		if (methodName == null)
			return false;
		sMethodName = (String) methodName;
		try {
			System.out.println(" sMethodName=" + sMethodName);
			return true;
		} catch (Throwable t) {
			Trace.error(t);
			return false;
		}
	}

}
