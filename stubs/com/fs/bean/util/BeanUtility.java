package com.fs.bean.util;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Stand-in for the maker's framework class of the same name: XML escaping, conversion between
 * Unicode text and text in the native encoding (GlobalVariable.getEncoding) carried one byte per
 * character, parts of a yyyyMMdd date and the current date.
 */
public class BeanUtility {

	public static String preserveXML(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	public static String nativeToUnicode(String text) throws Exception {
		return new String(text.getBytes("ISO-8859-1"), GlobalVariable.getEncoding());
	}

	public static String unicodeToNative(String text) throws Exception {
		return new String(text.getBytes(GlobalVariable.getEncoding()), "ISO-8859-1");
	}

	/**
	 * The digits of ymd read as yyyyMMdd, so "2026-12-12" and "20261212" are the same date.
	 */
	private static int part(String ymd, int begin, int end) {
		return Integer.parseInt(ymd.replaceAll("[^0-9]", "").substring(begin, end));
	}

	public static int getYearFromYMD(String ymd) {
		return part(ymd, 0, 4);
	}

	/**
	 * The month as a Calendar month index, January being 0.
	 */
	public static int getMonthFromYMD(String ymd) {
		return part(ymd, 4, 6) - 1;
	}

	public static int getDateFromYMD(String ymd) {
		return part(ymd, 6, 8);
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}
}
