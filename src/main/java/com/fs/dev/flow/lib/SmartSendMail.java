/*
 * Opens and releases a WORKFLOW database connection for a workflow id, returning true whether or
 * not opening succeeds; no mail is composed here.
 */
package com.fs.dev.flow.lib;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;

public class SmartSendMail {
	public SmartSendMail() {

	}

	public static boolean mailToApprover(GlobalBean global , int workflowid) {
		Trace.debug("*CustSendMail.mailToApprover workflowid="+workflowid);
		Connection rconn = null;
		try {
			rconn = SMARTConnection.getConnection("WORKFLOW", false);
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		} finally {
			SMARTConnection.release(rconn);
		}//try-catch
		return true;
	}

	public static void main(String args[]) throws Exception{
	}
}
