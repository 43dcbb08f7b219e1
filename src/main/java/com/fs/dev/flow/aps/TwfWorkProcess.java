/*
 * Carries one work-process record: keys, update and lock audit data, quote, application and policy
 * numbers, and the workflow id, role, owner, action, dates, status and current step. fetchResult
 * copies a result-set row into it through the setters, one column per field. The rest are plain
 * accessors plus a toString that lists every field.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.WorkProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;

public class TwfWorkProcess implements WorkProcess
{
	/**
	 * Primitive fields start at zero and the rest at null until fetchResult or a setter assigns
	 * them.
	 */
	private long		KeyID				= 0;
	private float		SeqNo				= 0.f;
	private String		UpdateUserCode		= null;
	private Timestamp	UpdateDate			= null;
	private String		LockUserCode		= null;
	private Timestamp	LockDate			= null;
	private String		QuoteNo				= null;
	private String		ApplicationNo		= null;
	private String		PolicyNo			= null;
	private int			workflowid			= 0;
	private String		roleid				= null;
	private String		owner				= null;
	private String		action				= null;
	private Timestamp	startdate			= null;
	private Timestamp	finishdate			= null;
	private String		status				= null;
	private String		currentstep			= null;

	/* fetch a result set from database an store into data bean . */
	public void fetchResult(ResultSet rs) throws Exception
	{
		// Unlike the other beans here, rs is used without a null check, so it must be non-null,
		// positioned on a row and hold every column named below. For SQL NULL, getLong, getFloat
		// and getInt yield 0, and getString and getTimestamp yield null.
		setKeyID(rs.getLong("KeyID"));
		setSeqNo(rs.getFloat("SeqNo"));
		setUpdateUserCode(rs.getString("UpdateUserCode"));
		setUpdateDate(rs.getTimestamp("UpdateDate"));
		setLockUserCode(rs.getString("LockUserCode"));
		setLockDate(rs.getTimestamp("LockDate"));
		setQuoteNo(rs.getString("QuoteNo"));
		setApplicationNo(rs.getString("ApplicationNo"));
		setPolicyNo(rs.getString("PolicyNo"));
		// Read as an int, so a NULL workflowid cannot be told apart from 0 here.
		setWorkflowid(rs.getInt("workflowid"));
		setRoleid(rs.getString("roleid"));
		setOwner(rs.getString("owner"));
		setAction(rs.getString("action"));
		setStartdate(rs.getTimestamp("startdate"));
		setFinishdate(rs.getTimestamp("finishdate"));
		setStatus(rs.getString("status"));
		setCurrentstep(rs.getString("currentstep"));
	}

	/**
	 * Getters hand back the stored values; the Timestamp getters return the same mutable object
	 * held in the field.
	 */
	public long getKeyID()
	{
		return KeyID;
	}

	public float getSeqNo()
	{
		return SeqNo;
	}

	public String getUpdateUserCode()
	{
		return UpdateUserCode;
	}

	public Timestamp getUpdateDate()
	{
		return UpdateDate;
	}

	public String getLockUserCode()
	{
		return LockUserCode;
	}

	public Timestamp getLockDate()
	{
		return LockDate;
	}

	public String getQuoteNo()
	{
		return QuoteNo;
	}

	public String getApplicationNo()
	{
		return ApplicationNo;
	}

	public String getPolicyNo()
	{
		return PolicyNo;
	}

	public int getWorkflowid()
	{
		return workflowid;
	}

	public String getRoleid()
	{
		return roleid;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getAction()
	{
		return action;
	}

	public Timestamp getStartdate()
	{
		return startdate;
	}

	public Timestamp getFinishdate()
	{
		return finishdate;
	}

	public String getStatus()
	{
		return status;
	}

	public String getCurrentstep()
	{
		return currentstep;
	}

	/**
	 * Setters store the value as given with no checks, and fetchResult goes through them, so any
	 * check added here also applies to rows read from the database.
	 */
	public void setKeyID(long KeyID)
	{
		this.KeyID = KeyID;
	}

	public void setSeqNo(float SeqNo)
	{
		this.SeqNo = SeqNo;
	}

	public void setUpdateUserCode(String UpdateUserCode)
	{
		this.UpdateUserCode = UpdateUserCode;
	}

	public void setUpdateDate(Timestamp UpdateDate)
	{
		this.UpdateDate = UpdateDate;
	}

	public void setLockUserCode(String LockUserCode)
	{
		this.LockUserCode = LockUserCode;
	}

	public void setLockDate(Timestamp LockDate)
	{
		this.LockDate = LockDate;
	}

	public void setQuoteNo(String QuoteNo)
	{
		this.QuoteNo = QuoteNo;
	}

	public void setApplicationNo(String ApplicationNo)
	{
		this.ApplicationNo = ApplicationNo;
	}

	public void setPolicyNo(String PolicyNo)
	{
		this.PolicyNo = PolicyNo;
	}

	public void setWorkflowid(int workflowid)
	{
		this.workflowid = workflowid;
	}

	public void setRoleid(String roleid)
	{
		this.roleid = roleid;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setStartdate(Timestamp startdate)
	{
		this.startdate = startdate;
	}

	public void setFinishdate(Timestamp finishdate)
	{
		this.finishdate = finishdate;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setCurrentstep(String currentstep)
	{
		this.currentstep = currentstep;
	}

	public String toString()
	{
		// Fields appear in declaration order after Object's default text, and null values print as
		// "null".
		return super.toString() + "{" + "KeyID=" + KeyID + ",SeqNo=" + SeqNo + ",UpdateUserCode="
				+ UpdateUserCode + ",UpdateDate=" + UpdateDate + ",LockUserCode=" + LockUserCode
				+ ",LockDate=" + LockDate + ",QuoteNo=" + QuoteNo + ",ApplicationNo="
				+ ApplicationNo + ",PolicyNo=" + PolicyNo + ",workflowid=" + workflowid
				+ ",roleid=" + roleid + ",owner=" + owner + ",action=" + action + ",startdate="
				+ startdate + ",finishdate=" + finishdate + ",status=" + status + ",currentstep="
				+ currentstep + "}";
	}
}
