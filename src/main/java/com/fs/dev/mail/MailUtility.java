/*
 * Collects the parts of one mail through setters, all starting as null. send then builds a
 * JavaMail MimeMessage from them in one pass, and previewMail prints the same fields without
 * sending. The settings stay in place after a send, so the same mail can be sent again.
 */
package com.fs.dev.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail over SMTP through the server set. Address fields may hold several addresses
 * separated by commas. The port is the mail.smtp.port system property when set, else 25.
 */
public class MailUtility {

	private String mailserver = null;
	private String fromaddr = null;
	private String toaddr = null;
	private String ccaddr = null;
	private String bccaddr = null;
	private String mailsubject = null;
	private String mailcontent = null;

	public void setMailServer(String mailserver) {
		this.mailserver = mailserver;
	}

	public void setFromAddr(String fromaddr) {
		this.fromaddr = fromaddr;
	}

	public void setToAddr(String toaddr) {
		this.toaddr = toaddr;
	}

	public void setCcAddr(String ccaddr) {
		this.ccaddr = ccaddr;
	}

	public void setBccAddr(String bccaddr) {
		this.bccaddr = bccaddr;
	}

	public void setMailSubject(String mailsubject) {
		this.mailsubject = mailsubject;
	}

	public void setMailContent(String mailcontent) {
		this.mailcontent = mailcontent;
	}

	/**
	 * Prints the mail as it will be sent.
	 */
	public void previewMail() {
		System.out.println(" ==================================== ");
		System.out.println(" Mail Server : " + mailserver);
		System.out.println(" From : " + fromaddr);
		System.out.println(" TO : " + toaddr);
		System.out.println(" CC : " + ccaddr);
		System.out.println(" BCC : " + bccaddr);
		System.out.println(" Subject : " + mailsubject);
		System.out.println(" Content : " + mailcontent);
		System.out.println(" ==================================== ");
	}

	public void send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailserver);
		// The property is read on each send, so a change between sends takes effect on the next
		// one.
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		// A new Session is made on every send from these properties, not the shared default
		// session.
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(fromaddr));
		addRecipients(message, Message.RecipientType.TO, toaddr);
		addRecipients(message, Message.RecipientType.CC, ccaddr);
		addRecipients(message, Message.RecipientType.BCC, bccaddr);
		message.setSubject(mailsubject, "UTF-8");
		// Null content is sent as an empty body; subject and body are both encoded as UTF-8.
		message.setText(mailcontent == null ? "" : mailcontent, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}

	private void addRecipients(MimeMessage message, Message.RecipientType type, String addresses) throws Exception {
		if (addresses != null && addresses.trim().length() > 0) {
			message.addRecipients(type, InternetAddress.parse(addresses));
		}
	}
}
