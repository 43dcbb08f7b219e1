/*
 * Drives one named flow of a configured workflow. controlProcess finds the workflow through the
 * "entry" object in transientVars and the flow by id, then walks its steps in order. Non-post
 * functions run as they come, and condition results are combined with the flow's operator,
 * stopping at a failing outcome. postProcess walks the same steps and runs only the post
 * functions. Each step's arguments are expanded by ScriptParser, and the target is a class named
 * by the step, created through its no-argument constructor, or a shared default.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.bean.ArgumentElement;
import com.fs.dev.flow.bean.FlowConfiguration;
import com.fs.dev.flow.bean.FlowElement;
import com.fs.dev.flow.bean.StepElement;
import com.fs.dev.flow.bean.WorkflowElement;
import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowControl;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TwfWorkflowController implements FlowControl
{
	/**
	 * Both defaults are static, so one instance of each serves every controller and every step
	 * that names no class.
	 */
	private static TwfWorkflowCondition	defaultCondition	= new TwfWorkflowCondition();
	private static TwfWorkflowFunction	defaultFunction	= new TwfWorkflowFunction();
	private FlowConfiguration			config;

	public TwfWorkflowController()
	{
		config = FlowConfiguration.getInstance();
	}

	public boolean controlProcess(String flowId, Map transientVars, Map args) throws Exception
	{
		if (flowId == null || flowId.trim().equals(""))
		{ return true; }
		boolean result = true;
		// The flow id is written into the caller's map before any lookup so steps can read it; a
		// missing entry, workflow or flow then yields true.
		transientVars.put("flowId", flowId);

		FlowEntry entry = (FlowEntry)transientVars.get("entry");

		if (entry == null)
			return result;

		WorkflowElement wf = config.getWorkflowElement(entry.getWorkflowName());
		if (wf == null)
		{ return result; }

		FlowElement fe = wf.getFlowElement(flowId);

		if (fe != null)
		{
			// to know if in tis FlowElement it's the fist time to get a Boolean Type condition result
			// in this circumstance, we'll don't combine the result with the work flow parameter <Operator>
			boolean fflag = true;
			boolean checker = true;
			Vector vec = fe.steps();
			int isz = vec.size();
			for (int i = 0; i < isz; i++)
			{
				StepElement step = (StepElement)vec.elementAt(i);
				if (step != null)
				{
					if (step.isFunction())
					{
						// post functions run in postProcess
						if (!step.isPost())
							executeFunction(step, transientVars, args, new TwfWorkflowProperty());
					}
					else if (step.isCondition())
					{
						// Each step gets a fresh TwfWorkflowProperty, while a non-null args is one
						// map shared by all steps, so values put by earlier steps are still
						// present later.
						checker = executeCondition(step, transientVars, args, new TwfWorkflowProperty());
						if (fflag)
						{
							fflag = false;
							result = checker;
							// With AND, a first false ends the walk, so later steps, functions
							// included, do not run.
							if (!result && fe.getOperator() != null && fe.getOperator().equalsIgnoreCase("AND"))
							{
								return result;
							}
						}
						else
						{
							// Any operator other than AND, null included, combines with OR. With
							// OR and conditions false, true, the first sets false without
							// returning and the second gives true. With false, false, the second
							// gives false and the walk stops.
							if (fe.getOperator() != null && fe.getOperator().equalsIgnoreCase("AND"))
							{
								result = result && checker;
							}
							else
							{
								result = result || checker;
							}
							if (!result)
							{
								return result;
							}
						}

					}

				}
			}
		}

		return result;

	}

	/**
	 * Realization of function "Condition".
	 * 
	 * @param step
	 *            StepElement
	 * @param transientVars
	 *            Map
	 * @param args
	 *            Map
	 * @param ps
	 *            FlowProperty
	 * @return true if the condition passes
	 * @exception Exception
	 */
	public boolean executeCondition(StepElement step, Map transientVars, Map args, FlowProperty ps)
			throws Exception
	{
		if (step == null)
			return true;
		// A null args is replaced by a local map, so the expanded arguments are not visible to the
		// caller.
		if (args == null)
		{
			args = new HashMap();
		}
		Vector avec = step.arguments();
		if (avec != null)
		{
			int jsz = avec.size();
			for (int j = 0; j < jsz; j++)
			{
				ArgumentElement ae = ((ArgumentElement)avec.elementAt(j));
				// Each value is expanded and turned into text, so "${caller}" with caller "TSO"
				// puts "TSO", and a lone placeholder with no variable becomes the string "null".
				// Entries without a name or value are skipped.
				if (ae != null && ae.getName() != null && ae.getValue() != null)
					args.put(ae.getName(), "" + ScriptParser.translateVariables(ae.getValue() + "", transientVars));
			}
		}

		try
		{
			Object object = defaultCondition;
			if (step.getClassName() != null)
			{
				// Needs a no-argument constructor; any failure here is caught below and the
				// condition fails.
				Class cls = Class.forName(step.getClassName());
				object = cls.newInstance();
			}
			// With no method name, passesCondition decides, and an object that is not a
			// FlowCondition passes.
			if (step.getMethod() == null)
			{
				if (object instanceof FlowCondition)
					return ((FlowCondition)object).passesCondition(transientVars, args, ps);
				else
					return true;
			}
			try
			{
				// Only a public method taking (Map, Map, FlowProperty) is found; if there is none,
				// the condition passes.
				Method requestMethod = object.getClass().getMethod(step.getMethod(), new Class[] { Map.class, Map.class, FlowProperty.class });
				System.out.println("execute condition : " + requestMethod);
				if (requestMethod != null)
				{
					Object result = requestMethod.invoke(object, new Object[] {transientVars, args, ps});
					System.out.println("execute condition result = " + result);

					if (result == null)
						return true;
					// A null result passes. Otherwise only text equal to "true", ignoring case,
					// passes, so "yes" or 1 fails.
					return (Boolean.valueOf(result.toString())).booleanValue();
				}
			}
			catch (NoSuchMethodException ne)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			// Every other error, including one thrown by the invoked method, is logged and makes
			// the condition fail, whereas executeFunction rethrows.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Realization of function "Function".
	 * 
	 * @param step
	 *            StepElement
	 * @param transientVars
	 *            Map
	 * @param args
	 *            Map
	 * @param ps
	 *            FlowProperty
	 * @exception Exception
	 */
	public void executeFunction(StepElement step, Map transientVars, Map args, FlowProperty ps)
			throws Exception
	{
		if (step == null)
			return;

		if (args == null)
		{
			args = new HashMap();
		}
		Vector avec = step.arguments();
		if (avec != null)
		{
			int jsz = avec.size();
			for (int j = 0; j < jsz; j++)
			{
				ArgumentElement ae = ((ArgumentElement)avec.elementAt(j));
				if (ae != null && ae.getName() != null && ae.getValue() != null)
				{
					args.put(ae.getName(), "" + ScriptParser.translateVariables(ae.getValue() + "", transientVars));
				}
			}
		}

		try
		{
			Object object = defaultFunction;
			if (step.getClassName() != null)
			{
				Class cls = Class.forName(step.getClassName());
				object = cls.newInstance();
			}
			if (step.getMethod() == null)
			{
				if (object instanceof FlowFunction)
				{
					((FlowFunction)object).execute(transientVars, args, ps);
				}
				// Without a method name, only FlowFunction objects are run; other objects are
				// skipped without error.
				return;
			}
			try
			{
				Method requestMethod = object.getClass().getMethod(step.getMethod(), new Class[] { Map.class, Map.class, FlowProperty.class });
				System.out.println("execute function : " + requestMethod);
				if (requestMethod != null)
				{
					requestMethod.invoke(object, new Object[] {transientVars, args, ps});
				}
				return;
			}
			catch (NoSuchMethodException ne)
			{
				// A missing method is skipped silently, while any other error propagates to the
				// caller.
				return;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public FlowConfiguration getConfiguration()
	{
		return config;
	}

	public void postProcess(String flowId, Map transientVars, Map args)
			throws Exception
	{
		// Missing pieces return quietly, and no conditions are evaluated here, so post functions
		// run regardless of what controlProcess returned.
		if (flowId == null || flowId.trim().equals(""))
			return;

		transientVars.put("flowId", flowId);
		FlowEntry entry = (FlowEntry)transientVars.get("entry");
		System.out.println("\n entry : " + entry);
		if (entry == null)
		{
			return;
		}

		WorkflowElement wf = config.getWorkflowElement(entry.getWorkflowName());
		if (wf == null)
		{
			return;
		}

		FlowElement fe = wf.getFlowElement(flowId);
		if (fe != null)
		{
			Vector vec = fe.steps();
			int isz = vec.size();
			for (int i = 0; i < isz; i++)
			{
				StepElement step = (StepElement)vec.elementAt(i);
				if (step != null)
				{
					// Only functions marked post run here, in step order; these are exactly the
					// functions controlProcess skipped.
					if (step.isFunction() && step.isPost())
					{
						executeFunction(step, transientVars, args, new TwfWorkflowProperty());
					}

				}
			}
		}

	}
}
