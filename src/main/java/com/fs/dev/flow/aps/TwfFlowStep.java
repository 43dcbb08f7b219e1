/*
 * Holds one step of a flow: its id, the action it runs, the next and join steps and the owning
 * flow id. Values come from a result-set row or from setters, and toXML renders a flowstep
 * fragment, adding the action's description when a TwfWorkflow is passed in.
 */
package com.fs.dev.flow.aps;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.sql.ResultSet;

public class TwfFlowStep implements Serializable
{
	private String	stepId	= null;
	private String	actionId	= null;
	private String	nextStep	= null;
	private String	joinStep	= null;
	private String	flowId	= null;

	public TwfFlowStep()
	{
	}

	/**
	 * The join step is not set here and stays null.
	 */
	public TwfFlowStep(String stepId, String actionId, String nextStep, String flowId)
	{
		this.stepId = stepId;
		this.actionId = actionId;
		this.nextStep = nextStep;
		this.flowId = flowId;
	}

	public void fetchResult(ResultSet rs) throws Exception
	{
		// A null result set leaves the fields as they were.
		if (rs == null)
		{
			return;
		}

		stepId = rs.getString("step");
		actionId = rs.getString("action");
		nextStep = rs.getString("nextstep");
		joinStep = rs.getString("joinstep");
		flowId = rs.getString("flowid");
	}

	public String getActionId()
	{
		return actionId;
	}

	public String getFlowId()
	{
		return flowId;
	}

	public String getJoinStep()
	{
		return joinStep;
	}

	public String getNextStep()
	{
		return nextStep;
	}

	public String getStepId()
	{
		return stepId;
	}

	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	public void setFlowId(String flowId)
	{
		this.flowId = flowId;
	}

	public void setJoinStep(String joinStep)
	{
		this.joinStep = joinStep;
	}

	public void setNextStep(String nextStep)
	{
		this.nextStep = nextStep;
	}

	public void setStepId(String stepId)
	{
		this.stepId = stepId;
	}

	public String toString()
	{
		// The join step is not part of this text.
		return super.toString() + "{" + "step=" + stepId + ",action=" + actionId + ",nextstep="
				+ nextStep + ",flowid=" + flowId + "}";
	}

	public String toXML()
	{
		// With no workflow, the actiondesc element is written empty.
		return this.toXML(null);
	}

	public String toXML(TwfWorkflow wf)
	{
		// The description is looked up by this step's action id; only it is escaped with
		// BeanUtility.preserveXML, and every null field becomes an empty element.
		String actiondesc = (wf == null ? null : wf.getActionDescriptor(actionId));
		StringBuffer buf = new StringBuffer();
		buf.append("<flowstep>");
		buf.append("<stepid>" + (stepId == null ? "" : stepId) + "</stepid>");
		buf.append("<actionid>" + (actionId == null ? "" : actionId) + "</actionid>");
		buf.append("<nextstep>" + (nextStep == null ? "" : nextStep) + "</nextstep>");
		buf.append("<joinstep>" + (joinStep == null ? "" : joinStep) + "</joinstep>");
		buf.append("<flowid>" + (flowId == null ? "" : flowId) + "</flowid>");
		buf.append("<actiondesc>"
				+ (actiondesc == null ? "" : BeanUtility.preserveXML(actiondesc)) + "</actiondesc>");
		buf.append("</flowstep>");
		return buf.toString();
	}
}
