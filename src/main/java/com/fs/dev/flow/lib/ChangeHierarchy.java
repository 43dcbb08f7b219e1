/*
 * Moves a running workflow onto a new hierarchy group, using one connection given to the
 * constructor for every step. process runs the steps in a fixed order: it copies the workflow's
 * MAPWF header rows into LMAPWF, then archives and deletes the MAPR role rows that have no owner
 * and no finish date. After that it builds role rows for the new group through the lazily created
 * persistence object, and finally has WorkflowUtility record the new group, current step and
 * status. No commit or rollback happens here, so the caller owns the connection's transaction.
 */
package com.fs.dev.flow.lib;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.TwfGroup;
import com.fs.dev.flow.TwfHierarchy;
import com.fs.dev.flow.TwfRole;
import com.fs.dev.flow.TwfUser;
import com.fs.dev.flow.aps.TwfWorkflow;
import com.fs.dev.flow.aps.TwfWorkflowPersistence;
import com.fs.dev.flow.interfaces.FlowPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Vector;

public class ChangeHierarchy {


	/**
	 * Only read back through getDataTag; nothing else in this class uses it.
	 */
	private String dataTag = "/NewDataSet/DataSet";
	private Connection connection;
	/**
	 * Shared section name: insertLMAPWF hands it to its TwfWorkflow, and getPersistence hands it
	 * to the persistence object.
	 */
	private String section = "WORKFLOW";
	/**
	 * Created on first use by getPersistence and reused for every later makeFlow call on this
	 * instance.
	 */
	private TwfWorkflowPersistence persistence = null;

	private WorkflowUtility wutil;

	/**
	 * The connection is kept, not opened or closed here, and the same connection is handed to
	 * WorkflowUtility so that both classes write through it.
	 */
	public ChangeHierarchy(Connection connection) {
		System.out.println(" \n\n ChangeHierarchy" + "-" + "process" + "  ");
		this.connection = connection;
		wutil = new WorkflowUtility(this.connection);
	}

	/**
	 * Change new hierarchy to the workflow.
	 * 
	 * @param Map
	 *            wmap
	 * @param String
	 *            newHierarchyGroup
	 * @param String
	 *            stepId
	 * @throws Exception
	 */

	public void process(Map wmap, String newHierarchyGroup, String stepId)
			throws Exception {

		try {

			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 100 ");

			// workflowId must be present as a Long; a missing value or another type throws here,
			// before any write. intValue keeps only the low 32 bits of larger ids.
			int wfID = ((Long) wmap.get("workflowId")).intValue();
			String nextRoleId = null;

			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 200 ");
			// The header is archived before updateNewHierarchyGroup runs further down, so LMAPWF
			// keeps the old hierarchygroup value.
			insertLMAPWF(wmap, wfID);
			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 300 ");

			removeFollowingRole(wfID);

			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 400 ");

			// The returned id is the first role of the new group, or null when the group has no
			// roles; it is passed on as it is to updateCurrentstep.
			nextRoleId = appendWorkflow(wmap, wfID, newHierarchyGroup);

			wutil.updateNewHierarchyGroup(wmap, wfID, newHierarchyGroup);

			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 500 ");

			wutil.updateCurrentstep(wfID, nextRoleId,stepId);
			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 600 ");

			String UserCode = null;
			// One timestamp serves as both update and lock date, and one user code as both update
			// and lock user.
			Timestamp UpdateDate = new Timestamp(System.currentTimeMillis());
			Timestamp LockDate = UpdateDate;
			UserCode = (String) wmap.get("UserCode");

			String UpdateUserCode = UserCode;
			String LockUserCode = UserCode;
			String ApplicationNo = (String) wmap.get("ApplicationNo");
			String PolicyNo = (String) wmap.get("PolicyNo");


			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 700 ");
			wutil.updateMAPWFStatus(wfID, stepId, UpdateUserCode, LockUserCode,
					UpdateDate, LockDate, ApplicationNo, PolicyNo);

			System.out.println("==> hierarchygroup has been changed");

			System.out.println(" \n\n ChangeHierarchy" + "-" + "process"
					+ " 800 ");

		} catch (Exception ex) {
			// The exception is logged and rethrown unchanged; rows already archived, deleted or
			// inserted by earlier steps are not undone here.
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Remove uncompleted remaining role of old hierarchy group.
	 * 
	 * @param int
	 *            wfID
	 * @throws Exception
	 */

	private void removeFollowingRole(int wfID) throws Exception {
		System.out.println("==> removeFollowingRole process ..");
		// Starts empty, so when the query gives no result set an empty vector is passed on and
		// nothing is archived.
		Vector KeyIDVec = new Vector();
		ResultSet rs;
		KnSQL knsql = new KnSQL("select KeyID from mapr ");
		// The id is concatenated as an int, so only digits reach the SQL text.
		knsql.append("where workflowid=" + wfID + " ");
		// The filter takes role rows that nobody holds and that are not finished; owned or
		// finished rows stay in MAPR.
		knsql.append("and owner is null ");
		knsql.append("and finishdate is null ");
		rs = knsql.executeQuery(connection);
		if (rs != null) {
			KeyIDVec = new Vector();
			while (rs.next()) {
				KeyIDVec.add(Long.valueOf(rs.getLong("KeyID")));
			}
			rs.close();
		}
		insertLMAPRAndRemoveMAPR(KeyIDVec);
	}

	/**
	 * Archive and remove row in MAPR
	 * 
	 * @param Vector
	 *            KeyIDVec
	 * @throws Exception
	 */

	private void insertLMAPRAndRemoveMAPR(Vector KeyIDVec) throws Exception {
		// These defaults are never written: each value is replaced from the fetched row before the
		// insert, and a missing row writes nothing.
		float SeqNo = 1;
		String UpdateUserCode = "";
		String LockUserCode = "";
		String QuoteNo = "";
		String ApplicationNo = "";
		String PolicyNo = "";
		String roleid = "";
		String owner = "";
		String action = "";
		String status = "";
		String currentstep = "";
		Timestamp UpdateDate = null;
		Timestamp LockDate = null;
		Timestamp startdate = null;
		Timestamp finishdate = null;
		// One log time is shared by every row archived in this call.
		Timestamp logsysdate = new Timestamp(System.currentTimeMillis());

		KnSQL knsql = null;

		for (int i = 0; i < KeyIDVec.size(); i++) {
			long KeyID = (Long) KeyIDVec.get(i);

			knsql = new KnSQL("select * from mapr where KeyID=?KeyID");
			knsql.setParameter("KeyID", KeyID);
			ResultSet rs = knsql.executeQuery(connection);
			// A KeyID whose row has meanwhile disappeared is skipped without error.
			if (rs != null)
				if (rs.next()) {

					SeqNo = rs.getFloat("SeqNo");
					UpdateUserCode = rs.getString("UpdateUserCode");
					LockUserCode = rs.getString("LockUserCode");
					QuoteNo = rs.getString("QuoteNo");
					ApplicationNo = rs.getString("ApplicationNo");
					PolicyNo = rs.getString("PolicyNo");
					int wfID = rs.getInt("workflowid");
					roleid = rs.getString("roleid");
					owner = rs.getString("owner");
					action = rs.getString("action");
					status = rs.getString("status");
					currentstep = rs.getString("currentstep");
					UpdateDate = rs.getTimestamp("UpdateDate");
					LockDate = rs.getTimestamp("LockDate");
					startdate = rs.getTimestamp("startdate");
					finishdate = rs.getTimestamp("finishdate");

					// The row is copied into LMAPR before it is deleted from MAPR; if the insert
					// throws, the exception leaves the loop before the delete runs, so the MAPR
					// row stays.
					knsql = new KnSQL("insert into lmapr ");
					knsql.append("(SeqNo,UpdateUserCode,UpdateDate,LockUserCode,");
					knsql.append("LockDate,logsysdate,QuoteNo,ApplicationNo,PolicyNo,");
					knsql.append("workflowid,roleid,owner,action,startdate,finishdate,");
					knsql.append("status,currentstep) ");
					knsql.append("values ");
					knsql.append("(?SeqNo,?UpdateUserCode,?UpdateDate,?LockUserCode,");
					knsql.append("?LockDate,?logsysdate,?QuoteNo,?ApplicationNo,?PolicyNo,");
					knsql.append("?workflowid,?roleid,?owner,?action,?startdate,?finishdate,");
					knsql.append("?status,?currentstep)");

					knsql.setParameter("SeqNo", SeqNo);
					knsql.setParameter("UpdateUserCode", UpdateUserCode);
					knsql.setParameter("UpdateDate", UpdateDate);
					knsql.setParameter("LockUserCode", LockUserCode);
					knsql.setParameter("LockDate", LockDate);
					knsql.setParameter("logsysdate", logsysdate);
					knsql.setParameter("QuoteNo", QuoteNo);
					knsql.setParameter("ApplicationNo", ApplicationNo);
					knsql.setParameter("PolicyNo", PolicyNo);

					knsql.setParameter("workflowid", wfID);
					knsql.setParameter("roleid", roleid);
					knsql.setParameter("owner", owner);
					knsql.setParameter("action", action);

					knsql.setParameter("startdate", startdate);
					knsql.setParameter("finishdate", finishdate);
					knsql.setParameter("status", status);
					knsql.setParameter("currentstep", currentstep);

					// The affected-row counts are only logged; a count of zero does not stop the
					// delete that follows.
					int irs = knsql.executeUpdate(connection);
					System.out.println(" irs=" + irs);

					knsql = new KnSQL("delete from mapr where KeyID=?KeyID");
					knsql.setParameter("KeyID", KeyID);
					irs = knsql.executeUpdate(connection);
					System.out.println(" irs=" + irs);
				}
			if (rs != null)
				rs.close();

		}

	}

	/**
	 * Generate the workflow role, user.
	 * 
	 * @param Map
	 *            wmap
	 * @param int
	 *            wfID
	 * @param String
	 *            newHierarchyGroup
	 * @return String - beginning of new hierarchy.
	 * @throws Exception
	 */

	private String appendWorkflow(Map wmap, int wfID, String newHierarchyGroup)
			throws Exception {
		System.out.println("==> append beginning of new hierarchy("
				+ newHierarchyGroup + ") workflow process");
		String newStartRoleid = null;
		// The workflow object is built for the map's caller and is used below only to resolve the
		// hierarchy and its group.
		TwfWorkflow wf = new TwfWorkflow((String) wmap.get("caller"),
				connection);
		String UpdateUserCode = null;
		String LockUserCode = null;
		String QuoteNo = null;
		String ApplicationNo = null;
		String PolicyNo = null;
		String status = null;
		Timestamp UpdateDate = null;
		Timestamp LockDate = null;
		Timestamp startdate = null;

		UpdateDate = new Timestamp(System.currentTimeMillis());
		LockDate = UpdateDate;
		UpdateUserCode = (String) wmap.get("UserCode");
		LockUserCode = (String) wmap.get("UserCode");
		QuoteNo = (String) wmap.get("QuotationNo");
		// QuotationNo is preferred; when it is null or blank, the QuoteNo entry is used instead.
		if (QuoteNo == null || QuoteNo.trim().length() == 0)
			QuoteNo = (String) wmap.get("QuoteNo");

		ApplicationNo = (String) wmap.get("ApplicationNo");
		PolicyNo = (String) wmap.get("PolicyNo");

		String workflowname = (String) wmap.get("workflowname");
		wf.setWorkflowName(workflowname);
		System.out.println("==> getFlowSection :" + wf.getFlowSection());

		// Step, action, role and hierarchy group are set before getHierarchy is called.
		wf.setInitailStep("100");
		wf.setInitialAction("01");
		wf.setInitialRole("COM");
		wf.setHierarchyGroup(newHierarchyGroup);
		System.out.println("==> newHierarchyGroup : "
				+ newHierarchyGroup);

		TwfHierarchy thir = wf.getHierarchy();

		System.out.println("==> thir :" + thir.toString());
		// The new group must exist in the hierarchy, because its result is dereferenced directly
		// below.
		TwfGroup group = thir.findGroup(newHierarchyGroup);

		System.out.println("==> group :" + group.toString());
		TwfRole[] troles = group.getRoles();
		System.out.println("==>kse2013 troles : len=" + troles.length + " "
				+ troles.toString());
		TwfUser tuser = null;
		String owner = null;
		for (int i = 0; i < troles.length; i++) {
			System.out.println("==>" + i + "  troles="
					+ troles[i].toString());
		}
		String[] sroles = group.getRoleIds();
		System.out.println("==>sroles.length=" + sroles.length);
		for (int k = 0; k < sroles.length; k++) {
			System.out.println("==>" + k + "  sroles=" + sroles[k].toString());
		}

		if (troles != null && troles.length > 0) {
			// set next role id
			newStartRoleid = troles[0].getRoleId();
			for (int i = 0; i < troles.length; i++) {
				System.out.println("==>" + i + "  roles="
						+ troles[i].toString());
				Vector vusers = troles[i].getUsers();
				if (vusers != null) {
					// Only the first user of each role is considered here, so every role with a
					// user vector needs at least one element.
					tuser = (TwfUser) vusers.elementAt(0);
					// Only the first role gets a default owner; for example, with roles A, B and
					// C, A is owned by its first user, while B and C are written with a null owner
					// unless a flag below supplies one.
					if (i == 0) {
						owner = tuser.getUser();
					} else {
						owner = null;
					}

					System.out.println(troles[i].getRoleId()
							+ " >> Before " + " owner=" + owner);

					// Flag P replaces the owner, for any role, with the user found by
					// findOperation when that user is non-empty; otherwise the owner chosen above
					// stays.
					if (troles[i].getSupervisorflag().equalsIgnoreCase("P")) {
						String entryuser = WorkflowUtility.findOperation(
								connection, wfID);
						if (entryuser != null && entryuser.length() > 0) {
							owner = entryuser;
						}
					}

					// Flag L takes the owner from the map's LstSubmitBy entry when it is
					// non-empty. The two flag checks are independent, and the flag must not be
					// null.
					if (troles[i].getSupervisorflag().equalsIgnoreCase("L")) {
						String LstSubmitBy = (String) wmap
								.get("LstSubmitBy");
						if (LstSubmitBy != null && LstSubmitBy.length() > 0) {
							owner = LstSubmitBy;
							System.out.println("==> owner LstSubmitBy :"
									+ owner);
						}
					}

					// check user leave: a leaving user is replaced by the second line user
					Vector usersInNextRole = troles[i].getUsers();			
					TwfUser TuserNextRole = (TwfUser) usersInNextRole.elementAt(0);
					// The owner chosen so far, when there is one and is on leave, is replaced by the
					// second-line user.
					if (owner != null && thir.findLeaver(owner) != null) {
						System.out.println("==> user ["+owner+"] is leaved");
						owner = WorkflowUtility.findSecondLineUser(connection, owner);
					}
					System.out.println("==> owner findSecondLineUser :"+ owner);

					// One MAPR-style row is written per role. The null arguments and the null
					// startdate and status leave those columns unset for the new rows.
					getPersistence().makeFlow(wfID,
							troles[i].getRoleId(), owner, UpdateUserCode,
							UpdateDate, LockUserCode, LockDate, QuoteNo,
							ApplicationNo, PolicyNo, null, startdate, null,
							status);
					System.out.println(" >> After ");

					// A split role gets one extra row for each further user. For example, a first
					// role with users u1, u2 and u3 yields rows owned by u1, u2 and u3, while in
					// later roles those rows have no owner.
					if (troles[i].isSplited()) {
						System.out.println(">> roles[" + i
								+ "].isSplited()");

						System.out.println(">>kse2013 vusers.size()"
								+ vusers.size());
						for (int j = 1, jsz = vusers.size(); j < jsz; j++) {

							// The extra users bypass the P, L and leave checks that were applied
							// to the first user.
							tuser = (TwfUser) vusers.elementAt(j);
							System.out.println(">> jsz[" + j + "] tuser=s"
									+ tuser.getUser());
							if (i == 0) {
								owner = tuser.getUser();
							} else {
								owner = null;
							}

							getPersistence()
									.makeFlow(wfID,
											troles[i].getRoleId(),
											owner, UpdateUserCode,
											UpdateDate, LockUserCode,
											LockDate, QuoteNo,
											ApplicationNo, PolicyNo,
											null, startdate, null, status);

						}
					}
				} // End if (vusers != null)
			}
			// Both branches return the same value, which is null when the group has no roles.
			return newStartRoleid;
		} else {
			return newStartRoleid;
		}
	}

	/**
	 * Insert archive record to LMAPWF
	 * 
	 * @param Map
	 *            wmap
	 * @param int
	 *            wfID
	 * @throws Exception
	 */

	private void insertLMAPWF(Map wmap, int wfID) throws Exception {
		System.out.println("==> insert into LMAPWF process");

		TwfWorkflow wf = new TwfWorkflow((String) wmap.get("caller"),
				connection);

		if (section != null)
			wf.setSection(section);

		float SeqNo = 1;
		String UpdateUserCode = "";
		String LockUserCode = "";
		String QuoteNo = "";
		String ApplicationNo = "";
		String version = "";
		String PolicyNo = "";
		String wfcode = "";
		String hierarchygroup = "";
		String status = "";
		String entryuser = "";

		Timestamp UpdateDate = null;
		Timestamp LockDate = null;
		Timestamp workflowdate = null;
		Timestamp completedate = null;
		Timestamp logsysdate = new Timestamp(System.currentTimeMillis());

		// The workflow id is bound as a parameter, so every MAPWF row carrying it is copied.
		KnSQL sql = new KnSQL("select * from mapwf where workflowid=?workflowid");
		sql.setParameter("workflowid", wfID);

		ResultSet rs = sql.executeQuery(connection);
		try {
			if (rs != null)
				while (rs.next()) {
					SeqNo = rs.getFloat("SeqNo");
					UpdateUserCode = rs.getString("UpdateUserCode");
					LockUserCode = rs.getString("LockUserCode");
					QuoteNo = rs.getString("QuoteNo");
					ApplicationNo = rs.getString("ApplicationNo");
					PolicyNo = rs.getString("PolicyNo");
					wfcode = rs.getString("wfcode");
					hierarchygroup = rs.getString("hierarchygroup");
					status = rs.getString("status");

					entryuser = rs.getString("entryuser");
					version = rs.getString("version");

					UpdateDate = rs.getTimestamp("UpdateDate");
					LockDate = rs.getTimestamp("LockDate");
					workflowdate = rs.getTimestamp("workflowdate");
					completedate = rs.getTimestamp("completedate");

					KnSQL knsql = new KnSQL("insert into lmapwf ");
					knsql
							.append("(SeqNo,UpdateUserCode,UpdateDate,LockUserCode,");
					knsql.append("LockDate,logsysdate,QuoteNo,ApplicationNo,PolicyNo,");
					knsql
							.append("wfcode,hierarchygroup,workflowid,workflowdate,");
					knsql
							.append("completedate,status,entryuser,version) ");
					knsql.append("values ");
					knsql
							.append("(?SeqNo,?UpdateUserCode,?UpdateDate,?LockUserCode,");
					knsql.append("?LockDate,?logsysdate,?QuoteNo,?ApplicationNo,?PolicyNo,");
					knsql
							.append("?wfcode,?hierarchygroup,?workflowid,?workflowdate,");
					knsql
							.append("?completedate,?status,?entryuser,?version)");

					knsql.setParameter("SeqNo", SeqNo);
					knsql.setParameter("UpdateUserCode", UpdateUserCode);
					knsql.setParameter("UpdateDate", UpdateDate);
					knsql.setParameter("LockUserCode", LockUserCode);
					knsql.setParameter("LockDate", LockDate);
					knsql.setParameter("logsysdate", logsysdate);
					knsql.setParameter("QuoteNo", QuoteNo);
					knsql.setParameter("ApplicationNo", ApplicationNo);
					knsql.setParameter("PolicyNo", PolicyNo);

					knsql.setParameter("wfcode", wfcode);
					knsql.setParameter("hierarchygroup", hierarchygroup);
					knsql.setParameter("workflowid", wfID);
					knsql.setParameter("workflowdate", workflowdate);

					knsql.setParameter("completedate", completedate);
					knsql.setParameter("status", status);
					knsql.setParameter("entryuser", entryuser);
					knsql.setParameter("version", version);

					int rs_lmapwf = knsql.executeUpdate(connection);
					System.out.println(" rs_lmapwf=" + rs_lmapwf);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The result set is closed whether the copy succeeds or throws.
			if (rs != null)
				rs.close();
			System.out.println("  Bye after insert L mapwf");
		}
	}

	public String getDataTag() {
		return dataTag;
	}

	/**
	 * The persistence object is created only once per instance, with this class's section and
	 * connection. Callers get the same object back each time, so makeFlow always writes through
	 * the shared connection.
	 */
	public FlowPersistence getPersistence() {
		if (persistence == null) {
			persistence = new TwfWorkflowPersistence();
			persistence.setSection(getSection());
			persistence.setWorkflowConnection(connection);
		}
		return persistence;
	}

	public String getSection() {
		return section;

	}
}
