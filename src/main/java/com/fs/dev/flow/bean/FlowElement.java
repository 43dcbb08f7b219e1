/*
 * Represents one flow node read from a flow element: its numeric id, name, result and unresult
 * targets, operator, and an ordered list of StepElement children. Attributes are parsed first,
 * then each step child in document order. Result and unresult are kept as strings and turned into
 * ints only when getResultId or getUnresultId is called.
 */
package com.fs.dev.flow.bean;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlowElement implements Cloneable, Serializable {

	/**
	 * Steps are kept in document order; the Vector is null until the first addElement.
	 */
	private Vector steps = null; //Vector<StepElement>
	
	/**
	 * -1 marks an unset id, and createElement leaves the id attribute out while the id stays
	 * negative.
	 */
	private int id = -1;
	private String name = null;
	private String result = null;
	private String unresult = null;
	/**
	 * Not read from XML or written by createElement; only setNextId changes it.
	 */
	private int nextId = -1;
	private String operator = null;

	public FlowElement() {
		super();
	}

	public FlowElement(Element root) {
		init(root);
	}

	public void addElement(StepElement element) {
		if(element==null) return;
		if(steps==null) steps = new Vector();
		steps.addElement(element);
	}

	/**
	 * Copies the step Vector, so adding or removing steps on the copy leaves the original list
	 * alone; the StepElement objects themselves are shared.
	 */
	public Object clone() {
		try {
			FlowElement copy = (FlowElement)super.clone();
			if(steps!=null) copy.steps = (Vector)steps.clone();
			return copy;
		} catch(CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes id, name, result, unresult and the steps; operator and nextId are not included.
	 */
	public Element createElement(Document doc) throws Exception {
		if(doc==null) return null;
		Element result = doc.createElement("flow");
		if(id>=0) 			   result.setAttribute("id",id+"");
		if(name!=null) 		   result.setAttribute("name",name);
		if(this.result!=null)  result.setAttribute("result",this.result);
        if(unresult!=null)  	result.setAttribute("unresult",unresult);
        if(steps != null) {
			for (int i=0, size=steps.size(); i<size; ++i) {
				StepElement se = (StepElement)steps.elementAt(i);
				if(se==null) continue;
				Element element = se.createElement(doc);
				if(element==null) continue;
				result.appendChild(element);
			}
		}
		return result;
	}
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNextId() {
		return nextId;
	}

	public String getOperator() {
		return operator;
	}
	public String getResult() {	
		return result;
	}

	public int getResultId() {
		// Example: result "3" gives 3 and a null result gives 0; text that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		return result == null ? 0 : Integer.parseInt(result);
	}

	public String getUnresult() {
		return unresult;
	}
    
    public int getUnresultId() {
        // Same conversion as getResultId, applied to unresult.
        return unresult == null ? 0 : Integer.parseInt(unresult);
    }
	protected void init(Element root) {
		initAttributes(root);
		//initChildren...
		NodeList children = root.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("step")) {
					addElement(new StepElement((Element)child));
				}
			}
		}
	}
	protected void initAttributes(Element root) {
		String attr = root.getAttribute("id");
		if(attr!=null && !attr.equals("")) {
			try{
				// A non-numeric id such as "a1" is ignored, leaving the previous id, which is -1
				// for a freshly parsed element.
				id = Integer.parseInt(attr);
			}catch(Exception e) {}
		}
		attr = root.getAttribute("name");
		if (attr!=null && !attr.equals("")) name = attr;

		attr = root.getAttribute("result");
		if (attr!=null && !attr.equals("")) result = attr;
        
        attr = root.getAttribute("unresult");
        if (attr!=null && !attr.equals("")) unresult = attr;
		
		attr = root.getAttribute("operator");
		if (attr!=null && !attr.equals("")) operator = attr;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNextId(int id) {
		nextId = id;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setUnresult(String unresult) {
		this.unresult = unresult;
	}

	/**
	 * Returns the live Vector, so changes made through it affect this element.
	 */
	public Vector steps() {
		return steps;
	}
	public String toString() {
		return super.toString()+"{id="+id+",name="+name+","+steps+"}";
	}
}
