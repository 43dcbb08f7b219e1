package com.fs.bean.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the maker's framework class of the same name: global settings read once from
 * global.properties on the class path; a system property of the same name wins.
 */
public class GlobalVariable {
	private static Properties variables = null;

	public static synchronized Object getVariable(String name) {
		if (variables == null) {
			variables = new Properties();
			try (InputStream in = GlobalVariable.class.getClassLoader().getResourceAsStream("global.properties")) {
				if (in != null) {
					variables.load(in);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return System.getProperty(name, variables.getProperty(name));
	}

	/**
	 * The ENCODING setting, UTF-8 when it is absent.
	 */
	public static String getEncoding() {
		Object encoding = getVariable("ENCODING");
		return encoding == null ? "UTF-8" : encoding.toString();
	}
}
