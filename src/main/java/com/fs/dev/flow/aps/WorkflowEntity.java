/*
 * Holds the id, workflow name and numeric state of one workflow instance, and renders it as a
 * debug string or as a small XML fragment. State values are the int constants declared below.
 * parseState maps them to their names for the XML description, and setters let callers change any
 * field after construction.
 */
package com.fs.dev.flow.aps;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.flow.interfaces.FlowEntry;

import java.io.Serializable;

public class WorkflowEntity implements Serializable,FlowEntry{

	/**
	 * State codes stored in state; nothing here checks that a value passed to the constructor or
	 * setState is one of them.
	 */
	public final static int CREATED = 0;
	public final static int ACTIVATED = 1;
    public final static int SUSPENDED = 2;
	public final static int KILLED = 3;
	public final static int COMPLETED = 4;
	public final static int DELETED = 5;
	public final static int UNKNOWN = -1;
	
	protected long id;
	protected String workflowName;
	protected int state;
    /**
     * Starts true and has no setter here, so only subclasses can change it.
     */
    protected boolean initialized=true;
	
	public WorkflowEntity(){
	}
	
	public WorkflowEntity(long id,String flowName,int state){
		this.id = id;
		workflowName = flowName;
		this.state = state;
	}
    /**
     * @return Returns the id.
     */
    public long getId() {
        return id;
    }
    
	public int getState() {
		return state;
	}
    
	public String getWorkflowName() {
		return workflowName;
	}
    
	
    /**
     * @return Returns the initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }
	/**
	 * Returns an empty string for any code not listed; for example, state 7 yields "", which toXML
	 * then writes as an empty statedesc element.
	 */
	protected String parseState(int state) {
		String str = "";
		switch(state) {
			case CREATED:
				str = "CREATED";
				break;
			case ACTIVATED:
				str = "ACTIVATED";
				break;
            case SUSPENDED:
				str = "SUSPENDED";
				break;
			case KILLED:
				str = "KILLED";
				break;
			case DELETED:
				str = "DELETED";
				break;
			case COMPLETED:
				str = "COMPLETED";
				break;
			case UNKNOWN:
				str = "UNKNOWN";
				break;
			default:
				break;
		}
		return str;
	}
    /**
     * @param id The id to set.
     */
    public void setId(long id) {
        this.id = id;
    }
    
	public void setState(int state) {
		this.state = state;
	}
    
	public void setWorkfowName(String name) {
		workflowName = name;
	}
    
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString()+"{id="+id+",state="+state+",name="+workflowName+"}";
	}
    
	public String toXML() {	
		StringBuffer buf = new StringBuffer();
		buf.append("<flowentity>");
		buf.append("<id>"+id+"</id>");
        // A null name becomes an empty flowname element rather than the text null; name and
        // description both pass through BeanUtility.preserveXML before being embedded.
        buf.append("<flowname>"+(workflowName==null?"":BeanUtility.preserveXML(workflowName))+"</flowname>");
		buf.append("<state>"+state+"</state>");
		buf.append("<statedesc>"+BeanUtility.preserveXML(parseState(state))+"</statedesc>");
		buf.append("</flowentity>");
		return buf.toString();
	}
}
