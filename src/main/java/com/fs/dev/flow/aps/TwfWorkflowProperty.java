/*
 * Satisfies the FlowProperty contract with an object that holds no data: every lookup reports
 * absence through false, null or zero, and every setter, init and remove call returns without
 * effect, so values written through it are never read back.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class TwfWorkflowProperty implements FlowProperty {
	public TwfWorkflowProperty() {
		super();
	}

	/**
	 * Reports every key as absent, which matches the getters below returning only default values.
	 */
	public boolean exists(String s) throws RuntimeException {
		return false;
	}

	public Object getAsActualType(String s) throws RuntimeException {
		return null;
	}

	public boolean getBoolean(String s) throws RuntimeException {
		return false;
	}

	public byte[] getData(String s) throws RuntimeException {
		return null;
	}

	public Date getDate(String s) throws RuntimeException {
		return null;
	}

	public double getDouble(String s) throws RuntimeException {
		return 0;
	}

	public int getInt(String s) throws RuntimeException {
		return 0;
	}

	/**
	 * The getKeys overloads return null rather than an empty collection, so a caller that iterates
	 * the result must check for null first.
	 */
	public Collection getKeys() throws RuntimeException {
		return null;
	}

	public Collection getKeys(int i) throws RuntimeException {
		return null;
	}

	public Collection getKeys(String s) throws RuntimeException {
		return null;
	}

	public Collection getKeys(String s, int i) throws RuntimeException {
		return null;
	}

	public long getLong(String s) throws RuntimeException {
		return 0;
	}

	public Object getObject(String s) throws RuntimeException {
		return null;
	}

	public Properties getProperties(String s) throws RuntimeException {
		return null;
	}

	public String getString(String s) throws RuntimeException {
		return null;
	}

	public String getText(String s) throws RuntimeException {
		return null;
	}

	/**
	 * Returns 0 for any key, whatever type codes FlowProperty itself defines.
	 */
	public int getType(String s) throws RuntimeException {
		return 0;
	}

	public Document getXML(String s) throws RuntimeException {
		return null;
	}

	/**
	 * Both maps are ignored and nothing is retained, so reads after init still return defaults.
	 */
	public void init(Map m1, Map m2) {
	}

	/**
	 * No key is settable, which agrees with every setter below discarding its arguments.
	 */
	public boolean isSettable(String s) {
		return false;
	}

	public void remove() throws RuntimeException {
	}

	public void remove(String s) throws RuntimeException {
	}

	/**
	 * Each setter from here on drops its key and value; a later get of the same key still yields
	 * the default.
	 */
	public void setAsActualType(String s, Object o) throws RuntimeException {
	}

	public void setBoolean(String s, boolean z) throws RuntimeException {
	}

	public void setData(String s, byte[] bb) throws RuntimeException {
	}

	public void setDate(String s, Date d) throws RuntimeException {
	}

	public void setDouble(String s, double d) throws RuntimeException {
	}

	public void setInt(String s, int i) throws RuntimeException {
	}

	public void setLong(String s, long lg) throws RuntimeException {
	}

	public void setObject(String s, Object o) throws RuntimeException {
	}

	public void setProperties(String s, Properties pp) throws RuntimeException {
	}

	public void setString(String s1, String s2) throws RuntimeException {
	}

	public void setText(String s1, String s2) throws RuntimeException {
	}

	public void setXML(String s, Document d) throws RuntimeException {
	}

}
