/*
 * Sets a workflow's status to "300" once it reaches approval state "4", through a connection that
 * SMARTConnection supplies under the name "WORKFLOW". The constructor opens that connection and
 * doMainApprove releases it through destroy in its finally block, so each instance handles one
 * call.
 */
package com.fs.dev.flow.process;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.flow.lib.CustUtility;
import com.fs.dev.flow.lib.SMARTConnection;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.sql.Connection;

public class ProcessApprove {

  static {
    Trace.info("*static." + ProcessApprove.class.getSimpleName() + " ");
  }

  private Connection Conn = null;
  private GlobalBean fsGlobal = null;

  /**
   * init runs before the global bean is stored, so a connection failure aborts construction.
   */
  public ProcessApprove(GlobalBean _fsGlobal) throws Throwable {
    init();
    fsGlobal = _fsGlobal;
  }

  public GlobalBean getGlobal() {
    return fsGlobal;
  }

  public void init() throws Throwable {
    Conn = SMARTConnection.getConnection("WORKFLOW");
  }

  public void doMainApprove(int workflowid, String wfcode, String twfestate)
      throws Throwable {
    Trace.info("*ProcessApprove.doMainApprove");
    // Any failure, including a null twfestate, is printed and rethrown, and destroy still runs.
    try {
      // only the final approval state moves the workflow to status 300
      if (twfestate.equals("4")) {
        WorkflowUtility wutil = new WorkflowUtility(Conn);
        wutil.updateMAPWFStatus(workflowid, "300");
        Conn.commit();
      }
    } catch (Throwable th) {
      th.printStackTrace();
      throw th;
    } finally {
      destroy();
    }
  }

  public static void main(String[] args) throws Throwable {
  }

  public void destroy() throws Exception {
    // Only the release is timed, and the log shows its milliseconds.
    long l1 = System.currentTimeMillis();
    SMARTConnection.release(Conn);
    long l2 = System.currentTimeMillis();
    Trace.info("**End destroy " + CustUtility.now() + " " + (l2 - l1));
  }

}
