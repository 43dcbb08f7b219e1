package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's framework class of the same name: SQL text with named parameters
 * written as ?name. On execute each ?name becomes a JDBC ? bound, through a PreparedStatement, to
 * the value set for that name; a name used twice is bound twice, and a value set for a name the
 * SQL lacks is ignored.
 */
public class KnSQL {
	private static final Pattern PARAMETER = Pattern.compile("\\?([A-Za-z_][A-Za-z0-9_]*)");

	private StringBuffer sql = new StringBuffer();
	private Map<String, Object> parameters = new HashMap<String, Object>();

	public KnSQL() {
	}

	public KnSQL(String sql) {
		append(sql);
	}

	public void append(String text) {
		sql.append(text);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public void clear() {
		sql.setLength(0);
		parameters.clear();
	}

	/**
	 * The statement closes itself when the returned result set is closed.
	 */
	public ResultSet executeQuery(Connection connection) throws SQLException {
		PreparedStatement statement = prepare(connection);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	public int executeUpdate(Connection connection) throws SQLException {
		PreparedStatement statement = prepare(connection);
		try {
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	private PreparedStatement prepare(Connection connection) throws SQLException {
		List<String> names = new ArrayList<String>();
		Matcher matcher = PARAMETER.matcher(sql);
		StringBuffer text = new StringBuffer();
		while (matcher.find()) {
			names.add(matcher.group(1));
			matcher.appendReplacement(text, "?");
		}
		matcher.appendTail(text);
		PreparedStatement statement = connection.prepareStatement(text.toString());
		for (int i = 0; i < names.size(); i++) {
			statement.setObject(i + 1, parameters.get(names.get(i)));
		}
		return statement;
	}
}
