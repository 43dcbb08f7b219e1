package com.fs.bean.misc;

/**
 * Stand-in for the maker's framework class of the same name: prints trace messages with their
 * level to standard output, and errors with their stack trace to standard error.
 */
public class Trace {

	public static void debug(Object message) {
		System.out.println("[DEBUG] " + message);
	}

	public static void info(Object message) {
		System.out.println("[INFO] " + message);
	}

	public static void error(Object message) {
		if (message instanceof Throwable) {
			((Throwable) message).printStackTrace();
		} else {
			System.err.println("[ERROR] " + message);
		}
	}
}
