package com.fs.interfaces;

/**
 * Stand-in for the maker's framework interface of the same name: a class that reports its version.
 */
public interface VersionInterface {
	public String fetchVersion();
}
