/*
 * Runs workflow transitions and hierarchy-group lookups for XML request payloads against a
 * database-backed workflow engine, and offers a command-line driver that feeds payload files into
 * them. transitFlow parses the request, resolves caller, quotation number and version, then either
 * creates a new workflow or resumes the one mapped to that quotation before firing the matching
 * action step. getHierarchy answers a group query on its own, and transitFlow also delegates to it
 * for the action "hierarchy". Both share one lazily opened Connection that is released after each
 * call, so the next call reopens it through getConnection. The getItems and getDataItems helpers
 * flatten XML nodes into name-to-text maps.
 */
package com.fs.dev.flow.service;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.XMLProperties;
import com.fs.dev.flow.aps.TwfFlowStep;
import com.fs.dev.flow.aps.TwfWorkflow;
import com.fs.dev.flow.interfaces.FlowProcess;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Instances are not shared between threads by the command-line driver; transitFlow is synchronized
 * because it mutates connection, wutil and wf, which stay on the instance across calls.
 */
public class WorkflowImplement implements Serializable {
    /**
     * Default XPath used by the one-argument getItems; each matched element becomes one map entry
     * keyed by its key attribute.
     */
    private String tag = "/root/rows/item";
    private String dataTag = "/NewDataSet/DataSet";
    /**
     * Attribute name whose value becomes the map key in getItems(String).
     */
    private String key = "name";
    /**
     * Opened lazily by getConnection and set back to null by releaseConnection, so a null value
     * means "open a fresh one on next use".
     */
    private Connection connection;
    /**
     * Configuration section passed to DBConnection when opening the connection and applied to the
     * workflow engine in transitFlow.
     */
    private String section = "WORKFLOW";
    /**
     * Built from the connection in initialize, or rebuilt on demand in getHierarchy and
     * transitFlow when initialize failed to create it.
     */
    private WorkflowUtility wutil = null;
    /**
     * Created on the first transitFlow and reused afterwards, unless the global WORKFLOW_INSTANCE
     * variable is "true", which forces a new one per call.
     */
    private TwfWorkflow wf = null;
    public WorkflowImplement() {
        initialize();
    }
    /**
     * Any connection left over is closed first so the instance starts with exactly one fresh
     * connection; a failure to open it is only printed, leaving wutil null for the lazy checks in
     * the public methods to repair.
     */
    public void initialize() {
        try {
            releaseConnection();
        } catch(Exception ex) {
        }
        try {
           connection = getConnection();
           wutil = new WorkflowUtility(connection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Collects the direct element children of the single node matched by tag into a name-to-text
     * map; text, comment and other non-element children are skipped. If the tag matches nothing,
     * the map is empty. For <DataSet><A>1</A><B>2</B></DataSet> the result is {A=1, B=2}; a
     * repeated child name keeps only the last value.
     */
    public Map getDataItems(String xml, String tag) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        XMLProperties xp = new XMLProperties(bis);
        Element e = (Element)xp.selectSingleNode(tag);
        Map result = new Hashtable();
        if (e != null) {            
            int isz = e.nodeCount();
            for (int i=0; i<isz; i++) {
                Node n = e.node(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element node=(Element)n;
                    System.out.println("==> node :" + node);
                    if (node != null) {
                        String name = node.getName();
                        String value = node.getStringValue();
                        System.out.println("==> name :" + name);
                        System.out.println("==> value : " + value);
                        result.put(name, value);
                    }
                }
            }
            return result;
        }
        return result;
    }
    public String getDataTag() {
        return dataTag;
    }
    /**
     * The map and action arguments only appear in logging here; the group is derived from the
     * whole XML payload. A blank or null process skips the lookup and yields the "none" response
     * built after the try block.
     */
    public String getHierarchy(Map map, String process, String action, String xmlDatas) throws Exception {
        long st1 = System.currentTimeMillis();
        Date curdate = new Date();
        System.out.println(this + " start get hierarchy @" + st1 + " - " + curdate + ", " + process + "(" + action + ")");
        System.out.println(process + "(" + action + ") - " + xmlDatas);
        try {
            if (process != null && process.trim().length() > 0) {
                // The constructor may have failed to build wutil, so it is recreated here, opening
                // a connection first if needed.
                if (this.wutil == null) {
                    if (this.connection == null) this.connection = this.getConnection();
                    this.wutil = new WorkflowUtility(connection);
                }
                String group = this.wutil.findHierarchyGroup(xmlDatas);
                // The connection is released as soon as the lookup returns; the finally block
                // releases again, which does nothing once the field is null.
                this.releaseConnection();
                // A null group gives an error response, while any non-null group, even an empty
                // one, is reported as success inside <groupId>.
                if (group != null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("<response type=\"result\">\n");
                    buf.append("\t<message>get hierarchy success</message>\n");
                    buf.append("\t<groupId>" + group + "</groupId>\n");
                    buf.append("</response>");
                    return buf.toString();
                }
                else {
                    StringBuffer buf = new StringBuffer();
                    buf.append("<response type=\"error\">\n");
                    buf.append("\t<message>Failed</message>\n");
                    buf.append("</response>");
                    return buf.toString();                    
                }
            }
        } finally {
            long st2 = System.currentTimeMillis();
            System.out.println(this + " end transit @" + st1 + " response time " + (st2 - st1) + " msecs, " + process + "(" + action + ") @" + (new Date()));
            this.releaseConnection();
        }
        StringBuffer buf = new StringBuffer();
        buf.append("<response type=\"none\">\n");
        buf.append("\t<message>None process</message>\n");
        buf.append("</response>");
        releaseConnection();        
        return buf.toString();
    }
    /**
     * Every node matched by the configured tag becomes one entry keyed by its key attribute and
     * valued by its full text. Hashtable rejects null keys and values, so a matched element
     * lacking that attribute makes put throw NullPointerException; duplicate attribute values keep
     * the last node's text.
     */
    public Map getItems(String xml) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        XMLProperties xp = new XMLProperties(bis);
        List nodelist = xp.selectNodes(this.getTag());
        Map result = new Hashtable();
        if (nodelist != null) {
            int isz = nodelist.size();
            for (int i=0; i<isz; i++) {
                Element node=(Element)nodelist.get(i);
                if (node != null) {
                    String name = node.attributeValue(this.getKey());
                    String value = node.getStringValue();
                    result.put(name, value);
                }
            }
            return result;
        }
        return result;
    }
    public Map getItems(String xml, String tag) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        XMLProperties xp = new XMLProperties(bis);
        List nodelist = xp.selectNodes(tag);
        Map result = new Hashtable();
        if (nodelist != null) {
            int isz = nodelist.size();
            for (int i=0; i<isz; i++) {
                Element node=(Element)nodelist.get(i);
                if (node != null) {
                    String name = node.getName();
                    String value = node.getStringValue();
                    result.put(name, value);
                }
            }
            return result;
        }
        return result;
    }
    /**
     * Variant that takes the key attribute explicitly instead of using the key field.
     */
    public Map getItems(String xml, String key, String tag) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        XMLProperties xp = new XMLProperties(bis);
        List nodelist = xp.selectNodes(tag);
        Map result = new Hashtable();
        if (nodelist != null) {
            int isz = nodelist.size();
            for (int i=0; i<isz; i++) {
                Element node=(Element)nodelist.get(i);
                if (node != null) {
                    String name = node.attributeValue(key);
                    String value = node.getStringValue();
                    result.put(name, value);
                }
            }
            return result;
        }
        return result;
    }
    public String getKey() {
        return key;
    }
    public String getTag() {
        return tag;
    }
    /**
     * Reads one payload file and sends it through a new WorkflowImplement, so each call owns its
     * own connection and engine objects. Lines are rejoined with the platform separator, which is
     * also appended after the last line. A blank encoding falls back to the platform default
     * charset; a read failure is printed and the method returns without running the flow.
     */
    static void doFlow(String filename, String encoding, String user, String password, String processId, String action, boolean hierarchy) throws Exception {
        if (filename != null) {
            StringBuffer buf = new StringBuffer();
            try (FileInputStream fin = new FileInputStream(filename)) {
                BufferedReader br = null;
                if (encoding == null || encoding.trim().equals("")) {
                    br = new BufferedReader(new InputStreamReader(fin));
                }
                else {
                    br = new BufferedReader(new InputStreamReader(fin, encoding));
                }
                String LF = System.getProperty("line.separator");
                String line;
                while ((line=br.readLine()) != null) {
                    buf.append(line).append(LF);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            Map map = new HashMap();
            // Concatenating with "" turns a null user or password into the text "null" rather than
            // storing null.
            map.put("WS_USER", "" + user);
            map.put("WS_PASSWORD", "" + password);
            WorkflowImplement imp = new WorkflowImplement();
            String result = null;
            // The hierarchy flag picks getHierarchy; otherwise the payload goes through a full
            // transition.
            if (hierarchy) {
                result = imp.getHierarchy(map, processId, action, buf.toString());
            }
            else {
                result = imp.transitFlow(map, processId, action, buf.toString());
            }
            System.out.println("result = " + result);
        }
    }
    /**
     * Runs doFlow for every file in parallel, one pool thread per file, and only when more than
     * one file is given; a single file is handled by main directly.
     */
    static void testFlow(List<String> fileList, String encoding, String user, String password, String processId, String action, boolean hierarchy) throws Exception {
        if (fileList != null && fileList.size() > 1) {
            ExecutorService executor = Executors.newFixedThreadPool(fileList.size());
            for (final String filename : fileList) {
                // The Thread subclass is only used as a Runnable by the executor; exceptions from
                // doFlow are printed so one failing file does not stop the others.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            doFlow(filename, encoding, user, password, processId, action, hierarchy);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                executor.execute(t);
            }            
            // shutdown lets queued tasks finish, and the loop below spins until every task has
            // completed before returning.
            executor.shutdown();
            while (!executor.isTerminated());
        }
    }
    /**
     * With no arguments only the usage text is printed. Each flag reads the following argument as
     * its value, but the loop does not skip that value, so it is examined again as a possible
     * flag. Defaults are UTF-8, process "WFOPA" and action "create".
     */
    public static void main(String args[]) {
        if (args.length > 0) {
            try {
                Vector<String> fileList = new Vector<String>();
                String filename = null;
                String encoding = "UTF-8";
                String processId = "WFOPA";
                String action = "create";
                String user = "";
                String password = "";
                boolean hierarchy = false;
                int isz = args.length;
                for (int i=0; i<isz; i++) {
                    String para = args[i];
                    // Every -f adds to fileList, while filename keeps the last one given; it is
                    // also the value checked below to detect that no file was named.
                    if (para.equalsIgnoreCase("-f")) {
                        if (args.length > i+1) {
                            filename = args[i+1];
                            fileList.add(filename);
                        }
                    }
                    else if (para.equalsIgnoreCase("-e")) {
                        if (args.length > i+1) {
                            encoding = args[i+1];
                        }
                    }
                    else if (para.equalsIgnoreCase("-pid")) {
                        if (args.length > i+1) {
                            processId = args[i+1];
                        }
                    }
                    else if (para.equalsIgnoreCase("-a")) {
                        if (args.length > i+1) {
                            action = args[i+1];
                        }
                    }
                    else if (para.equalsIgnoreCase("-u")) {
                        if (args.length > i+1) {
                            user = args[i+1];
                        }
                    }
                    else if (para.equalsIgnoreCase("-p")) {
                        if (args.length > i+1) {
                            password = args[i+1];
                        }
                    }
                    else if (para.equalsIgnoreCase("-s")) {
                        if (args.length > i+1) {
                            
                        }
                    }
                    else if (para.equalsIgnoreCase("-h")) {
                        hierarchy = true;
                    }
                }
                if (filename == null) {
                    System.out.println("Input file name is unspecified");
                    return;
                }

                // Several files go to the parallel runner; a single file is read and processed
                // inline with the same steps doFlow uses.
                if (fileList.size() > 1) {
                    testFlow(fileList, encoding, user, password, processId, action, hierarchy);
                }
                else {
                    StringBuffer buf = new StringBuffer();
                    try (FileInputStream fin = new FileInputStream(filename)) {
                        BufferedReader br = null;
                        if (encoding == null || encoding.trim().equals("")) {
                            br = new BufferedReader(new InputStreamReader(fin));
                        }
                        else {
                            br = new BufferedReader(new InputStreamReader(fin, encoding));
                        }
                        String LF = System.getProperty("line.separator");
                        String line;
                        while ((line=br.readLine()) != null) {
                            buf.append(line).append(LF);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    Map map = new HashMap();
                    map.put("WS_USER", "" + user);
                    map.put("WS_PASSWORD", "" + password);

                    WorkflowImplement imp = new WorkflowImplement();
                    String result = null;
                    if (hierarchy) {
                        result = imp.getHierarchy(map, processId, action, buf.toString());
                    }
                    else {
                        result = imp.transitFlow(map, processId, action, buf.toString());
                    }
                    System.out.println("result = " + result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            usage(); 
        }
    }
    public void setDataTag(String tag) {
        this.dataTag = tag;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * Drives one workflow step for a quotation payload. It reads the Data0 fields, settles caller,
     * quotation number and version, and decides whether to start a new workflow or continue the
     * one already mapped to that quotation and version. It then locates the step whose action
     * matches the engine's initial action for the current status and executes it, answering with
     * an XML response. The connection is closed on every exit path, so wf and wutil keep whatever
     * connection they were handed for this call only.
     */
    public synchronized String transitFlow(Map map, String process, String action, String xmlDatas) throws Exception {
        long st1 = System.currentTimeMillis();
        Date curdate = new Date();
        this.newLine();
        System.out.println(this + " start transit @" + st1 + " - " + curdate + ", " + process + "(" + action + ")");
        System.out.println(process + "(" + action + ") - " + xmlDatas);
        // An earlier call closes and clears the connection in its finally block, so it is reopened
        // here before any database work.
        if (this.connection == null) this.connection = this.getConnection();
        if ("hierarchy".equalsIgnoreCase(action)) {
            return this.getHierarchy(map, process, action, xmlDatas);
        }
        String newWfcode = process;
        String oldWfcode = "";
        String oldHgroup = "";
        String newHgroup = "";
        boolean isDiffWfcode = false;
        boolean isDiffHgroup = false;
        boolean newWfIdFlag = false;
        boolean findNewWfId = false;
        String sRoleId = "";
        String QuotationNo = null;
        String version = null;
        try {
            String cause = null;
            boolean done = false;
            // A null or blank process bypasses everything and falls through to the "None process"
            // response after the finally block.
            if (process != null && process.trim().length() > 0) {
                // Each child element of /Data/Data0 becomes an entry named after the element, and
                // wfcode is then forced to the requested process.
                Map<String,Object> wmap = this.getItems(xmlDatas, "/Data/Data0/*");
                wmap.put("wfcode", process);
                String caller = (String)wmap.get("LoginUser");
                String UserCode = caller;
                String UpdateUserCode = caller;
                // LoginUser wins when present and non-empty; otherwise the payload's own UserCode
                // and UpdateUserCode are kept. Non-null results are written back so downstream
                // code reads a single value.
                if (UserCode == null || "".equals(UserCode)) {
                    UserCode = (String)wmap.get("UserCode");
                }
                if (UpdateUserCode == null || "".equals(UpdateUserCode)) {
                    UpdateUserCode = (String)wmap.get("UpdateUserCode");
                }
                if (UserCode != null) wmap.put("UserCode", UserCode);
                if (UpdateUserCode != null) wmap.put("UpdateUserCode", UpdateUserCode);
                QuotationNo = (String)wmap.get("QuotationNo");
                // QuoteNo is accepted as an alias when QuotationNo is missing or empty, and the
                // resolved number is stored under both names.
                if (QuotationNo == null || "".equals(QuotationNo)) {
                    QuotationNo = (String)wmap.get("QuoteNo");
                }
                if (QuotationNo != null) {
                    wmap.put("QuotationNo", QuotationNo);
                    wmap.put("QuoteNo", QuotationNo);
                }
                // The first non-null of QuoteVersion, Version and version is used, else the empty
                // string. For example, a payload with only version=3 yields "3", which is then
                // written under every alias key.
                version = (String)wmap.get("QuoteVersion");
                if(version==null){
                	version = (String)wmap.get("Version");
                	if(version==null){
                		version = (String)wmap.get("version");
                		if(version==null){
                			version="";
                		}
                	}
                }
                wmap.put("", version);
                wmap.put("Version", version);
                wmap.put("version", version);                
                wmap.put("QuoteVersion", version);                  
                String newworkflowid="false";
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // or a missing entry, gives false.
                if(wmap.get("newworkflowid")!=null){
                	newWfIdFlag = Boolean.valueOf((String)wmap.get("newworkflowid"));
                }else{
                	newWfIdFlag = false;
                }
                // The flag has already been captured in newWfIdFlag, so the map entry is reset to
                // "false" for everything that reads wmap afterwards.
                wmap.put("newworkflowid", newworkflowid);
                if (this.wf == null) {
                    this.wf = new TwfWorkflow(caller, connection);
                }
                else {
                    Object newinstance = GlobalVariable.getVariable("WORKFLOW_INSTANCE");
                    if (newinstance != null && "true".equalsIgnoreCase(newinstance.toString())) {
                        this.wf = new TwfWorkflow(caller, connection);
                    }
                }
                // The caller, both connection setters and the section are applied on every call
                // because a reused wf still holds the previous call's values; section defaults to
                // "WORKFLOW" and is overridden by the instance section when that is non-null.
                this.wf.getContext().setCaller(caller);
                this.wf.setConnection(connection);
                this.wf.setWorkflowConnection(connection);
                this.wf.setSection("WORKFLOW");
                if (this.section != null) this.wf.setSection(this.section);
                wmap.put("caller", caller);
                wmap.put("wfcode", newWfcode);
                wmap.put("workflowname", newWfcode);
                wmap.put("actionId", action);
                this.wf.obtain(wmap);
                this.wf.setWorkflowName(process);
                if (this.wutil == null) {
                    this.wutil = new WorkflowUtility(connection);
                }
                boolean isFind = this.wutil.isFindNewFlow(newWfcode);
                // Only action "02" can take the found-new-flow path. Here action must be non-null,
                // otherwise equals throws NullPointerException.
                if (isFind && action.equals("02") ) {
                	findNewWfId = true;
                }
                System.out.println("  QuoteNo=" + QuotationNo + " QuoteVersion=" + version+ " (newWfId="+newWfIdFlag+" findNewWfId="+findNewWfId);
                
                long lwfid=0;
                // Either flag skips the history lookup and leaves lwfid at 0, which forces
                // creation of a new workflow below. When both flags are true, recreateflag ends as
                // "false" because the second assignment overwrites the first.
                if(newWfIdFlag || findNewWfId ){
                	// do not need go to check history
                	oldHgroup = "";
                	oldWfcode = "";                        
                	isDiffWfcode = true;
                	lwfid=0;
                	if(newWfIdFlag){
                		wmap.put("recreateflag", "true");
                	}
                	if(findNewWfId){
                		wmap.put("recreateflag", "false");
                	}
                }else{
                	// Otherwise the existing mapping for this quotation and version supplies the
                	// old group, old wfcode and workflow id. isDiffWfcode is true only when an old
                	// code exists and differs from the new one ignoring case, so "WFOPA" against
                	// "wfopa" gives false. A missing workflowid makes parseInt throw
                	// NumberFormatException.
                	Hashtable mapwf =this.wutil.getMAPWFByQuotationNo(QuotationNo,version);
                	System.out.println("\n\n ==> mapwf :" + mapwf);
                	oldHgroup = mapwf.get("hierarchygroup")!=null?(String)mapwf.get("hierarchygroup"):"";
                	oldWfcode = mapwf.get("wfcode") != null ? (String)mapwf.get("wfcode") : "";
                	isDiffWfcode = !oldWfcode.equalsIgnoreCase("") && !oldWfcode.equalsIgnoreCase(newWfcode);
                	lwfid =  Integer.parseInt((String) mapwf.get("workflowid"));               	
                }
                
                // The old group is set before the initial step and action are read; on the
                // new-flow path it is the empty string.
                this.wf.setHierarchyGroup(oldHgroup);    
                String InitStepId = this.wf.getInitialStep();
                String InitActionId = this.wf.getInitialAction();
                // Called with 0 on the new-flow path; a null result means no current process yet
                // and is resolved after the create/continue branch.
                FlowProcess fprocess = this.wf.getCurrentProcess(lwfid);

                if (fprocess != null) {
                    sRoleId = fprocess.getRoleid();
                }
                System.out.println(" isDiffWfcode=" + isDiffWfcode);
		// Zero means either that a flag forced a fresh flow or that the stored mapping held
		// workflow id 0.
		if(lwfid==0){                        	
                	System.out.println("\n\n ==> lwfid == 0 => Create New Flow");
                	String initroleid = null;
                	// For action "02" the group comes from the request data, falling back to the
                	// old group when none is found; every other action looks up the initial role
                	// without a group.
                	if (action.equals("02")) {
                		newHgroup = this.wutil.findHierarchyGroup(wmap);
                		if (newHgroup == null || newHgroup.length() == 0) {
                			newHgroup = oldHgroup;
                		}
                		initroleid = this.wutil.getInitRoleidByWFCode(process, newHgroup);
                	}
                	else {
                		initroleid = this.wutil.getInitRoleidByWFCode(process, null);
                	}
                	sRoleId = initroleid;
                	// Concatenation stores a null role as the text "null", because Hashtable would
                	// reject a null value.
                	wmap.put("initroleid", "" + initroleid);
                	System.out.println("========== before create flow ========= initroleid : " + initroleid);
                	this.wf.traceConnections();
                	// The returned id is stored under both spellings, since both workflowId and
                	// workflowid are read from this map.
                	lwfid = this.wf.create(wmap);
                	System.out.println("========== after create flow ========= id = " + lwfid);
                	wmap.put("workflowId", lwfid);
                	wmap.put("workflowid", lwfid);
                	// Action "01" records the mapping right away; action "02" first applies the
                	// new group and may adjust the previous flow or the caller before recording
                	// it. Other actions create the flow without recording a mapping.
                	if (action.equals("01")) {
                		this.wutil.InsertMAPWF(wmap, this.wf);
                	}else if (action.equals("02")) {
                		wmap.put("newhierarchygroup",newHgroup);
                		wmap.put("hierarchygroup",newHgroup);
                		this.wf.setHierarchyGroup(newHgroup);
                		
                		// Because of the else-if, the found-new-flow handling wins when both flags
                		// are set, and the first-user substitution is skipped.
                		if(findNewWfId){
                				System.out.println("\n\n ==>["+process+"]No need to findFirstUserByHgroup findNewWfId : "+findNewWfId);
                				// Only for OPENREPRINT, the latest earlier workflow for this
                				// quotation, version and caller is looked up; when one exists its
                				// current step is marked old and its mapping completed with the
                				// policy number, defaulting to "" when absent.
                				if(process.equals("OPENREPRINT")){
                					System.out.println("\n\n ==> OPENREPRINT mapwf :");
                					Hashtable mapwfReturn = this.wutil.getMAPWFByQuotationNoForReprint(QuotationNo,version,caller);
                                	System.out.println("\n\n ==> OPENREPRINT mapwf :" + mapwfReturn);
                                	if(mapwfReturn!=null){
                                		int lastwfid= Integer.parseInt((String) mapwfReturn.get("workflowid"));
                                		int rs = WorkflowUtility.updateCurrentStepToOld(connection,lastwfid);
                                		System.out.println(" updateCurrentStepToOld rs=" + rs);
                                		String PolicyNo = (String)wmap.get("PolicyNo");
                                		if(PolicyNo==null){
                                			PolicyNo ="";
                                			wmap.put("PolicyNo", PolicyNo);
                                		}
                                		wutil.updateCompleteMAPWF(lastwfid,PolicyNo);
                                		System.out.println(" updateCompleteMAPWF rs=" );
                                	}
                				}
                		}else if(newWfIdFlag){
                				// For a forced new id, the first user of the new group replaces
                				// the caller in the map, in the map's UserCode, in the stored user
                				// mapping and in the local caller used later when the current
                				// process is reloaded.
                				String firstUser=wutil.findFirstUserByHgroup(newHgroup);
	                			wmap.put("caller", firstUser);
	                			wmap.put("UserCode", firstUser);
	                			
	                			wutil.updateNewUserMAPR(lwfid,firstUser);
                				caller = firstUser;	                            		
                		}
                        this.wutil.InsertMAPWF(wmap, wf);
                	}
		}else{
		    // Continuing an existing flow: action "01" changes nothing; "02" recomputes the group
		    // and updates the stored mapping's group and wfcode; "03" recomputes it only to report
		    // whether it differs from the old one.
		    wmap.put("workflowId", lwfid);
		    wmap.put("workflowid", lwfid);
		    if (!action.equals("01")) {
		                if (action.equals("02")) {
		                    newHgroup = wutil.findHierarchyGroup(wmap);
		                    
		                    if (newHgroup == null || newHgroup.length() == 0) {
		                        newHgroup = oldHgroup;
		                    }
		                    wmap.put("newhierarchygroup", newHgroup);
		                    wmap.put("hierarchygroup", newHgroup);
		                    wutil.updateMAPWFWfcodeHgroupForNewSend(wmap, lwfid,newHgroup, newWfcode);
		                    wf.setHierarchyGroup(newHgroup);
		                } else if (action.equals("03")) {
		                    newHgroup = wutil.findHierarchyGroup(wmap);
		                    if (newHgroup == null || newHgroup.length() == 0) {
		                        newHgroup = oldHgroup;
		                    }
		                    wmap.put("newhierarchygroup", newHgroup);
		                    isDiffHgroup = !oldHgroup.equalsIgnoreCase(newHgroup);
		                    // Stored as text because the rest of wmap holds string values and the
		                    // engine receives this map.
		                    wmap.put("isDiffHgroup", ""+isDiffHgroup);
		                    System.out.println(" isFind=" + isFind
		                    + " isDiffHgroup=" + isDiffHgroup);
		                } else {
		                    System.out.println("Action(" + action + ") Go to flow ");
		                }
           }
	   }
                this.newLine();
                System.out.println(" isDiffHgroup="+isDiffHgroup+" isDiffWfcode="+isDiffWfcode+" newWfId="+newWfIdFlag);
                //Got current process
                    //initial & state
                    boolean found = false;
                    List lSteps = null;
                    // With no current process yet, the caller is refreshed on the engine, and when
                    // recoveryflag is "true" the current process is first reassigned to the caller
                    // before reloading. The reloaded process must exist, since getRoleid is called
                    // on it directly.
                    if (fprocess == null) {
                        System.out.println("\n\n ***fprocess == null caller="+caller);
                        this.wf.getContext().setCaller(caller);
                        System.out.println(" wmap.get(recoveryflag)="+wmap.get("recoveryflag"));
                        boolean needFindCurrent = false;
                        if(wmap.get("recoveryflag")!=null){
                        	String recoveryflag =(String) wmap.get("recoveryflag");
                        	needFindCurrent = Boolean.valueOf(recoveryflag);
                        	System.out.println("\n\n\n ***needFindCurrent  "+needFindCurrent);
                        	if(needFindCurrent){
                        	int rs =wutil.updateCurrentProcessToMe(lwfid,caller,QuotationNo,version);
                        	System.out.println(" rs="+rs);
                        	}
                        }
                        fprocess = this.wf.getCurrentProcess(lwfid);
                        sRoleId = fprocess.getRoleid();
                        System.out.println("\n\n ==> Reload current process : " + fprocess);
                    }
                    else {
                        sRoleId = fprocess.getRoleid();
                        System.out.println("\n\n ==> current process : " + fprocess);
                    }
                    // Only the steps valid for the current status are searched, and the first
                    // whose action id equals the engine's initial action supplies the step to
                    // execute.
                    lSteps = this.wf.getFlowSteps(fprocess.getStatus());
                    System.out.println(" sRoleId=" + sRoleId);
                    System.out.println(" steps="+lSteps);
                    if (lSteps != null) {
                        int isz=lSteps.size();
                        for (int i=0; i<isz; i++) {
                            TwfFlowStep step=(TwfFlowStep)lSteps.get(i);
                            System.out.println(" step="+step);
                            if (InitActionId.equals(step.getActionId())) {
                                InitStepId = step.getStepId();
                                found = true;
                                break;
                            }
                        }
                    }
                    System.out.println("\n\n\n\n ==> workflowId=" + lwfid + ", init step=" + this.wf.getInitialStep() + ", current step=" + InitStepId + ", action=" + InitActionId + ", found=" + found);
                    // When no step matches, nothing is executed and the cause text becomes the
                    // response message.
                    if (found) {
                        wf.doAction(lwfid, InitStepId, InitActionId, sRoleId, wmap);
                        done = true;
                    }
                    else {
                        cause = "ACTION [" + InitActionId + "] not found";
                    }
        
            
                // A done action yields type "result" with message "Action done"; an unmatched
                // action yields type "none" with the "not found" cause.
                StringBuffer buf = new StringBuffer();
                buf.append("<response type=\"" + (done ? "result" : "none") + "\">\n");
                buf.append("\t<message>" + (cause == null ? "Action " + (done ? "done" : "undone") : cause) + "</message>\n");
                buf.append("</response>");   
                System.out.println(this + " transitFlow = " + buf);
                this.releaseConnection();               
                return buf.toString();
            }
        } finally {
            // Runs on every exit, including exceptions and the early hierarchy return, so timing
            // is logged and the connection closed each time.
            long st2 = System.currentTimeMillis();
            System.out.println(this + " end transit @" + st1 + " response time " + (st2 - st1) + " msecs, " + process + "(" + action + ") @" + (new Date()));
            this.newLine();
            this.releaseConnection();

        }
        // Reached only when process was null or blank.
        StringBuffer buf = new StringBuffer();
        buf.append("<response type=\"none\">\n");
        buf.append("\t<message>None process</message>\n");
        buf.append("</response>");
        System.out.println(this + " transitFlow = " + buf);
        return buf.toString();
    }

    public static void usage() {
        System.out.println("USAGE : " + WorkflowImplement.class);
        System.out.println("\t-f input file name");
        System.out.println("\t-e input-encoding");
        System.out.println("\t-pid process id");
        System.out.println("\t-a action");
        System.out.println("\t-u user");
        System.out.println("\t-p password");
        System.out.println("\t-s site");
    }
    /**
     * Opens a connection for the configured section only when none is held, so repeated calls
     * within one request share it.
     */
    protected Connection getConnection() throws Exception {
        if (this.connection == null) {
            this.connection = DBConnection.getConnection(this.getSection());
        }
        return this.connection;
    }
    /**
     * Close errors are ignored and the field is cleared regardless, so the next getConnection
     * opens a fresh connection and a second release does nothing.
     */
    protected void releaseConnection() throws Exception {
        if (this.connection != null) {
            try { this.connection.close(); } catch (Exception e) {}
            this.connection = null;
        }
    }
    public String getSection() {
        return section;
    }
    /**
     * Prints blank lines to separate requests in the console log.
     */
    public void newLine(){
    	System.out.println(" \n\n\n\n\n ");
    }
}
