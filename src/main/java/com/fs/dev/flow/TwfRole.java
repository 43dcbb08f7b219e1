/*
 * Represents one workflow role read from a role XML element: its id, name, split flag, acceptance
 * number and superflag, plus the users listed under it. User entries are resolved by id through
 * the owning hierarchy, so that hierarchy's users must exist before roles are built, and addUser
 * records the link on both the role and the user. The remaining methods query that user list or
 * write the role back as XML.
 */
package com.fs.dev.flow;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TwfRole keeps a workflow role and the users assigned to it.
 */
public class TwfRole implements Serializable {
    //~ Instance fields ==========================================================================

    private String roleId;

    private String roleName;
    private String split;
    /**
     * Package-private and 0 by default, which stays in place when the accept attribute is absent
     * or not an integer.
     */
    int acceptance = 0;
    private String superflag;
    private Vector userLists;

    //~ Constructors =============================================================================

    protected TwfRole() {
    }

    protected TwfRole(Element root, TwfHierarchy hierarchy) {
        super();
        init(root, hierarchy);
    }

    //~ Methods ==================================================================================

    protected void addUser(TwfUser user) {
        if (user == null)
            return;
        // Duplicates are skipped before user.addRole is called, so the back-link is made only when
        // the user is newly added to this role.
        if (getUsers().contains(user))
            return;

        getUsers().addElement(user);
        user.addRole(this);
    }

    public TwfUser findUser(String userId) {
        if (userId == null)
            return null;
        Vector vector = getUsers();
        int isz = vector.size();
        for (int i = 0; i < isz; i++) {
            TwfUser user = (TwfUser) vector.elementAt(i);
            // userId is the receiver, so users whose id is null are skipped instead of throwing.
            if (user != null && userId.equals(user.getUser())) {
                return user;
            }
        }
        return null;
    }

    public int getAcceptance() {
        return acceptance;
    }

    public String getSupervisorflag() {
        return superflag;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSplit() {
        return split;
    }

    public String getUserIds() {
        StringBuffer buf = new StringBuffer();
        Vector vector = getUsers();
        int isz = vector.size();
        for (int i = 0; i < isz; i++) {
            TwfUser user = (TwfUser) vector.elementAt(i);
            if (user != null) {
                // A comma goes before every user after the first, so users a and b give "a,b" and
                // no users give an empty string.
                if (!(buf.toString().equals("")))
                    buf.append(",");
                buf.append(user.getUser());
            }
        }
        return buf.toString();
    }

    public Vector getUsers() {
        if (userLists == null)
            userLists = new Vector();
        return userLists;
    }

    public Vector getUsersByGroup(String groupName) {
        if (groupName == null || groupName.equals("")) {
            // A null or empty group returns the role's own Vector, not a copy.
            return getUsers();
        }
        Vector result = new Vector();
        if (userLists != null) {
            int isz = userLists.size();
            for (int i = 0; i < isz; i++) {
                TwfUser user = (TwfUser) userLists.elementAt(i);
                // A user whose group is null or empty matches any group, so asking for A returns
                // the users in A plus the users without a group.
                if (user != null && (user.getGroupName() == null || user.getGroupName().equals("") || groupName.equals(user.getGroupName()))) {
                    result.addElement(user);
                }
            }
            return result;
        } else {
            return result;
        }
    }

    protected void init(Element root, TwfHierarchy hierarchy) {
        roleId = root.getAttribute("id");
        roleName = root.getAttribute("name");
        split = root.getAttribute("split");
        String accept = root.getAttribute("accept");
        superflag = root.getAttribute("supflag");
        if (accept != null && !(accept.equals(""))) {
            try {
                acceptance = Integer.parseInt(accept);
            } catch (Exception e) {
            }
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE &&
                    child.getNodeName().equals("user")) {
                // The user id is the text of the element's first child, taken as it stands, so
                // surrounding whitespace stays part of the id.
                String userId = (child.getFirstChild()).getNodeValue();
                TwfUser user = hierarchy.findUser(userId);
                // If the hierarchy returns null for an id, addUser ignores it, so that entry is
                // dropped without notice.
                addUser(user);
            }
        }
    }

    public boolean isSplited() {
        if (split == null) {
            return false;
        }
        // Trimmed values 1, T or TRUE in any case count as split; anything else, including an
        // empty attribute, does not.
        if (split.trim().equals("1") ||
                split.trim().equalsIgnoreCase("T") ||
                split.trim().equalsIgnoreCase("TRUE")) {
            return true;
        } else {
            return false;
        }
    }

    public void setAcceptance(int acceptance) {
        this.acceptance = acceptance;
    }

    public void setSupervisorflag(String supflag) {
        superflag = supflag;
    }

    protected void setRoleId(String id) {
        roleId = id;
    }

    protected void setRoleName(String name) {
        roleName = name;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public String toString() {
        return super.toString() + "[" + "id=" + roleId + "," + "name=" +
                ((roleName == null) ?
                "" :
                roleName) + "," + "split=" + split + "," + "accept=" +
                acceptance + "," + "superflag=" + superflag + "]";
    }

    public String toXML() {
        StringBuffer buf = new StringBuffer();
        // Only id, name and users are written; split, accept and supflag are left out.
        buf.append("\t\t<role id=\"" + roleId + "\"" + " name=\"" +
                BeanUtility.preserveXML(roleName) + "\">\n");
        Vector vector = getUsers();
        int isz = vector.size();
        for (int i = 0; i < isz; i++) {
            TwfUser user = (TwfUser) vector.elementAt(i);
            if (user != null) {
                buf.append("\t\t\t<user>" + user.getUser() +
                        "</user>\n");
            }
        }
        buf.append("\t\t</role>\n");
        return buf.toString();
    }
}
