package com.fs.bean.util;

/**
 * Stand-in for the maker's framework class of the same name; the project only passes it around.
 */
public class GlobalBean {
}
