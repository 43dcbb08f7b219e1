package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;
import java.util.List;

/**
 * Storage operations for flow instances, entries and their history.
 */
public interface FlowPersistence {
    public int clearFlow(long flowId) throws Exception;

    public FlowEntry createEntry(String fetchKey) throws Exception;

    public void createFlow(long keyid, String workflowId, String flowName, String user, String roleId, Timestamp today,
            Timestamp today2, String status, String action, String caller, Timestamp endtime, String as,
            Timestamp finishDate, String memo, String appno, String aaa) throws Exception;

    public void deleteFlow(long flowid) throws Exception;

    public FlowEntry findEntry(long entryId) throws Exception;

    public List getFlowProcess(long applno, String user) throws Exception;

    public void makeFlow(long flowid, String workflowid, String sourceid, String source, Timestamp creatdate,
            String update_user_code, Timestamp update_date, String lock_user_code, String quote_no,
            String application_no, String policy_no, Timestamp start_date, Timestamp finish_date, String aaa)
            throws Exception;

    /**
     * The int results of markFinish, markUnFinish, resetFlow, clearFlow, updateAction and
     * updateFlow are counts returned by the implementation.
     */
    public int markFinish(long keyid, long flowId, String string, Timestamp timestamp) throws Exception;

    public int markUnFinish(long flowId) throws Exception;

    public void moveToHistory(long flowId) throws Exception;
    
    public List queryEntry() throws Exception;
    
    public int resetFlow(long flowId, String workflowId) throws Exception;

    public void setEntryState(long entryId, int state) throws Exception;

    /**
     * Several timestamps and numbers here are passed by position, so argument order must match the
     * implementation exactly.
     */
    public int updateAction(long applno, long flowId, String action, String status, String caller, String displyAction,
            Timestamp expiryDate, String quoteNo, String policyNo, Timestamp finishdate, Timestamp timestamp,
            String proposerId, String quoteNo2) throws Exception;

    public int updateFlow(long flowid, long workflowid, String sourceid, String source, String user, String finishdate,
            Timestamp timestamp, Timestamp timestamp2, String quoteno, String policyno, Timestamp timestamp3,
            Timestamp timestamp4, String proposerId, String memo) throws Exception;
}
