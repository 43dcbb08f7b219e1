/*
 * Returns a workflow: it sets the status to "800", calls updateCurrentStepToOld with code "08" for
 * the same id, and commits. The connection is taken from SMARTConnection under "WORKFLOW" when the
 * instance is built. destroy releases it in the finally block, so an instance serves one call.
 */
package com.fs.dev.flow.process;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.flow.lib.CustUtility;
import com.fs.dev.flow.lib.SMARTConnection;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.sql.Connection;

public class ProcessReturn {

  static {
    Trace.info("*static." + ProcessReturn.class.getSimpleName() + " ");
  }

  private Connection Conn = null;
  private GlobalBean fsGlobal = null;

  public ProcessReturn(GlobalBean _fsGlobal) throws Throwable {
    init();
    fsGlobal = _fsGlobal;
  }

  public GlobalBean getGlobal() {
    return fsGlobal;
  }

  public void init() throws Throwable {
    Conn = SMARTConnection.getConnection("WORKFLOW");
  }

  public void doMainReturn(int workflowid, String wfcode) throws Throwable {
    Trace.info("*ProcessReturn.doMainReturn");
    try {
      WorkflowUtility wutil = new WorkflowUtility(Conn);
      wutil.updateMAPWFStatus(workflowid, "800");

      // The returned count is printed, but it has no effect on whether the commit runs.
      int u_mapr = WorkflowUtility.updateCurrentStepToOld(Conn, "08", workflowid);
      System.out
          .println("\n *mapr.updateCurrentStepToOld result : " + u_mapr);

      Conn.commit();
    } catch (Throwable th) {
      // The throwable is printed before it is rethrown, so a trace remains even if the caller
      // ignores it.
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
