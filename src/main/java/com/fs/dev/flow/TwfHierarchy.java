/*
 * Loads an in-memory model of one workflow from five tables, read in a fixed order: roles, users
 * linked to their roles, the workflow code's hierarchy groups with their steps, and the users
 * whose leave covers today. After load, the find methods search these vectors linearly by exact id
 * and return the shared objects, not copies. toXML writes roles, users and groups but not leavers.
 * The object is filled only by load, so lookups see empty lists until load has run, and a second
 * call to load appends a second set of rows.
 */
package com.fs.dev.flow;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * TwfHierarchy keeps the roles, users, hierarchy groups and today's leavers of one workflow code.
 */
public class TwfHierarchy implements Serializable {
    /**
     * Used only by toString and toXML; load takes its own wfcode argument.
     */
    private String hierarchyId; // workflow code
    private Vector roles = new Vector(); // array of TwfRole
    private Vector users = new Vector(); // array of TwfUser
    private Vector groups = new Vector(); // array of TwfGroup
    /**
     * Every element here is also in users, as the same object that findUser returns.
     */
    private Vector leavers = new Vector(); // array of TwfUser on leave today

    //~ Constructors =============================================================================

    public TwfHierarchy(String id) {
        super();
        hierarchyId = id;
    }

    //~ Methods ==================================================================================

    /**
     * Reads the hierarchy of wfcode through connection, the main connection. Roles load before
     * users and steps, because both resolve roles by id as they are linked.
     */
    public void load(Connection connection, Connection wfconnection, String wfcode) throws Exception {
        // Every row of trole is read, not only the roles used by this workflow's steps.
        ResultSet rs = new KnSQL("select roleid, rolename, split, accept, supflag from trole").executeQuery(connection);
        while (rs.next()) {
            TwfRole role = new TwfRole();
            role.setRoleId(text(rs, "roleid"));
            role.setRoleName(text(rs, "rolename"));
            role.setSplit(text(rs, "split"));
            role.setAcceptance(rs.getInt("accept"));
            role.setSupervisorflag(text(rs, "supflag"));
            roles.addElement(role);
        }
        rs.close();

        // Users are also read in full, and each is built with this hierarchy passed in.
        rs = new KnSQL("select userid, username, email, groupname, supervisor from tuser").executeQuery(connection);
        while (rs.next()) {
            TwfUser user = new TwfUser(this);
            user.setUser(text(rs, "userid"));
            user.setUserName(text(rs, "username"));
            user.setEmail(text(rs, "email"));
            user.setGroupName(text(rs, "groupname"));
            user.setSupervisor(text(rs, "supervisor"));
            users.addElement(user);
        }
        rs.close();

        // A link whose userid is not among the loaded users is dropped; the role is resolved
        // against the roles read above.
        rs = new KnSQL("select roleid, userid from trus order by roleid, userid").executeQuery(connection);
        while (rs.next()) {
            TwfUser user = findUser(rs.getString("userid"));
            if (user != null) {
                user.addRole(findRole(rs.getString("roleid")));
            }
        }
        rs.close();

        // Only groups mapped to wfcode in twfg are read, ordered by thrg.priority, so groups holds
        // them from the lowest priority value up.
        KnSQL knsql = new KnSQL("select thrg.hierarchygroup, thrg.commandcode, thrg.description from twfg, thrg ");
        knsql.append("where twfg.hierarchygroup = thrg.hierarchygroup and twfg.wfcode = ?wfcode order by thrg.priority");
        knsql.setParameter("wfcode", wfcode);
        rs = knsql.executeQuery(connection);
        while (rs.next()) {
            TwfGroup group = new TwfGroup(text(rs, "hierarchygroup"), this);
            group.setCommandid(text(rs, "commandcode"));
            group.setDescritpion(text(rs, "description"));
            groups.addElement(group);
        }
        rs.close();

        // Runs one query per group; rows come in stepid order, so addStep receives each group's
        // steps in ascending order.
        for (int i = 0; i < groups.size(); i++) {
            TwfGroup group = (TwfGroup) groups.elementAt(i);
            knsql = new KnSQL("select stepid, roleid, secondline from thr where hierarchygroup = ?hierarchygroup order by stepid");
            knsql.setParameter("hierarchygroup", group.getGroupId());
            rs = knsql.executeQuery(connection);
            while (rs.next()) {
                TwfStep step = new TwfStep(rs.getInt("stepid"), group);
                step.setRoleId(text(rs, "roleid"));
                step.setSecondline(text(rs, "secondline"));
                group.addStep(step);
            }
            rs.close();
        }

        // Bound as a SQL DATE; both bounds are inclusive, so a leave whose effdate and enddate are
        // both today counts.
        java.sql.Date today = new java.sql.Date(BeanUtility.getCurrentDate().getTime());
        knsql = new KnSQL("select leaveuserid from tleave where effdate <= ?today and enddate >= ?today");
        knsql.setParameter("today", today);
        rs = knsql.executeQuery(connection);
        while (rs.next()) {
            // A leave row for an id not among the users is skipped, and the contains check keeps a
            // user with overlapping leave rows from being listed twice.
            TwfUser user = findUser(rs.getString("leaveuserid"));
            if (user != null && !leavers.contains(user)) {
                leavers.addElement(user);
            }
        }
        rs.close();
    }

    /**
     * A NULL column reads as "", as getAttribute gives for an absent attribute.
     */
    private static String text(ResultSet rs, String column) throws Exception {
        String value = rs.getString(column);
        return value == null ? "" : value;
    }

    /**
     * Scans in load order; the first role with an equal id wins, and an unknown id gives null.
     */
    public TwfRole findRole(String roleId) {
        for (int i = 0; i < roles.size(); i++) {
            TwfRole role = (TwfRole) roles.elementAt(i);
            if (role.getRoleId().equals(roleId)) {
                return role;
            }
        }
        return null;
    }

    /**
     * Searches the full user list, so a user on leave is found here as well.
     */
    public TwfUser findUser(String userId) {
        return findUser(users, userId);
    }

    public TwfGroup findGroup(String groupId) {
        for (int i = 0; i < groups.size(); i++) {
            TwfGroup group = (TwfGroup) groups.elementAt(i);
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * The user with this id when on leave today, else null.
     */
    public TwfUser findLeaver(String userId) {
        return findUser(leavers, userId);
    }

    /**
     * Shared by findUser and findLeaver; ids compare exactly, case included, and a null userId
     * never matches.
     */
    private static TwfUser findUser(Vector list, String userId) {
        for (int i = 0; i < list.size(); i++) {
            TwfUser user = (TwfUser) list.elementAt(i);
            if (user.getUser().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public String toString() {
        return super.toString() + "[id=" + hierarchyId + ",roles=" + roles.size() + ",users=" + users.size()
                + ",groups=" + groups.size() + ",leavers=" + leavers.size() + "]";
    }

    /**
     * Each child element comes from the item's own toXML, in list order, between fixed
     * tab-indented container tags; only the id attribute is escaped here.
     */
    public String toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append("<hierarchy id=\"" + BeanUtility.preserveXML(hierarchyId) + "\">\n");
        buf.append("\t<roles>\n");
        for (int i = 0; i < roles.size(); i++) {
            buf.append(((TwfRole) roles.elementAt(i)).toXML());
        }
        buf.append("\t</roles>\n\t<users>\n");
        for (int i = 0; i < users.size(); i++) {
            buf.append(((TwfUser) users.elementAt(i)).toXML());
        }
        buf.append("\t</users>\n\t<groups>\n");
        for (int i = 0; i < groups.size(); i++) {
            buf.append(((TwfGroup) groups.elementAt(i)).toXML());
        }
        buf.append("\t</groups>\n</hierarchy>\n");
        return buf.toString();
    }
}
