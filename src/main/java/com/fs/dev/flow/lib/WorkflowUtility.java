/*
 * Keeps workflow tracking tables in step as a case moves through its workflow: one row per
 * workflow in mapwf for the case (quote, application and policy numbers, status, hierarchy group)
 * and per-role rows in mapr with a current-step flag and start and finish dates. Instance methods
 * run their SQL on the single Connection given to the constructor, and static methods take a
 * connection argument instead. Further helpers resolve a hierarchy group from an XML data set,
 * find a step-1 role or user, follow active leave delegations to a substitute user, and compare
 * numeric strings. Moving a step generally means clearing the open currentstep='1' row before
 * flagging the next role, as updateCurrentstep does in one call.
 */
package com.fs.dev.flow.lib;

import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.XMLProperties;
import com.fs.dev.flow.aps.TwfWorkflow;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

public class WorkflowUtility {

	/**
	 * Default path passed to getDataItems by findHierarchyGroup(String) to locate the element
	 * whose children hold the data items.
	 */
	private String dataTag="/NewDataSet/DataSet";
	/**
	 * Shared by every instance method; it is null after the no-argument constructor or after
	 * destroy, so those methods need the connection constructor and must not run after destroy.
	 */
	private Connection connection;
	/**
	 * Fixed to "WORKFLOW" and only read through getSection.
	 */
	private String  section = "WORKFLOW" ;
	public WorkflowUtility(){
	}
	public WorkflowUtility(Connection con){
		this.connection = con;
	}
	public String getSection() {
		return section;
	}
	/**
	 * True only when the twf row for wfcode has findnewflow equal to "1"; a missing row, a null or
	 * other value, or any exception during the query all give false.
	 */
	public boolean isFindNewFlow(String wfcode)
	{
		System.out.println(" **isFindNewFlow");
		boolean findnewflow = false;
		try
		{
			String findnewflowstr=null;
			KnSQL knsql = new KnSQL("select * from twf ");
			knsql.append("where wfcode=?wfcode");
			knsql.setParameter("wfcode", wfcode);
			ResultSet rs = knsql.executeQuery(connection);
			if(rs != null && rs.next()){
				findnewflowstr = rs.getString("findnewflow");
				if( findnewflowstr != null && findnewflowstr.equals("1"))
				{
					findnewflow=true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		System.out.println(" **isFindNewFlow="+findnewflow);
		return findnewflow;
	}
	/**
	 * With a null wmap the row is still inserted, with empty strings, SeqNo 0 and workflowid 0,
	 * and wf is never read. Otherwise wmap must hold "workflowId" as a Long: a missing key throws
	 * NullPointerException and another type throws ClassCastException.
	 */
	public void InsertMAPWF(Map wmap,TwfWorkflow wf) throws Exception
	{
		System.out.println("Insert into MAPWF process");
		String UpdateUserCode="";
		String LockUserCode="";
		String QuoteNo="";
		String ApplicationNo="";
		String PolicyNo="";
		String  wfcode="";
		String hierarchygroup ="";
		String status="";
		String entryuser="";
		String Version="";
		float SeqNo = 0;
		int workflowid =0;
		Timestamp UpdateDate=null;
		Timestamp LockDate=null;
		Timestamp workflowdate=null;
		// One timestamp serves as update, lock and workflow date, so all three columns of the new
		// row match exactly.
		UpdateDate=new Timestamp(System.currentTimeMillis());
		LockDate=UpdateDate;
		workflowdate=UpdateDate;
		if(wmap!=null){
			UpdateUserCode=(String)wmap.get("UserCode");
			LockUserCode=UpdateUserCode;
			QuoteNo=(String)wmap.get("QuotationNo");
			ApplicationNo=(String)wmap.get("ApplicationNo");
			PolicyNo=(String)wmap.get("PolicyNo");
			wfcode=wf.getWorkflowName();
			hierarchygroup=wf.getHierarchyGroup();
			// The workflow's own hierarchy group wins; the map's "hierarchygroup" entry is only a
			// fallback when the workflow gives none.
			if( hierarchygroup == null){
				hierarchygroup = (String)wmap.get("hierarchygroup");
			}
			status="010";
			entryuser=(String)wmap.get("UserCode");
			Version=(String)wmap.get("QuoteVersion");
			SeqNo=1;
			// The Long is narrowed to int, so a value above Integer.MAX_VALUE wraps, e.g.
			// 2147483648 becomes -2147483648.
			workflowid=((Long)wmap.get("workflowId")).intValue();
		}
		KnSQL knsql = new KnSQL("insert into mapwf ");
		knsql.append("(SeqNo,UpdateUserCode,UpdateDate,LockUserCode,LockDate,");
		knsql.append("QuoteNo,ApplicationNo,PolicyNo,wfcode,hierarchygroup,");
		knsql.append("workflowid,workflowdate,completedate,status,entryuser,Version) ");
		knsql.append("values ");
		knsql.append("(?SeqNo,?UpdateUserCode,?UpdateDate,?LockUserCode,?LockDate,");
		knsql.append("?QuoteNo,?ApplicationNo,?PolicyNo,?wfcode,?hierarchygroup,");
		knsql.append("?workflowid,?workflowdate,?completedate,?status,?entryuser,?Version) ");
		knsql.setParameter("SeqNo", SeqNo);
		knsql.setParameter("UpdateUserCode", UpdateUserCode);
		knsql.setParameter("UpdateDate", UpdateDate);
		knsql.setParameter("LockUserCode", LockUserCode);
		knsql.setParameter("LockDate", LockDate);
		knsql.setParameter("QuoteNo", QuoteNo);
		knsql.setParameter("ApplicationNo", ApplicationNo);
		knsql.setParameter("PolicyNo", PolicyNo);
		knsql.setParameter("wfcode", wfcode);
		knsql.setParameter("hierarchygroup", hierarchygroup);
		knsql.setParameter("workflowid", workflowid);
		knsql.setParameter("workflowdate", workflowdate);
		// A new workflow starts with no completion date; updateCompleteMAPWF fills it later.
		knsql.setParameter("completedate", null);
		knsql.setParameter("status", status);
		knsql.setParameter("entryuser", entryuser);
		knsql.setParameter("Version", Version);
		knsql.executeUpdate(connection);
	}
	/**
	 * Besides switching hierarchy group and workflow code, this overwrites ApplicationNo and
	 * PolicyNo from wmap, so a key missing from the map writes null into that column.
	 */
	public void updateMAPWFWfcodeHgroupForNewSend(Map wmap,long wfID, String hierarchygroup, String wfcode) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapwf set hierarchygroup=?hierarchygroup , wfcode=?wfcode ");
		knsql.append(",ApplicationNo=?ApplicationNo, PolicyNo=?PolicyNo ");
		knsql.append(" where workflowid=?workflowid");
		knsql.setParameter("hierarchygroup", hierarchygroup);
		knsql.setParameter("wfcode", wfcode);
		knsql.setParameter("workflowid", wfID);
		String ApplicationNo=(String)wmap.get("ApplicationNo");
		String PolicyNo=(String)wmap.get("PolicyNo");
		knsql.setParameter("ApplicationNo", ApplicationNo);
		knsql.setParameter("PolicyNo", PolicyNo);
		knsql.executeUpdate(connection);
	}

	/**
	 * Same as updateMAPWFWfcodeHgroupForNewSend but leaves wfcode alone; wmap must be non-null
	 * since it is read without a check.
	 */
	public void updateNewHierarchyGroup(Map wmap, int wfID, String newHierarchyGroup) throws Exception
	{
		System.out.println("==> update new hierarchy group process");
		KnSQL knsql = new KnSQL("update mapwf set hierarchygroup=?hierarchygroup  ");
		knsql.append(",ApplicationNo=?ApplicationNo, PolicyNo=?PolicyNo ");
		knsql.append(" where workflowid=?workflowid");
		knsql.setParameter("hierarchygroup", newHierarchyGroup);
		knsql.setParameter("workflowid", wfID);
		String ApplicationNo=(String)wmap.get("ApplicationNo");
		String PolicyNo=(String)wmap.get("PolicyNo");
		knsql.setParameter("ApplicationNo", ApplicationNo);
		knsql.setParameter("PolicyNo", PolicyNo);
		knsql.executeUpdate(connection);
	}

	public void updateMAPWFStatus(long wfID,String status) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapwf set status=?status ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("status", status);
        knsql.setParameter("workflowid", wfID);
		// The printed count is the number of mapwf rows matched by workflowid, 0 when the id is
		// unknown.
		int rs = knsql.executeUpdate(connection);
		System.out.println(" updateMAPWFStatus="+rs);
	}
	/**
	 * Unlike the two-argument overload, this also refreshes the update and lock users and dates
	 * and overwrites ApplicationNo and PolicyNo with the values given, nulls included.
	 */
	public void updateMAPWFStatus(long wfID,String status, String UpdateUserCode, String LockUserCode,
		Timestamp UpdateDate, Timestamp LockDate,String ApplicationNo, String PolicyNo) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapwf set status=?status, ");
		knsql.append("UpdateUserCode=?UpdateUserCode, LockUserCode=?LockUserCode, ");
		knsql.append("UpdateDate=?UpdateDate, LockDate=?LockDate, ");
		knsql.append("ApplicationNo=?ApplicationNo, PolicyNo=?PolicyNo ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("status", status);
        knsql.setParameter("UpdateUserCode", UpdateUserCode);
        knsql.setParameter("LockUserCode", LockUserCode);
        knsql.setParameter("UpdateDate", UpdateDate);
        knsql.setParameter("LockDate", LockDate);
        knsql.setParameter("ApplicationNo", ApplicationNo);
        knsql.setParameter("PolicyNo", PolicyNo);
        knsql.setParameter("workflowid", wfID);
		int rs = knsql.executeUpdate(connection);
		System.out.println(" updateMAPWFStatus="+rs);
	}
	/**
	 * Reopens a workflow: clears its completion date and sets status '100' on mapwf, then sets
	 * status '100' only on the mapr rows of the given role. The printed count is from the mapr
	 * update alone.
	 */
	public void updateNotCompleteMAPWF(long wfID,String roleid) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapwf set completedate=null,status='100'   ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("workflowid", wfID);
		int rs = knsql.executeUpdate(connection);
		knsql = new KnSQL(" update mapr set status='100'  ");
		knsql.append(" where workflowid=?workflowid");
		knsql.append(" and roleid=?roleid");
		knsql.setParameter("workflowid", wfID);
		knsql.setParameter("roleid", roleid);
		rs = knsql.executeUpdate(connection);
		System.out.println(" updateNotCompleteMAPWF="+rs);
	}
	/**
	 * Stamps the current time as the completion date.
	 */
	public void updateCompleteMAPWF(long wfID, String PolicyNo) throws Exception
	{
		Timestamp completedate=new Timestamp(System.currentTimeMillis());
		KnSQL knsql = new KnSQL("update mapwf set completedate=?completedate ");
		// The PolicyNo clause is added only for a non-empty value, so a null or "" argument leaves
		// the stored policy number unchanged instead of blanking it.
		if( PolicyNo != null && PolicyNo.length() > 0 ){
			knsql.append(" , PolicyNo = ?PolicyNo  ");
		}
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("completedate", completedate);
        knsql.setParameter("workflowid", wfID);
        knsql.setParameter("PolicyNo", PolicyNo);
		int rs = knsql.executeUpdate(connection);
		System.out.println(" updateCompleteMAPWF="+rs);
	}
	/**
	 * Sets mapwf status '300' and resets status '100' on every mapr row of the workflow, whatever
	 * its role; the printed count is the mapr rows touched.
	 */
	public void updateStatusCompleteMAPWF(long wfID) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapwf set status='300'  ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("workflowid", wfID);
		int rs = knsql.executeUpdate(connection);
		knsql = new KnSQL("update mapr set status='100'  ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("workflowid", wfID);
		rs = knsql.executeUpdate(connection);
		System.out.println(" updateStatusCompleteMAPWF="+rs);
	}
	/**
	 * Reassigns every mapr row of the workflow, not only the current step, to newUser and resets
	 * each status to '100'.
	 */
	public void updateNewUserMAPR(long wfID,String newUser) throws Exception
	{
		KnSQL knsql = new KnSQL("update mapr set owner=?owner,status='100'  ");
		knsql.append("where workflowid=?workflowid");
        knsql.setParameter("owner", newUser);
        knsql.setParameter("workflowid", wfID);
		int rs = knsql.executeUpdate(connection);
		System.out.println(" updateNewUserMAPR="+rs);
	}
	/**
	 * Always returns a table: when no mapwf row matches, it holds only workflowid "0", and callers
	 * can test that value. With rows, the highest keyid wins because of the descending order.
	 */
	public Hashtable  getMAPWFByQuotationNo(String QuotationNo,String Version) throws Exception
	{
		System.out.println("getMAPWFByQuotationNo");
		int workflowid=0;
		String hierarchygroup="";
		String wfcode="";
		Hashtable mapwf= new Hashtable();
		KnSQL knsql =  new KnSQL (" select * from mapwf ");
		knsql.append(" where QuoteNo=?QuoteNo ");
		// A null or blank Version drops the filter, so the latest row for the quote across all
		// versions is used.
		if (Version !=null && Version.trim().length() > 0 ){
			knsql.append(" and Version=?Version "); 
		}
		knsql.append(" order by keyid desc");
		knsql.setParameter("QuoteNo", QuotationNo);
		knsql.setParameter("Version", Version);
		ResultSet rs = knsql.executeQuery(connection);
		if (rs != null && rs.next() )
		{
			wfcode=rs.getString("wfcode");
			workflowid=rs.getInt("workflowid");
			hierarchygroup = rs.getString("hierarchygroup");
			// Hashtable rejects null values, so a null or empty group is left out rather than
			// stored.
			if (hierarchygroup != null && !hierarchygroup.equals("")) {
				mapwf.put("hierarchygroup", hierarchygroup+"");
			}
			// Concatenating with "" turns a null wfcode column into the text "null", which
			// Hashtable accepts.
			mapwf.put("wfcode",wfcode+"");
		}
		mapwf.put("workflowid",workflowid+"");
		return mapwf;
	}

	/**
	 * Looks only for an OPENREPRINT workflow entered by caller with status '800'. Unlike
	 * getMAPWFByQuotationNo, it returns null when nothing matches, so callers must check before
	 * reading keys.
	 */
	public Hashtable getMAPWFByQuotationNoForReprint(String QuotationNo,String Version,String caller) throws Exception
	{
		System.out.println("getMAPWFByQuotationNoForReprint");
		int workflowid=0;
		String hierarchygroup= "";
		String wfcode="";
		Hashtable mapwf = new Hashtable();
		KnSQL knsql =  new KnSQL (" select * from mapwf ");
		knsql.append(" where wfcode='OPENREPRINT' ");
		knsql.append(" and entryuser=?caller ");
		knsql.append(" and status='800' ");
		knsql.append(" and QuoteNo=?QuoteNo ");
		if (Version !=null && Version.trim().length() > 0 )
			knsql.append(" and Version=?Version "); 
		knsql.append(" order by keyid desc");
		knsql.setParameter("QuoteNo", QuotationNo);
		knsql.setParameter("Version", Version);
		knsql.setParameter("caller", caller);
		ResultSet rs = knsql.executeQuery(connection);
		if (rs != null && rs.next() )
		{
			wfcode=rs.getString("wfcode");
			workflowid=rs.getInt("workflowid");
			hierarchygroup = rs.getString("hierarchygroup");
			if( hierarchygroup != null && ! hierarchygroup.equals("")){
				mapwf.put("hierarchygroup",hierarchygroup+"");
			}
			mapwf.put("wfcode",wfcode+"");
			mapwf.put("workflowid",workflowid+"");
		}else {
			mapwf = null;
		}
		return mapwf;
	}

	/**
	 * Builds a java.sql.Date from a year-month-day string using BeanUtility to split it.
	 * Calendar.set takes a zero-based month and the value from getMonthFromYMD is passed
	 * unchanged; hour, minute and second keep the current clock time because only the date fields
	 * are set.
	 */
	public static java.sql.Date covertStringtoDate(String ymd) throws Exception{
		java.sql.Date date=null;
		int year = 0;
		int month = 0;
		int day = 0;

		year = BeanUtility.getYearFromYMD(ymd);
		month = BeanUtility.getMonthFromYMD(ymd);
		day = BeanUtility.getDateFromYMD(ymd);

		Calendar cal = Calendar.getInstance();
		cal.set(year,month,day);
		date = new java.sql.Date(cal.getTimeInMillis());
		return date;
	}

	/**
	 * Opens its own REFERENCE connection, follows up to 5 delegation hops, and releases the
	 * connection in the finally block even when the lookup throws.
	 */
	public static final String findSecondLineUser(String _userLeave) throws Exception {
		String sline = "";

		Connection rconn = SMARTConnection.getConnection("REFERENCE",false);

		try {
			sline = findSecondLineUser(rconn, _userLeave, 5);
		} finally {
			SMARTConnection.release(rconn);
		}

		return sline;
	}

	/**
	 * A null or empty user returns "" at once without touching the database.
	 */
	public static final String findSecondLineUser(Connection rconn, String _userLeave) throws Exception {
		if (_userLeave != null && !_userLeave.equals("")) {
			return findSecondLineUser(rconn, _userLeave, 5);
		}

		return "";
	}

	/**
	 * Follows leave delegations recursively: if the user has a tleave row whose effdate..enddate
	 * range covers today, the delegate from tdleave is checked in turn. Example: A is on leave
	 * delegated to B, B is on leave delegated to C, C is not on leave, so the result is C. Each
	 * hop lowers maxloop, and when it reaches 0 the user reached so far is returned, which stops
	 * chains and cycles such as A to B to A after 5 hops.
	 */
	public static final String findSecondLineUser(Connection rconn, String _userLeave, int maxloop)
	throws Exception {
		Trace.debug("*findSecondLineUser (_userLeave:" + _userLeave
				+ ", maxloop:" + maxloop + ")");

		if (maxloop == 0)
			return _userLeave;

		String nextUser = "";
		java.sql.Date today = new java.sql.Date(BeanUtility.getCurrentDate().getTime());
		KnSQL knsql = new KnSQL();
		knsql.append("SELECT b.userid ");
		knsql.append("FROM tleave a, tdleave b ");
		knsql.append("WHERE a.serialid = b.serialid ");
		knsql.append(" AND a.leaveuserid = ?leaveuserid ");
		knsql.append(" AND a.effdate <= ?today ");
		knsql.append(" AND a.enddate >= ?today ");
		knsql.setParameter("leaveuserid", _userLeave);
		knsql.setParameter("today", today);
		ResultSet rs = knsql.executeQuery(rconn);
		// Only the first matching delegate row is used when several leave records cover today.
		if (rs.next()) {
			nextUser = rs.getString("userid");
		}
		rs.close();
		if (nextUser != null && !nextUser.equals("")) {
			return findSecondLineUser(rconn, nextUser, --maxloop);
		} else
			return _userLeave;
	}

	/**
	 * Compares the strings as ints, so "10" vs "9" is true where a text comparison would say
	 * false. A null or non-numeric argument throws NumberFormatException.
	 */
	public static boolean isFirstGreaterThanSecond(String str1, String str2) throws Exception
	{
		boolean greater = false ;
		int i1 = Integer.parseInt(str1);
		int i2 = Integer.parseInt(str2);
		if (i1 > i2)
		{
			greater = true;
		}
		return greater;
	}

	/**
	 * Numeric equality, so "007" and "7" are equal; null or non-numeric input throws
	 * NumberFormatException.
	 */
	public static boolean isEquals(String str1, String str2) throws Exception
	{
		boolean equal = false ;
		int i1 = Integer.parseInt(str1);
		int i2 = Integer.parseInt(str2);
		if (i1 == i2)
		{
			equal = true;
		}
		return equal;
	}

	// Helper for finding hierarchy group from the XML data set
	public String findHierarchyGroup(String xmlDatas) throws Exception {
		// Parses the XML with the default data tag and resolves the group from the resulting
		// name-to-value map.
		return findHierarchyGroup(getDataItems(xmlDatas, getDataTag()));
	}

	// Helper for finding hierarchy group from the data map
	public String findHierarchyGroup(Map wmap) throws Exception {

		if (wmap != null) {
			BeanTable bt = new BeanTable();
			bt.retain((Hashtable) wmap);
			System.out.println(bt);

			String group = null;

			// When the test.flow system property is set, the group is always "test" and no command
			// is run.
			if (System.getProperty("test.flow") != null) {
				System.out.println("tax rate : " + bt.getBigDecimal("TaxRate"));
				group = "test";
			} else {

				// The "workflowname" entry selects the command; a missing name becomes "" rather
				// than null.
				String wfname = (String) wmap.get("workflowname");
				
				// Always use the selected flow command
				SmartCommand cmd = new SmartCommand(wfname == null ? "" : wfname);

				group = cmd.getResultHierachygroup(bt);

			}

			return group;

		} else {
			return null;
		}

	}

	public String getDataTag() {
		return dataTag;
	}

	/**
	 * Parses xml, selects the element at tag and maps each direct child element's name to its full
	 * text content. Non-element children such as text or comments are skipped, and a repeated
	 * element name keeps its last value. If the tag is not found an empty map is returned.
	 * getBytes uses the platform default charset.
	 */
	public Map getDataItems(String xml, String tag) throws Exception {
		ByteArrayInputStream  bis = new ByteArrayInputStream (xml.getBytes());
	    XMLProperties xp = new XMLProperties(bis);

	    Element e = (Element) xp.selectSingleNode(tag);

	    Map result = new Hashtable();
	    if(e != null) {
	        int isz = e.nodeCount();

	        for (int i=0; i<isz ; i++) {
	        	Node n = e.node(i);
	        	if (n.getNodeType() == Node.ELEMENT_NODE)
	        	{
		        	Element node = (Element) n;

		        	if(node != null){
		        		String name = node.getName();
		        		String value = node.getStringValue();

		        		result.put(name,value);
		        	}
	        	}
	        }

	        return result;
	    } else {
	    	return result;
	    }

	}

	/*
	 * Find initial role id by workflow code and hierarchy group
	 */
	public String getInitRoleidByWFCode(String wfcode,String hgroup){
		System.out.println(" \n\n\n *getInitRoleidByWFCode");
		String roleid = null;
		try
		{
			KnSQL knsql = new KnSQL(" select twfg.wfcode, thr.roleid from thrg , thr , twfg  ");
			knsql.append(" where thrg.HierarchyGroup = thr.HierarchyGroup" );
			knsql.append(" and thrg.HierarchyGroup = twfg.HierarchyGroup");
			knsql.append(" and thr.StepID = '1' ");
			if( hgroup != null  )
			{
				knsql.append(" and thr.hierarchygroup=?hgroup");
				knsql.setParameter("hgroup", hgroup);
			}
			// Rows are ordered by thrg.priority and only the first is read, so the group with the
			// lowest priority value supplies the role.
			knsql.append(" and twfg.wfcode=?wfcode order by thrg.priority");
			knsql.setParameter("wfcode", wfcode);

			ResultSet rs = knsql.executeQuery(connection);
			if(rs != null && rs.next()){
				roleid = rs.getString("roleid");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.out.println("  getInitRoleidByWFCode["+wfcode+"]="+roleid);
		return roleid;
	}

	/*
	 * Find the first user of a hierarchy group
	 */
	public String findFirstUserByHgroup(String hgroup)
	{
		System.out.println(" \n\n\n *findFirstRoleByHgroup");
		String userid = null;
		try
		{
			KnSQL knsql = new KnSQL(" select userid from thr,trus");
			knsql.append(" where thr.hierarchygroup =?hgroup " );
			knsql.append(" and thr.stepID = 1 " );
			knsql.append(" and thr.roleid = trus.roleid" );
			knsql.setParameter("hgroup", hgroup);

			ResultSet rs = knsql.executeQuery(connection);
			if(rs != null && rs.next()){
				userid = rs.getString("userid");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.out.println("  findFirstRoleByHgroup["+hgroup+"]="+userid);
		return userid;
	}

	/*
	 * Is this the last unfinished role of the workflow
	 */
	public boolean isLastRole(long wfid,String roleid)
	{
		boolean islastrole = false;
		try
		{
			KnSQL knsql = new KnSQL(" select count(*) num from mapr ");
			knsql.append(" where ( finishdate is NULL or finishdate = '') " );
			knsql.append(" AND roleid <> ?roleid " );
			knsql.append(" AND workflowid = "+ wfid+ " " );
			knsql.setParameter("roleid", roleid);
			ResultSet rs = knsql.executeQuery(connection);
			if(rs != null && rs.next()){
				islastrole = rs.getInt("num")==0?true:false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.out.println("  isLastRole["+wfid+"]"+roleid+"="+islastrole);
		return islastrole;
	}

	/*
	 * Update old step to 0
	 */
	public static int updateCurrentStepToOld(Connection gConn, String roleid ,String appid,int workflowid) throws  Exception
	{
		Trace.debug("\n\n updateCurrentStepToOld ");
		KnSQL sql = new KnSQL();
		sql.append(" update mapr set currentstep='0' ");
		sql.append(" where roleid=?roleid and applicationid=?applicationid ");
		sql.append(" and workflowid=?workflowid ");
		sql.setParameter("applicationid",appid);
		sql.setParameter("roleid",roleid);
		sql.setParameter("workflowid",workflowid);
		return sql.executeUpdate(gConn);
	}

	/**
	 * Closes the open step: the row flagged currentstep '1' that has no finish date gets '0' and a
	 * finish time of now. Rows already finished are left alone.
	 */
	public static int updateCurrentStepToOld(Connection gConn,int workflowid) throws  Exception
	{
		Trace.debug("\n\n updateCurrentStepToOld ");
		Timestamp finishdate = new Timestamp(System.currentTimeMillis());
		KnSQL knsql = new KnSQL(" update mapr set currentstep='0' , finishdate=?finishdate ");
		knsql.append(" where workflowid=?workflowid and currentstep='1' ");
		knsql.append(" and finishdate is null");
		knsql.setParameter("finishdate",finishdate);
		knsql.setParameter("workflowid",workflowid);
		return knsql.executeUpdate(gConn);
	}

	/**
	 * Hands the workflow to nextRoleid: first closes the open current step, then flags the next
	 * role's unfinished row with a start time and status set to stepId.
	 */
	public void updateCurrentstep(int wfID, String nextRoleid , String stepId) throws Exception
	{
		System.out.println("==> move currentstep to owner of new hierarchy workflow process");
		Timestamp finishdate=new Timestamp(System.currentTimeMillis());
		Timestamp startdate= finishdate;
		KnSQL knsql = new KnSQL("update mapr set currentstep='0' , ");
		knsql.append("finishdate=?finishdate ");
		knsql.append("where workflowid=?workflowid and currentstep='1' ");
		knsql.append("and finishdate is null");
		knsql.setParameter("finishdate", finishdate);
		knsql.setParameter("workflowid", wfID);
		// This update must run first: it sets finishdate on the old current row, so if nextRoleid
		// is the same role the second update, which needs finishdate null, does not reopen that
		// row.
		knsql.executeUpdate(connection);

		knsql = new KnSQL("update mapr set currentstep='1' , ");
		knsql.append("startdate=?startdate , ");
		knsql.append("status=?status ");
		knsql.append("where workflowid=?workflowid and roleid=?roleid ");
		knsql.append("and finishdate is null");
		knsql.setParameter("startdate", startdate);
		knsql.setParameter("status", stepId);
		knsql.setParameter("workflowid", wfID);
		knsql.setParameter("roleid", nextRoleid);
		knsql.executeUpdate(connection);

	}

	/**
	 * Returns the entry user of the newest mapwf row (highest keyid) for the workflow, or null
	 * when none exists.
	 */
	public static final String findOperation(Connection conn, long _workflowid) throws Exception
	{
		Trace.debug("*findOperation " + _workflowid);

		String entryuser = null;

		KnSQL knsql = new KnSQL();
		knsql.append(" SELECT entryuser ");
		knsql.append(" FROM mapwf ");
		knsql.append(" WHERE workflowid = ?workflowid ");
		knsql.append(" order by keyid desc");
		knsql.setParameter("workflowid", _workflowid);
		ResultSet rs = knsql.executeQuery(conn);
		if( rs.next() ){
			entryuser = rs.getString("entryuser");
		}
		rs.close();

		Trace.debug("*findOperation entryuser="+entryuser);
		return entryuser;
	}

	/*
	 * Move the current step of this quotation's workflow back to its latest role
	 */
	public int updateCurrentProcessToMe(long workflowid,String caller,String quoteno,String version) throws  Exception
	{
		Trace.debug("\n\n updateCurrentProcessToMe ");
		String roleid = "";
		KnSQL sql = new KnSQL();
		//clear current step
		sql.clear();
		// This clears currentstep on every mapr row of the quote number, across all of its
		// workflows, before one is set again.
		sql.append(" update mapr set currentstep='0' ");
		sql.append(" where quoteno=?quoteno and currentstep='1' ");
		sql.setParameter("quoteno",quoteno);
		sql.executeUpdate(connection);
		
		sql.clear();
		sql.append(" select roleid from mapwf f,mapr r ");
		sql.append(" where f.workflowid=r.workflowid ");
		sql.append(" and r.workflowid=?workflowid ");
		sql.append(" and f.quoteno=?quoteno ");
		sql.append(" and f.version=?version ");
		// The highest mapr keyid for the workflow, quote and version gives the role that becomes
		// current.
		sql.append(" order by r.keyid desc");
		sql.setParameter("workflowid",workflowid);
		sql.setParameter("quoteno",quoteno);
		sql.setParameter("version",version);
		ResultSet rs = sql.executeQuery(connection);
		if(rs != null && rs.next() ){
			roleid = rs.getString("roleid");
			rs.close();
		}
		// If no row was found roleid stays "", so the following update only matches rows whose
		// roleid is empty.
		Trace.debug("*updateCurrentProcessToMe roleid="+roleid);

		//Set current step on the found role
		sql.clear();
		sql.append(" update mapr set currentstep='1' ");
		sql.append(" where roleid=?roleid and workflowid=?workflowid and currentstep='0'");
		sql.setParameter("roleid",roleid);
		sql.setParameter("workflowid",workflowid);
		return sql.executeUpdate(connection);
	}

	/**
	 * Clears currentstep on all rows of the role that performed the given action in the workflow,
	 * found through the subquery on mapr.
	 */
	public static int updateCurrentStepToOld(Connection gConn,String action,int workflowid) throws  Exception
	{
		Trace.debug("\n\n updateCurrentStepToOld ");
		KnSQL sql = new KnSQL();
		sql.append(" update mapr set currentstep='0' ");
		sql.append(" where workflowid=?workflowid and roleid=(select roleid from mapr where workflowid=?workflowid and action=?action)");
		sql.setParameter("action",action);
		sql.setParameter("workflowid",workflowid);
		return sql.executeUpdate(gConn);
	}

	/**
	 * Closes the shared connection and always leaves the field null through the finally block; a
	 * close failure is swallowed, so the method never throws.
	 */
	public void destroy()
	{
	    try
	    {
	        if (connection!=null)
	        {
	        connection.close();
	          connection = null;
	        }
	    }
	    catch (Exception ex)
	        {
	            return;
	        }
	    finally
	    {
	    	connection = null;
	    }
	}

	/**
	 * Resets currentstep to '0' on every mapr row of the workflow and, unlike
	 * updateCurrentStepToOld(Connection,int), sets no finish date.
	 */
	public static int updateCurrentStepToOldOnly(Connection gConn,int workflowid) throws  Exception
	{
		Trace.debug("\n\n updateCurrentStepToOldOnly ");
		KnSQL sql = new KnSQL();
		sql.append(" update mapr set currentstep='0' ");
		sql.append(" where workflowid=?workflowid ");
		sql.setParameter("workflowid",workflowid);
		return sql.executeUpdate(gConn);
	}
}
