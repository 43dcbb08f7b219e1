/*
 * Declares the storage operations for flow entries and flow rows: creating and finding entries,
 * setting their state, creating, updating, finishing, resetting, clearing and deleting flows,
 * moving them to history, and listing process records by workflow id and owner. Every method
 * declares Exception, so callers must handle or pass on failures.
 */
package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;
import java.util.List;

public interface FlowPersistence {
    public int clearFlow(long flowId) throws Exception;

    public FlowEntry createEntry(String name) throws Exception;

    /**
     * Arguments are positional and many share the String or Timestamp type, so the compiler will
     * not catch a swap; createFlow orders UpdateUserCode, UpdateDate, LockUserCode, LockDate,
     * while updateAction and updateFlow take UpdateUserCode, LockUserCode, UpdateDate, LockDate.
     */
    public void createFlow(long id, String currentStep, String actionId, String roleId, String owner,
            Timestamp startDate, Timestamp finishDate, String applicationid, String cardid, String UpdateUserCode,
            Timestamp UpdateDate, String LockUserCode, Timestamp LockDate, String QuoteNo, String ApplicationNo,
            String PolicyNo) throws Exception;

    public void deleteFlow(long entryId) throws Exception;

    public FlowEntry findEntry(long entryId) throws Exception;

    public List getFlowProcess(long workflowid, String owner) throws Exception;

    public void makeFlow(long id, String roleId, String owner, String UpdateUserCode, Timestamp UpdateDate,
            String LockUserCode, Timestamp LockDate, String QuoteNo, String ApplicationNo, String PolicyNo,
            String action, Timestamp startDate, Timestamp finishDate, String status) throws Exception;

    public int markFinish(long keyId, long workflowid, String roleId, Timestamp finishdate) throws Exception;

    public int markUnFinish(long flowId) throws Exception;

    public void moveToHistory(long flowId) throws Exception;
    
    public List queryEntry() throws Exception;
    
    public int resetFlow(long workflowid, String roleId) throws Exception;

    public void setEntryState(long entryId, int state) throws Exception;

    public int updateAction(long keyId, long workflowId, String currentStep, String actionId, String roleId,
            String owner, Timestamp finishDate, String UpdateUserCode, String LockUserCode, Timestamp UpdateDate,
            Timestamp LockDate, String ApplicationNo, String PolicyNo) throws Exception;

    public int updateFlow(long keyId, long workflowid, String currentStep, String actionId, String roleId,
            String owner, Timestamp startDate, Timestamp finishDate, String UpdateUserCode, String LockUserCode,
            Timestamp UpdateDate, Timestamp LockDate, String ApplicationNo, String PolicyNo) throws Exception;
}
