/*
 * Models one workflow group as an ordered set of steps, read from a group XML element and written
 * back by toXML. Steps are held in two structures that addStep keeps in line: the steps Vector, in
 * insertion order without repeats, and a doubly linked chain that starts at first and runs through
 * each step's next and previous links. The find and get methods scan the Vector linearly and reach
 * roles and users through each step's resolved TwfRole, so the user searches pass over steps whose
 * role id did not resolve.
 */
package com.fs.dev.flow;

import com.fs.bean.util.BeanUtility;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TwfGroup keeps a workflow group collection.
 */

public class TwfGroup {
    private String groupId = null; // group id in hierarchy
    private String groupName = ""; // group name
    private String commandid = null; // command id of group
    private String description = null; // group description
    private Vector steps = null; // array of TwfStep
    private TwfHierarchy hierarchy = null; // subject belong
    /**
     * Head of the chain built by addStep; null until the first step is added and not reassigned
     * afterwards.
     */
    private TwfStep first; // first step of group

    //~ Constructors =============================================================================

    protected TwfGroup() {
        super();
    }

    protected TwfGroup(String id, TwfHierarchy hierarchy) {
        super();
        init(id, hierarchy);
    }

    protected TwfGroup(Element root, TwfHierarchy hierarchy) {
        super();
        init(root, hierarchy);
    }

    //~ Methods ==================================================================================

    protected void addStep(TwfStep step) {
        if (step == null) {
            return;
        }
        // Vector.contains compares with equals, and TwfStep does not override it, so this is an
        // identity check; it also keeps the chain acyclic, since linking a step already at the
        // tail to itself would make the tail walk below loop forever.
        if (getSteps().contains(step)) {
            return;
        }
        getSteps().addElement(step);
        // add link
        TwfStep curstep;
        if (first != null) {
            // Walks from first to the current tail on every add, so building a group of n steps
            // costs about n*n/2 link visits.
            for (curstep = first; curstep.getNext() != null; curstep = curstep.getNext()) {
                ;
            }
            // setNext also points the new step's previous link back at the old tail.
            curstep.setNext(step);
        } else {
            first = step;
        }
    }

    public TwfRole findRole(String roleId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                // Returns the role of the first step, in insertion order, whose role id matches;
                // that role may be null when the id did not resolve in the hierarchy.
                if (step != null && step.getRoleId().equals(roleId)) {
                    return step.getRole();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public TwfRole findRoleByStep(int stepId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                // Step ids are not checked for uniqueness, so with two steps numbered 3 only the
                // earlier one is ever found.
                if (step != null && step.getStepId() == stepId) {
                    return step.getRole();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public TwfStep findStep(int stepId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                if (step != null && step.getStepId() == stepId) {
                    return step;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public TwfStep findStepByRole(String roleId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                if (step != null && step.getRoleId().equals(roleId)) {
                    return step;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public TwfStep findStepByUser(String userId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                // A step whose role id was not found in the hierarchy has no users to search.
                if (step != null && step.getRole() != null) {
                    Vector vector = step.getRole().getUsers();
                    int jsz = vector.size();
                    for (int j = 0; j < jsz; j++) {
                        TwfUser user = (TwfUser) vector.elementAt(j);
                        // user.getUser() is the receiver, so a null userId never matches instead
                        // of throwing.
                        if (user != null && user.getUser().equals(userId)) {
                            return step;
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public TwfUser findUser(String userId) {
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                if (step != null && step.getRole() != null) {
                    Vector vector = step.getRole().getUsers();
                    int jsz = vector.size();
                    for (int j = 0; j < jsz; j++) {
                        TwfUser user = (TwfUser) vector.elementAt(j);
                        if (user != null && user.getUser().equals(userId)) {
                            return user;
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public String getCommandid() {
        return commandid;
    }

    public TwfStep getFirstStep() {
        return first;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public TwfHierarchy getHierarchy() {
        return hierarchy;
    }

    /**
     * Holds one id per entry of getRoles, so a role used by two steps appears twice: steps with
     * roles R1, R2, R1 give R1, R2, R1.
     */
    public String[] getRoleIds() {
        String[] result = null;
        TwfRole[] roles = getRoles();
        if (roles != null) {
            result = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                result[i] = roles[i].getRoleId();
            }
            return result;
        } else {
            return result;
        }
    }

    public TwfRole[] getRoles() {
        TwfRole[] result = null;
        Vector vector = new Vector();
        // getSteps creates the Vector when it is missing, so an empty group yields an empty array
        // rather than null.
        int isz = getSteps().size();
        for (int i = 0; i < isz; i++) {
            TwfStep step = (TwfStep) getSteps().elementAt(i);
            if (step != null && step.getRole() != null) {
                vector.addElement(step.getRole());
            }
        }
        result = new TwfRole[vector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (TwfRole) vector.elementAt(i);
        }
        return result;
    }

    public Vector getSteps() {
        if (steps == null) {
            steps = new Vector();
        }
        return steps;
    }

    public Vector getUsers() {
        Vector result = new Vector();
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                if (step != null && step.getRole() != null) {
                    Vector vector = step.getRole().getUsers();
                    int jsz = vector.size();
                    for (int j = 0; j < jsz; j++) {
                        TwfUser user = (TwfUser) vector.elementAt(j);
                        // Unlike getRoles, users are deduplicated by equals, keeping the order in
                        // which each one first appears across the steps.
                        if (user != null && !result.contains(user)) {
                            result.addElement(user);
                        }
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public Vector getUsersInRole(String roleId) {
        Vector result = new Vector();
        if (steps != null) {
            int isz = steps.size();
            for (int i = 0; i < isz; i++) {
                TwfStep step = (TwfStep) steps.elementAt(i);
                if (step != null && step.getRoleId().equals(roleId) && step.getRole() != null) {
                    // The role's own user Vector is returned, not a copy, so a caller that changes
                    // it changes the role; when nothing matches, a fresh empty Vector is returned
                    // instead.
                    return step.getRole().getUsers();
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public String getDescription() {
        return description;
    }

    protected void init(String id, TwfHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        setGroupId(id);
    }

    protected void init(Element root, TwfHierarchy hierarchy) {
        // The hierarchy must be set before the steps are built, because each TwfStep reads it from
        // this group to resolve its role id.
        this.hierarchy = hierarchy;
        // DOM getAttribute yields an empty string, not null, for an absent attribute, so id and
        // name are not left null here.
        setGroupId(root.getAttribute("id"));
        setGroupName(root.getAttribute("name"));
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct element children named step are read; text, comments and deeper elements
            // are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("step")) {
                addStep(new TwfStep((Element) child, this));
            }
        }
    }

    public void setCommandid(String commandid) {
        this.commandid = commandid;
    }

    protected void setGroupId(String id) {
        groupId = id;
    }

    protected void setGroupName(String name) {
        groupName = name;
    }

    public void setDescritpion(String description) {
        this.description = description;
    }

    public String toString() {
        return super.toString() + "[" + "id=" + groupId + "," + "name=" +
        ((groupName == null) ? "" : groupName) + "]";
    }

    public String toXML() {
        StringBuffer buf = new StringBuffer();
        // Only id, name and the steps are written; commandid and description are not part of the
        // output and are not read by init, so they are lost on a round trip.
        buf.append("\t\t<group id=\"" + BeanUtility.preserveXML(groupId) + "\"");
        if (groupName != null) {
            buf.append(" name=\"" + BeanUtility.preserveXML(groupName) + "\"");
        }
        buf.append(">\n");
        Vector vector = getSteps();
        int isz = vector.size();
        for (int i = 0; i < isz; i++) {
            TwfStep step = (TwfStep) vector.elementAt(i);
            if (step != null) {
                // The extra tab nests each step one level deeper than its own two-tab prefix.
                buf.append("\t" + step.toXML());
            }
        }
        buf.append("\t\t</group>\n");
        return buf.toString();
    }
}
