/*
 * Decides which hierarchy group a workflow record belongs to by evaluating rule expressions stored
 * in the database against the record's fields. getResultHierachygroup loads the command table
 * (command code to expression) and the condition table (condition id to field, operator and
 * value), then walks the hierarchy-group rows for the workflow code in priority order. Each
 * expression is split on '^' into condition ids, AND, OR, parentheses and '!', and each condition
 * is resolved to a Boolean through getResultCondition and getByBean. summaryResultBoolean folds
 * the tokens, and the first group whose expression is true is returned, with condition results
 * cached in condidresult_hash for the life of the instance.
 */
package com.fs.dev.flow.lib;

import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class SmartCommand {
	/**
	 * Cache of condition id to result, filled by getResultCondition and checked before any
	 * condition token is evaluated; it is never cleared, so one instance reuses a result even when
	 * given a different appData.
	 */
	private Hashtable<String, Boolean> condidresult_hash = new Hashtable<String, Boolean>();
	/**
	 * Field metadata keyed by a prefix plus the field name (DB, T, C, FT, CT); getFieldLookupDesc
	 * returns an empty table, so every lookup yields null.
	 */
	private Hashtable<String, String> field_hash = getFieldLookupDesc();
	private String wfcode = "";
	/**
	 * Regular expression for String.split: the caret is escaped because a bare ^ means start of
	 * input.
	 */
	private String delim = "\\^";

	public SmartCommand(String _wfcode) {
		wfcode = _wfcode;
	}

	public final Hashtable getFieldLookupDesc() {
		return new Hashtable();
	}

	/**
	 * Maps each condid to a three-item Vector of field name, operator and value, in that order,
	 * which getResultCondition reads by index; a repeated condid keeps the last row read.
	 */
	public Hashtable getCondition(Connection conn) throws Exception {
		Hashtable result = new Hashtable();
		Vector subresult = new Vector();
		KnSQL knsql = new KnSQL();
		knsql.append("select * from tcondition");
		ResultSet rs = knsql.executeQuery(conn);
		while (rs.next()) {
			subresult = new Vector();
			subresult.add(rs.getString("fieldvalidate"));
			subresult.add(rs.getString("operator"));
			subresult.add(rs.getString("fieldvalue"));
			result.put(rs.getString("condid"), subresult);
		}
		rs.close();
		return result;
	}

	/**
	 * Maps each command code to its '^'-separated expression; Hashtable rejects null keys and
	 * values, so a null column makes put throw.
	 */
	public Hashtable getCommand(Connection conn) throws Exception {
		Hashtable result = new Hashtable();
		KnSQL knsql = new KnSQL();
		knsql.append("SELECT commandcode, expressionary FROM tcommand");
		ResultSet rs = knsql.executeQuery(conn);
		while (rs.next()) {
			result.put(rs.getString("commandcode"), rs.getString("expressionary"));
		}
		rs.close();
		return result;
	}
	
	/**
	 * Returns the open result set for the caller to close. Rows are hierarchy groups whose linked
	 * workflow code contains wfcode anywhere, in ascending priority value, so the caller's first
	 * match comes from the earliest row.
	 */
	public ResultSet getTHRG(Connection conn) throws Exception {
		KnSQL knsql = new KnSQL();
		knsql.append(" SELECT thrg.hierarchygroup, thrg.commandcode  ");
		knsql.append(" FROM twfg,thrg");
		knsql.append(" WHERE twfg.hierarchygroup=thrg.hierarchygroup");
		// quotes in the workflow code are doubled so it stays inside the literal
		knsql.append(" AND twfg.wfcode like '%"+(wfcode == null ? null : wfcode.replace("'", "''"))+"%'");
		knsql.append(" AND (thrg.commandcode is not null or thrg.commandcode!='')");
		knsql.append(" ORDER BY thrg.priority");
		return knsql.executeQuery(conn);
	}
	
	/**
	 * Returns false without using any argument.
	 */
	public boolean getByDB(Connection conn, String domain, String table, String field, String oper, String value, String fieldcause, BeanTable appData, String fieldtype, String fieldcausetype) throws Exception {
		return false;
	}

	/**
	 * Compares the appData field xfield with xvalue, letting fieldtype pick the comparison; a
	 * missing field value or an unrecognised type gives false. For number, xvalue may be a comma
	 * list: field 5, operator in, value 1,5,9 parses to 5.0 and {1.0, 5.0, 9.0} and matches.
	 */
	public boolean getByBean(String fieldtype, String xfield , String xoper , String xvalue , BeanTable appData) throws Exception {
		boolean result = false;
		System.out.println(xfield);
		String fieldvalue = appData.getString(xfield);
		if(fieldvalue==null){
			return false;
		}
		Trace.info("fieldtype["+fieldtype+"] xfield["+xfield+"] value["+fieldvalue+"] xoper["+xoper+"] xvalue["+xvalue+"] ");
		if ("string".equalsIgnoreCase(fieldtype) || "date".equalsIgnoreCase(fieldtype) || "datetime".equalsIgnoreCase(fieldtype)){
			String afvalue = fieldvalue;
			String avalue = xvalue;
			result = getResultExecute(afvalue, xoper, avalue);
		}else if ("number".equalsIgnoreCase(fieldtype)){
			// Double.valueOf throws NumberFormatException on non-numeric text, which propagates to
			// the caller.
			double afvalue = Double.valueOf(fieldvalue);
			String asplit[] = xvalue.split(",");
			double[] avalue = new double[asplit.length];
			for(int i=0;i<asplit.length;i++){
				avalue[i] = Double.valueOf(asplit[i]);
			}					
			result = getResultExecute(afvalue, xoper, avalue);
		}else if ("boolean".equalsIgnoreCase(fieldtype)){
			// The operator and configured value play no part here: the result is the field parsed
			// as a boolean, passed through the one-element case of summaryResultBoolean.
			Vector vec = new Vector();
			vec.add(Boolean.parseBoolean(fieldvalue));
			result = summaryResultBoolean(vec);
		}
		return result;
	}
	
	/**
	 * Compares text values; an operator it does not recognise yields false. The ordering operators
	 * parse both sides as BigDecimal, so they compare numerically (10 > 9) and throw on
	 * non-numeric text. The list operators strip one leading '(' and one trailing ')' and split on
	 * commas without trimming spaces.
	 */
	public boolean getResultExecute(String inputvalue, String oper, String configvalue){
		boolean result = false;
		if(oper.equals("=")){
			if(inputvalue.equals(configvalue)){
				result = true;
			}
		}else if(oper.equals("<>")||oper.equals("!=") ){
			if(!inputvalue.equals(configvalue)){
				result = true;
			}						
		}else if(oper.equals(">")){
			BigDecimal ivalue = new BigDecimal(inputvalue);
			BigDecimal cvalue = new BigDecimal(configvalue);
			if(ivalue.compareTo(cvalue) > 0){
				result = true;
			}
		}else if(oper.equals("<")){
			BigDecimal ivalue = new BigDecimal(inputvalue);
			BigDecimal cvalue = new BigDecimal(configvalue);
			if(ivalue.compareTo(cvalue) < 0){
				result = true;
			}
		}else if(oper.equals(">=")){
			BigDecimal ivalue = new BigDecimal(inputvalue);
			BigDecimal cvalue = new BigDecimal(configvalue);
			if((ivalue.compareTo(cvalue) >= 0)){
				result = true;
			}		
		}else if(oper.equals("<=")){
			BigDecimal ivalue = new BigDecimal(inputvalue);
			BigDecimal cvalue = new BigDecimal(configvalue);
			if((ivalue.compareTo(cvalue) <= 0)){
				result = true;
			}						
		}else if(oper.equalsIgnoreCase("not in")){
			// The input is compared with each item of the config list, in optional parentheses.
			if(!Arrays.asList(configvalue.replaceAll("^\\(|\\)$", "").split(",")).contains(inputvalue)){
				result = true;
			}			
		}else if(oper.equalsIgnoreCase("in")){
			// True when every input item is also a config item: input A,B with config (A,B,C)
			// gives true. charAt(0) throws on an empty string.
			if(inputvalue.charAt(0)=='(')
				inputvalue = inputvalue.substring(1);	
			if(inputvalue.charAt(inputvalue.length()-1)==')')
				inputvalue = inputvalue.substring(0, inputvalue.length()-1);
			if(configvalue.charAt(0)=='(')
				configvalue = configvalue.substring(1);	
			if(configvalue.charAt(configvalue.length()-1)==')')
				configvalue = configvalue.substring(0, configvalue.length()-1);
			String input[] = inputvalue.split(",");
			String config[] = configvalue.split(",");
			HashSet hinput = new HashSet();
			HashSet hconfig = new HashSet();
			Collections.addAll(hinput, input);
			Collections.addAll(hconfig, config);
			if(hconfig.containsAll(hinput)){
				result = true;
			}			
		}else if(oper.equalsIgnoreCase("inset")){
			// True when every config item appears among the input items; the contain branch below
			// applies the same test.
			if(inputvalue.charAt(0)=='(')
				inputvalue = inputvalue.substring(1);	
			if(inputvalue.charAt(inputvalue.length()-1)==')')
				inputvalue = inputvalue.substring(0, inputvalue.length()-1);
			if(configvalue.charAt(0)=='(')
				configvalue = configvalue.substring(1);	
			if(configvalue.charAt(configvalue.length()-1)==')')
				configvalue = configvalue.substring(0, configvalue.length()-1);
			String input[] = inputvalue.split(",");
			String config[] = configvalue.split(",");
			HashSet hinput = new HashSet();
			HashSet hconfig = new HashSet();
			Collections.addAll(hinput, input);
			Collections.addAll(hconfig, config);
			if(hinput.containsAll(hconfig)){
				result = true;
			}
		}else if(oper.equalsIgnoreCase("contain")){
			if(inputvalue.charAt(0)=='(')
				inputvalue = inputvalue.substring(1);	
			if(inputvalue.charAt(inputvalue.length()-1)==')')
				inputvalue = inputvalue.substring(0, inputvalue.length()-1);
			if(configvalue.charAt(0)=='(')
				configvalue = configvalue.substring(1);	
			if(configvalue.charAt(configvalue.length()-1)==')')
				configvalue = configvalue.substring(0, configvalue.length()-1);
			String input[] = inputvalue.split(",");
			String config[] = configvalue.split(",");
			HashSet hinput = new HashSet();
			HashSet hconfig = new HashSet();
			Collections.addAll(hinput, input);
			Collections.addAll(hconfig, config);
			if(hinput.containsAll(hconfig)){
				result = true;
			}
		}else if(oper.equalsIgnoreCase("notcontain") || oper.equalsIgnoreCase("not contain")){
			// True unless every config item is present in the input: input A,B with config B,C
			// gives true because C is absent.
			if(inputvalue.charAt(0)=='(')
				inputvalue = inputvalue.substring(1);	
			if(inputvalue.charAt(inputvalue.length()-1)==')')
				inputvalue = inputvalue.substring(0, inputvalue.length()-1);
			if(configvalue.charAt(0)=='(')
				configvalue = configvalue.substring(1);	
			if(configvalue.charAt(configvalue.length()-1)==')')
				configvalue = configvalue.substring(0, configvalue.length()-1);
			String input[] = inputvalue.split(",");
			String config[] = configvalue.split(",");
			HashSet hinput = new HashSet();
			HashSet hconfig = new HashSet();
			Collections.addAll(hinput, input);
			Collections.addAll(hconfig, config);
			if(!hinput.containsAll(hconfig)){
				result = true;
			}
		}
		return result;
	}
	/**
	 * Single-value operators read only value[0], so value needs at least one element; in and not
	 * in scan the whole array, and any other operator gives false.
	 */
	public boolean getResultExecute(double field, String oper, double[] value){
		boolean result = false;
		if(oper.equals("=")){
			if(field == value[0]){
				result = true;
			}
		}else if(oper.equals("<>")||oper.equals("!=")){
			if(field != value[0]){
				result = true;
			}						
		}else if(oper.equals(">")){
			if(field > value[0]){
				result = true;
			}
		}else if(oper.equals("<")){
			if(field < value[0]){
				result = true;
			}
		}else if(oper.equals(">=")){
			if(field >= value[0]){
				result = true;
			}		
		}else if(oper.equals("<=")){
			if(field <= value[0]){
				result = true;
			}						
		}else if(oper.equalsIgnoreCase("in")){
			for(int i=0; i<value.length; i++){
				if(field == value[i]){
					result = true;
					// Setting i to the length ends the loop after the first match.
					i = value.length;
				}
			}
		}else if(oper.equalsIgnoreCase("not in")){
			for(int i=0; i<value.length; i++){
				if(field == value[i]){
					result = true;
				}
			}
			result = !result;
		}
		return result;
	}

	/**
	 * BigDecimal.equals also compares scale, so 2.0 and 2.00 are unequal for =, <>, in and not in,
	 * while the ordering operators use compareTo and treat them as equal. Only <> is accepted for
	 * inequality here.
	 */
	public boolean getResultExecute(BigDecimal field, String oper, BigDecimal[] value){
		boolean result = false;
		if(oper.equals("=")){
			if(field.equals(value[0])){
				result = true;
			}
		}else if(oper.equals("<>")){
			if(!field.equals(value[0])){
				result = true;
			}						
		}else if(oper.equals(">")){
			if(field.compareTo(value[0]) > 0){
				result = true;
			}
		}else if(oper.equals("<")){
			if(field.compareTo(value[0]) < 0){
				result = true;
			}
		}else if(oper.equals(">=")){
			if(field.compareTo(value[0]) >= 0){
				result = true;
			}		
		}else if(oper.equals("<=")){
			if(field.compareTo(value[0]) <= 0){
				result = true;
			}						
		}else if(oper.equalsIgnoreCase("in")){
			for(int i=0; i<value.length; i++){
				if(field.equals(value[i])){
					result = true;
					i = value.length;
				}
			}
		}else if(oper.equalsIgnoreCase("not in")){
			for(int i=0; i<value.length; i++){
				if(field.equals(value[i])){
					result = true;
					break;
				}
			}
			result = !result;
		}
		return result;
	}
	/**
	 * Looks up condid in cond_hash, evaluates it and stores the outcome in condidresult_hash
	 * before returning it; an unknown condid or a null map gives false and is not cached.
	 */
	public final boolean getResultCondition(Connection conn, Hashtable<String, Vector<String>> cond_hash, String condid, BeanTable appData) throws Exception{		
		if(cond_hash!=null){
			Vector<String> vec_condexp = cond_hash.get(condid);
			if(vec_condexp!=null){
				String xfield = vec_condexp.get(0);
				String xoper = vec_condexp.get(1);
				String xvalue = vec_condexp.get(2);				
				String domain = CustUtility.getDomainDB(field_hash.get("DB"+xfield));
				String table = field_hash.get("T"+xfield);
				String fieldcause = field_hash.get("C"+xfield);
				String fieldtype = field_hash.get("FT"+xfield);
				String fieldcausetype = field_hash.get("CT"+xfield);
				// The type is overwritten to string, so every condition reaches getByBean's text
				// comparison whatever the lookup returned.
				fieldtype = "string";
				// With the empty field_hash, table is null and the bean path is taken.
				if(table != null && !table.equals("")) { // get value from db
					condidresult_hash.put(condid, getByDB(conn, domain , table , xfield , xoper , xvalue , fieldcause, appData, fieldtype, fieldcausetype));
				}else{
					condidresult_hash.put(condid, getByBean(fieldtype, xfield , xoper , xvalue, appData));
				}
				return condidresult_hash.get(condid);
			}
		}
		return false;
	}

	/**
	 * Evaluates a flat token list: empty throws, ['!', b] negates, and a single item is returned
	 * if Boolean, otherwise false. Longer lists alternate Boolean, operator, Boolean and are
	 * folded strictly left to right with no precedence: [true, OR, false, AND, false] gives (true
	 * OR false) AND false = false. An operator other than and/or (case-insensitive) throws.
	 */
	private boolean summaryResultBoolean(Vector vec) throws Exception {
		if (vec.size() == 0) {
			throw new Exception("Syntax error :Can't run Expression");
		} else if (vec.size() == 2 && vec.get(0).equals("!")) {
			return ! (Boolean) vec.get(1);
		} else if (vec.size() == 1) {
			boolean bl = false;
			try {
				Boolean bval = (Boolean) vec.get(0);
				bl = bval.booleanValue();
			} catch (Exception ex) {
				bl = false;
			}
			return bl;
		} else {
			Object obj = vec.get(0);
			for (int k = 1; k < vec.size(); k++) {
				Boolean d1 = (Boolean) obj;
				// The extra increment moves from the operator to the right operand, so each pass
				// consumes one operator and one operand.
				k++;
				Boolean d2 = (Boolean) vec.get(k);
				if (vec.get(k - 1).toString().equalsIgnoreCase("and")) {
					obj = new Boolean(this.getAndBoolean(d1.booleanValue(), d2.booleanValue()));
				} else if (vec.get(k - 1).toString().equalsIgnoreCase("or")) {
					obj = new Boolean(this.getOrBoolean(d1.booleanValue(), d2.booleanValue()));
				} else {
					throw new Exception("Syntax error :Can't run Expression");
				}
			}
			return ((Boolean) obj).booleanValue();
		}
	}

	public boolean getAndBoolean(boolean a, boolean b) {
		if (a == true && b == true) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getOrBoolean(boolean a, boolean b) {
		if (a == false && b == false) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the raw hierarchygroup column of the first row whose expression evaluates true, or
	 * an empty string when none matches; exceptions inside are printed and also give an empty
	 * string.
	 */
	public final String getResultHierachygroup(Connection conn, BeanTable appdata) throws Exception{
		Trace.info("******getResultHierachygroup  "+appdata);
		String result = "";
		Vector result_vec = new Vector();
		Vector vec = new Vector();
		// Tokens pushed as they are; matching is case-sensitive, so lowercase and/or fall through
		// to the condition-id branch.
		Vector vt = new Vector();
		vt.add("AND");
		vt.add("OR");
		vt.add("(");
		vt.add("!");
		ResultSet rsTHRG = null;
		try {
			Hashtable<String, String> cmd_hash = this.getCommand(conn);
			Hashtable<String, Vector<String>> cond_hash = this.getCondition(conn);
			
			rsTHRG = getTHRG(conn);
			if(rsTHRG!=null){
				while(rsTHRG.next()){
					String hierarchygroup = rsTHRG.getString("hierarchygroup");
					if(hierarchygroup ==null || "".equals(hierarchygroup.trim())){
						// The placeholder appears only in the log line; the returned value
						// re-reads the column.
						hierarchygroup = "WFDUMMY";
					}
					result_vec = new Vector();
					String cmdid = rsTHRG.getString("commandcode");
					Trace.info("\n ######### hierarchygroup="+hierarchygroup+" ="+cmdid);
					String cmdexp = cmd_hash.get(""+cmdid);
					if(cmdexp!=null && !"".equals(cmdexp.trim())){
					 String arr_cmdexp[] = cmdexp.split(delim);
					for (int i = 0; i < arr_cmdexp.length; i++) {
						Trace.info("exp[" + i + "]=" + arr_cmdexp[i]);
						// A token such as '! C1' pushes '!' and keeps the id after the
						// two-character prefix.
						if (arr_cmdexp[i].indexOf("! ") == 0) {
							result_vec.add("!");
							arr_cmdexp[i] = arr_cmdexp[i].substring(2, arr_cmdexp[i].length());
						}
						// The tokens after the last '(' are evaluated and replace that '(' and
						// everything after it with one Boolean: C1^AND^(^C2^OR^C3^) with results
						// true, false, true becomes [true, AND, true]. With no '(' the index is -1
						// and setSize throws.
						if (arr_cmdexp[i].equals(")")) {
							int idx = result_vec.lastIndexOf("(");
							vec = new Vector();
							for (int j = idx + 1; j < result_vec.size(); j++) {
								vec.add(result_vec.get(j));
							}
							boolean brs = this.summaryResultBoolean(vec);
							result_vec.setSize(idx);
							result_vec.add(brs );
						} else if (vt.contains(arr_cmdexp[i])) {
							result_vec.add(arr_cmdexp[i]);
						} else {
							if (condidresult_hash.containsKey(arr_cmdexp[i])) {
								result_vec.add(condidresult_hash.get(arr_cmdexp[i]));
							} else {
								result_vec.add(Boolean.valueOf(this.getResultCondition(conn, cond_hash, arr_cmdexp[i], appdata)));
							}
						}
						int rs_size = result_vec.size();
						// After each token, a '!' followed by a resolved value collapses into its
						// negation; a '!' before '(' waits until the group closes.
						if (rs_size > 1 && result_vec.get(rs_size - 2).equals("!") && !result_vec.get(rs_size - 1).equals("(") ) {
							Trace.info(" in eval ! condition ");
							vec = new Vector();
							vec.add(result_vec.get(rs_size - 2));
							vec.add(result_vec.get(rs_size - 1));
							boolean brs = this.summaryResultBoolean(vec);
							Trace.info(" after result " + brs);
							result_vec.setSize(rs_size - 2);
							result_vec.add(brs);
						}
					}
					// Any exception from this evaluation is caught below and ends the search with
					// an empty result.
					vec = new Vector();
					for (int i = 0; i < result_vec.size(); i++) {
						vec.add(result_vec.get(i));
					}
					boolean brs = this.summaryResultBoolean(vec);
					Trace.info("\n### finalresult [" + hierarchygroup + "]=" + brs);
					if(brs){
						result = rsTHRG.getString("hierarchygroup");
						break;
					}
				}
			}
			}else{
				throw new Exception("Cannot found THRG.");
			}//if rsTHRG!=null
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rsTHRG != null) rsTHRG.close();
		}
		return result;
	}//getResultHierachygroup

	/**
	 * Same evaluation as the overload above, but it opens its own WORKFLOW connection and releases
	 * it in finally; the empty-group placeholder is not applied here.
	 */
	public final String getResultHierachygroup(BeanTable appdata) throws Exception {
		Trace.info("\n\n\n ******getResultHierachygroup  "+appdata );
		String result = "";
		Connection conn = null;
		Vector result_vec = new Vector();
		Vector vec = new Vector();
		Vector vt = new Vector();
		vt.add("AND");
		vt.add("OR");
		vt.add("(");
		vt.add("!");
		try {
			conn = SMARTConnection.getConnection("WORKFLOW", false);
			Hashtable<String, String> cmd_hash = this.getCommand(conn);
			Hashtable<String, Vector<String>> cond_hash = this.getCondition(conn);

			ResultSet rsTHRG = getTHRG(conn);
			if (rsTHRG != null) {
				while (rsTHRG.next()) {
					String hierarchygroup = rsTHRG.getString("hierarchygroup");
					result_vec = new Vector();
					String cmdid = rsTHRG.getString("commandcode");
					Trace.info("\n\n ######### hierarchygroup=" + hierarchygroup + "=" + cmdid);
					String cmdexp = cmd_hash.get("" + cmdid);
					System.out.println("cmdexp :" + cmdexp);
					if (cmdexp != null && !"".equals(cmdexp.trim())) {
						String arr_cmdexp[] = cmdexp.split(delim);
						for (int i = 0; i < arr_cmdexp.length; i++) {
							if (arr_cmdexp[i].indexOf("! ") == 0) {
								result_vec.add("!");
								arr_cmdexp[i] = arr_cmdexp[i].substring(2, arr_cmdexp[i].length());
							}
							if (arr_cmdexp[i].equals(")")) {
								int idx = result_vec.lastIndexOf("(");
								vec = new Vector();
								for (int j = idx + 1; j < result_vec.size(); j++) {
									vec.add(result_vec.get(j));
								}
								boolean brs = this.summaryResultBoolean(vec);
								result_vec.setSize(idx);
								result_vec.add(brs );
							} else if (vt.contains(arr_cmdexp[i])) {
								result_vec.add(arr_cmdexp[i]);
							} else {
								if (condidresult_hash.containsKey(arr_cmdexp[i])) {
									result_vec.add(condidresult_hash.get(arr_cmdexp[i]));
								} else {
									result_vec.add(Boolean.valueOf(this.getResultCondition(conn, cond_hash, arr_cmdexp[i], appdata)));
								}
							}
							int rs_size = result_vec.size();
							if (rs_size > 1 && result_vec.get(rs_size - 2).equals("!") && !result_vec.get(rs_size - 1).equals("(")) {
								Trace.info(" in eval ! condition ");
								vec = new Vector();
								vec.add(result_vec.get(rs_size - 2));
								vec.add(result_vec.get(rs_size - 1));
								boolean brs = this.summaryResultBoolean(vec);
								Trace.info(" after result " + brs);
								result_vec.setSize(rs_size - 2);
								result_vec.add(brs);
							}
						}
						vec = new Vector();
						for (int i = 0; i < result_vec.size(); i++) {
							vec.add(result_vec.get(i));
						}
						System.out.println("==> vec :" + vec);
						boolean brs = this.summaryResultBoolean(vec);
						Trace.info("\n### finalresult [" + hierarchygroup + "]=" + brs);
						if (brs) {
							result = rsTHRG.getString("hierarchygroup");
							break;
						}
					}
				}
			} else {
				throw new Exception("Cannot found THRG.");
			} //if rsTHRG!=null

		} //end try
		catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			SMARTConnection.release(conn);
		}
		return result;
	} //getResultHierachygroup
	
	public static void main(String args[]) throws Exception {	
	}
}
