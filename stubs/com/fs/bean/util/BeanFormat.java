package com.fs.bean.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's framework class of the same name: formats a date with a
 * SimpleDateFormat pattern.
 */
public class BeanFormat {

	public String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
