/*
 * Supplies JDBC connections by loading a driver class and calling DriverManager with a URL, user
 * and password. Each of those four values is first read from GlobalVariable and, when that gives
 * null, taken from the public static defaults. No pooling is done: every getConnection call opens
 * a new connection, and the logging and timeout settings are fixed.
 */
package com.fs.dev.flow;

import com.fs.bean.util.GlobalVariable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * @see DataSource
 */
public class TwfDataSource implements Serializable, DataSource {
    //~ Static fields/initializers ===============================================================

    public static String DRIVER = "com.mysql.jdbc.Driver";
    public static String IP = "127.0.0.1";
    public static String PORT = "3306";
    public static String DATABASE = "develop";
    /**
     * URL is built once when the class initializes, so assigning IP, PORT or DATABASE later does
     * not change it; URL itself must be reassigned or a "url" global set.
     */
    public static String URL = "jdbc:mysql://" + IP + ":" + PORT + "/" + DATABASE;
    public static String USER = "root";
    public static String PASSWORD = "";

    //~ Constructors =============================================================================

    /**
     * Creates a new TwfDataSource object.
     */
    public TwfDataSource() {
    }

    //~ Methods ==================================================================================

    /**
     * @see javax.sql.DataSource#getConnection()
     */
    public Connection getConnection() throws SQLException {
        // Credentials fall back one at a time, so a global user with no global password is paired
        // with the default PASSWORD; a non-String value stored under either key makes the cast
        // throw ClassCastException.
        String auser = (String) GlobalVariable.getVariable("user");
        if (auser == null)
            auser = USER;
        String apassword = (String) GlobalVariable.getVariable("password");
        if (apassword == null)
            apassword = PASSWORD;
        return getConnection(auser, apassword);
    }

    /**
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(String username, String password)
            throws SQLException {
        // Driver and URL are resolved on every call, so both overloads pick up changes to these
        // globals without a new instance.
        String adriver = (String) GlobalVariable.getVariable("driver");
        if (adriver == null)
            adriver = DRIVER;
        String aurl = (String) GlobalVariable.getVariable("url");
        if (aurl == null)
            aurl = URL;
        try {
            // Loading the driver class lets older JDBC drivers register themselves with
            // DriverManager before the lookup by URL.
            Class.forName(adriver);
            System.out.println("creating connection ...");
            Connection connection = DriverManager.getConnection(aurl, username, password);
            System.out.println("establish " + connection);
            return connection;
        } catch (Exception ex) {
            // Every failure, including a driver class that cannot be found, reaches the caller as
            // a plain SQLException holding only the original message; the cause and SQL state are
            // not carried over.
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * @see javax.sql.DataSource#getLoginTimeout()
     */
    public int getLoginTimeout() throws SQLException {
        // Zero here, with setLoginTimeout ignored, leaves the wait to DriverManager's own login
        // timeout.
        return 0;
    }

    /**
     * @see javax.sql.DataSource#getLogWriter()
     */
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    /**
     * @see javax.sql.DataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds) throws SQLException {
    }

    /**
     * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
    }

    /**
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @see javax.sql.CommonDataSource#getParentLogger()
     */
    @Override
    public Logger getParentLogger() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
