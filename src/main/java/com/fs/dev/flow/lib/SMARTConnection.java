package com.fs.dev.flow.lib;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Static helpers that open JDBC connections. getConnection obtains them from DBConnection by
 * section name; getNewConnection builds them from GlobalVariable driver, URL, user and password
 * entries.
 */
public class SMARTConnection {

	private static String section = "WORKFLOW";

	/**
	 * Get database connection with transaction level is: "read commit". <br>
	 * (Uses the default section.)
	 * 
	 * @return Connection
	 */
	public static Connection getConnection() throws Exception {
		// The no-argument and section-only forms default to autoCommit false, so callers must
		// commit or roll back. The forms that take only isCommit default to autoCommit true.
		return getConnection(section, true, false);
	}

	/**
	 * Get database connection with transaction level is: "read commit".
	 * 
	 * @param _system
	 *            (System section tag)
	 * @return Connection
	 */
	public static Connection getConnection(String _system) throws Exception {
		return getConnection(_system, true, false);
	}

	/**
	 * Get database connection. <br>
	 * (Uses the default section.)
	 * 
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @return Connection
	 */
	public static Connection getConnection(boolean isCommit) throws Exception {
		return getConnection(section, isCommit, true);
	}

	/**
	 * Get database connection.
	 * 
	 * @param _system
	 *            (System section tag)
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @return Connection
	 */
	public static Connection getConnection(String _system, boolean isCommit)
			throws Exception {
		return getConnection(_system, isCommit, true);
	}

	/**
	 * Get database connection. <br>
	 * (Uses the default section.)
	 * 
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @param autoCommit
	 *            if it is false, user must call connection.commit() or
	 *            connection.rollback() after update.
	 * @return Connection
	 */
	public static Connection getConnection(boolean isCommit, boolean autoCommit)
			throws Exception {
		return getConnection(section, isCommit, autoCommit);
	}

	/**
	 * Get database connection.
	 * 
	 * @param _system
	 *            (System section tag)
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @param autoCommit
	 *            if it is false, user must call connection.commit() or
	 *            connection.rollback() after update.
	 * @return Connection
	 */
	public static Connection getConnection(String _system, boolean isCommit,
			boolean autoCommit) throws Exception {

		long time1 = System.currentTimeMillis();

		// The section name is trimmed, so " WORKFLOW " resolves the same as "WORKFLOW". A null
		// section is passed on unchanged.
		if (_system != null) {
			_system = _system.trim();
		}
		Connection G_conn = DBConnection.getConnection(_system);

		// Isolation and auto-commit are reset on every call, so the returned connection always
		// reflects these arguments; a connection that refuses them is released.
		setTransaction(G_conn, isCommit, autoCommit);

		long time2 = System.currentTimeMillis();
		Trace.debug("= CustConnection.getConnection = response time == "
				+ (time2 - time1) + " ==");

		return G_conn;
	}

	/**
	 * Get database connection with transaction level is: "read commit". <br>
	 * (Uses the default section.)
	 * 
	 * @return Connection
	 */
	public static Connection getNewConnection() throws Exception {
		return getNewConnection(section, true, false);
	}

	/**
	 * Get database connection with transaction level is: "read commit".
	 * 
	 * @param _system
	 *            (System section tag)
	 * @return Connection
	 */
	public static Connection getNewConnection(String _system) throws Exception {
		return getNewConnection(_system, true, false);
	}

	/**
	 * Get database connection. <br>
	 * (Uses the default section.)
	 * 
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @return Connection
	 */
	public static Connection getNewConnection(boolean isCommit)
			throws Exception {
		return getNewConnection(section, isCommit, true);
	}

	/**
	 * Get database connection.
	 * 
	 * @param _system
	 *            (System section tag)
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @return Connection
	 */
	public static Connection getNewConnection(String _system, boolean isCommit)
			throws Exception {
		return getNewConnection(_system, isCommit, true);
	}

	/**
	 * Get database connection. <br>
	 * (Uses the "CTDB" section.)
	 * 
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @param autoCommit
	 *            if it is false, user must call connection.commit() or
	 *            connection.rollback() after update.
	 * @return Connection
	 */
	public static Connection getNewConnection(boolean isCommit,
			boolean autoCommit) throws Exception {
		// This overload uses the "CTDB" section rather than the default "WORKFLOW".
		return getNewConnection("CTDB", isCommit, autoCommit);
	}

	/**
	 * Get database connection.
	 * 
	 * @param _system
	 *            (System section tag)
	 * @param isCommit
	 *            if true, transaction level = read commit, else transaction
	 *            level = read uncommit.
	 * @param autoCommit
	 *            if it is false, user must call connection.commit() or
	 *            connection.rollback() after update.
	 * @return Connection
	 */
	public static Connection getNewConnection(String _system, boolean isCommit,
			boolean autoCommit) throws Exception {
		if (_system != null)
			_system = _system.trim();

		Connection G_conn = null;
		// The keys are the section name followed by a suffix, for example "WORKFLOWDRIVER" and
		// "WORKFLOWURL". A null section produces keys such as "nullDRIVER".
		String driver = (String) GlobalVariable
				.getVariable(_system + "DRIVER");
		String url = (String) GlobalVariable
				.getVariable(_system + "URL");
		String user = (String) GlobalVariable
				.getVariable(_system + "USER");
		String pwd = (String) GlobalVariable
				.getVariable(_system + "PASSWORD");

		// The driver class is loaded before DriverManager is asked for the connection.
		Class.forName(driver);
		G_conn = DriverManager.getConnection(url, user, pwd);

		setTransaction(G_conn, isCommit, autoCommit);

		return G_conn;
	}

	/**
	 * Sets the isolation (read committed or read uncommitted) and auto-commit; a connection that
	 * refuses them is released.
	 */
	private static void setTransaction(Connection conn, boolean isCommit, boolean autoCommit)
			throws Exception {
		try {
			if (isCommit)
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			else
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			conn.setAutoCommit(autoCommit);
		} catch (Exception ex) {
			release(conn);
			throw ex;
		}
	}

	public static void release(Connection _conn) {
		try {
			if (_conn != null) {
				_conn.close();
				// This only clears the local parameter; the caller's variable still refers to the
				// closed connection. A failure on close is logged and not rethrown.
				_conn = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
