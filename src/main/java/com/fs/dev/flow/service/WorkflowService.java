/*
 * Web service endpoint for the workflow engine. getHierarchy and transitFlow first authenticate
 * the caller through HeaderValidation, which fills a map with the caller's details, then pass the
 * map and arguments to WorkflowImplement; any Throwable becomes an error package string instead of
 * a SOAP fault. The mail methods log and send through mail utilities, and resetFlow, reloadFlow
 * and testFlow start a TheGathering built with GATHER_ALL for one workflow name; these log
 * failures and return fixed text whatever the outcome. The only shared state is the impl field,
 * reused between transitFlow calls.
 */
package com.fs.dev.flow.service;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.mail.MailUtility;
import com.fs.dev.mail.SmartMail;
import com.fs.dev.servlet.flow.TheGathering;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class WorkflowService implements Serializable {
	/**
	 * Created on the first transitFlow call and kept for later ones; getHierarchy does not use it.
	 */
	private WorkflowImplement impl = null;

	/**
	 * 依據單位主管取得關係樹
	 * 
	 * @param process
	 *            流程代號.
	 * @param action
	 *            步驟代號.
	 * @param xmlDatas
	 *            XML格式參數.
	 * @return 處理結果,發生錯誤時回傳錯誤訊息封包.
	 */
	public String getHierarchy(String process, String action, String xmlDatas) {
		System.out.println(this + " start get hierarchy @" + new Date());
		// Hashtable rejects null keys and values, unlike the HashMap that transitFlow passes for
		// the same purpose.
		Map map = new Hashtable();
		if (validHeader(map)) {
			try {
				// This local hides the field, so each hierarchy request works on a fresh
				// implementation.
				WorkflowImplement impl = new WorkflowImplement();
				return impl.getHierarchy(map, process, action, xmlDatas);
			} catch (Throwable ex) {
				ex.printStackTrace();
				// Uses the exception class name when there is no message, so the package never
				// carries a null message; a NullPointerException without a message, for example,
				// yields its class name.
				return HeaderValidation.createPackage("", ex.getMessage() == null ? ex.getClass().getName() : ex
						.getMessage());
			}
		} else {
			return HeaderValidation.invalidAuthenticator();
		}
	}

	/**
	 * 進行流程傳遞
	 * 
	 * @param process
	 *            流程定義.
	 * @param action
	 *            本次流程的執行步驟結果.
	 * @param xmlDatas
	 *            由業務端組合的XML內容.
	 * @return 處理結果,發生錯誤時回傳錯誤訊息封包.
	 */
	public String transitFlow(String process, String action, String xmlDatas) {
		System.out.println(this + " start transit flow @" + new Date());
		Map map = new HashMap();
		if (validHeader(map)) {
			try {
				// The instance is reused across calls unless the global WORKFLOW_SERVICE variable
				// reads true in any letter case, which forces a fresh instance on every call while
				// it stays set.
				if (impl == null) {
					impl = new WorkflowImplement();
				} else {
					// WORKFLOW_SERVICE 設為 true 時重新建立實作
					Object newinstance = GlobalVariable.getVariable("WORKFLOW_SERVICE");
					if (newinstance != null && "true".equalsIgnoreCase(newinstance.toString())) {
						impl=new WorkflowImplement();
					}
				}
				// initialize runs on every call, whether the instance is new or reused.
				impl.initialize();
				// 移除 NUL 字元參照
				String xml = xmlDatas.replaceAll("&#x0;", "");
				// Every literal "&#x0;" reference has already been removed from xml; a null
				// xmlDatas throws NullPointerException at that step, and the catch below turns it
				// into an error package.
				return impl.transitFlow(map, process, action, xml);
			} catch (Throwable ex) {
				ex.printStackTrace();
				return HeaderValidation.createPackage("", ex.getMessage() == null ? ex.getClass().getName() : ex
						.getMessage());
			}
		} else {
			return HeaderValidation.invalidAuthenticator();
		}
	}

	/**
	 * 依郵件伺服器，寄件者，收件者，副本，主旨，內容等資訊寄送郵件
	 * 
	 * @return 固定回傳 ok
	 */
	public String mailService(String mailserver, String from, String to, String cc, String bcc, String subject,
			String content) {
		try {
			System.out.println("[mailService]");
			System.out.println(" ==================================== ");
			System.out.println(" Mail Server : " + mailserver);
			System.out.println(" From : " + from);
			System.out.println(" TO : " + to);
			System.out.println(" CC : " + cc);
			System.out.println(" BCC : " + bcc);
			System.out.println(" Subject : " + subject);
			System.out.println(" Content : " + content);
			System.out.println(" ==================================== ");
			MailUtility smail = new MailUtility();
			// A null argument leaves the mail utility's own value for that field in place.
			if (mailserver != null) {
				smail.setMailServer(mailserver);
			}
			if (from != null) {
				smail.setFromAddr(from);
			}
			if (to != null) {
				smail.setToAddr(to);
			}
			if (cc != null) {
				smail.setCcAddr(cc);
			}
			if (bcc != null) {
				smail.setBccAddr(bcc);
			}
			if (subject != null) {
				smail.setMailSubject(subject);
			}
			if (content != null) {
				smail.setMailContent(content);
			}
			smail.send();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned whether or not sending succeeded; a failure shows up only as a stack trace in
		// the log.
		return "ok";
	}

	/**
	 * 依郵件代碼及寄件者，收件者，副本，主旨，內容等資訊寄送郵件
	 * 
	 * @return 固定回傳 ok
	 */
	public String sendMail(String mailcode, String from, String to, String cc, String bcc, String subject,
			String content) {
		try {
			System.out.println("[sendMail]");
			System.out.println(" ==================================== ");
			System.out.println(" From : " + from);
			System.out.println(" TO : " + to);
			System.out.println(" CC : " + cc);
			System.out.println(" BCC : " + bcc);
			System.out.println(" Subject : " + subject);
			System.out.println(" Content : " + content);
			System.out.println(" ==================================== ");
			SmartMail smail = new SmartMail();
			if (from != null) {
				smail.setFromaddr(from);
			}
			if (to != null) {
				smail.setToaddr(to);
			}
			if (cc != null) {
				smail.setCcaddr(cc);
			}
			if (bcc != null) {
				smail.setBccaddr(bcc);
			}
			if (subject != null) {
				smail.setMailsubject(subject);
			}
			if (content != null) {
				smail.setMailcontent(content);
			}
			smail.sendSmartMail(mailcode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "ok";
	}

	/**
	 * 以WORKFLOW CODE啟動GATHERING
	 * 
	 * @param wfcode
	 * @return 固定回傳 ok
	 */
	public String resetFlow(String wfcode) {
		System.out.println(this + " start reset flow [" + wfcode + "]@" + new Date());
		try {
			// reloadFlow and testFlow repeat these same steps; the three differ only in their log
			// text and return value.
			TheGathering gather = new TheGathering(TheGathering.GATHER_ALL);
			gather.setWorkflowName(wfcode);
			gather.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(this + " end reset flow @" + new Date());
		return "ok";
	}

	public String reloadFlow(String process) {
		System.out.println("[reloadFlow]" + process);
		System.out.println(this + " start test flow @" + new Date());
		try {
			TheGathering gather = new TheGathering(TheGathering.GATHER_ALL);
			gather.setWorkflowName(process);
			gather.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(this + " end test flow @" + new Date());
		return process + " : ";
	}

	public String testFlow(String process) {
		System.out.println("[testFlow]" + process);
		System.out.println(this + " start test flow @" + new Date());
		try {
			TheGathering gather = new TheGathering(TheGathering.GATHER_ALL);
			gather.setWorkflowName(process);
			gather.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(this + " end test flow @" + new Date());
		return "test " + process;
	}

	public String sayHi(String process) {
		System.out.println("[sayHi]" + process);
		System.out.println(this + " start sayHi flow @" + new Date());
		System.out.println(this + " end sayHi flow @" + new Date());
		return "Hi " + process;
	}

	/**
	 * 檢查HEADER 是否有合法的權限資訊,合法時將其放入 map
	 * 
	 * @param map
	 * @return 使用者及密碼與 user_config.xml 相符時為 true
	 */
	private boolean validHeader(Map map) {
		// validate yields an Authenticator or null; only a non-null one copies its details into
		// the caller's map, and that null check alone decides the result.
		Authenticator authen = new HeaderValidation().validate();
		if (authen != null) {
			authen.assign(map);
		}
		return authen != null;
	}
}
