/*
 * Holds one workflow user's id, name, email, group, supervisor and roles, and converts them to and
 * from a user XML element. init reads the attributes and role codes, resolving each code through
 * the given TwfHierarchy and linking both sides through addRole, and toXML writes the same shape
 * back. The role vector is created lazily by getRoles, keeps insertion order and holds no
 * duplicates, so getRole yields the first role added.
 */
package com.fs.dev.flow;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TwfUser implements Serializable {
	private String userID;
	private String userName;
	private String email;
	private String groupName;
	private Vector userRoles;
	private TwfHierarchy hierarchy;	// owner
	private String supervisor;

	public TwfUser() {
	}

	public TwfUser(TwfHierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public TwfUser(Element root, TwfHierarchy hierarchy) {
		this.hierarchy = hierarchy;

		init(root, hierarchy);
	}

	public void addRole(TwfRole role) {
		if (role == null) return;
		// Membership uses Vector.contains, so TwfRole equality decides duplicates; a repeated add
		// neither grows the vector nor calls addUser again.
		if (getRoles().contains(role)) {
			return;
		}

		getRoles().addElement(role);
		role.addUser(this);	// register this user with the role as well
	}

	public TwfRole findRole(String roleId) {
		if (roleId == null) return null;

		// Reads the field directly rather than through getRoles, so a lookup on a user with no
		// roles does not allocate the vector.
		if (userRoles != null) {
			int isz = userRoles.size();
			for (int i = 0; i < isz; i++) {
				TwfRole role = (TwfRole) userRoles.elementAt(i);
				if (role == null) continue;
				if (roleId.equals(role.getRoleId())) return role;
			}
			return null;
		}
		else return null;
	}

	public String getEmail() {
		return email;
	}

	public String getGroupName() {
		return groupName;
	}

	public TwfUser getHeader() {
		return this;
	}

	public TwfHierarchy getHierarchy() {
		return hierarchy;
	}

	public TwfRole getRole() {
		if (userRoles != null && userRoles.size() > 0) {
			return (TwfRole) userRoles.elementAt(0);
		}
		else return null;
	}

	public String getRoleIds() {
		StringBuffer buf = new StringBuffer();
		Vector vector = getRoles();
		int isz = vector.size();
		for (int i = 0; i < isz; i++) {
			TwfRole role = (TwfRole) vector.elementAt(i);
			if (role == null) continue;

			// A comma goes before every id except the first one written: ids R1 and R2 give
			// "R1,R2", and no roles give an empty string.
			if (!buf.toString().equals("")) buf.append(",");
			buf.append(role.getRoleId());
		}

		return buf.toString();
	}

	public Vector getRoles() {
		if (userRoles == null) userRoles = new Vector();

		return userRoles;
	}

	public String getSupervisor() {
		return supervisor;
	}

	public String getUser() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so after init these fields
	 * are empty rather than null, and toXML then writes them as empty attributes.
	 */
	public void init(Element root, TwfHierarchy hierarchy) {
		userID = root.getAttribute("id");
		userName = root.getAttribute("name");
		email = root.getAttribute("email");
		groupName = root.getAttribute("group");

		supervisor = root.getAttribute("supervisor");

		NodeList children = root.getChildNodes();
		// Only direct element children named role are used; whitespace text nodes and other tags
		// are skipped, and calling init again adds to the roles already held.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;

			if (child.getNodeName().equals("role")) {
				String roleCode = child.getFirstChild().getNodeValue();
				TwfRole role = hierarchy.findRole(roleCode);
				addRole(role);
			}
		}
	}
	
    public boolean isLeave() {
    	// Relies on the hierarchy being set; the user counts as on leave whenever the hierarchy
    	// reports a leaver for this user's id.
    	TwfUser leaver = getHierarchy().findLeaver(getUser());
		if (leaver != null) {
			return true;
		}
		else {
			return false;
		}
    }

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setHierarchy(TwfHierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public void setUser(String user) {
		this.userID = user;
	}

	public void setUserName(String newName) {
		this.userName = newName;
	}

	public String toString() {
		return super.toString() + "[id=" + userID
		        + ",group=" + (groupName == null ? "" : groupName) + "]";
	}

	/**
	 * Writes the element in the form init reads. Group, name, email and supervisor go through
	 * BeanUtility.preserveXML; id and role ids are written as they stand.
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		// Tabs nest the user at two levels and each role at three, so the output fits inside an
		// enclosing document; null optional attributes are left out entirely.
		buf.append("\t\t<user id=\"" + userID + "\"");
		if (groupName != null) buf.append(" group=\"" + BeanUtility.preserveXML(groupName) + "\"");
		if (userName != null) buf.append(" name=\"" + BeanUtility.preserveXML(userName) + "\"");
		if (email != null) buf.append(" email=\"" + BeanUtility.preserveXML(email) + "\"");

		if (supervisor != null) {
			buf.append(" supervisor=\"" + BeanUtility.preserveXML(supervisor) + "\"");
		}

		buf.append(">\n");

		Vector vector = getRoles();
		int isz = vector.size();
		for (int i = 0; i < isz; i++) {
			TwfRole role = (TwfRole) vector.elementAt(i);
			if (role == null) continue;
			buf.append("\t\t\t<role>" + role.getRoleId() + "</role>\n");
		}

		buf.append("\t\t</user>\n");

		return buf.toString();
	}
}
