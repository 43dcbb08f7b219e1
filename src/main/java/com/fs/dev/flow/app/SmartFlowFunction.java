/*
 * Workflow function that dispatches on the "method" argument to one of four handlers, each
 * building a process object from the GlobalBean stored under "fsGlobal" in transientVars and
 * passing it the numeric workflowid and the wfcode from args. Return, approve and reject run only
 * when their isAll flag is exactly "true", while delete runs whenever dispatched. Handler failures
 * are wrapped as BeanRemoteException and rethrown through execute after logging. The three mail
 * methods are not dispatched by execute; they send through SmartSendMail under a matching flag and
 * swallow any failure after printing it.
 */
package com.fs.dev.flow.app;

import com.fs.bean.misc.Trace;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;
import com.fs.dev.flow.lib.SmartSendMail;
import com.fs.dev.flow.process.ProcessApprove;
import com.fs.dev.flow.process.ProcessDelete;
import com.fs.dev.flow.process.ProcessReject;
import com.fs.dev.flow.process.ProcessReturn;

import java.util.Map;

/**
 * 跟Workflow管理有关的各类业务函数
 */
public class SmartFlowFunction implements FlowFunction {

	public SmartFlowFunction() {
		super();
	}

	/*
	 * 包括对审批、退件、驳回、删除工作流等相关业务操作的调用 调用某操作后，如果满足特定条件则触发相关函数
	 * 
	 * @see
	 * com.fs.dev.flow.interfaces.FlowFunction#execute(java.util.Map,java.util
	 * .Map, com.fs.dev.flow.interfaces.FlowProperty)
	 */
	public void execute(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.info(this + "*\n\ntransientVars : " + transientVars);
		Trace.info(this + "*\n\nargs : " + args);
		Trace.info(this + "*\n\nps : " + ps);

		// A missing method does nothing; the name is matched ignoring case, so APPROVEAPPLICATION
		// works, and an unknown name falls through without error.
		Object methodName = args.get("method");
		String sMethodName = "";
		if (methodName == null)
			return;
		sMethodName = (String) methodName;
		try {
			if (sMethodName.equalsIgnoreCase("returnApplication")) {
				returnApplication(transientVars, args, ps);
			} else if (sMethodName.equalsIgnoreCase("approveApplication")) {
				approveApplication(transientVars, args, ps);
			} else if (sMethodName.equalsIgnoreCase("deleteApplication")) {
				deleteApplication(transientVars, args, ps);
			} else if (sMethodName.equalsIgnoreCase("rejectApplication")) {
				rejectApplication(transientVars, args, ps);
			}

		} catch (Exception ex) {
			// The handlers have already wrapped their failures, so this logs the
			// BeanRemoteException and rethrows it unchanged.
			Trace.error(ex);
			throw ex;
		}
	}

	public void returnApplication(Map transientVars, Map args, FlowProperty ps)
			throws Exception {

		Trace.debug("\n\n***" + this + " returnApplication ...");
		try {
			String isAllReturn = (String) args.get("isAllReturn");
			String wfcode = (String) args.get("wfcode");
			// The flag test is exact and case-sensitive, unlike the method dispatch: "TRUE" skips
			// the return silently.
			if (isAllReturn != null && isAllReturn.equals("true")) {
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				// A missing or non-numeric workflowid makes parseInt throw NumberFormatException,
				// which the catch below turns into a BeanRemoteException.
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				ProcessReturn aProcess = new ProcessReturn(fsGlobal);
				aProcess.doMainReturn(workflowid, wfcode);
			}
		} catch (Throwable t) {
			// Return failures carry code 106, while approve, reject and delete all use 107.
			throw new BeanRemoteException("returnApplication", t.getMessage(),
					106, t.getMessage());
		}
	}

	/*
	 * 审核通过待办件：isAllApprove 为 true 时，
	 * 以 workflowid、wfcode、twfestate 调用 ProcessApprove 处理
	 */
	public void approveApplication(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " approveApplication ...");
		try {
			String isAllApprove = (String) args.get("isAllApprove");
			String wfcode = (String) args.get("wfcode");
			// twfestate is forwarded as given, null included; only the approve process takes this
			// third argument.
			String twfestate = (String) args.get("twfestate");

			if (isAllApprove != null && isAllApprove.equals("true")) {
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				ProcessApprove aProcess = new ProcessApprove(fsGlobal);
				aProcess.doMainApprove(workflowid, wfcode, twfestate);
			}
		} catch (Throwable t) {
			throw new BeanRemoteException("approveApplication", t.getMessage(),
					107, t.getMessage());
		}
	}

	public void rejectApplication(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " rejectApplication ...");
		try {
			String isAllReject = (String) args.get("isAllReject");
			String wfcode = (String) args.get("wfcode");

			if (isAllReject != null && isAllReject.equals("true")) {
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				ProcessReject aProcess = new ProcessReject(fsGlobal);
				aProcess.doMainReject(workflowid, wfcode);
			}
		} catch (Throwable t) {
			throw new BeanRemoteException("rejectApplication", t.getMessage(),
					107, t.getMessage());
		}
	}

	public void deleteApplication(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " deleteApplication ...");
		try {
			// Unlike the other three handlers, deletion has no isAll flag and always runs when
			// dispatched.
			String wfcode = (String) args.get("wfcode");
			GlobalBean fsGlobal = (GlobalBean) transientVars.get("fsGlobal");
			int workflowid = Integer.parseInt((String) args.get("workflowid"));
			ProcessDelete aProcess = new ProcessDelete(fsGlobal);
			aProcess.doMainDelete(workflowid, wfcode);
		} catch (Throwable t) {
			throw new BeanRemoteException("deleteApplication", t.getMessage(),
					107, t.getMessage());
		}
	}

	/*
	 * 邮件给下一个审核人
	 */
	public void mailToApprover(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " mailToApprover ...");
		try {
			String isAllApprove = (String) args.get("isAllApprove");
			if (isAllApprove != null && isAllApprove.equals("true")) {
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				// nextUser is only logged; the mail call receives just the global bean and the
				// workflow id.
				String nextUser = (String) args.get("nextUser");
				Trace.info("  nextUser=" + nextUser);
				SmartSendMail.mailToApprover(fsGlobal, workflowid);
			}
		} catch (Throwable t) {
			// Failures here, including a bad workflowid, are printed and swallowed, so mail
			// problems never reach the caller despite the throws clause.
			t.printStackTrace();
		}
	}

	public void mailToAllReturn(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " mailToAllReturn ...");
		try {
			String isAllReturn = (String) args.get("isAllReturn");
			if (isAllReturn != null && isAllReturn.equals("true")) {
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				// Same call as mailToApprover; only the gating flag differs, here isAllReturn.
				SmartSendMail.mailToApprover(fsGlobal, workflowid);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void mailToAllReject(Map transientVars, Map args, FlowProperty ps)
			throws Exception {
		Trace.debug("\n\n***" + this + " mailToAllReject ...");
		try {
			String isAllReject = (String) args.get("isAllReject");
			if (isAllReject != null && isAllReject.equals("true")) {
				int workflowid = Integer.parseInt((String) args
						.get("workflowid"));
				GlobalBean fsGlobal = (GlobalBean) transientVars
						.get("fsGlobal");
				// Gated by isAllReject, but sends through the same approver mail routine as the
				// other two mail methods.
				SmartSendMail.mailToApprover(fsGlobal, workflowid);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
