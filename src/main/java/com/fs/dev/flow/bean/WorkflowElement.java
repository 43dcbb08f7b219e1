/*
 * Holds a <workflow> element: an optional name attribute and its child flow elements, each stored
 * in a TreeMap under the string form of its id. The Element constructor parses the tree through
 * init. addElement and getFlowElement manage the map, and createElement writes the name and every
 * stored flow back as DOM nodes.
 */
package com.fs.dev.flow.bean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 流程配置 (&lt;workflow&gt;)，包含多個 &lt;flow&gt;，以 flow id 為鍵
 */
public class WorkflowElement implements Cloneable, Serializable {
    /**
     * Keys are strings such as "7", so TreeMap orders them as text: "10" sorts before "2", and
     * createElement emits flows in that order. Null until the first flow is added.
     */
    private Map flows = null;

    private String name = null;

    public WorkflowElement() {
    }

    public WorkflowElement(Element root) {
        init(root);
    }

    public void addElement(FlowElement element) {
        if (element == null) {
            return;
        }

        if (this.flows == null) {
            this.flows = new TreeMap();
        }

        // A second flow with the same id replaces the first one.
        flows.put("" + element.getId(), element);
    }

    public Element createElement(Document doc) throws Exception {
        if (doc == null) {
            return null;
        }

        Element result = doc.createElement("workflow");

        if (this.name != null) {
            result.setAttribute("name", this.name);
        }

        if (this.flows != null) {
            Iterator it = flows.values().iterator();

            while (it.hasNext()) {
                FlowElement fe = (FlowElement) it.next();

                if (fe != null) {
                    Element element = fe.createElement(doc);

                    if (element != null) {
                        result.appendChild(element);
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return 回傳 flows。
     */
    public Map flows() {
        return flows;
    }

    public FlowElement getFlowElement(int id) {
        // getFlowElement(7) looks up the key "7", matching how addElement stores it.
        return getFlowElement("" + id);
    }

    public FlowElement getFlowElement(String name) {
        if (name == null) {
            return null;
        }

        if (this.flows != null) {
            return (FlowElement) flows.get(name);
        }

        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Only direct <flow> children are read; other nodes are skipped.
     */
    protected void init(Element root) {
        initAttributes(root);

        NodeList children = root.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (child.getNodeName().equals("flow")) {
                this.addElement(new FlowElement((Element) child));
            }
        }
    }

    protected void initAttributes(Element root) {
        String attr = root.getAttribute("name");

        if (attr != null && !attr.equals("")) {
            this.name = attr;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return super.toString() + "{name=" + name + "," + flows + "}";
    }

}
