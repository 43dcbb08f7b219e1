/*
 * Holds one flow action's id, name and type, filled from a result-set row by fetchResult or
 * through setters, and renders them as a flowaction XML fragment or a debug string.
 */
package com.fs.dev.flow.aps;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.sql.ResultSet;

public class TwfFlowAction implements Serializable
{
	private String	actionId	= null;
	private String	actionName	= null;
	private String	actionType	= null;

	public void fetchResult(ResultSet rs) throws Exception
	{
		// A null result set leaves the fields as they were.
		if (rs == null)
		{
			return;
		}

		actionId = rs.getString("action");
		actionName = rs.getString("actionname");
		actionType = rs.getString("type");
	}

	public String getActionId()
	{
		return actionId;
	}

	public String getActionName()
	{
		return actionName;
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionId(String id)
	{
		actionId = id;
	}

	public void setActionName(String name)
	{
		actionName = name;
	}

	public void setActionType(String type)
	{
		actionType = type;
	}

	public String toString()
	{
		return super.toString() + "{" + "id=" + actionId + ",type=" + actionType + ",name=" + actionName + "}";
	}

	public String toXML()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<flowaction>");
		// Null fields become empty elements; name and type go through BeanUtility.preserveXML,
		// while the id is written as is.
		buf.append("<actionid>" + (actionId == null ? "" : actionId) + "</actionid>");
		buf.append("<actionname>" + (actionName == null ? "" : BeanUtility.preserveXML(actionName)) + "</actionname>");
		buf.append("<actiontype>" + (actionType == null ? "" : BeanUtility.preserveXML(actionType)) + "</actiontype>");
		buf.append("</flowaction>");
		return buf.toString();
	}
}
