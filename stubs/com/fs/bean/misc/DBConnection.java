package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Stand-in for the maker's framework class of the same name: opens a new JDBC connection for a
 * section from the globals SECTION+DRIVER, SECTION+URL, SECTION+USER and SECTION+PASSWORD.
 */
public class DBConnection {

	public static Connection getConnection(String section) throws Exception {
		Class.forName((String) GlobalVariable.getVariable(section + "DRIVER"));
		return DriverManager.getConnection((String) GlobalVariable.getVariable(section + "URL"),
				(String) GlobalVariable.getVariable(section + "USER"),
				(String) GlobalVariable.getVariable(section + "PASSWORD"));
	}
}
