/*
 * Rejects a workflow in three steps on one connection. It sets the status to "900", calls
 * updateCurrentStepToOld with code "09", then calls updateCurrentStepToOldOnly for the same id,
 * and commits. The connection comes from SMARTConnection under "WORKFLOW" at construction, and
 * destroy releases it in the finally block, so each instance handles one rejection.
 */
package com.fs.dev.flow.process;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.flow.lib.CustUtility;
import com.fs.dev.flow.lib.SMARTConnection;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.sql.Connection;

public class ProcessReject {

  static {
    Trace.info("*static." + ProcessReject.class.getSimpleName() + " ");
  }

  private Connection Conn = null;
  private GlobalBean fsGlobal = null;

  public ProcessReject(GlobalBean _fsGlobal) throws Throwable {
    init();
    fsGlobal = _fsGlobal;
  }

  public GlobalBean getGlobal() {
    return fsGlobal;
  }

  public void init() throws Throwable {
    Conn = SMARTConnection.getConnection("WORKFLOW");
  }

  public void doMainReject(int workflowid, String wfcode) throws Throwable {
    Trace.info("*ProcessReject.doMainReject");
    try {
      WorkflowUtility wutil = new WorkflowUtility(Conn);
      wutil.updateMAPWFStatus(workflowid, "900");

      // The counts returned by both step updates are only printed to standard output and never
      // tested.
      int u_mapr = WorkflowUtility.updateCurrentStepToOld(Conn, "09", workflowid);
      System.out
          .println("\n *mapr.updateCurrentStepToOld result : " + u_mapr);
      u_mapr = WorkflowUtility.updateCurrentStepToOldOnly(Conn, workflowid);
      System.out.println("\n *mapr.updateCurrentStepToOldOnly result : " + u_mapr);

      // This is reached only when every call above succeeded. A throwable skips it and is rethrown
      // after printing.
      Conn.commit();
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
    long l1 = System.currentTimeMillis();
    SMARTConnection.release(Conn);
    long l2 = System.currentTimeMillis();
    Trace.info("**End destroy " + CustUtility.now() + " " + (l2 - l1));
  }

}
