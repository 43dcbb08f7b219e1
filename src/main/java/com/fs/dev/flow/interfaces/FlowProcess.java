/*
 * Read-only view of one flow process record: key, sequence number, update and lock user and time,
 * quote, application and policy numbers, workflow id, role, owner, action, start and finish times,
 * status and current step.
 */
package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;

public interface FlowProcess {
    /** KeyID * */
    public long getKeyID();

    /** SeqNo * */
    public float getSeqNo();

    /** UpdateUserCode * */
    public String getUpdateUserCode();

    /** UpdateDate * */
    public Timestamp getUpdateDate();

    /** LockUserCode * */
    public String getLockUserCode();

    /** LockDate * */
    public Timestamp getLockDate();

    /** QuoteNo * */
    public String getQuoteNo();

    /** ApplicationNo * */
    public String getApplicationNo();

    /** PolicyNo * */
    public String getPolicyNo();

    /** workflowid * */
    public int getWorkflowid();

    /** roleid * */
    public String getRoleid();

    /** owner * */
    public String getOwner();

    /** action * */
    public String getAction();

    /** startdate * */
    public Timestamp getStartdate();

    /** finishdate * */
    public Timestamp getFinishdate();

    /** status * */
    public String getStatus();

    /** currentstep * */
    public String getCurrentstep();
}
