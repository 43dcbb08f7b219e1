package com.fs.bean.ctrl;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the maker's framework class of the same name: a table of named field values.
 */
public class BeanTable {
	private Hashtable<Object, Object> fields = new Hashtable<Object, Object>();

	/**
	 * Keeps a copy of every entry of the table given.
	 */
	public void retain(Hashtable table) {
		fields.putAll((Map<?, ?>) table);
	}

	public String getString(String name) {
		Object value = fields.get(name);
		return value == null ? null : value.toString();
	}

	public BigDecimal getBigDecimal(String name) {
		String value = getString(name);
		return value == null || value.trim().equals("") ? null : new BigDecimal(value.trim());
	}

	public String toString() {
		return super.toString() + fields;
	}
}
