/*
 * Represents one step of a workflow group: a step id, a role id resolved to a TwfRole through the
 * group's hierarchy, and next and previous links that TwfGroup.addStep sets as it chains steps. A
 * step is built either from a step XML element or from a bare id, and toXML writes back only the
 * id and the role id.
 */
package com.fs.dev.flow;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * TwfStep keeps one step of a workflow group.
 */

public class TwfStep implements Serializable {
    private TwfHierarchy hierarchy = null; // subject belong
    private TwfGroup group = null; // group belong
    private String roleId = null; // role id
    private int stepId; // step id in group
    private String secondline = null; // step description
    private TwfStep next; // next step
    private TwfStep previous; // previous step
    private TwfRole role; // role of step

    //~ Constructors =============================================================================

    protected TwfStep() {
        super();
    }

    protected TwfStep(int id, TwfGroup group) {
        super();
        init(id, group);
    }

    protected TwfStep(Element root, TwfGroup group) {
        super();
        init(root, group);
    }

    //~ Methods ==================================================================================

    public TwfGroup getGroup() {
        return group;
    }

    public TwfHierarchy getHierarchy() {
        return hierarchy;
    }

    public TwfStep getNext() {
        return next;
    }

    public TwfStep getPrevious() {
        return previous;
    }

    public TwfRole getRole() {
        return role;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getSecondline() {
        return secondline;
    }

    public int getStepId() {
        return stepId;
    }

    protected void init(int id, TwfGroup group) {
        this.group = group;
        this.hierarchy = group.getHierarchy();
        // This path never sets a role id, so roleId and role stay null.
        setStepId(id);
    }

    protected void init(Element root, TwfGroup group) {
        this.group = group;
        // The group must already hold its hierarchy, since setRoleId uses it to resolve the role.
        this.hierarchy = group.getHierarchy();
        // A missing id attribute gives an empty string, and parseInt then throws
        // NumberFormatException, which stops the whole group's init.
        setStepId(Integer.parseInt(root.getAttribute("id")));
        setRoleId(root.getAttribute("roleid"));
    }

    protected void setNext(TwfStep nextStep) {
        next = nextStep;
        if (nextStep != null) {
            // Only the new step's back-link is set; a step that was linked as next before keeps
            // its old previous pointer.
            nextStep.setPrevious(this);
        }
    }

    protected void setPrevious(TwfStep previousStep) {
        previous = previousStep;
    }

    protected void setRoleId(String id) {
        roleId = id;
        if (hierarchy != null) {
            // The role is looked up once, here; later changes to the hierarchy do not reach this
            // step, and with no hierarchy the role stays null.
            role = hierarchy.findRole(roleId);
        }
    }

    protected void setSecondline(String secondline) {
        this.secondline = secondline;
    }

    protected void setStepId(int id) {
        stepId = id;
    }

    public String toString() {
        return super.toString() + "[" + "id=" + stepId + "," + "roleid=" +
                roleId + "," + "secondline=" + secondline + "]";
    }

    public String toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("\t\t<step id=\"" + stepId + "\"");
        if (roleId != null) {
            buf.append(" roleid=\"" + roleId + "\"");
        }
        buf.append("></step>\n");
        return buf.toString();
    }
}
