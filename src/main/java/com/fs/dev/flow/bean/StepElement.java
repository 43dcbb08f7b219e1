/*
 * Holds one workflow step read from or written to a <step> element: a numeric id, title, type,
 * action and post flag as attributes, class and method names as child elements, and an ordered
 * list of argument elements. A step is filled either by the Element constructor, which runs init,
 * or by the setters and addElement. createElement turns it back into DOM nodes and toXML into
 * markup text.
 */
package com.fs.dev.flow.bean;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 流程步驟描述 (&lt;step&gt;)
 */
public class StepElement implements Cloneable, Serializable {
    /**
     * ArgumentElement entries in document order; stays null until the first addElement, so
     * arguments() returns null for a step with no args.
     */
    private Vector args = null;

    /**
     * -1 marks an unset id; createElement and toXML write the id attribute only when it is 0 or
     * more.
     */
    private int id = -1;
    private String title = null;
    private String clazz = null;
    private String method = null;
    private String type = null;
    private String action = null;
    /**
     * Written as the post attribute; false unless set, or read from the element as true.
     */
    private boolean posted = false;

    public StepElement() {
    }

    public StepElement(Element root) {
        init(root);
    }

    /**
     * Null arguments are ignored, so this method never puts null in the vector; the vector is
     * created on the first real argument.
     */
    public void addElement(ArgumentElement element) {
        if (element == null) {
            return;
        }

        if (args == null) {
            args = new Vector();
        }

        args.addElement(element);
    }

    /**
     * @return 回傳 args。
     */
    public Vector arguments() {
        // Returns the live vector, not a copy, so changes made by the caller show up in this step;
        // null when no argument was ever added.
        return args;
    }

    public Object clone() {
        try {
            // super.clone copies fields shallowly; the vector is cloned next so adding or removing
            // arguments on the copy leaves this step's list alone, though both lists still hold
            // the same ArgumentElement objects.
            StepElement copy = (StepElement) super.clone();

            if (args != null) {
                copy.args = (Vector) args.clone();
            }

            return copy;
        } catch (CloneNotSupportedException ex) {
            // Object.clone throws this only for classes that are not Cloneable, and this class is,
            // so the null return is not reached.
            ex.printStackTrace();

            return null;
        }
    }

    public Element createElement(Document doc) throws Exception {
        if (doc == null) {
            return null;
        }

        // Attributes come first, then the class and method children, then one child per non-null
        // argument, in vector order.
        Element result = doc.createElement("step");

        if (id >= 0) {
            result.setAttribute("id", "" + id);
        }

        if (title != null) {
            result.setAttribute("title", title);
        }

        if (type != null) {
            result.setAttribute("type", type);
        }

        if (action != null) {
            result.setAttribute("action", action);
        }

        // Written every time, as "true" or "false", while the other attributes are skipped when
        // unset.
        result.setAttribute("post", "" + posted);

        if (clazz != null) {
            Element element = doc.createElement("class");
            Text text = doc.createTextNode(clazz);
            element.appendChild(text);
            result.appendChild(element);
        }

        if (method != null) {
            Element element = doc.createElement("method");
            Text text = doc.createTextNode(method);
            element.appendChild(text);
            result.appendChild(element);
        }

        if (this.args != null) {
            int isz = this.args.size();

            for (int i = 0; i < isz; i++) {
                ArgumentElement arg = (ArgumentElement) args.elementAt(i);

                if (arg != null) {
                    result.appendChild(arg.createElement(doc));
                }
            }
        }

        return result;
    }

    public String getAction() {
        return action;
    }

    /**
     * @return 回傳 clazz。
     */
    public String getClassName() {
        return clazz;
    }

    /**
     * @return 回傳 id。
     */
    public int getId() {
        return id;
    }

    /**
     * @return 回傳 method。
     */
    public String getMethod() {
        return method;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads attributes first, then walks direct children only; text, comments and unknown elements
     * are skipped, a repeated class or method element overwrites the earlier value, and each arg
     * element is appended.
     */
    protected void init(Element root) {
        initAttributes(root);

        NodeList children = root.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (child.getNodeName().equals("class")) {
                // Only the first child node's value is taken, so the name is expected as a single
                // text node directly inside the element; an empty element leaves the field
                // unchanged.
                if (child.getFirstChild() != null) {
                    this.setClassName(child.getFirstChild().getNodeValue());
                }
            } else if (child.getNodeName().equals("method")) {
                if (child.getFirstChild() != null) {
                    this.setMethod(child.getFirstChild().getNodeValue());
                }
            } else if (child.getNodeName().equals("arg")) {
                this.addElement(new ArgumentElement((Element) child));
            }
        }
    }

    /**
     * Empty attributes are skipped, so a fresh object keeps its defaults: id -1, type and action
     * null, posted false.
     */
    protected void initAttributes(Element root) {
        String attr = root.getAttribute("id");

        if (attr != null && !attr.equals("")) {
            try {
                // A non-numeric value such as "abc" throws NumberFormatException, which is caught,
                // so id keeps its prior value.
                this.id = Integer.parseInt(attr);
            } catch (Exception ex) {
                ;
            }
        }

        attr = root.getAttribute("type");

        if (attr != null && !attr.equals("")) {
            this.type = attr;
        }

        attr = root.getAttribute("action");

        if (attr != null && !attr.equals("")) {
            this.action = attr;
        }

        attr = root.getAttribute("post");

        if (attr != null && !attr.equals("")) {
            // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" give
            // false.
            this.posted = Boolean.valueOf(attr).booleanValue();
        }
    }

    /**
     * 是否為條件描述
     */
    public boolean isCondition() {
        // Compares type case-insensitively, so "Condition" and "CONDITION" both match; a null type
        // gives false.
        if (this.type != null
                && this.type.equalsIgnoreCase("condition")) {
            return true;
        }

        return false;
    }

    /**
     * 是否為函數
     */
    public boolean isFunction() {
        // Same case-insensitive test as isCondition, against "function".
        if (this.type != null
                && this.type.equalsIgnoreCase("function")) {
            return true;
        }

        return false;
    }

    public boolean isPost() {
        return posted;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClassName(String className) {
        this.clazz = className;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPost(boolean posted) {
        this.posted = posted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString() {
        return super.toString() + "{id=" + id + ",title=" + title + ",class=" + clazz + ",methid=" + method
                + ",arg=" + args + "}";
    }

    /**
     * Builds markup by string concatenation with only the id, title and type attributes, followed
     * by class, method and each argument's own toXML output.
     */
    public String toXML() {
        StringBuffer buf = new StringBuffer();

        buf.append("<step");

        if (id >= 0) {
            buf.append(" id=\"" + id + "\"");
        }

        if (this.title != null) {
            buf.append(" title=\"" + title + "\"");
        }

        if (this.type != null) {
            buf.append(" type=\"" + type + "\"");
        }

        buf.append(">");

        if (clazz != null) {
            buf.append("<class>" + clazz + "</class>");
        }

        if (method != null) {
            buf.append("<method>" + method + "</method>");
        }

        if (args != null) {
            int isz = args.size();

            for (int i = 0; i < isz; i++) {
                buf.append(((ArgumentElement) args.elementAt(i)).toXML());
            }
        }

        buf.append("</step>");

        return buf.toString();
    }

}
