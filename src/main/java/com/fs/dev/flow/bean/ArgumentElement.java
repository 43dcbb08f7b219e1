/*
 * Models one named argument with an optional type, caption and value, read from an arg element and
 * written back either as a DOM element or as a markup string. Building from an Element also parses
 * a second, private snapshot of the same element, so reset can later restore the values as they
 * were first read.
 */
package com.fs.dev.flow.bean;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ArgumentElement implements Cloneable, Serializable {

	private String name = null;
	private String type = null;
	private Object value = null;
	private String caption = null;
	
	/**
	 * Snapshot parsed from the same element. It is built with copy=false, so it has no snapshot of
	 * its own, and it stays null after the no-argument constructor.
	 */
	private ArgumentElement copier = null;

	public ArgumentElement(){
	}
	
	public ArgumentElement(Element root) {
		this(root, true);
	}
	
	protected ArgumentElement(Element root, boolean copy) {
		init(root);
		if(copy) copier = new ArgumentElement(root, false);
	}
	
	/**
	 * Shallow copy: the clone shares value and the copier snapshot with the original, so reset on
	 * either one restores the originally parsed fields.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public Element createElement(Document doc) throws Exception {
		if(doc==null) return null;
		Element result = doc.createElement("arg");
		result.setAttribute("name",name);
		if(type!=null) 		   result.setAttribute("type",type);
		if(caption!=null)	   result.setAttribute("caption",caption);
		if(value!=null){
			// The value is turned into text by string concatenation, so any object is stored as
			// its toString text.
			Text text = doc.createTextNode(value+"");
			result.appendChild(text);
		}
		return result;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
	
	public Object getValue() {
		return value;
	}
	
	/**
	 * Later children win: each text node that is not only whitespace and each value element
	 * overwrites value, so the last one in document order is kept, replacing any value attribute.
	 */
	protected void init(Element root) {
		initAttributes(root);
		//initChildren...
		NodeList children = root.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("value")) {
					// An empty value element has no first child and leaves the current value in
					// place; for a value element holding abc, the first child is the text node,
					// giving "abc".
					if (child.getFirstChild() != null) {
						setValue(child.getFirstChild().getNodeValue());
					}
				}
			} else if(child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0){
				setValue(child.getNodeValue());
			}
		}
	}
	
	protected void initAttributes(Element root) {
		String attr = root.getAttribute("name");
		// Empty attributes are treated as absent, so value="" leaves value null instead of storing
		// an empty string.
		if (attr!=null && !attr.equals("")) name = attr;
		
		attr = root.getAttribute("type");
		if (attr!=null && !attr.equals("")) type = attr;
		
		attr = root.getAttribute("value");
		if (attr!=null && !attr.equals("")) value = attr;
		
		attr = root.getAttribute("caption");
		if (attr!=null && !attr.equals("")) caption = attr;
	}

	/**
	 * Does nothing on an instance built without an Element, because copier is then null.
	 */
	public void reset() {
		if(copier==null) return;
		setCaption(copier.getCaption());
		setName(copier.getName());
		setType(copier.getType());
		setValue(copier.getValue());
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return super.toString()+"{name="+name+",type="+type+",value="+value+"}";
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<arg name=\""+name+"\"");
		if(type!=null) buf.append(" type=\""+type+"\"");
		if(caption!=null) buf.append(" caption=\""+caption+"\"");
		buf.append(">");
		// The value is appended through its toString, matching the text that createElement puts in
		// its text node.
		if(value!=null) buf.append(value);
		buf.append("</arg>");
		return buf.toString();
	}

}
