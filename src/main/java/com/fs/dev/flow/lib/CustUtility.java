package com.fs.dev.flow.lib;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class CustUtility {
	/**
	 * This is evaluated once at class load; PATH must be set in GlobalVariable before then, or the
	 * path starts with "null".
	 */
	private static String xml_path = (String) GlobalVariable.getVariable("PATH") + System.getProperty("file.separator")
			+ "xml" + System.getProperty("file.separator");
	private static String xmlfile = "errorcode.xml";
	private static BigDecimal one = new BigDecimal(1);
	public static final int STRING = 0;
	private static int atype = 0;
	private static StringBuffer Format1 = new StringBuffer();
	private static HashMap hmap = new HashMap();

	public static String replaceStr(String oldStr, String newStr, String inString) {
		if (oldStr == null || newStr == null || inString == null) {
			return "";
		}
		// Only the first occurrence is replaced. If oldStr is "", newStr is inserted at the front.
		int start = inString.indexOf(oldStr);
		if (start == -1) {
			return inString;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(inString.substring(0, start));
		sb.append(newStr);
		sb.append(inString.substring(start + oldStr.length()));
		return sb.toString();
	} // end replaceStr

	/**
	 * ตัดสตริงจากตำแหน่ง first ถึง last (เริ่มนับที่ 1)<br>
	 * ถ้าสตริงสั้นกว่า last จะเติมสเปสต่อท้ายก่อน
	 *
	 * @param str คือสตริงที่ต้องการตัด
	 * @param first คือ ตำแหน่งเริ่มต้น
	 * @param last คือ ตำแหน่งสุดท้าย
	 */
	public static String subStr(String str, int first, int last) {
		// fill trailing สเปสเข้าไป
		str = fillStr(str, ' ', 1, last);
		// first is 1-based and last is inclusive. For example, subStr("abc",2,5) pads to "abc  "
		// and returns "bc  ". A longer str is cut to last characters first.
		return str.substring(first - 1, last);
	} // end subStr

	/**
	 * เป็นการ getType() ที่เก็บอยู่ใน type
	 *
	 * @return
	 */
	public static int getType() {
		return atype;
	}

	public static Vector getXMLStreamVector(String strXML, int depth) {
			if (strXML == null || strXML == "")
				return null;
			Vector xml_Vector = new Vector();
			try {
				// new DOMReader
				DOMReader xml_Reader = new DOMReader();
				xml_Reader.setDepth(depth);
				xml_Vector = xml_Reader.loadXML(strXML);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return xml_Vector;
	}
	public static Hashtable getXMLStream(String att_Name, String strXML, int depth) {
		Vector xml_Vector = getXMLStreamVector(strXML, depth);
			Hashtable att_Hash = new Hashtable();
			// loop the xml_Vector check with att_Name
			if (xml_Vector != null && xml_Vector.size() > 0) {
				for (int i = 0; i < xml_Vector.size(); i++) {
					if (((Hashtable) xml_Vector.elementAt(i)).get("name") != null) {
						String xml_attName = ((Hashtable) xml_Vector.elementAt(i)).get("name").toString();
						if (xml_attName.equalsIgnoreCase(att_Name)) {
							att_Hash = (Hashtable) xml_Vector.elementAt(i);
							return att_Hash;
						}
					}
				}
				return att_Hash;
			} else {
				return att_Hash;
			}
	}
	/**
	 * Every run of whitespace is collapsed to one space first, including whitespace inside quoted
	 * literals, so the text inside literals can change.
	 */
	public String convertQuoteToNull(String sqlStmt) {

		String str2 = "";
		StringTokenizer st = new StringTokenizer(sqlStmt);
		while (st.hasMoreTokens()) {
			String splited = st.nextToken();
			// Only select and where are lowercased. The later lastIndexOf lookups search for
			// lowercase text only.
			if (splited.equalsIgnoreCase("select") || splited.equalsIgnoreCase("where"))
				str2 = str2.trim().concat(" " + splited.toLowerCase());
			else
				str2 = str2.trim().concat(" " + splited);
		}

		sqlStmt = "";
		int a;
		// The loop condition is "> 0", so a '' at the very start of the statement is never
		// converted; each pass moves the text before '' into sqlStmt and appends " null". An
		// escaped quote inside a literal is not an empty literal and stays.
		while ((a = indexOfEmptyLiteral(str2)) > 0) {
			sqlStmt = sqlStmt.trim().concat(" " + str2.substring(0, a));
			sqlStmt = sqlStmt.trim();

			// An "=" directly before '' becomes "is null" only when the last "where" comes after
			// the last "select". This depends on the lowercasing in the first loop, so a
			// mixed-case WHERE still matches.
			if (sqlStmt.charAt(sqlStmt.length() - 1) == '=') {
				int wherePos = sqlStmt.lastIndexOf("where"); //depend on lower char
				int selectPos = sqlStmt.lastIndexOf("select");
				if (wherePos > selectPos) {
					sqlStmt = sqlStmt.substring(0, sqlStmt.length() - 1);
					sqlStmt = sqlStmt.trim().concat(" is");
				}
			}
			str2 = str2.substring(a + 2).trim();
			sqlStmt = sqlStmt.trim().concat(" null");
		}
		sqlStmt = sqlStmt.trim().concat(" " + str2);
		return sqlStmt;

	} // End method convertQuoteToNull

	/**
	 * The position of the first '' that is an empty literal, or -1; a '' inside a literal is an
	 * escaped quote.
	 */
	private static int indexOfEmptyLiteral(String sql) {
		boolean inside = false;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) != '\'') {
				continue;
			}
			if (!inside) {
				if (sql.startsWith("''", i) && !sql.startsWith("'''", i)) {
					return i;
				}
				inside = true;
			} else if (sql.startsWith("''", i)) {
				i++;
			} else {
				inside = false;
			}
		}
		return -1;
	}

	/**
	 * <lu>
	 *      <li> dateToString แปลง date ให้อยู่ในรูปสตริง ตาม pic </li>
	 *		<li>ถ้า param เป็น null จะ return "" </li>
	 *		<li>ถ้า param เป็น java.sql.date จะทำงานกับHour, minute, second ที่เป็น 0 </li>
	 * </lu>
	 *
	 * @param param คือ วันที่ที่ต้องการแปลง
	 * @param pic คือ รูปแบบ
	 */
	public static String dateToStr(Date param, String pic) {
		return formatDateTime(param, pic);
	} // end dateToStr
	public static String dateToStr(java.util.Date param, String pic) {
		return formatDateTime(param, pic);
	} // end dateToStr
	/**
	 * flag 1 pads on the right and any other value pads on the left. A str longer than len is
	 * truncated to len, whichever flag is given.
	 */
	public static String fillStr(String str, char ch, int flag, int len) {
		String result = (str == null) ? "" : str;

		// if string longer than len ให้ cut off แค่ len
		if (result.length() >= len) {
			return result.substring(0, len);
		} // if
		else {
			// if flag = 1 fill trailing
			while (result.length() < len) {
				result = (flag == 1) ? result + ch : ch + result;
			} // end while
		} // end else

		return result;
	} // end fillStr

	/**
	 * -ตรวจค้นสตริงว่าในสตริงมีตัวอักษรไทย(ก,ข,ค) อยู่หรือไม่ <br>
	 * -ถ้ามีจะ return char<br>
	 * -ถ้าไม่มีจะ return "" <br>
	 *
	 * @param Str
	 * @return
	 */
	public static String FindFirstChar(String Str) {

		// empty string has nothing to search
		if (Str.equals(""))
			return "";

		int len = Str.length();
		for (int i = 0; i < len; i++) {
			Trace.debug("ch[" + i + "] : " + (int) Str.charAt(i));

			// if Str.charAt(i) is a Thai consonant (ก..ฮ)
			if (Str.charAt(i) >= '\u0e01' && Str.charAt(i) <= '\u0e2e') {
				return String.valueOf(Str.charAt(i));
			} // end if
		}
		// return empty string
		return "";
	}

	/**
	 * Process format date/time<br>
	 * <lu>
	 * 		<li>if date param is null will return ""</li>
	 * 		<li>Ex. formatDateTime(date, "yyyyMMdd")</li>
	 * </lu>
	 *
	 * @param pdate
	 * @param pic
	 * @return
	 */
	private static String formatDateTime(Object pdate, String pic) {
		if (pdate == null
			|| !(
				pdate instanceof java.util.Date
				|| pdate instanceof Date
				|| pdate instanceof Time
				|| pdate instanceof Timestamp)) {
			return "";
		}

		// The pattern follows SimpleDateFormat. A new formatter is built on every call because
		// instances are not thread-safe.
		SimpleDateFormat dformat = new SimpleDateFormat(pic);
		Calendar calendar = Calendar.getInstance();
		dformat.setTimeZone(calendar.getTimeZone());

		return dformat.format(pdate);
	}

	/**
	 * format double number<br>
	 *
	 * @param value
	 * @param picture
	 *
	 * @return number format
	 */
	public static String formatDecimal(double value, String picture) {
		if (picture == null) {
			return "";
		}
		int index = picture.indexOf(".");
		int scale = 1;
		if (index > 0) {
			scale = picture.substring(index + 1).length();
		}
		BigDecimal a = BigDecimal.valueOf(value);
		// The value, as its shortest decimal text, is rounded HALF_UP to as many places as follow
		// the "." in picture, or to 1 place if picture has no dot. For example, 2.345 with "0.00"
		// gives 2.35 before DecimalFormat applies its own rounding.
		BigDecimal b = a.divide(one, scale, BigDecimal.ROUND_HALF_UP);
		DecimalFormat form = new DecimalFormat(picture);
		// The result is also kept in shared static state (Format1, atype) for getFormat; this
		// caller gets its own.
		String result = form.format(b.doubleValue());
		setFormat(result);
		return result;
	}

	public static String formatDecimal(BigDecimal value, String picture) {
		return formatDecimal(value.doubleValue(), picture);
	}

	public static String getAllTrim(String src) {
		StringBuffer rs = new StringBuffer("");
		int len = src.length();
		for (int i = 0; i < len; i++) {
			if (src.charAt(i) != ' ') {
				rs.append(src.charAt(i));
			}
		}
		return rs.toString();
	}

	/**
	 * -ใน method นี้ไม่มี database มาเกี่ยวข้อง<br>
	 * -ให้ใช้ สำหรับ หน้าที่ทำงานรับ-ส่ง date เท่านั้น <br>
	 *
	 * @return java.util.Date
	 */
	public static java.util.Date getCurrentDate() {
		return new java.util.Date();
	} // end getCurrentDate

	/** return format*/
	public static String getFormat() {
		return Format1.toString();
	} // end getFormat

	

	public static String getXMLGroup(String value, String att_Name, String strXML) {
		Hashtable hash = getXMLStream(att_Name, strXML, 1);
		String group = "";
		Enumeration ekey = hash.keys();
		Enumeration evalue = hash.elements();

		while (ekey.hasMoreElements()) {
			String ind = (String) ekey.nextElement();
			String val = (String) evalue.nextElement();
			if (ind.equals("row")) {
				continue;
			} else if (ind.equals("name")) {
				continue;
			}
			StringTokenizer st = new StringTokenizer(val);
			while (st.hasMoreTokens()) {
				// Values are split on commas only, because nextToken(",") also changes the
				// delimiter. The first matching group ends only this inner loop, so a later key
				// may overwrite group.
				if (value.equals(st.nextToken(","))) {
					group = ind;
					break;
				}
			}
		}
		return group;
	}

	public static Hashtable getXMLTag(String att_Name) {
		return getXMLTag(att_Name, xmlfile, 1);
	}

	public static Hashtable getXMLTag(String att_Name, String filename) {
		return getXMLTag(att_Name, filename, 1);
	}

	public static Hashtable getXMLTag(String att_Name, String filename, int depth) {
		Vector xml_Vector = getXMLVector(filename, depth);
		Hashtable att_Hash = new Hashtable();
		// loop the xml_Vector check with att_Name
		if (xml_Vector != null && xml_Vector.size() > 0) {
			for (int i = 0; i < xml_Vector.size(); i++) {
				if (((Hashtable) xml_Vector.elementAt(i)).get("name") != null) {
					String xml_attName = ((Hashtable) xml_Vector.elementAt(i)).get("name").toString();
					if (xml_attName.equalsIgnoreCase(att_Name)) {
						att_Hash = (Hashtable) xml_Vector.elementAt(i);
						return att_Hash;
					}
				}
			}
			return att_Hash;
		} else {
			return att_Hash;
		}
	}

	public static String getXMLValue(String indent1, String att_Name) {

		return getXMLValue(indent1, att_Name, xmlfile);
	}

	public static String getXMLValue(String indent1, String att_Name, String filename) {
		try (FileInputStream file = new FileInputStream(xml_path + filename)) {
			DOMReader dom = new DOMReader(1);
			Vector vec = dom.loadXML(file);
			// The tag name is uppercased and the name attribute is matched case-insensitively. Any
			// failure, such as a missing file, returns "".
			vec = dom.getElementsByTagName(att_Name.toUpperCase(), 1);
			int cnt = vec.size();
			for (int i = 0; i < cnt; i++) {
				Hashtable ht = (Hashtable) vec.elementAt(i);
				String str = (String) ht.get("name");
				if (str != null) {
					if (str.toUpperCase().equals(indent1.toUpperCase())) {
						return (String) ht.get("value");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public static Vector getXMLVector() {

		return getXMLVector(xmlfile, 1);
	}

	public static Vector getXMLVector(String filename, int depth) {
		if (filename == null || filename == "")
			return null;
		Vector xml_Vector = new Vector();
		try (FileInputStream fin = new FileInputStream(xml_path + filename)) {
			// new DOMReader
			OutputStreamWriter outWriter = new OutputStreamWriter(System.out, "UTF-8");
			DOMReader xml_Reader = new DOMReader(new PrintWriter(outWriter, true));
			DataInputStream din = new DataInputStream(new BufferedInputStream(fin));
			xml_Reader.setDepth(depth);

			xml_Vector = xml_Reader.loadXML(din);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml_Vector;
	}

	/**
	 * This method returns the result day when subtract DATE with int days.
	 *
	 * @param param is the DATE that want to subtract the number of days.
	 * @param days is the number of days, which is subtracted from the DATE.
	 *
	 * @return Date is the result that is DATE after subtracted by the number
	 *         of days or null if date param is null.
	 */
	public static Date minus(Date param, int days) {
		Date resultDate;
		resultDate = null;
		if (param != null) {
			// This subtracts whole 24-hour blocks in milliseconds. For example, days=1 removes
			// 86,400,000 ms; across a daylight-saving change the wall-clock time moves by an hour.
			// The long casts keep large day counts from overflowing int.
			resultDate = new Date(param.getTime() - ((long) days * (long) 86400 * (long) 1000));
		}
		return resultDate;
	}
	/**
	 * The result is the same day and month one year later, minus one day. For example, 2023-03-15
	 * gives 2024-03-14. If the input date is null, dateToStr returns "" and substring throws.
	 */
	public static Date prepareDateForExpire(java.util.Date date) {
		String applyDate = CustUtility.dateToStr(date, "yyyy-MM-dd");
		String yearOfApply = applyDate.substring(0, 4);
		String dayMoApp = applyDate.substring(8, 10) + "/" + applyDate.substring(5, 7) + "/";
		int year = Integer.parseInt(yearOfApply) + 1;
		String expireDate = dayMoApp + String.valueOf(year);
		Date eDate = CustUtility.strToDate(expireDate, "dd/MM/yyyy");
		eDate = CustUtility.minus(eDate, 1);
		return eDate;

	}

	/**
	 *
	 * @param date
	 * @param yearAdd - year to add 1 year expire ,
	 * the param ( year 2) = (year 1 add with yearAdd)
	 * @return Date
	 */
	public static Date prepareDateForExpire(java.util.Date date, int yearAdd) {
		String applyDate = CustUtility.dateToStr(date, "yyyy-MM-dd");
		String yearOfApply = applyDate.substring(0, 4);
		String dayMoApp = applyDate.substring(8, 10) + "/" + applyDate.substring(5, 7) + "/";
		int year = Integer.parseInt(yearOfApply) + yearAdd;
		String expireDate = dayMoApp + String.valueOf(year);
		Date eDate = CustUtility.strToDate(expireDate, "dd/MM/yyyy");
		eDate = CustUtility.minus(eDate, 1);
		return eDate;

	}

	/** set current is string format*/
	public static void setFormat(String format) {
		// call setType to current to String
		setType(STRING);
		if (format == null) {
			format = "";
		}
		Format1 = new StringBuffer(format);
	} // end setFormat

	/**
	 * เป็น set atype
	 */
	public static void setType(int type) {
		atype = type;
	} // end setType

	/**
	 * -ใช้แปลง วันที่ ในรูปสตริง --> date<br>
	 * -รูปแบบ ตามตัวแปร strFormat<br>
	 *
	 * @param strDate
	 * @param strFormat
	 * @return
	 */
	public static Date strToDate(String strDate, String strFormat) {
		// ถ้าไม่มีค่าให้ return null
		if (strDate == null || strDate.equals("")) {
			return null;
		} // end if

		Date result = null;
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dformat = new SimpleDateFormat(strFormat);
			dformat.setTimeZone(calendar.getTimeZone());
			// Parsing with a ParsePosition returns null instead of throwing on a mismatch.
			// Trailing unparsed text is accepted.
			java.util.Date pdate = dformat.parse(strDate, new ParsePosition(0));

			// parse returns null when strDate does not match strFormat
			if (pdate != null) {
				result = new Date(pdate.getTime());
			}

		} catch (NumberFormatException ex) {
			result = null;
		}

		return result;
	} // end strToDate

	/**
	 * สร้างสตริง dbname@server: จากค่า strSite_URL และ strSite_CROSSDB ใน GlobalVariable<br>
	 *
	 * @param strSite
	 * @return
	 */
	public static String getDomainDB(String strSite) {
		String dbname;
		if (strSite == null || strSite.equals("")) {
			return "";
		}

		// ดึงค่า settings ของ site
		String url = (String) GlobalVariable.getVariable(strSite + "_URL");
		// If the site has no _URL variable, url is null and this line throws.
		String online = url.substring(url.indexOf("=") + 1);

		String cross = (String) GlobalVariable.getVariable(strSite + "_CROSSDB");
		if (cross != null && !cross.equals("")) {
			online = cross;
		}

		// The database name is the text after the last "/" that comes before the URL's last ":".
		// The server part comes from the text after the first "=", unless a site_CROSSDB value
		// overrides it. A URL lacking "/" or ":" throws.
		String temp = url.substring(url.indexOf("/"), url.lastIndexOf(":"));

		dbname = temp.substring(temp.lastIndexOf("/") + 1);
		return dbname + "@" + online + ":";
	} // ตัด db server เสร็จแล้ว

	/* *
	 * get element from loadXML by row
	 * ต้องการค้น xml มี GI แบบไหนเพิ่ม ให้มาแก้ ตรงนี้ ทั้งหมด
	 *
	 * @param rowname
	 * @return a Hashtable
	 */
	public static Hashtable getElementByRow(String filename, String rowname, int depth) {
		Hashtable hash = new Hashtable();
		Vector vect = new Vector();
		// Parsed files are cached for the life of the class, keyed by filename concatenated with
		// depth. Edits to a file are not seen after its first load, and a failed load caches an
		// empty Vector. The key can collide, for example "a.xml"+11 and "a.xml1"+1.
		synchronized (hmap) {
			if (hmap != null && hmap.containsKey(filename + depth)) {
				vect = (Vector) hmap.get(filename + depth);
			} else {
				vect = openFile(filename, depth);
				hmap.put(filename + depth, vect);
			}
		}
		if (vect != null && vect.size() > 0) {
			for (int i = 0; i < vect.size(); i++) {
				if (((Hashtable) vect.elementAt(i)).get("name") != null) {
					String attname = ((Hashtable) vect.elementAt(i)).get("name").toString();
					if (rowname.equalsIgnoreCase(attname)) {
						hash = (Hashtable) vect.elementAt(i);
						return hash;
					}
				}
			}
			return hash;
		} else {
			return hash;
		}
	}

	/**
	 * get element from loadXML by row
	 * ต้องการค้น xml มี GI แบบไหนเพิ่ม ให้มาแก้ ตรงนี้ ทั้งหมด
	 *
	 * @param rowname
	 * @return a Hashtable
	 */
	public static Hashtable getElementByRow(String rowname) {
		return getElementByRow(getXMLFilename(), rowname, 1);
	}

	public static Hashtable getElementByRow(String filename, String rowname) {
		return getElementByRow(filename, rowname, 1);
	}

	public static String getXMLFilename() {
		return xmlfile;
	}

	public static String getXMLPath() {
		return xml_path;
	}

	/**
	 * this method checks whether a Tag in the current xml file contains value
	 *
	 * @param rowname is the GI name in xml
	 * @param value is field code when find in group tag
	 * @return true if a Tag containing value is found
	 */
	public static boolean getTagByValue2(String rowname, String value) {
		Hashtable row = getElementByRow(getXMLFilename(), rowname);
		Trace.debug("row " + row);
		Enumeration ekey = row.keys(); // mean tag
		Enumeration evalue = row.elements(); // mean condition

		while (ekey.hasMoreElements()) {
			String ind = (String) ekey.nextElement();
			String dataset = (String) evalue.nextElement();
			// The row and name entries are attributes of the row itself, not condition tags. Which
			// tag wins when several match depends on Hashtable order.
			if (ind.equals("row")) {
				continue;
			} else if (ind.equals("name")) {
				continue;
			}
			if (inset(value, dataset)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * this method checking is value in set
	 *
	 * @param val is check element of value
	 * @param str is set of string contain value or not
	 * @return
	 */
	public static boolean inset(String val, String str) {
		if (val == null) {
			return false;
		}
		if (str == null) {
			return false;
		}
		// The match is exact, with no trimming, so "a, b" does not contain "b".
		String[] set = str.split(",");
		for (int i = 0; i < set.length; i++) {
			if (set[i].equals(val)) {
				return true;
			}
		}
		return false;
	}

	public static Vector openFile(String filename, int depth) {
		Vector vect = new Vector();
		long t1 = System.currentTimeMillis();
		try (FileInputStream fin = new FileInputStream(xml_path + filename)) {
			OutputStreamWriter outWriter = new OutputStreamWriter(System.out, "UTF-8");
			DOMReader xml_Reader = new DOMReader(new PrintWriter(outWriter, true));
			Trace.debug("  xml_path=" + xml_path);
			Trace.debug("  filename=" + filename);
			DataInputStream din = new DataInputStream(new BufferedInputStream(fin));
			xml_Reader.setDepth(depth);
			vect = xml_Reader.loadXML(din);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long t2 = System.currentTimeMillis();
		Trace.debug(" *OpenFile : " + filename + " " + (t2 - t1) + " ms.");
		return vect;
	}

	public static void setXMLFilename(String newXmlfilename) {
		xmlfile = newXmlfilename;
	}

	/**
	 * set xml_path
	 * .
	 * @param newXmlPath
	 */
	public static void setXMLPath(String newXmlPath) {
		xml_path = newXmlPath;
	}

	/**
	 * this method get Tag Name from setting xml in search condition
	 *
	 * @param rowname is the GI name in xml
	 * @param value is search value
	 * @return a Tag name found from xml
	 */
	public static String getTagByValue(String filename, String rowname, String value) {
		Hashtable row = getElementByRow(filename, rowname);
		Trace.debug("row " + row);
		Enumeration ekey = row.keys(); // mean tag
		Enumeration evalue = row.elements(); // mean condition

		while (ekey.hasMoreElements()) {
			String ind = (String) ekey.nextElement();
			String dataset = (String) evalue.nextElement();
			if (ind.equals("row")) {
				continue;
			} else if (ind.equals("name")) {
				continue;
			}
			if (inset(value, dataset)) {
				return ind;
			}
		}
		return "";
	}

	/**
	 * get Tag Name by from setting xml in search condition
	 *
	 * @param rowname is the GI from xml
	 * @param value is search value
	 * @return a Tag name found from xml
	 */
	public static String getTagByValue(String rowname, String value) {
		Hashtable row = getElementByRow(getXMLFilename(), rowname);
		Trace.debug("row " + row);
		Enumeration ekey = row.keys(); // mean tag
		Enumeration evalue = row.elements(); // mean condition

		while (ekey.hasMoreElements()) {
			String ind = (String) ekey.nextElement();
			String dataset = (String) evalue.nextElement();
			if (ind.equals("row")) {
				continue;
			} else if (ind.equals("name")) {
				continue;
			}
			if (inset(value, dataset)) {
				return ind;
			}
		}
		return "";
	}

	/**
	 * get Hash from setting xml in search condition
	 *
	 * @param rowname is the GI from xml
	 * @param value is search value
	 * @return a Hashtable of the Tag names found from xml
	 */
	public static Hashtable getTagByValue1(String rowname, String value) {
		Hashtable row = getElementByRow(getXMLFilename(), rowname);
		Trace.debug("row " + row);
		Hashtable hash = new Hashtable();
		Enumeration ekey = row.keys(); // mean tag
		Enumeration evalue = row.elements(); // mean condition

		while (ekey.hasMoreElements()) {
			String ind = (String) ekey.nextElement();
			String dataset = (String) evalue.nextElement();
			if (ind.equals("row")) {
				continue;
			} else if (ind.equals("name")) {
				continue;
			}
			if (inset(value, dataset)) {
				hash.put(ind, ind);
			}
		}
		return hash;
	}

	/**
	 * change to lower<br>
	 *
	 * @param _value
	 * @return
	 */
	public static String Lower(String _value) {
		String tresult = "";

		// inputed string be trimed
		_value = _value.trim();

		char dchar[] = _value.toCharArray();
		int ascii_data, i;

		for (i = 0; i < dchar.length; i++) {
			// convert to int data of string A-Z
			ascii_data = dchar[i];

			// check ascii is 65-90 (A-Z)
			if (ascii_data >= 65 && ascii_data <= 90) {
				dchar[i] = Character.toLowerCase(dchar[i]);
			} // if

			tresult += dchar[i];
		} // end for

		return tresult;
	} // Lower

	/**
	 * changer to upper<br>
	 *
	 * @param _value
	 * @return   convert to upper
	 */
	public static String Upper(String _value) {
		String tresult = "";

		// inputed string be trimed
		_value = _value.trim();

		char dchar[] = _value.toCharArray();
		int ascii_data, i;

		// loop for convert
		for (i = 0; i < dchar.length; i++) {

			// convert to int data of string a-z
			ascii_data = dchar[i];

			// check ascii of a-z (97-122)
			if (ascii_data >= 97 && ascii_data <= 122) {
				dchar[i] = Character.toUpperCase(dchar[i]);
			} // if

			tresult += dchar[i];
		} // end for

		return tresult;
	} // Upper
	/**
	 * check xml same by no care row
	 *
	 * @param xml1 <xml><row name="1"><id>xxxx</id><name>ddddd</name></xml>
	 * @param xml2 <xml><row name="2"><id>xxxx</id><name>ddddd</name></xml>
	 * @return
	 */
	public static boolean isXMLEqual(String xml1, String xml2){
		return isXMLEqual(xml1, xml2, null);
	}

	/**
	 * check xml same by no care row
	 *
	 * @param	xml1 	<xml><row name="1"><id>xxxx</id><userename>ddddd</userename></xml>
	 * @param	xml2 	<xml><row name="2"><id>xxxx</id><userename>ddddd</userename></xml>
	 * @param	sKey	id
	 * @param	sKey	!userid		*** exclude key
	 * 
	 * @return
	 */
	public static boolean isXMLEqual(String xml1, String xml2, String sKey){
		Trace.debug("CustUtility.isXMLEqual=");
		Trace.debug("sKey="+sKey);
		boolean isEqual = true;
		// Input that already has a declaration gets an encoding attribute only if the declaration
		// is exactly <?xml version="1.0"?>. Any other input is wrapped in <root> with a
		// windows-874 declaration so the parser sees a single document element.
		if (xml1.indexOf("?xml version") > -1) {
			xml1 =
				replaceStr(
					"<?xml version=\"1.0\"?>",
					"<?xml version=\"1.0\" encoding=\"windows-874\" ?>",
					xml1);
		} else {
			xml1 =
				"<?xml version=\"1.0\" encoding=\"windows-874\" ?><root>"
					+ xml1
					+ "</root>";
		}
		if (xml2.indexOf("?xml version") > -1) {
			xml2 =
				replaceStr(
					"<?xml version=\"1.0\"?>",
					"<?xml version=\"1.0\" encoding=\"windows-874\" ?>",
					xml2);
		} else {
			xml2 =
				"<?xml version=\"1.0\" encoding=\"windows-874\" ?><root>"
					+ xml2
					+ "</root>";
		}
		Trace.debug("xml1=" + xml1);
		Trace.debug("xml2=" + xml2);

		Vector newvalue1 = new Vector();
		Vector newvalue2 = new Vector();
		Vector vect1 = getXMLStreamVector(xml1, 1);
		Vector vect2 = getXMLStreamVector(xml2, 1);
		// malformed XML equals nothing
		if (vect1 == null || vect2 == null) {
			return false;
		}


		// The compared keys come from the first row of xml1, or from xml2 if xml1 has no rows. Two
		// empty inputs count as equal.
		Hashtable hashAllKey = null;
		if (vect1 != null && vect1.size() > 0) {
			hashAllKey = (Hashtable) vect1.elementAt(0);
		} else if (vect2 != null && vect2.size() > 0) {
			hashAllKey = (Hashtable) vect2.elementAt(0);
		} else {
			return true;
		}
		Trace.debug("hashAllKey="+hashAllKey);

		String[] keylist = null;

		if (sKey == null || sKey.length() == 0) {
			Trace.debug("Case undefine key");
			Set allKey = hashAllKey.keySet();
			Trace.debug("allKey="+allKey);
			sKey = allKey.toString();
			// Set.toString gives "[a, b]". Stripping the brackets leaves "a, b", and the later
			// split on "," plus trim recovers each key.
			sKey = sKey.substring(1, sKey.length() - 1); // Remove []
		} else {
			// กรณี define key ที่จะไม่เอามา Compare ใส่ ! ไว้หน้า 1 ตัว
			// ex. ignore-key= !userid
			if(sKey.substring(0, 1).equals("!")){
				Trace.debug("Case define ignore-key");

				// get key มาทั้งหมดก่อน
				String rKey = sKey.substring(1);
				String rkeylist[] = rKey.split(",");
				// keySet is a live view, so removing ignored keys here also removes those entries
				// from the first row's Hashtable.
				Set allKey = hashAllKey.keySet();
				Trace.debug("allKey="+allKey);

				// ตัด key ที่ ไม่ต้อง check ออก
				for(int r = 0; r < rkeylist.length; r++){
					if(allKey.contains(rkeylist[r])){
						allKey.remove(rkeylist[r]);
					}
				}
				Trace.debug("remain Key="+allKey);
				sKey = allKey.toString();
				sKey = sKey.substring(1, sKey.length() - 1); // Remove []
			} else {
				Trace.debug("Case define key");
			}
		}

		keylist = sKey.split(",");
		Trace.debug("sKey="+sKey);

		for(int p=0; p<keylist.length; p++){
			Trace.debug("keylist="+keylist[p]);
		}

		for (int i = 0; i < vect1.size(); i++) {
			Hashtable hash = (Hashtable) vect1.elementAt(i);
			StringBuffer value = new StringBuffer();
			for (int y = 0; y < keylist.length; y++) {
				String aKey = keylist[y].trim();
				// Each value starts with character 1, which XML text cannot hold, and a missing key
				// is character 0, so "ab"+"c" differs from "a"+"bc" and a missing key from "null".
				value.append(hash.get(aKey) == null ? "\0" : "\1" + hash.get(aKey));
			}
			newvalue1.add(value.toString());
		}
		for (int i = 0; i < vect2.size(); i++) {
			Hashtable hash = (Hashtable) vect2.elementAt(i);
			StringBuffer value = new StringBuffer();
			for (int y = 0; y < keylist.length; y++) {
				String aKey = keylist[y].trim();
				value.append(hash.get(aKey) == null ? "\0" : "\1" + hash.get(aKey));
			}
			newvalue2.add(value.toString());
		}

		// Sorting makes the comparison ignore row order. Rows are matched as a multiset of joined
		// key values.
		Collections.sort(newvalue1);
		Collections.sort(newvalue2);

		Trace.debug("newvalue1="+newvalue1);
		Trace.debug("newvalue2="+newvalue2);

		if (newvalue1.size() == newvalue2.size()) {
			for (int k = 0; k < newvalue1.size(); k++) {
				String obj1 = (String) newvalue1.get(k);
				String obj2 = (String) newvalue2.get(k);
				if (!obj1.equals(obj2)) {
					isEqual = false;
					break;
				}
			}
		} else {
			isEqual = false;
		}
		return isEqual;
	}
	/**
	 * get String quote-mark for use with IN, NOT IN
	 *
	 * @param source comma separated list of values
	 * @return
	 */
	public static String getStringQuote(String source) {
		// Duplicates are dropped through a HashSet, so the output order is not defined. For
		// example, ",0036,1555" gives '0036', '1555' in some order. Empty items are skipped.
		if(source == null || source.trim().length() == 0) return "";
		HashSet hSet = new HashSet();
		StringTokenizer token = new StringTokenizer(source, ",");
		while (token.hasMoreTokens()) {
			String item = token.nextToken();
			if(item.trim().length() > 0){
				hSet.add("'" + item.trim() + "'");
			}
		}
		return removeBracket(hSet);
	}

	public static String removeBracket(Collection hSet){
		if (hSet == null) return "";
		String sData = hSet.toString();
		// Every bracket is removed, including any inside the element text.
		sData = sData.replaceAll("\\[", "");
		sData = sData.replaceAll("]", "");
		return sData;
	}
	public static String removeBracket(String sData){
		if (sData == null) return "";
		sData = sData.replaceAll("\\[", "");
		sData = sData.replaceAll("]", "");
		return sData;
	}


	public static void main(String[] arg) {
		String xml =
			"<?xml version=\"1.0\" encoding=\"windows-874\" ?>";
		String xmlfile1 =
			xml
				+ "<root><row id=\"1\"><userid>usa</userid><userename>USERA</userename><divcode>MKT</divcode></row><row id=\"2\"><userid>usb</userid><userename>USERB</userename><divcode>MKT</divcode></row></root>";

		String xmlfile2 =
			xml
				+ "<root><row id=\"1\"><userid>usb</userid><userename>USERB</userename><divcode>MKT</divcode></row><row id=\"2\"><userid>usa</userid><userename>USERA</userename><divcode>MKT</divcode></row></root>";

		String source = ",0036,1555,1571,1863";

		String output = getStringQuote(source);

		System.out.println(" "+output); 

		boolean ok =
			isXMLEqual(xmlfile1, xmlfile2, null);
		Trace.debug("*********************************************ok=" + ok);
	}
	
	public static Timestamp now(){
		return BeanUtility.getCurrentTimestamp();
	}

}
