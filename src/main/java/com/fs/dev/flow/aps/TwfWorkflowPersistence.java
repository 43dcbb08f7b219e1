package com.fs.dev.flow.aps;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.interfaces.FlowContext;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Persists workflow entries in table twfe and their process records in mapr, with hmapr as
 * history. All methods share one connection, opened lazily from the configured section and never
 * closed here.
 */
public class TwfWorkflowPersistence implements FlowPersistence {
	private Connection flowconnection;
	private FlowContext context = null;
	private String section = "WORKFLOW";

	public TwfWorkflowPersistence() {
		super();
	}

	public TwfWorkflowPersistence(FlowContext ctx) {
		super();
		context = ctx;
	}

	public TwfWorkflowPersistence(FlowContext ctx, Connection conn) {
		super();
		context = ctx;
		flowconnection = conn;
	}

	// The shared workflow connection is left open on purpose
	protected void cleanup(Connection conn, Statement s, ResultSet r) {
		if (r != null) {
			try {
				r.close();
			} catch (SQLException e) {
			}
		}
		if (s != null) {
			try {
				s.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Blanks action, status, owner and both dates on every mapr row of the workflow and returns
	 * the number of rows touched. Zero means no such workflow.
	 */
	public int clearFlow(long id) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("update mapr set action=null, status=null, owner=null, "
					+ "startdate=null, finishdate=null ");
			k.append("where workflowid=" + id);
			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}

	}

	// เพิ่มรายการ TWF (Java Workflow)
	public synchronized FlowEntry createEntry(String name) throws Exception {
		Connection c = null;
		boolean ret = false;
		long id = 0;
		try {
			c = getWorkflowConnection();

			KnSQL k = new KnSQL("INSERT INTO twfe(workflowid,name,state) " + "VALUES (?workflowid,?name,?state)");
			k.setParameter("name", name);
			k.setParameter("state", WorkflowEntity.CREATED);

			// Retry with a fresh id while the id is taken (error 1062, duplicate key); any other
			// failure is thrown
			while (!ret) {
				try {
					id = getNextEntrySequence(c);
					k.setParameter("workflowid", id);
					k.executeUpdate(c);
					ret = true;
				} catch (SQLException sqle) {
					if (sqle.getErrorCode() != 1062)
						throw sqle;
					ret = false;
					System.out.println(new Date(System.currentTimeMillis()));
					System.out.println(" !! Error createEntry [" + sqle.getErrorCode() + "]" + sqle.getMessage());
					Thread.sleep(1000);
				}

			}
			// The returned entity always starts CREATED, matching the inserted row.
			return new WorkflowEntity(id, name, WorkflowEntity.CREATED);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}

	/**
	 * Creates an entry in the process table that stores information about the next
	 * actions, owned by the context caller and started now
	 * 
	 * @param id          long the entry id
	 * @param currentStep String the current step that the action is taking place in
	 * @param actionId    String the action id
	 * @param roleId      String the role id
	 */
	public void createFlow(long id, String currentStep, String actionId, String roleId, String applicationid,
			String cardid, String UpdateUserCode, Timestamp UpdateDate, String LockUserCode, Timestamp LockDate,
			String QuoteNo, String ApplicationNo, String PolicyNo) throws Exception {
		// The start time is taken on this machine's clock, not the database's. The finish date is
		// left null, so the flow begins open.
		Timestamp startDate = new Timestamp(System.currentTimeMillis());
		createFlow(id, currentStep, actionId, roleId, getContext().getCaller(), startDate, null, applicationid, cardid,
				UpdateUserCode, UpdateDate, LockUserCode, LockDate, QuoteNo, ApplicationNo, PolicyNo);
	}

	/**
	 * Creates an entry in the process table that stores information about the next
	 * actions
	 * 
	 * @param id          long the entry id
	 * @param currentStep String the current step that the action is taking place in
	 * @param actionId    String the action id
	 * @param roleId      String the role id for this login
	 * @param owner       String the owner of the process
	 * @param startDate   Timestamp the date and time when this process is
	 *                    started
	 * @param finishDate  Timestamp the date and time when this process is
	 *                    finished, can be null
	 */
	public void createFlow(long id, String currentStep, String actionId, String roleId, String owner,
			Timestamp startDate, Timestamp finishDate, String applicationid, String cardid, String UpdateUserCode,
			Timestamp UpdateDate, String LockUserCode, Timestamp LockDate, String QuoteNo, String ApplicationNo,
			String PolicyNo) throws Exception {
		System.out.println("==> createFlow process start...");
		Connection c = null;
		try {
			c = getWorkflowConnection();
			System.out.println(">>> TSO001 createFlow persist connection = " + c);
			// New rows always start with SeqNo 1 and currentstep "1". The currentStep argument is
			// stored in status, not in currentstep.
			float SeqNo = 1;

			KnSQL k = new KnSQL("insert into mapr ");
			k.append("(workflowid,roleid,action,status,owner,startdate,finishdate,currentstep,SeqNo,UpdateUserCode,UpdateDate,LockUserCode,LockDate,QuoteNo,ApplicationNo,PolicyNo) ");
			k.append("values ");
			k.append("(?workflowid,?roleid,?action,?status,?owner,?startdate,?finishdate,?currentstep,?SeqNo,?UpdateUserCode,?UpdateDate,?LockUserCode,?LockDate,?QuoteNo,?ApplicationNo,?PolicyNo) ");
			k.setParameter("workflowid", id);
			k.setParameter("roleid", roleId);
			k.setParameter("action", actionId);
			k.setParameter("status", currentStep);
			k.setParameter("owner", owner);
			k.setParameter("startdate", startDate);
			k.setParameter("finishdate", finishDate);
			k.setParameter("currentstep", "1");
			k.setParameter("SeqNo", SeqNo);
			k.setParameter("UpdateUserCode", UpdateUserCode);
			k.setParameter("UpdateDate", UpdateDate);
			k.setParameter("LockUserCode", LockUserCode);
			k.setParameter("LockDate", LockDate);
			k.setParameter("QuoteNo", QuoteNo);
			k.setParameter("ApplicationNo", ApplicationNo);
			k.setParameter("PolicyNo", PolicyNo);
			k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}

	public void deleteFlow(long entryId) throws Exception {
		Connection c = null;

		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL();
			k.append("delete from mapr where workflowid=" + entryId);
			k.executeUpdate(c);
		} finally {
			cleanup(c, null, null);
		}
	}

	/**
	 * Finds the workflow entry based on its primary key (workflowid).
	 * 
	 * @return the entry specified by its primary key value, or null if none.
	 * @param workflowid the primary key value of the entry
	 */
	public FlowEntry findEntry(long workflowid) throws Exception {
		Connection c = null;
		ResultSet r = null;
		try {
			// workflowid is a long concatenated into the SQL, so no quoting is needed. Only the
			// first matching row is read.
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("select * from twfe where workflowid=" + workflowid);
			r = k.executeQuery(c);
			if (!r.next()) {
				return null;
			}
			String name = r.getString("name");
			int state = r.getInt("state");
			return new WorkflowEntity(workflowid, name, state);
		} finally {
			// The connection stays open; only the result set is closed.
			cleanup(c, null, r);
		}
	}

	public FlowContext getContext() {
		return context;
	}

	/**
	 * Lists all the process for the specified workflow ID, ordered by KeyID.
	 * 
	 * @param id long the workflow ID
	 * @return List the list of TwfWorkProcess
	 */
	public List getFlowProcess(long id) throws Exception {
		return getFlowProcess(id, null);
	}

	/**
	 * Lists all the process for the specified workflow ID and owner, ordered by
	 * KeyID.
	 * 
	 * @param workflowid long the workflow ID
	 * @param owner      String the process owner, null for any owner
	 * @return List the list of TwfWorkProcess
	 */
	public List getFlowProcess(long workflowid, String owner) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			return getFlowProcess(workflowid, c, owner);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}

	}

	/**
	 * Uses the caller's connection. Only the result set is closed, so the caller decides the
	 * connection's fate. A null owner drops the owner filter, and an empty string does not.
	 */
	protected List getFlowProcess(long workflowid, Connection c, String owner) throws Exception {
		Vector result = new Vector();

		ResultSet r = null;
		try {
			KnSQL k = new KnSQL("select * from mapr where workflowid=" + workflowid + " ");
			if (owner != null) {
				k.append("and owner=?owner ");
				k.setParameter("owner", owner);
			}
			k.append("order by KeyID");
			r = k.executeQuery(c);

			while (r.next()) {
				TwfWorkProcess p = new TwfWorkProcess();
				p.fetchResult(r);
				result.addElement(p);
			}

			return result;
		} finally {

			cleanup(null, null, r);
		}
	}

	/**
	 * Retrieves the next sequence for the workflow entry id
	 * 
	 * @param c Connection
	 * @return long the next sequence number
	 */
	protected long getNextEntrySequence(Connection c) throws Exception {
		ResultSet r = null;
		try {
			// On an empty table max() yields SQL NULL, getLong returns 0, and the first id becomes
			// 1. The return 0 branch is only taken if the query yields no row at all.
			KnSQL k = new KnSQL("select max(workflowid) maxid from twfe");
			r = k.executeQuery(c);
			if (!r.next()) {
				return 0;
			}
			return r.getLong(1) + 1;

		} finally {
			cleanup(null, null, r);
		}
	}

	/**
	 * Counts the process records for a workflow, action and role
	 * 
	 * @param workflowId String the workflow id
	 * @param actionId   String the action id
	 * @param roleId     String the role id (login)
	 * @return the number of matching records
	 */
	public int getPointForAction(String workflowId, String actionId, String roleId) throws Exception {
		Connection c = null;
		Statement s = null;
		ResultSet r = null;
		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("select count(*) from mapr ");
			k.append("where workflowid=?workflowid ");
			k.append("and roleid=?roleid ");
			k.append("and action=?action ");
			k.setParameter("workflowid", workflowId);
			k.setParameter("roleid", roleId);
			k.setParameter("action", actionId);
			r = k.executeQuery(c);
			if (!r.next()) {
				return 0;
			}
			return r.getInt(1);
		} finally {
			cleanup(c, s, r);
		}
	}

	public String getSection() {
		return section;
	}

	/**
	 * Caches the first connection for the section. Changing the section later has no effect once a
	 * connection exists, unless setWorkflowConnection replaces it.
	 */
	protected Connection getWorkflowConnection() throws Exception {
		if (flowconnection == null) {
			flowconnection = DBConnection.getConnection(getSection());
		}
		return flowconnection;
	}

	/**
	 * Synchronized per instance. Unlike createFlow, status and owner come from the caller, and the
	 * row starts with currentstep "0" and SeqNo 1.
	 */
	public synchronized void makeFlow(long id, String roleId, String owner, String UpdateUserCode, Timestamp UpdateDate,
			String LockUserCode, Timestamp LockDate, String QuoteNo, String ApplicationNo, String PolicyNo,
			String action, Timestamp startDate, Timestamp finishDate, String status) throws Exception {

		System.out.println("==> makeFlow process start...");
		float SeqNo = 0;

		Connection c = null;
		try {
			c = getWorkflowConnection();
			System.out.println(">>> TSO001 makeFlow persist connection = " + c);

			SeqNo = 1;
			KnSQL k = new KnSQL("insert into mapr ");
			k.append("(SeqNo,UpdateUserCode,UpdateDate,LockUserCode,");
			k.append("LockDate,QuoteNo,ApplicationNo,PolicyNo,workflowid,");
			k.append("roleid,owner,action,startdate,finishdate,status,");
			k.append("currentstep) ");
			k.append("values ");
			k.append("(?SeqNo,?UpdateUserCode,?UpdateDate,?LockUserCode,");
			k.append("?LockDate,?QuoteNo,?ApplicationNo,?PolicyNo,?workflowid,");
			k.append("?roleid,?owner,?action,?startdate,?finishdate,?status,");
			k.append("?currentstep)");
			k.setParameter("SeqNo", SeqNo);
			k.setParameter("UpdateUserCode", UpdateUserCode);
			k.setParameter("UpdateDate", UpdateDate);
			k.setParameter("LockUserCode", LockUserCode);
			k.setParameter("LockDate", LockDate);
			k.setParameter("QuoteNo", QuoteNo);
			k.setParameter("ApplicationNo", ApplicationNo);
			k.setParameter("PolicyNo", PolicyNo);
			k.setParameter("workflowid", id);
			k.setParameter("roleid", roleId);
			k.setParameter("owner", owner);
			k.setParameter("action", action);
			k.setParameter("startdate", startDate);
			k.setParameter("finishdate", finishDate);
			k.setParameter("status", status);
			k.setParameter("currentstep", "0");
			k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}

	/**
	 * Closes one process row by setting currentstep to "0". The row must match KeyID, workflow and
	 * role together. Returns the number of rows updated.
	 */
	public int markFinish(long keyId, long workflowid, String roleId, Timestamp finishdate) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("update mapr set finishdate=?finishdate ,currentstep=?currentstep");
			k.append(" where KeyID=?id and workflowid=?workflowid and roleid=?roleid");
			k.setParameter("finishdate", finishdate);
			k.setParameter("id", keyId);
			k.setParameter("workflowid", workflowid);
			k.setParameter("roleid", roleId);
			k.setParameter("currentstep", "0");
			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}

	}

	/**
	 * @param workflowid long the workflow entry id
	 * @return int the number of records whose finishdate was set to null
	 */
	public int markUnFinish(long workflowid) throws Exception {
		System.out.println("\n\n **markUnFinish");
		Connection c = null;
		ResultSet r = null;
		String role_id = "";
		try {
			c = getWorkflowConnection();

			KnSQL k = new KnSQL("select roleid from mapr  ");
			k.append("where workflowid='" + workflowid + "' and finishdate is not null order by KeyID desc; ");
			r = k.executeQuery(c);
			// If no row is finished, role_id stays "", and the update then matches only rows whose
			// roleid equals the empty string.
			if (r.next()) {
				role_id = r.getString("roleid");
			}

			k = new KnSQL("update mapr set finishdate=?finishdate ,currentstep=?currentstep");
			k.append(" where workflowid=?workflowid and roleid=?roleid");
			k.setParameter("finishdate", null);
			k.setParameter("workflowid", workflowid);
			k.setParameter("roleid", role_id);
			k.setParameter("currentstep", "1");

			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, r);
		}
	}

	/**
	 * Copy first, then delete, so that rows are never removed before reaching hmapr. The two
	 * statements are not wrapped in a transaction here. The column list must match hmapr's column
	 * order.
	 */
	public void moveToHistory(long id) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("insert into hmapr select ");
			k.append("SeqNo, UpdateUserCode, UpdateDate, LockUserCode, LockDate, ");
			k.append("QuoteNo, ApplicationNo, PolicyNo, workflowid, roleid, ");
			k.append("owner, action, startdate, finishdate, status, currentstep ");
			k.append("from mapr where workflowid=?workflowid");
			k.setParameter("workflowid", id);
			k.executeUpdate(c);

			// clear() is called before reusing k so that the insert's SQL does not carry into the
			// delete.
			k.clear();
			k.append("delete from mapr where workflowid=" + id);
			k.executeUpdate(c);
		} finally {
			cleanup(c, null, null);
		}
	}

	public List queryEntry() throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			// Passing SUSPENDED returns entries that are CREATED, ACTIVATED or SUSPENDED, ordered by id.
			return queryEntry(c, WorkflowEntity.SUSPENDED);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}

	protected List queryEntry(Connection c, int state) throws Exception {
		Vector ret = new Vector();
		long id = 0;
		String name;
		int wfstate;

		ResultSet r = null;
		try {
			KnSQL k = new KnSQL("select * from twfe where state <= " + state + " order by workflowid");
			r = k.executeQuery(c);

			while (r.next()) {
				id = r.getLong("workflowid");
				name = r.getString("name");
				wfstate = r.getInt("state");
				ret.addElement(new WorkflowEntity(id, name, wfstate));
			}

			return ret;
		} finally {
			cleanup(null, null, r);
		}
	}

	/**
	 * Copies the workflow's process records to history and deletes those of
	 * other roles
	 */
	public int resetFlow(long workflowid, String roleId) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();

			KnSQL k = new KnSQL("insert into hmapr select ");
			k.append("SeqNo, UpdateUserCode, UpdateDate, LockUserCode, LockDate, ");
			k.append("QuoteNo, ApplicationNo, PolicyNo, workflowid, roleid, ");
			k.append("owner, action, startdate, finishdate, status, currentstep ");
			k.append("from mapr where workflowid=?workflowid");
			k.setParameter("workflowid", workflowid);

			k.executeUpdate(c);
			k.clear();

			k.append("delete from mapr ");
			k.append("where workflowid=" + workflowid);
			k.append(" and roleid != ?roleid ");
			k.setParameter("roleid", roleId);
			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}

	}

	public void setContext(TwfWorkflowContext ctx) {
		context = ctx;
	}

	/**
	 * Updates an entry in the table that stores information about the entry.
	 * 
	 * @param id    long the entry ID
	 * @param state the state of the entry
	 */
	public void setEntryState(long id, int state) throws Exception {
		Connection c = null;
		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("update twfe set state=" + state + " where workflowid=" + id);
			k.executeUpdate(c);
		} finally {
			cleanup(c, null, null);
		}
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setWorkflowConnection(Connection connection) {
		flowconnection = connection;
	}

	/**
	 * Only rows whose status still equals currentStep and whose owner matches are updated, so a
	 * stale step returns 0. A null finishDate reopens the row (currentstep "1"). Any other
	 * finishDate closes it (currentstep "0").
	 */
	public synchronized int updateAction(long keyId, long workflowId, String currentStep, String actionId,
			String roleId, String owner, Timestamp finishDate, String UpdateUserCode, String LockUserCode,
			Timestamp UpdateDate, Timestamp LockDate, String ApplicationNo, String PolicyNo) throws Exception {

		System.out.println("updateAction : step=" + currentStep + ", action=" + actionId + ", role=" + roleId);
		Connection c = null;

		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("update mapr set action=?action, finishdate=?finishdate,currentstep=?currentstep, ");
			k.append("UpdateUserCode=?UpdateUserCode,LockUserCode=?LockUserCode,UpdateDate=?UpdateDate,");
			k.append("LockDate=?LockDate,ApplicationNo=?ApplicationNo,PolicyNo=?PolicyNo ");
			k.append("where KeyID=?id and workflowid=?workflowid and roleid=?roleid and owner=?owner and status=?status ");
			k.setParameter("action", actionId);
			k.setParameter("finishdate", finishDate);
			k.setParameter("UpdateUserCode", UpdateUserCode);
			k.setParameter("LockUserCode", LockUserCode);
			k.setParameter("UpdateDate", UpdateDate);
			k.setParameter("LockDate", LockDate);
			k.setParameter("ApplicationNo", ApplicationNo);
			k.setParameter("PolicyNo", PolicyNo);
			k.setParameter("id", keyId);
			k.setParameter("workflowid", workflowId);
			k.setParameter("roleid", roleId);
			k.setParameter("owner", owner);
			k.setParameter("status", currentStep);
			if (finishDate == null) {
				k.setParameter("currentstep", "1");
			} else {
				k.setParameter("currentstep", "0");
			}

			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}

	/**
	 * Updates the flow action details
	 * 
	 * @param keyId       long the process record key
	 * @param workflowid  long the entry id
	 * @param currentStep String the current step that the action is taking place in
	 * @param actionId    String the action id
	 * @param roleId      String the role id for this login
	 * @param owner       String the owner of the process
	 * @param startDate   Timestamp the date and time when this process is
	 *                    started, can be null
	 * @param finishDate  Timestamp the date and time when this process is
	 *                    finished, can be null
	 * @return int the number of updated records
	 */
	public synchronized int updateFlow(long keyId, long workflowid, String currentStep, String actionId, String roleId,
			String owner, Timestamp startDate, Timestamp finishDate, String UpdateUserCode, String LockUserCode,
			Timestamp UpdateDate, Timestamp LockDate, String ApplicationNo, String PolicyNo) throws Exception {

		System.out.println("updateFlow workflowid=" + workflowid + ", step=" + currentStep + ", action=" + actionId
				+ ", role=" + roleId);
		Connection c = null;

		try {
			c = getWorkflowConnection();
			KnSQL k = new KnSQL("update mapr set action=?action, owner=?owner, status=?status, ");
			k.append("UpdateUserCode=?UpdateUserCode,LockUserCode=?LockUserCode,UpdateDate=?UpdateDate,");
			k.append("LockDate=?LockDate,ApplicationNo=?ApplicationNo,PolicyNo=?PolicyNo ");
			// A null startDate leaves the stored start date unchanged, while finishdate is always
			// written, even as null.
			if (startDate != null) {
				k.append(",startdate=?startdate ");
				k.setParameter("startdate", startDate);
			}
			k.append(",finishdate=?finishdate ");
			k.setParameter("finishdate", finishDate);

			// A row stays open only when a start date is given and no finish date is given. A null
			// startDate with a null finishDate still marks the row closed ("0").
			if (startDate != null && finishDate == null) {
				k.append(",currentstep=?currentstep ");
				k.setParameter("currentstep", "1");
			} else {
				k.append(",currentstep=?currentstep ");
				k.setParameter("currentstep", "0");
			}

			k.append("where KeyID=?id and workflowid=?workflowid and roleid=?roleid");
			k.setParameter("action", actionId);
			k.setParameter("owner", owner);
			k.setParameter("status", currentStep);
			k.setParameter("UpdateUserCode", UpdateUserCode);
			k.setParameter("LockUserCode", LockUserCode);
			k.setParameter("UpdateDate", UpdateDate);
			k.setParameter("LockDate", LockDate);
			k.setParameter("ApplicationNo", ApplicationNo);
			k.setParameter("PolicyNo", PolicyNo);
			k.setParameter("id", keyId);
			k.setParameter("workflowid", workflowid);
			k.setParameter("roleid", roleId);

			return k.executeUpdate(c);
		} catch (SQLException e) {
			throw e;
		} finally {
			cleanup(c, null, null);
		}
	}
}
