/*
 * Marks a workflow with status "910" and commits, using a connection that SMARTConnection supplies
 * under the name "WORKFLOW" when the instance is built. doMainDelete releases that connection
 * through destroy in its finally block, so an instance serves one call.
 */
package com.fs.dev.flow.process;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.flow.lib.CustUtility;
import com.fs.dev.flow.lib.SMARTConnection;
import com.fs.dev.flow.lib.WorkflowUtility;

import java.sql.Connection;

public class ProcessDelete {

  static {
    Trace.info("*static." + ProcessDelete.class.getSimpleName() + " ");
  }

  private Connection Conn = null;
  private GlobalBean fsGlobal = null;

  public ProcessDelete(GlobalBean _fsGlobal) throws Throwable {
    init();
    fsGlobal = _fsGlobal;
  }

  public GlobalBean getGlobal() {
    return fsGlobal;
  }

  public void init() throws Throwable {
    Conn = SMARTConnection.getConnection("WORKFLOW");
  }

  public void doMainDelete(int workflowid, String wfcode) throws Throwable {
    Trace.info("*ProcessDelete.doMainDelete");
    // The commit is reached only if updateMAPWFStatus returns normally. Any throwable is printed
    // and rethrown, and destroy still runs.
    try {
      WorkflowUtility wutil = new WorkflowUtility(Conn);
      wutil.updateMAPWFStatus(workflowid, "910");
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
