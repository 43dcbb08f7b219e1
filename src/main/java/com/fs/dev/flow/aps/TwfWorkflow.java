/*
 * Runs a database-backed approval workflow: it creates flow entries, loads action, status and step
 * definitions from the flow database, and moves an entry between the roles of a hierarchy group as
 * users act on it. doAction is the entry point for an action. It asks the controller whether to go
 * ahead, calls transitionWorkflow, which branches on the action type and records the change
 * through the persistence object, and then passes the outcome flags to the controller's
 * postProcess. transitionWorkflow hands routing to updateNextFlow, which either completes the
 * entry or assigns the next role's open process rows to users. The instance holds shared state
 * across these calls: two lazily opened connections, cached definition maps, a hierarchy cache,
 * and the approve, reject and return flags and ROLEID that a transition sets and doAction reads
 * back. main is an interactive console driver over the same public methods.
 */
package com.fs.dev.flow.aps;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.flow.TwfGroup;
import com.fs.dev.flow.TwfHierarchy;
import com.fs.dev.flow.TwfHierarchyManager;
import com.fs.dev.flow.TwfRole;
import com.fs.dev.flow.TwfStep;
import com.fs.dev.flow.TwfUser;
import com.fs.dev.flow.interfaces.FlowContext;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowPersistence;
import com.fs.dev.flow.interfaces.FlowProcess;
import com.fs.dev.flow.interfaces.WorkProcess;
import com.fs.dev.flow.lib.ChangeHierarchy;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds one workflow's configuration, its connections and caches, and the results of the last
 * transition. doAction reads fields that transitionWorkflow has just written, so both must run on
 * the same instance one after the other.
 */
public class TwfWorkflow implements Serializable {
  /**
   * Carries the caller. Ownership checks compare it with process owners, and new and updated
   * process rows are stamped with it.
   */
  private TwfWorkflowContext context = null ;
  private TwfHierarchy hir;
  /**
   * Main-section connection, used by the hierarchy loader, WorkflowUtility, ChangeHierarchy and
   * the persistence object.
   */
  private Connection connection ;
  /**
   * Flow-section connection, used to read the taction, taps and tstep definition tables and to
   * load the hierarchy.
   */
  private Connection flowconnection ;
  /**
   * Defaults for the initial action and step. initialize writes the literal step "010" rather than
   * reading initStep.
   */
  private String initAction = "00" ;
  private String initStep = "010" ;
  private String initRole = null ;
  private String initAppId = null ;
  private String cardid = null ;
  private String flowName = null ;
  /**
   * Definition caches. Each stays null until its getter first calls the matching retrieve method;
   * after that the map is kept for the life of the object.
   */
  private Map actions = null ;
  private Map statuses = null ;
  /**
   * Keyed by stepId + "-" + actionId, so step "010" with action "01" is stored under "010-01".
   */
  private Map steps = null ;
  private TwfWorkflowPersistence persistence = null ;
  private BeanData bean = null ;
  private String hierarchyGroup = null ;
  private TwfWorkflowController controller = null ;
  /**
   * Reset to false at the start of every transitionWorkflow, set by the branch it takes, and
   * copied into doAction's post-process arguments as "true" or "false" strings.
   */
  private boolean isAllApprove = false;
  private boolean isAllReturn = false;
  private boolean isAllReject = false;
  private String section = "WORKFLOW" ;
  private String flowsection = "WORKFLOW" ;
  /**
   * Role id given to the most recent transitionWorkflow call. doAction passes it on as "roleid".
   */
  private String ROLEID ="" ;
  private WorkflowUtility wutil ;
  /**
   * Hash codes of the connections this object opened itself. cleanup and closeConnections close a
   * connection only when its hash matches, so a connection passed in through the constructor or a
   * setter is left open.
   */
  private int connectionHashCode = 0 ;
  private int flowconnectionHashCode = 0 ;
  /**
   * Per-instance map from workflow name to loaded hierarchy, guarded by synchronizing on itself in
   * getHierarchy.
   */
  private Hashtable hirPool = new Hashtable();


  /**
   * Without a connection, both connections are opened on demand from the configured sections.
   */
  public TwfWorkflow(String caller) {
    context = new TwfWorkflowContext(caller) ;
  }

  /**
   * Both fields share the given connection and both hash codes stay 0, so this object's close
   * logic does not close it.
   */
  public TwfWorkflow(String caller,Connection conn) {
    context = new TwfWorkflowContext(caller) ;
    connection = conn;
    flowconnection = conn;
  }

  /**
   * Console driver. It parses flags, then either lists existing entries and reads an id, or
   * creates a new entry. It then repeatedly shows the actions available from the current process's
   * step and performs the one typed, until q is entered or no current process remains.
   */
  public static void main(String[] args) {
    // With no arguments, only the usage text is printed.
    if(args.length > 0) {
      try {
          // Defaults used when the matching flag is absent.
          String wfName = "WFOPA";
          String caller = "TSO";
          String actionId = "01";
          String roleId = "R1" ;
          String stepId = "010" ;
          String groupId = "WFCOM" ;
          String section = null ;
          String flowsection = null;
          String appid = null;
          String cardid = null;
          boolean createFlag = false ;
          int isz = args.length ;
          // A flag takes the following argument as its value when one exists, but the loop does
          // not skip that value. The value is checked as a flag on the next pass too, so "-name
          // -create" sets the name to "-create" and also sets createFlag.
          for(int i = 0;i < isz;i++) {
              String para = args[i] ;
              if(para.equalsIgnoreCase("-caller")) {
                if(args.length > i + 1)
                  caller = args[i + 1] ;
              } else
              if(para.equalsIgnoreCase("-name")) {
                if(args.length > i + 1)
                  wfName = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-action")) {
                if(args.length > i + 1)
                  actionId = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-step")) {
                if(args.length > i + 1)
                  stepId = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-role")) {
                if(args.length > i + 1)
                  roleId = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-group")) {
                if(args.length > i + 1)
                  groupId = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-ms")) {
                  if(args.length > i + 1)
                    section = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-fs")) {
                    if(args.length > i + 1)
                      flowsection = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-aid")) {
                    if(args.length > i + 1)
                        appid = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-cid")) {
                    if(args.length > i + 1)
                      cardid = args[i + 1] ;
              }
              else if(para.equalsIgnoreCase("-create")) {
                createFlag = true ;
              }
              else if(para.equalsIgnoreCase("-?") || para.equalsIgnoreCase("-h")) {
                usage() ;
                return ;
              }
          }
          // Set once the user has picked an existing entry, so no new one is created.
          boolean fflag = false ;
          BufferedReader rd = new BufferedReader(new InputStreamReader(System.in)) ;
          long wfID = 0L ;
          TwfWorkflow wf = new TwfWorkflow(caller);
          wf.setWorkflowName(wfName) ;
          wf.setInitailStep(stepId);
          wf.setInitialAction(actionId) ;
          wf.setInitialRole(roleId) ;
          wf.setHierarchyGroup(groupId) ;
          wf.setApplicationId(appid) ;
          wf.setCardId(cardid) ;
          if(section != null)
            wf.setSection(section) ;
          if(flowsection != null)
            wf.setFlowSection(flowsection) ;
          Map transientVars = new Hashtable();
          transientVars.put("caller",caller);
          transientVars.put("groupId",groupId);
          transientVars.put("roleId",roleId);
          transientVars.put("initroleid",roleId);
          transientVars.put("actionId", actionId);
          transientVars.put("stepId", stepId);
          transientVars.put("workflowName", wfName);

          // Entries are listed in pages of chapter (10) rows. page * chapter gives the end index
          // of each page.
          if(!createFlag) {
            List list = wf.query() ;
            int size = list.size() ;
            int idx = 0 ;
            int page = 1 ;
            int chapter = 10 ;
            System.out.println("listing size = "+size);
            boolean quit = false ;
            while(!quit && idx < size) {
              // Trace with 25 entries: rows 0-9 are printed, then a prompt; rows 10-19, then a
              // prompt; rows 20-24, with no prompt because idx now equals size.
              int max = page * chapter ;
              while(idx < max && idx < size) {
                FlowEntry fe = (FlowEntry) list.get(idx);
                System.out.println("query["+idx+"] = "+fe.getId()+" - "+fe);
                idx++ ;
               }
               page++ ;
               if(idx < size) {
                System.out.print("press ENTER to continue or x-exit ...") ;
                String str = rd.readLine() ;
                quit = str != null && str.equals("x") ;
               }
            }
            if(list.size() > 0) {
              System.out.print("please ENTER Work Flow ID : ");
              String str = rd.readLine();
              // The id is read with Integer.parseInt, so it must fit in an int. Text that is not a
              // number throws NumberFormatException, which the generic catch below prints.
              wfID = Integer.parseInt(str) ;
              fflag = true ;
            }
          }

          // A new entry is created when -create was given or when the listing was empty.
          if(!fflag || createFlag) {
            wfID = wf.initialize(wfName, actionId, transientVars) ;
            System.out.println("workflow ID = "+wfID+" do action = "+actionId) ;
          }

          transientVars.put("workflowid", wfID);
          System.out.print("press ENTER to continue ...");
          rd.readLine();
          // Finds the caller's first unfinished process whose currentstep is "1", or null.
          FlowProcess process = wf.getCurrentProcess(wfID) ;
          System.out.println(process) ;

          List steps = null ;
          if(process != null) {
            // The process status is used as the step id, so this lists every step definition whose
            // step equals the current status, one per action.
            steps = wf.getFlowSteps(process.getStatus()) ;
            int isz1 = steps.size() ;
            for(int i = 0;i < isz1;i++) {
              TwfFlowStep step = (TwfFlowStep) steps.get(i) ;
              System.out.println("Action "+ step.getActionId() + " - " +wf.getActionDescriptor(step.getActionId()));
            }
          }
          System.out.print("press ACTION to do the action or q-quit...") ;
          String str = rd.readLine() ;
          // A typed action counts only if it matches an action from the step list shown last; that
          // step definition's step id is then used.
          while(str != null && !str.equals("q")) {
            actionId = str.trim() ;
            boolean found = false ;
            if(steps != null) {
              int isz1 = steps.size() ;
              for(int i = 0;i < isz1;i++) {
                TwfFlowStep step = (TwfFlowStep) steps.get(i) ;
                if(actionId.equals(step.getActionId())) {
                  stepId = step.getStepId() ;
                  found = true ;
                  break ;
                }
              }
            }
            if(found) {
                // The role to act in is found from the caller's position in the configured
                // hierarchy group.
                TwfGroup group = wf.getHierarchy().findGroup(wf.getHierarchyGroup()) ;
                if(group != null) {
                  System.out.println("group : "+group.getGroupId()+" - "+group.getGroupName());
                  TwfStep step = group.findStepByUser(caller) ;
                  System.out.println("group : "+group.getGroupId() + ", caller="+wf.getContext().getCaller()+", step="+step) ;
                  if(step != null) {
                      roleId = step.getRoleId() ;
                      transientVars.put("roleId",roleId);
                      transientVars.put("actionId", actionId);
                      transientVars.put("stepId", stepId);
                      wf.doAction(wfID, stepId, actionId, roleId , transientVars) ;
                  } else
                    System.out.println("STEP of ["+caller+"] not found") ;
                } else
                  System.out.println("GROUP ["+wf.getHierarchyGroup()+"] not found") ;
            } else
              System.out.println("ACTION '"+actionId+"' not found") ;

            // The process is reloaded after each attempt. If the caller has no current process any
            // more, the loop ends by forcing "q".
            process = wf.getCurrentProcess(wfID) ;
            System.out.println(process) ;
            if(process != null) {
              steps = wf.getFlowSteps(process.getStatus()) ;
              int isz1 = steps.size() ;
              for(int i = 0;i < isz1;i++) {
                TwfFlowStep step = (TwfFlowStep) steps.get(i) ;
                System.out.println("Action "+ step.getActionId() + " - " +wf.getActionDescriptor(step.getActionId()));
              }
              System.out.print("please ACTION to do the action or q-quit ...") ;
              str = rd.readLine() ;
            } else
              str = "q" ;
          }
      } catch(SQLException ex) {
          // For SQL failures the vendor error code is printed as well as the stack trace.
          ex.printStackTrace() ;
          System.out.println("ERROR CODE : "+ex.getErrorCode()) ;
      } catch(Exception ex) {
          ex.printStackTrace() ;
      }
    } else usage() ;
  }

  /**
   * Prints the command-line flags that main accepts.
   */
  public static void usage() {
    System.out.println("USAGE : "+TwfWorkflow.class) ;
    System.out.println("\t-caller caller, user or owner") ;
    System.out.println("\t-name workflow-name or workflow-code") ;
    System.out.println("\t-action action id") ;
    System.out.println("\t-step step id") ;
    System.out.println("\t-role role id") ;
    System.out.println("\t-group hierarchy group") ;
    System.out.println("\t-create to create new flow entry") ;
    System.out.println("\t-ms main db section") ;
    System.out.println("\t-fs flow db section") ;
    System.out.println("\t-aid application ID") ;
    System.out.println("\t-cid card ID") ;
    System.out.println("\t-? or -h help") ;
  }

  /**
   * Closes the result set and statement, ignoring failures. It closes the connection only when it
   * is the flow connection this object opened, and then clears flowconnection so the next
   * getWorkflowConnection opens a fresh one.
   */
  protected void cleanup(Connection connection,Statement statement,ResultSet result) {
    if(result != null)
      try {
        result.close() ;
      } catch(SQLException e) { }
    if(statement != null)
      try {
        statement.close() ;
      } catch(SQLException e) { }
    // The hash comparison is how ownership is tracked; a flow connection supplied from outside has
    // a different recorded hash and stays open.
    if(connection != null && flowconnectionHashCode == connection.hashCode()) {
    	try {
        connection.close() ;
      } catch(Exception ex) { }
      flowconnection = null ;
    }
  }

  /**
   * Closes each connection only if this object opened it. Both fields are cleared either way, so
   * later calls reopen from the sections or use whatever is set again.
   */
  protected void closeConnections() {
    if(connection != null) {
      if( connectionHashCode == connection.hashCode())
        try {
          connection.close() ;
        } catch(Exception ex) { }
      connection = null ;
    }
    if(flowconnection != null) {
      if( flowconnectionHashCode == flowconnection.hashCode())
        try {
          flowconnection.close() ;
        } catch(Exception ex) { }
      flowconnection = null ;
    }
  }

  /**
   * COMPLETED is set when the hierarchy has no step after the current role; see updateNextFlow.
   */
  protected void completeEntry(long id) throws Exception {
    // Only the entry state is changed here. updateNextFlow also marks the MAPWF rows complete
    // through WorkflowUtility.
    getPersistence().setEntryState(id,WorkflowEntity.COMPLETED) ;
  }

  /**
   * Only drops references. Connections are not closed here.
   */
  protected void finalize() throws Throwable {
    controller = null ;
    persistence = null ;
    actions = null ;
    statuses = null ;
    steps = null ;
    bean = null ;
    context = null ;
    connection = null ;
    flowconnection = null ;
    super.finalize() ;
  }

  /**
   * Opens the main connection on first use and records its hash, marking it as owned by this
   * object.
   */
  protected Connection getConnection() throws Exception {
    if(connection == null) {
      connection = DBConnection.getConnection(getSection()) ;
      connectionHashCode = connection.hashCode() ;  	
    }
    return connection ;
  }

  /**
   * Same lazy opening for the flow section, with its own recorded hash.
   */
  protected Connection getWorkflowConnection() throws Exception {
     if(flowconnection == null) {
       flowconnection = DBConnection.getConnection(getFlowSection()) ;
       flowconnectionHashCode = flowconnection.hashCode() ;
     }
     return flowconnection ;
  }

  /**
   * Adds a first flow row to an entry id that already exists, instead of creating a new entry;
   * reCreate uses it. The row starts at step "010" with no action and no finish date, and is owned
   * by the caller.
   */
  protected synchronized long initialize(long workflowId, String workflowName,String actionId,Map vars) throws Exception {

    // Unlike the other overload, the caller is replaced from vars. A map without "caller" sets it
    // to null.
    getContext().setCaller((String)vars.get("caller"));
    
    // The "UserCode" value is used as both the update user and the lock user.
    String UpdateUserCode = (String)vars.get("UserCode");
    String LockUserCode = (String)vars.get("UserCode");
    String QuoteNo = (String)vars.get("QuotationNo");
    String ApplicationNo = (String)vars.get("ApplicationNo");
    String PolicyNo = (String)vars.get("PolicyNo");
    // The configured initial role is always replaced by "initroleid" from vars, so a map without
    // that key clears it to null before the row is written.
    setInitialRole((String)vars.get("initroleid"));

    String startStep = "010";
    // The lock time is the same instant as the update time. The start time passed below is read
    // from the clock separately.
    Timestamp UpdateDate = new Timestamp(System.currentTimeMillis());
    Timestamp LockDate = UpdateDate;

    getPersistence().createFlow(workflowId,
                                startStep,
                                null,
                                getInitialRole(),
                                getContext().getCaller(),
                                new Timestamp(System.currentTimeMillis()),
                                null,
                                getApplicationId(),
                                getCardid(),
                                UpdateUserCode,
                                UpdateDate,
                                LockUserCode,
                                LockDate,
                                QuoteNo,
                                ApplicationNo,
                                PolicyNo) ;
    return workflowId;
  }
  /**
   * Creates a new entry through the persistence object, writes its first flow row at step "010"
   * for the initial role and current caller, and returns the new entry's id.
   */
  protected synchronized long initialize(String workflowName,String actionId,Map vars) throws Exception {
    FlowEntry wfe = getPersistence().createEntry(workflowName) ;
    String UpdateUserCode = (String)vars.get("UserCode");
    String LockUserCode = (String)vars.get("UserCode");
    String QuoteNo = (String)vars.get("QuotationNo");
    String ApplicationNo = (String)vars.get("ApplicationNo");
    String PolicyNo = (String)vars.get("PolicyNo");
    setInitialRole((String)vars.get("initroleid"));
    
    String startStep = "010";
    Timestamp UpdateDate = new Timestamp(System.currentTimeMillis());
    Timestamp LockDate = UpdateDate;
    
    getPersistence().createFlow(wfe.getId(),
                                startStep,
                                null,
                                getInitialRole(),
                                getContext().getCaller(),
                                new Timestamp(System.currentTimeMillis()),
                                null,
                                getApplicationId(),
                                getCardid(),
                                UpdateUserCode,
                                UpdateDate,
                                LockUserCode,
                                LockDate,
                                QuoteNo,
                                ApplicationNo,
                                PolicyNo) ;
    return wfe.getId() ;
  }

  /**
   * Reads every row of taction into a map keyed by action id. If anything fails, the stack trace
   * is printed and the rows read so far are returned; getActions caches whatever comes back.
   */
  protected Map retrieveActions() {
    Map result = new Hashtable() ;
    Connection conn = null ;
    ResultSet rs = null ;
    try {
      conn = getWorkflowConnection() ;
      KnSQL knsql = new KnSQL("select * from taction") ;
      rs = knsql.executeQuery(conn) ;
      while(rs.next()) {
        TwfFlowAction action = new TwfFlowAction() ;
        action.fetchResult(rs) ;
        // Hashtable rejects null keys, so rows without an action id are skipped rather than
        // throwing.
        if(action.getActionId() != null)
          result.put(action.getActionId(),action) ;
      }
      return result ;
    } catch(Exception ex) {
      ex.printStackTrace() ;
      return result ;
    } finally {
      // Only the result set is passed, so its statement is not closed here. The connection is
      // closed only when this object owns it.
      cleanup(conn,null,rs) ;
    }
  }

  /**
   * Reads taps into a map from status id to status name, for getStatusDescriptor.
   */
  protected Map retrieveStatuses() {
    Map result = new Hashtable() ;
    Connection conn = null ;
    ResultSet rs = null ;
    try {
      conn = getWorkflowConnection() ;
      KnSQL knsql = new KnSQL("select * from taps") ;
      rs = knsql.executeQuery(conn) ;
      while(rs.next()) {
        String statusId = rs.getString("status") ;
        String statusName = rs.getString("statusname") ;
        // Hashtable rejects null keys and values, so both columns must be present.
        if(statusId != null && statusName != null)
          result.put(statusId,statusName);
      }
      return result ;
    } catch(Exception ex) {
      ex.printStackTrace() ;
      return result ;
    } finally {
      cleanup(conn,null,rs) ;
    }
  }

  /**
   * Loads the step definitions whose wfcode equals this workflow's name. If there are none, it
   * loads the rows with a null wfcode instead, which serve as the shared default definitions. Rows
   * with the same step and action replace earlier ones in the map.
   */
  protected Map retrieveSteps() {
    Map result = new Hashtable() ;
    Connection conn = null ;
    ResultSet rs = null ;
    try {
      conn = getWorkflowConnection() ;
      // quotes in the workflow name are doubled so it stays a single SQL literal
      KnSQL knsql = new KnSQL("select * from tstep where wfcode='"+String.valueOf(getWorkflowName()).replace("'", "''")+"' ") ;
      rs = knsql.executeQuery(conn) ;
      while(rs.next()) {
        TwfFlowStep st = new TwfFlowStep() ;
        st.fetchResult(rs) ;
        if(st.getStepId() != null && st.getActionId() != null)
          result.put(st.getStepId()+"-"+st.getActionId(),st) ;
      }
      // The fallback query runs only when the named workflow yields no usable rows.
      if(result.size() <= 0) {
          // The first result set and its statement are closed before the same connection runs the
          // second query.
          cleanup(null,rs.getStatement(),rs) ;
          knsql  = new KnSQL("select * from tstep where wfcode is null") ;
          rs = knsql.executeQuery(conn) ;
          while(rs.next()) {
            TwfFlowStep st = new TwfFlowStep() ;
            st.fetchResult(rs) ;
            if(st.getStepId() != null && st.getActionId() != null)
              result.put(st.getStepId()+"-"+st.getActionId(),st) ;
          }
      }
      return result ;
    } catch(Exception ex) {
      ex.printStackTrace() ;
      return result ;
    } finally {
      cleanup(conn,null,rs) ;
    }
  }

  /**
   * Applies one action to an entry for one role. It finds the role's open process row (for a split
   * role, the caller's own row) and rejects a row owned by someone else. It then branches on the
   * action type: "S" and "D" are handled first; for other types, a non-split role handles "J" and
   * "R" at once, while a split role counts its members' decisions against the role's acceptance.
   * It returns true on every normal path and throws when the action, or a required current
   * process, is missing.
   */
  protected boolean transitionWorkflow(FlowEntry entry,String stepId,String actionId,String roleId,Map transientVars,Map inputs) throws Exception {
    TwfFlowAction action = findAction(actionId) ;

    // An unknown action stops the transition before anything is written.
    if(action == null)
      throw new Exception("Action definition for '"+actionId+"' is not found") ;

    WorkProcess curprocess = null ;
    // A null owner asks for every process row of the entry, whoever owns it.
    List works = getPersistence().getFlowProcess(entry.getId(),null) ;

    // WorkflowUtility is built on the connection field as it stands; getConnection is not called
    // here.
    wutil = new WorkflowUtility(connection);

    String hierarchygroup = null;
    String user = null;
    Timestamp startdate = null ;
    Timestamp finishdate = null ;
    Timestamp UpdateDate = new Timestamp(System.currentTimeMillis());
    Timestamp LockDate = UpdateDate;
    long wfID = entry.getId();
    user =  (String)transientVars.get("UserCode");
    String UpdateUserCode = user;
    String LockUserCode = user;
    String QuoteNo = (String)transientVars.get("QuotationNo");
    String ApplicationNo = (String)transientVars.get("ApplicationNo");
    String PolicyNo = (String)transientVars.get("PolicyNo");

    hierarchygroup =getHierarchyGroup();
		// A blank or missing hierarchy group falls back to the group named "WFDUMMY".
		if(hierarchygroup == null || "".equals(hierarchygroup.trim()) ){
			hierarchygroup = "WFDUMMY";
		}

		System.out.println("\n transitionWorkflow==> hierarchygroup :"+hierarchygroup);
		System.out.println("\n ==> action :"+action);
		System.out.println("\n ==> roleId :"+roleId);
		
		// Saved so doAction can report the role in its post-process arguments; the flags start
		// false for every transition.
		ROLEID = roleId;
		isAllApprove = false ;
		isAllReturn = false ;
		isAllReject = false ;
		
    if(works != null) {
      int isz = works.size() ;
      for(int i = 0;i < isz;i++) {
        WorkProcess p = (WorkProcess) works.get(i) ;
        // Takes the first unfinished row for this role in the order getFlowProcess returns them.
        if(p != null && p.getFinishdate() == null && (p.getRoleid()).equals(roleId)) {
          curprocess = p ;
          break ;
        }
      }
    }
    TwfRole role = getHierarchy().findRole(roleId) ;
    System.out.println("==> role : "+role);
    // A split role has one row per member, so the first matching row may belong to someone else.
    // The search is redone, keeping only the caller's own row.
    if(role.isSplited()) {
      curprocess = null ;
      if(works != null) {
        int isz = works.size() ;
        for(int i = 0;i < isz;i++) {
          WorkProcess p = (WorkProcess) works.get(i) ;
          if(p != null && p.getFinishdate() == null && (p.getRoleid()).equals(roleId) && p.getOwner().equals(context.getCaller())) {
            curprocess = p ;
            break ;
          }
        }
      }
    }

    System.out.println("==> getContext().getCaller() :"+getContext().getCaller());
    // An open row that belongs to someone else blocks the action. When no row is found, this check
    // does not apply; later branches throw or create a row instead.
    if(curprocess != null && !curprocess.getOwner().equals(getContext().getCaller()) ) {
      System.err.println("context caller : "+getContext().getCaller() +", process owner : "+curprocess.getOwner() + ", "+curprocess) ;
      throw new Exception("Owner process is not allowed") ;
    }

    // A null or "0" action type skips all state changes and goes to the final else branch, which
    // only records the action.
    if(action.getActionType()!= null && !"0".equals(action.getActionType())){
    	TwfGroup group = getHierarchy().findGroup(hierarchygroup) ;
    	System.out.println(">>>>>>>   group="+group);
    	
    	// For "S", when the entry has at most one process row, one row is created for every other
    	// role in the group. A split role gets one more row for each user after the first: with 3
    	// users it gets 3 rows in total. The current row is then finished and the flow routed
    	// onward.
    	if("S".equals(action.getActionType())){

    		//update rest role
    		if(works ==null || works.size() <= 1){
    			System.out.println("  group="+group);
    			System.out.println("  roleId="+roleId);

    			// numOfMapr counts the rows created. When it stays 0, the group had no role other
    			// than the acting one, and only a message is printed.
    			TwfRole[] roles = group.getRoles() ;
    			int numOfMapr = 0;
    			if(roles != null){
    				for(int i =0;i<roles.length;i++){
    					System.out.println("==>"+i+"  roles="+roles[i].toString());
    					if(!(roles[i].getRoleId()).equals(roleId) ){

    						getPersistence().makeFlow(wfID,roles[i].getRoleId(),null,UpdateUserCode,UpdateDate,
																							LockUserCode,LockDate,QuoteNo,ApplicationNo, PolicyNo, null ,startdate,finishdate,
																							null  );
    						numOfMapr = numOfMapr +1;

    						if(roles[i].isSplited()){
    							System.out.println(">> roles[i].isSplited()");
    							Vector users =  roles[i].getUsers() ;
    							if(users !=null){
    								int jsz = users.size() ;
                    // The loop starts at 1 because the row made just above already covers the
                    // first user.
                    for(int j = 1;j < jsz;j++) {
                    	getPersistence().makeFlow(wfID,roles[i].getRoleId(),null,UpdateUserCode,UpdateDate,
										                  							LockUserCode,LockDate,QuoteNo,ApplicationNo, PolicyNo, null ,startdate,finishdate,
											                  						null  );
                    	numOfMapr = numOfMapr +1;
                    }
    							}
    						}
    					}
    				}
    			}
    			if(numOfMapr ==0 ){
    				 System.out.println(" Not Found Role ["+roleId+"] In TR ");
    			}
    		}

    		if(curprocess != null) {

					boolean normal = true;
					// Boolean.valueOf is true only for the text "true", in any case. Any other
					// value, or a missing key, keeps the normal path.
					if(Boolean.valueOf((String)transientVars.get("recreateflag")).booleanValue()){
						normal = false;
					}

					// When re-creating, only the MAPWF rows for the current role are updated, and
					// the method returns without finishing the row or routing.
					if(! normal){	
						wutil.updateNotCompleteMAPWF(wfID,curprocess.getRoleid());
						return true;
					 }
    			
    			Timestamp fdate = new Timestamp(System.currentTimeMillis()) ;
    			// The action and the finish are written with the same timestamp.
    			getPersistence().updateAction(curprocess.getKeyID(),entry.getId(),curprocess.getStatus(),actionId,curprocess.getRoleid(),getContext().getCaller(),fdate,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo);
    			getPersistence().markFinish(curprocess.getKeyID(),entry.getId(),curprocess.getRoleid(),fdate);
        }

        //update Hierarchy
        boolean isDiffHgroup = Boolean.valueOf((String)transientVars.get("isDiffHgroup")).booleanValue() ;
        // When "isDiffHgroup" is "true", routing is handed to ChangeHierarchy with
        // "newhierarchygroup", and updateNextFlow is not called.
        if(isDiffHgroup){
					ChangeHierarchy changeHierarchy = new ChangeHierarchy(connection);
					changeHierarchy.process(transientVars,(String)transientVars.get("newhierarchygroup"),stepId);

					return true;
				}

        // Set before routing so that doAction reports approval even if updateNextFlow throws
        // nothing and returns early.
        isAllApprove = true ;

        // Reloaded so updateNextFlow sees the rows just created and finished.
        works = getPersistence().getFlowProcess(entry.getId(),null) ;
        return updateNextFlow(works,entry,stepId,actionId,roleId,transientVars,inputs) ;
    	}else if("D".equals(action.getActionType())){

    		//close WF
    		if(curprocess == null) throw new Exception("Not found current process of '"+entry.getId()+"' on role '"+roleId+"' with step '"+stepId+"' for '"+context.getCaller()+"'") ;

    		// For "D", the action is recorded on the current row, the entry is marked DELETED and
    		// moved to history; there is no routing.
    		Timestamp fdate = new Timestamp(System.currentTimeMillis()) ;
    		getPersistence().updateAction(curprocess.getKeyID(),entry.getId(),curprocess.getStatus(),actionId,curprocess.getRoleid(),getContext().getCaller(),fdate,  UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo);
    		getPersistence().setEntryState(entry.getId(),WorkflowEntity.DELETED) ;

    		getPersistence().moveToHistory(entry.getId()) ;

    		return true;
    	}

    // Any other non-"0" type on a split role is decided further down by counting, so all three
    // flags start false here.
    if(role.isSplited()) {
      isAllApprove = false ;
      isAllReturn = false ;
      isAllReject = false ;
    } else {
      // Reject records the action, sets KILLED and stops. No next role is assigned.
      if("J".equals(action.getActionType())) {
        // The role and caller are recorded, but null application and policy numbers are passed,
        // unlike the other updateAction calls.
        isAllReject = true ;
        if(curprocess == null) throw new Exception("Not found current process of '"+entry.getId()+"' on role '"+roleId+"' with step '"+stepId+"' for '"+context.getCaller()+"'") ;
        Timestamp fdate = new Timestamp(System.currentTimeMillis()) ;
        getPersistence().updateAction(curprocess.getKeyID(),entry.getId(),curprocess.getStatus(),actionId,curprocess.getRoleid(),getContext().getCaller(),fdate,UpdateUserCode,LockUserCode,UpdateDate,LockDate,null, null);
        getPersistence().setEntryState(entry.getId(),WorkflowEntity.KILLED) ;

        return true ;
      } else if("R".equals(action.getActionType())) {
        // For a non-split "R", the entry is reset to the role of the first row in the process
        // list, the MAPWF status is set to that row's status, and that row is restarted with a new
        // start time, no action and no finish, keeping its owner.
        isAllReturn = true ;
        if(works != null && works.size() > 0) {
          WorkProcess p = (WorkProcess) works.get(0) ;
          if(p != null) {
            getPersistence().resetFlow(entry.getId(),p.getRoleid()) ;
            wutil.updateMAPWFStatus(entry.getId(),p.getStatus(),UpdateUserCode,LockUserCode,UpdateDate,LockDate,null,null);
            getPersistence().updateFlow(p.getKeyID(),entry.getId(),p.getStatus(),null,p.getRoleid(),p.getOwner(),new Timestamp(System.currentTimeMillis()),null,UpdateUserCode,LockUserCode,UpdateDate,LockDate,null,null) ;
          }
        }
        return true ;
      }
    }

    // Reached by a split role with any action type, and by a non-split role with any type other
    // than "S", "D", "J" and "R". Both need the caller's open row.
    if(curprocess == null) throw new Exception("Not found current process of '"+entry.getId()+"' on role '"+roleId+"' with step '"+stepId+"' for '"+context.getCaller()+"'") ;
    // The row keeps its original start date and gets one only if it never had one.
    Timestamp sdate = (curprocess.getStartdate() == null) ? new Timestamp(System.currentTimeMillis()) : curprocess.getStartdate() ;
    Timestamp fdate = null ;
    if(!"0".equals(action.getActionType()))
      fdate = new Timestamp(System.currentTimeMillis()) ;
    getPersistence().updateFlow(curprocess.getKeyID(),entry.getId(),curprocess.getStatus(),actionId,roleId,getContext().getCaller(),sdate,fdate,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo) ;
    // For a split role, works is still the list loaded at the start, and curprocess is one of its
    // elements. Updating the object here makes the counting loop below include this action.
    curprocess.setFinishdate(fdate) ;
    curprocess.setAction(actionId) ;
    curprocess.setOwner(getContext().getCaller()) ;

    // For a non-split role the action is final. Unless a hierarchy change is requested, the flow
    // is routed at once.
    if(!role.isSplited()) {

    	//update Hierarchy
    	boolean isDiffHgroup = Boolean.valueOf((String)transientVars.get("isDiffHgroup")).booleanValue() ;

    	if(isDiffHgroup){
				ChangeHierarchy changeHierarchy = new ChangeHierarchy(connection);
				changeHierarchy.process(transientVars,(String)transientVars.get("newhierarchygroup"),stepId);
				return true;
			}

			works = getPersistence().getFlowProcess(entry.getId(),null) ;
      Trace.debug("trasitionflow not split current process : " + curprocess +" role = " + role) ;
      // All three flags are set true together here, whatever the action type.
      isAllApprove = true ;
      isAllReject = true ;
      isAllReturn = true ;
      return updateNextFlow(works,entry,stepId,actionId,roleId,transientVars,inputs) ;
    } else {
      // For a split role, every row of the role counts toward totalAction. Only finished rows
      // whose action type is "P", "J" or "R" count toward the matching tally.
      int totalAction = 0 ;
      int numOfApprove = 0 ;
      int numOfReject  = 0 ;
      int numOfReturn = 0 ;
      if(works != null) {
        int isz = works.size() ;
        for(int i = 0;i < isz;i++) {
          WorkProcess p = (WorkProcess) works.get(i) ;
          if(p != null && (p.getRoleid()).equals(roleId)) {
            totalAction++ ;
            if(p.getFinishdate() != null) {
              TwfFlowAction act = findAction(p.getAction()) ;
              if(act != null) {
                if("P".equals(act.getActionType()))
                  numOfApprove++ ;
                if("J".equals(act.getActionType()))
                  numOfReject++ ;
                if("R".equals(act.getActionType()))
                  numOfReturn++ ;
              }
            }
          }
        }
      }

      Trace.debug("\n\n***********************************") ;
      boolean isLastInRole = false ;
      // True when every row of the role has finished with a "P", "J" or "R" action.
      if(totalAction == (numOfApprove + numOfReject + numOfReturn))
      	isLastInRole = true ;

      Trace.debug(" role.getAcceptance()="+role.getAcceptance()) ;
      Trace.debug(" numOfApprove="+numOfApprove) ;
      Trace.debug(" numOfReject="+numOfReject) ;
      Trace.debug(" numOfReturn="+numOfReturn) ;
      Trace.debug(" totalAction="+totalAction) ;
      Trace.debug("***********************************\n\n") ;

      // Approval wins when the approvals reach the role's acceptance, or when this is a "P" action
      // by the last member. Example: 3 members and acceptance 2. The first "P" gives 1 approval
      // and no decision; the second gives 2 and takes this branch.
      if(numOfApprove >= role.getAcceptance() || ("P".equals(action.getActionType()) && isLastInRole)) {
        isAllApprove = true ;
        // The members who have not acted yet have their rows closed with the current time, so no
        // open rows are left for this role.
        if(works != null) {
          int isz = works.size() ;
          for(int i = 0;i < isz;i++) {
            WorkProcess p = (WorkProcess) works.get(i) ;
            if(p != null && p.getFinishdate() == null && p.getRoleid().equals(roleId))
              getPersistence().markFinish(p.getKeyID(),entry.getId(),roleId,new Timestamp(System.currentTimeMillis())) ;
          }
        }

        //update Hierarchy
      	boolean isDiffHgroup = Boolean.valueOf((String)transientVars.get("isDiffHgroup")).booleanValue() ;
        if(isDiffHgroup){
					ChangeHierarchy changeHierarchy = new ChangeHierarchy(connection);
					changeHierarchy.process(transientVars,(String)transientVars.get("newhierarchygroup"),stepId);
					return true;
				}
			
				works = getPersistence().getFlowProcess(entry.getId(),null) ;
        // Passes joining = true so updateNextFlow can use the step's join step instead of its next
        // step.
        return updateNextFlow(works,entry,stepId,actionId,roleId,transientVars,inputs,true) ;
      } else {
        isAllApprove = false ;

        // Example: 2 members and acceptance 2. One "P" and then one "J" give 1 approval and 1
        // rejection; the "J" comes from the last member, so the entry is set to KILLED.
        if(numOfReject >= role.getAcceptance() || ("J".equals(action.getActionType()) && isLastInRole)) {
          isAllReject = true ;
          getPersistence().setEntryState(entry.getId(),WorkflowEntity.KILLED) ;

          return true ;
        } else {
          isAllReject = false ;
          // Return is checked after approval and rejection, with the same threshold-or-last-member
          // rule. It then resets the entry to the first row's role as the non-split return does.
          if(numOfReturn >= role.getAcceptance() || ("R".equals(action.getActionType()) && isLastInRole)) {
            isAllReturn = true ;
            if(works != null && works.size() > 0) {
              WorkProcess p = (WorkProcess) works.get(0) ;
              if(p != null) {
                wutil.updateMAPWFStatus(entry.getId(),p.getStatus(),UpdateUserCode,LockUserCode,UpdateDate,LockDate,null,null);

                getPersistence().resetFlow(entry.getId(),p.getRoleid()) ;
                getPersistence().updateFlow(p.getKeyID(),entry.getId(),p.getStatus(),null,p.getRoleid(),p.getOwner(),new Timestamp(System.currentTimeMillis()),null,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo) ;
              }
            }
            return true ;
          } else {
            if(totalAction > 0 && totalAction == (numOfApprove + numOfReject + numOfReturn)) {
              if(works != null && works.size() > 0) {
                WorkProcess p = (WorkProcess) works.get(0) ;
                if(p != null) {
                  getPersistence().resetFlow(entry.getId(),p.getRoleid()) ;
                  getPersistence().updateFlow(p.getKeyID(),entry.getId(),p.getStatus(),null,p.getRoleid(),p.getOwner(),new Timestamp(System.currentTimeMillis()),null,UpdateUserCode,LockUserCode,UpdateDate,LockDate,null,null) ;
                }
              }
              if("P".equals(action.getActionType()))
                isAllApprove = true ;
              if("J".equals(action.getActionType()))
                isAllReject = true ;
              if("R".equals(action.getActionType()))
                isAllReturn = true ;

              return true ;
            }
          }
        }
      }
    }
    } else if(curprocess != null) {
      // For a null or "0" action type, the action is recorded on the open row with no finish date,
      // and the step id is written as its status.
      getPersistence().updateAction(curprocess.getKeyID(),entry.getId(),stepId,actionId,roleId,getContext().getCaller(),null,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo) ;
    } else {
      // With no open row, a new row is created for the caller at this step and action, with no
      // card id.
      getPersistence().createFlow(entry.getId(),stepId,actionId,roleId,getContext().getCaller(),new Timestamp(System.currentTimeMillis()),null,getApplicationId(),null,UpdateUserCode,UpdateDate,LockUserCode,LockDate,QuoteNo,ApplicationNo, PolicyNo) ;
    }

    // Also reached by a split role whose members' actions have not yet reached any decision; the
    // flags all stay false.
    return true ;
  }

  /**
   * Routes without joining, so the step definition's next step is used.
   */
  protected boolean updateNextFlow(List works,FlowEntry entry,String stepId,String actionId,String roleId,Map transientVars,Map inputs) throws Exception {
    return updateNextFlow(works,entry,stepId,actionId,roleId,transientVars,inputs,false) ;
  }

  /**
   * Moves the entry on from roleId within the hierarchy group. If that role's hierarchy step has
   * no next step, the entry and its MAPWF rows are completed. Otherwise the next role's open rows
   * are assigned to users and given the next step. If roleId is not in the group, nothing changes.
   */
  protected boolean updateNextFlow(List works,FlowEntry entry,String stepId,String actionId,String roleId,Map transientVars,Map inputs,boolean joining) throws Exception {
    wutil = new WorkflowUtility(connection);

    String UserCode = null;
    Timestamp UpdateDate = new Timestamp(System.currentTimeMillis());
    Timestamp LockDate = UpdateDate;
    UserCode =  (String)transientVars.get("UserCode");
    String UpdateUserCode = UserCode;
    String LockUserCode = UserCode;
    String ApplicationNo = (String)transientVars.get("ApplicationNo");
    String PolicyNo = (String)transientVars.get("PolicyNo");

    // Same fallback as in transitionWorkflow when the configured group is not found.
    TwfGroup group = getHierarchy().findGroup(getHierarchyGroup()) ;
    if(group == null)
    	group = getHierarchy().findGroup("WFDUMMY");
    // Without a step definition for this step and action, the open rows of the next role are left
    // as they are, because both branches below need it.
    TwfFlowStep curstep = findStep(stepId,actionId) ;
    TwfStep step = group.findStepByRole(roleId) ;
    TwfUser caller = getHierarchy().findUser(getContext().getCaller()) ;

    if(step != null) {
      if(step.getNext() == null){
        completeEntry(entry.getId()) ;

        wutil.updateCompleteMAPWF(entry.getId(),PolicyNo);
        wutil.updateStatusCompleteMAPWF(entry.getId());

      } else {
        TwfRole nextRole = step.getNext().getRole() ;
        // For a split next role, the k-th open row of that role goes to the k-th user of the role.
        // Example: rows r1, r2 and users A, B give r1→A and r2→B. Rows beyond the number of users
        // are left unassigned.
        if(nextRole.isSplited()) {
          if(works != null) {
            Vector users = nextRole.getUsers() ;
            int index = 0 ;
            int isz = works.size() ;
            for(int i = 0;i < isz;i++) {
              FlowProcess p = (FlowProcess) works.get(i) ;
              if(p != null && p.getFinishdate() == null && p.getRoleid().equals(nextRole.getRoleId())) {
                if(users != null && users.size() > index) {
                  TwfUser user = (TwfUser) users.elementAt(index) ;
                  if(user != null && curstep != null) {
                  	System.out.println("==> user :"+user);
										System.out.println("==> curstep :"+curstep);
                    String userId = user.getUser() ;
                    // A user marked on leave is replaced by the second-line user found through the
                    // main connection.
                    if(user.isLeave()){
                      userId = WorkflowUtility.findSecondLineUser(getConnection(),userId);
                    }
                    String nStep = curstep.getNextStep() ;
                    // The join step is used only when joining and only when it is not blank.
                    if(joining && curstep.getJoinStep() != null && !curstep.getJoinStep().trim().equals(""))
                      nStep = curstep.getJoinStep() ;
                    System.out.println("==> nStep :"+nStep);
                    Timestamp startdate = (p.getStartdate() == null) ? new Timestamp(System.currentTimeMillis()) : p.getStartdate() ;
                    // The MAPWF status is written once for each assigned row, with the same step
                    // each time.
                    wutil.updateMAPWFStatus(entry.getId(),nStep,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo);
                    getPersistence().updateFlow(p.getKeyID(),entry.getId(),nStep,null,nextRole.getRoleId(),userId,startdate,null	,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo) ;

                  }
                }
                index++ ;
              }
            }
            // Returns only when works is not null; otherwise control reaches the final return.
            return true ;
          }
        } else {
          // For a single-user next role, only the first open row of that role is assigned. Such
          // rows come from the fan-out done by an "S" action.
          FlowProcess nextprocess = null ;
          if(works != null) {
            int isz = works.size() ;
            for(int i = 0;i < isz;i++) {
              FlowProcess p = (FlowProcess) works.get(i) ;
              if(p != null && p.getFinishdate() == null && p.getRoleid().equals(nextRole.getRoleId())) {
                nextprocess = p ;
                break ;
              }
            }
          }

          Vector usersInNextRole = nextRole.getUsers();
          System.out.println("updateNextFlow users : "+usersInNextRole);
          String supflag ="";
          System.out.println("updateNextFlow nextRole["+nextRole.getRoleId()+"]:getSupervisorflag "+ nextRole.getSupervisorflag());
          supflag = nextRole.getSupervisorflag();

          // The assignee starts as the role's first user. It is then overridden in this order: the
          // caller's supervisor if that person belongs to the role; for supervisor flag "P", the
          // operation user of the entry; for flag "L", the "LstSubmitBy" value. A later override
          // wins, so "L" takes precedence.
          if(usersInNextRole != null && usersInNextRole.size() > 0) {

            TwfUser TuserNextRole = (TwfUser) usersInNextRole.elementAt(0) ;
            System.out.println("user = "+TuserNextRole);
            System.out.println("curstep = "+curstep);

            // With no open row for the next role, or no step definition, nothing is assigned.
            if(TuserNextRole != null && curstep != null && nextprocess != null) {
            	String userId = TuserNextRole.getUser() ;

              if(caller != null &&  caller.getSupervisor() != null && nextRole.findUser(caller.getSupervisor()) != null){
              	userId = caller.getSupervisor();
              }
              
              if("P".equalsIgnoreCase(supflag)){
                String entryuser = WorkflowUtility.findOperation(getConnection(),entry.getId());
                if(entryuser != null && entryuser.length() > 0){
                  userId = entryuser;
                }
              }
             
              if("L".equalsIgnoreCase(supflag)){
            	  	String LstSubmitBy = (String)transientVars.get("LstSubmitBy");
            	  	if(LstSubmitBy != null && LstSubmitBy.length() > 0){
            	  		userId = LstSubmitBy;
            	  	}            	  	
              }

              String nextStep = curstep.getNextStep() ;
              if(joining) {
                if(curstep.getJoinStep() != null && !curstep.getJoinStep().trim().equals("")) {
                  nextStep = curstep.getJoinStep() ;
                }
              }

              System.out.println("==> user :"+TuserNextRole);

              //change user if leaved
              if(getHierarchy().findLeaver(userId) != null){
									// Here leave is checked by looking the final user id up among
									// the hierarchy's leavers, while the split branch uses the
									// user object's own flag.
									System.out.println("==> user ["+userId+"] is leaved");
                  userId = WorkflowUtility.findSecondLineUser(getConnection(),userId);
              }
              System.out.println("==> userId :"+userId);


              // An existing start date is kept; the row's action and finish are cleared.
              Timestamp startdate = (nextprocess.getStartdate() == null) ? new Timestamp(System.currentTimeMillis()) : nextprocess.getStartdate() ;
              wutil.updateMAPWFStatus(entry.getId(),nextStep,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo);
              getPersistence().updateFlow(nextprocess.getKeyID(),entry.getId(),nextStep,null,nextRole.getRoleId(),userId,startdate,null,UpdateUserCode,LockUserCode,UpdateDate,LockDate,ApplicationNo, PolicyNo) ;
            }
          }
        }
      }
    }
    // Returned for completion, assignment, and the cases where nothing matched.
    return true ;
  }

  /**
   * Loads the hierarchy ahead of time so the first action does not pay for it.
   */
  public void cache() throws Exception {
    getHierarchy() ;
  }

  /**
   * Creates a new entry whose vars hold only "hierarchy". As a result, the user code and numbers
   * are null and the initial role is cleared to null by initialize.
   */
  public synchronized long create() throws Exception {
    Map transientVars = new HashMap();
    transientVars.put("hierarchy",getHierarchy());
    return initialize(getWorkflowName(),getInitialAction(),transientVars) ;
  }

  /**
   * The caller's map itself is used and gets a "hierarchy" key added. Its "UserCode", "initroleid"
   * and number keys feed the first row.
   */
  public synchronized long create(Map wmap) throws Exception {
          System.out.println("==> TwfWorkflow create new Workflow by Workflow Map");
          Map transientVars ;
    		if(wmap != null){
    			transientVars = wmap;
    		}else{
    			transientVars = new HashMap();
    		}
        transientVars.put("hierarchy",getHierarchy());
        return initialize(getWorkflowName(),getInitialAction(),transientVars) ;
  }

  /**
   * Releases only the connections this object opened; see closeConnections.
   */
  public void destroy() {
    closeConnections() ;
  }

  /**
   * Performs one action on an entry. It fills transientVars, which mutates the caller's map, and
   * lets the controller veto through controlProcess. It then runs the transition and passes the
   * outcome flags, the new entry state and the role to postProcess. An exception in the transition
   * propagates, and postProcess is not called.
   */
  public void doAction(long id,String stepId,String actionId,String roleId,Map transientVars) throws Exception {
    FlowEntry entry = getPersistence().findEntry(id) ;
    if(entry == null) throw new Exception("Workflow Entity '"+id+"' is not found") ;
    Map args = new HashMap() ;
    if(transientVars == null)
      transientVars = new HashMap() ;
    // The caller is taken from the map on each call, so a map without "caller" sets it to null and
    // every ownership check compares against null.
    getContext().setCaller((String)transientVars.get("caller")) ;
    transientVars.put("hierarchy",getHierarchy()) ;
    transientVars.put("context",getContext()) ;
    transientVars.put("store",getPersistence()) ;
    transientVars.put("entry",entry) ;
    if(getBean() != null)
      transientVars.put("bean",getBean()) ;

    // The controller is consulted only when a step definition exists for this step and action.
    // Without one, the transition runs with no pre- or post-processing.
    TwfFlowStep curstep = findStep(stepId,actionId) ;
    if(curstep != null) {
      // A false result from controlProcess ends the call silently, with nothing written.
      if(!getController().controlProcess(curstep.getFlowId(),transientVars,args)) return ;
    }

    transitionWorkflow(entry,stepId,actionId,roleId,transientVars,args) ;

    // These values were set by the transitionWorkflow call just made on this instance.
    args.put("isAllApprove", Boolean.toString(isAllApprove)) ;
    args.put("isAllReject", Boolean.toString(isAllReject)) ;
    args.put("isAllReturn", Boolean.toString(isAllReturn)) ;

    // The entry is read again so the state reflects this transition, such as KILLED, DELETED or
    // COMPLETED.
    int istate = getPersistence().findEntry(id).getState();
    args.put("twfestate", Integer.toString(istate)) ;

    // Concatenating with "" turns a null role id into the text "null".
    args.put("roleid", ROLEID + "") ;

    if(curstep != null) {
      getController().postProcess(curstep.getFlowId(),transientVars,args) ;
    }
  }

  public TwfFlowAction findAction(String actionId) {
    // Hashtable.get throws on a null key, so null is handled here and returns null.
    if(actionId == null) return null ;
    return (TwfFlowAction) getActions().get(actionId) ;
  }

  public TwfFlowStep findStep(String stepId,String actionId) {
    if(stepId == null || actionId == null) return null ;
    // Uses the same "stepId-actionId" key that retrieveSteps builds.
    return (TwfFlowStep) getSteps().get(stepId + "-" + actionId) ;
  }

  public String getActionDescriptor(String actionId) {
    TwfFlowAction action = findAction(actionId) ;
    if(action != null) return action.getActionName() ;
    else return null ;
  }

  public Map getActions() {
    if(actions == null)
      actions = retrieveActions() ;
    return actions ;
  }

  public String getApplicationId() {
    return initAppId ;
  }

  public List getAvailableProcess(long workflowId) throws Exception {
    return getAvailableProcess(workflowId,getContext().getCaller()) ;
  }

  /**
   * Keeps only the unfinished rows whose currentstep is "1", in the order the persistence object
   * returns them; the result is empty rather than null.
   */
  public List getAvailableProcess(long workflowId,String owner) throws Exception {
    Vector result = new Vector() ;
    List list = getPersistence().getFlowProcess(workflowId,owner) ;
    if(list != null) {
      int isz = list.size() ;
      for(int i = 0;i < isz;i++) {
        FlowProcess fp = (FlowProcess) list.get(i) ;
        if(fp != null && fp.getFinishdate() == null && "1".equals(fp.getCurrentstep())) {
          result.addElement(fp) ;
        }
      }
      return result ;
    } else return result ;
  }

  public BeanData getBean() {
    return bean ;
  }

  public String getCardid() {
    return cardid ;
  }

  public FlowContext getContext() {
    return context ;
  }

  /**
   * Created on first use and then reused by both the control and post-process calls.
   */
  public TwfWorkflowController getController() {
    if(controller == null)
      controller = new TwfWorkflowController() ;
    return controller ;
  }

  public synchronized FlowProcess getCurrentProcess(long workflowId) throws Exception {
    return getCurrentProcess(workflowId,getContext().getCaller()) ;
  }

  /**
   * The first available row is taken as the current one; any further rows are ignored.
   */
  public synchronized FlowProcess getCurrentProcess(long workflowId ,String owner) throws Exception {
    List process = getAvailableProcess(workflowId,owner) ;
    if(process != null && process.size() > 0)
      return (FlowProcess) process.get(0) ;
    return null ;
  }

  public synchronized List getFlowProcess(long workflowId) throws Exception {
    return getPersistence().getFlowProcess(workflowId,getContext().getCaller()) ;
  }

  public synchronized List getFlowProcess(long workflowId ,String owner) throws Exception {
    return getPersistence().getFlowProcess(workflowId,owner) ;
  }

  public String getFlowSection() {
    return flowsection ;
  }

  /**
   * Scans every cached step definition, so the result holds one entry per action defined for the
   * step. The order follows Hashtable iteration. A blank id gives an empty list.
   */
  public List getFlowSteps(String stepId) throws Exception {
    Vector result = new Vector() ;
    if(stepId == null || stepId.trim().equals("")) return result ;
    Iterator it = getSteps().values().iterator() ;
    while(it.hasNext()) {
      TwfFlowStep step = (TwfFlowStep) it.next() ;
      if(stepId.equals(step.getStepId())) {
        result.addElement(step) ;
      }
    }
    return result ;
  }

  /**
   * When the global variable HIERARCHY_MANAGER is "true", in any case, the shared manager is
   * loaded and asked for this workflow's hierarchy on every call, and the local cache is bypassed.
   * Otherwise the per-instance pool keyed by workflow name is used.
   */
  public TwfHierarchy getHierarchy() throws Exception {
  	Object hirstyle = GlobalVariable.getVariable("HIERARCHY_MANAGER");
  	
  	if(hirstyle!= null && "true".equalsIgnoreCase(hirstyle.toString())){
  		TwfHierarchyManager hirman = TwfHierarchyManager.getInstance() ;
  		hirman.load(getConnection(),getWorkflowConnection()) ;
  		TwfHierarchy hir = hirman.getHierarchy(getWorkflowName());
      Trace.info("return get hierarchy manager = " + hir);
  		return hir;
  		
  	}
  	
    synchronized(hirPool) {
    	// When no hierarchy is held, for example on first use or after refresh or reset, a new one
    	// is built, registered in the pool under the current name and loaded.
    	if(this.hir == null) {
    		this.hir = new TwfHierarchy(getWorkflowName()) ;
        hirPool.put(getWorkflowName(),this.hir);
        Trace.debug("load new get hierarchy ");
      	this.hir.load(getConnection(),getWorkflowConnection(),getWorkflowName()) ;
    	} else {
      	// Otherwise the pool is looked up by the current workflow name. After setWorkflowName
      	// changes the name, a different hierarchy is loaded and this.hir switches to it.
      	TwfHierarchy hier = (TwfHierarchy) hirPool.get(getWorkflowName()) ;
      	if(hier == null) {
        	hier = new TwfHierarchy(getWorkflowName()) ;
        	hirPool.put(getWorkflowName(),hier);
         	Trace.debug("load hierarchy workflow name = " + getWorkflowName()+" loading ... ");
        	hier.load(getConnection(),getWorkflowConnection(),getWorkflowName()) ;
        }
        this.hir = hier;
      }
    }
    return this.hir ;
  }

  public String getHierarchyGroup() {
    return hierarchyGroup ;
  }

  public String getInitialAction() {
    return initAction ;
  }

  public String getInitialRole() {
    return initRole ;
  }

  public String getInitialStep() {
    return initStep ;
  }

  public String getNextStep(String stepId,String actionId) {
    TwfFlowStep st = findStep(stepId,actionId) ;
    if(st != null)
      return st.getNextStep() ;
    else return null ;
  }

  /**
   * Built once on first use, with the connection field as it is at that moment and the flow
   * section.
   */
  public FlowPersistence getPersistence() {
    if(persistence == null) {
      persistence = new TwfWorkflowPersistence(getContext(),connection) ;
      persistence.setSection(getFlowSection()) ;
    }
    return persistence ;
  }

  public String getSection() {
    return section ;
  }

  /**
   * Looks the id up in the status names read from taps. A null id returns null because Hashtable
   * rejects null keys.
   */
  public String getStatusDescriptor(String statusId) {
    if(statusId == null) return null ;
    return (String) getStatuses().get(statusId) ;
  }

  public Map getStatuses() {
    if(statuses == null)
      statuses = retrieveStatuses() ;
    return statuses ;
  }

  public Map getSteps() {
    if(steps == null)
      steps = retrieveSteps() ;
    return steps ;
  }

  public String getWorkflowName() {
    return flowName ;
  }

  /**
   * Copies only the keys that are present, so missing keys keep the current settings.
   */
  public void obtain(Map prop) {
    if(prop == null) return ;
    String value ;
    value = (String) prop.get("workflowName") ;
    if(value != null)
      setWorkflowName(value) ;
    value = (String) prop.get("stepId") ;
    if(value != null)
      setInitailStep(value) ;
    value = (String) prop.get("actionId") ;
    if(value != null)
      setInitialAction(value) ;
    value = (String) prop.get("roleId") ;
    if(value != null)
      setInitialRole(value) ;
    value = (String) prop.get("groupId") ;
    if(value != null)
      setHierarchyGroup(value) ;
    value = (String) prop.get("applicationId") ;
    if(value != null)
      setApplicationId(value) ;
    value = (String) prop.get("cardId") ;
    if(value != null)
      setCardId(value) ;
  }

  public List query() throws Exception {
    return getPersistence().queryEntry() ;
  }
  
  /**
   * Appends a new first flow row to an existing entry id, using and adding to the caller's map as
   * create(Map) does.
   */
  public long reCreate(long workflowId,Map wmap) throws Exception {
    System.out.println("==> TwfWorkflow reCreate append New Workflow by Workflow Map");
    Map transientVars ;
		if(wmap != null){
			transientVars = wmap;
		}else{
			transientVars = new HashMap();
		}
    transientVars.put("hierarchy",getHierarchy());
    return initialize(workflowId,getWorkflowName(),getInitialAction(),transientVars) ;
  }

  /**
   * Dropping this.hir makes the next getHierarchy build and load a fresh hierarchy. The manager's
   * reset may open connections; failures are ignored.
   */
  public void refresh() {
    hir = null ;
    try {
      TwfHierarchyManager.getInstance().reset(getConnection(),getWorkflowConnection(),getWorkflowName()) ;
    } catch(Exception ex2) { }
  }

  /**
   * Does the same as refresh.
   */
  public void reset() {
    hir = null ;
    try {
      TwfHierarchyManager.getInstance().reset(getConnection(),getWorkflowConnection(),getWorkflowName()) ;
    } catch(Exception ex) { }
  }

  public void setApplicationId(String applicationId) {
    initAppId = applicationId ;
  }

  public void setBean(BeanData bean) {
    this.bean = bean ;
  }

  public void setCardId(String cardid) {
    this.cardid = cardid ;
  }

  /**
   * The recorded hash is not updated here, so closeConnections normally leaves a connection set
   * through this method open.
   */
  public void setConnection(Connection connection) {
    this.connection = connection ;
  }

  public void setFlowSection(String section) {
    flowsection = section ;
  }

  public void setHierarchyGroup(String group) {
    hierarchyGroup = group ;
  }

  public void setInitailStep(String initStep) {
    this.initStep = initStep ;
  }

  public void setInitialAction(String actionId) {
    initAction = actionId ;
  }

  public void setInitialRole(String initRole) {
    this.initRole = initRole ;
  }

  public void setSection(String section) {
    this.section = section ;
  }

  /**
   * As with setConnection, a flow connection set here is normally not closed by this object.
   */
  public void setWorkflowConnection(Connection connection) {
    flowconnection = connection ;
  }

  public void setWorkflowName(String name) {
    flowName = name ;
  }

  /**
   * Prints both connection fields, to show which connections this instance holds.
   */
  public void traceConnections() {
    System.out.println(this +" connection = "+connection) ;
    System.out.println(this +" flow connection = "+flowconnection) ;
  }
  
}
