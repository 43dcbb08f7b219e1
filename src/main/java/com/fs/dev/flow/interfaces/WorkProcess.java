/*
 * Mutable form of FlowProcess: adds one setter for each of its 17 getters, with the same value
 * types (long KeyID, float SeqNo, int workflowid, Timestamp for dates, String for the rest), so an
 * implementation can be filled field by field and then passed where only FlowProcess reading is
 * needed.
 */
package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;

public interface WorkProcess extends FlowProcess {
    /** KeyID * */
    public void setKeyID(long KeyID);

    /** SeqNo * */
    public void setSeqNo(float SeqNo);

    /** UpdateUserCode * */
    public void setUpdateUserCode(String UpdateUserCode);

    /** UpdateDate * */
    public void setUpdateDate(Timestamp UpdateDate);

    /** LockUserCode * */
    public void setLockUserCode(String LockUserCode);

    /** LockDate * */
    public void setLockDate(Timestamp LockDate);

    /** QuoteNo * */
    public void setQuoteNo(String QuoteNo);

    /** ApplicationNo * */
    public void setApplicationNo(String ApplicationNo);

    /** PolicyNo * */
    public void setPolicyNo(String PolicyNo);

    /** workflowid * */
    public void setWorkflowid(int workflowid);

    /** roleid * */
    public void setRoleid(String roleid);

    /** owner * */
    public void setOwner(String owner);

    /** action * */
    public void setAction(String action);

    /** startdate * */
    public void setStartdate(Timestamp startdate);

    /** finishdate * */
    public void setFinishdate(Timestamp finishdate);

    /** status * */
    public void setStatus(String status);

    /** currentstep * */
    public void setCurrentstep(String currentstep);
}
