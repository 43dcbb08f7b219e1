/*
 * Sends a templated mail whose parts come from two tables on the WORKFLOW connection. The
 * constructor loads the mail server and a default sender from tmailconfig. sendSmartMail then
 * loads the tmailcontent row for a code into the df_ fields. Part by part, any non-empty value set
 * through the plain setters overrides the stored one, and everything is handed to MailUtility.
 * Overrides must be set before sendSmartMail to take effect, and each call reloads the row.
 */
package com.fs.dev.mail;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;

import java.sql.Connection;
import java.sql.ResultSet;

public class SmartMail {

	/**
	 * Read and written only through its accessors; neither query method touches this field.
	 */
	private String mailcode = null;
	/**
	 * The df_ fields hold stored values: the mail server and a first sender come from tmailconfig,
	 * and the other parts plus a second sender come from tmailcontent.
	 */
	private String df_fromaddr = null;
	private String df_toaddr = null;
	private String df_ccaddr = null;
	private String df_bccaddr = null;
	private String df_mailsubject = null;
	private String df_mailcontent = null;
	private String df_mailserver = null;
	/**
	 * Caller overrides; each replaces its df_ partner only when it is non-null and non-empty.
	 */
	private String fromaddr = null;
	private String toaddr = null;
	private String ccaddr = null;
	private String bccaddr = null;
	private String mailsubject = null;
	private String mailcontent = null;
	
	public SmartMail(){
		this.readDefaultConfig();
	}
	
	/**
	 * Errors are printed and swallowed, so a failed load leaves the server and sender null while
	 * construction still succeeds. With several config rows, the last row read wins.
	 */
	private void readDefaultConfig(){
		Connection conn = null;
		try{
			
			conn = DBConnection.getConnection("WORKFLOW");
			
			KnSQL knsql = new KnSQL();
			knsql.append(" select * from tmailconfig ");
			ResultSet rsetro = knsql.executeQuery(conn);
			if( rsetro != null ){
				while(rsetro.next()){
					this.setDf_mailserver(rsetro.getString("mailserver"));
					this.setDf_fromaddr(rsetro.getString("fromaddr"));
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}finally{
			// The connection is closed on every path, and errors from close are only printed.
			if( conn != null ){
				try{
					conn.close();
					conn = null;
				}
				catch(Exception de){de.printStackTrace();}
			}
		}
	}
	
	/**
	 * Fills the df_ fields from the row for this code, after the config defaults are already
	 * loaded. A failed query is thrown, so no mail goes out without its content.
	 */
	private void readContent(String mailcode) throws Exception {
		Connection conn = null;
		try{
			
			conn = DBConnection.getConnection("WORKFLOW");
			System.out.println("  conn="+conn);
			
			KnSQL knsql = new KnSQL();
			// quotes are doubled so the code cannot break out of the SQL literal
			String quotedcode = mailcode == null ? null : mailcode.replace("'", "''");
			knsql.append(" select * from tmailcontent where mailcode='"+quotedcode+"'");
			ResultSet rsetro = knsql.executeQuery(conn);
			if( rsetro != null ){
				while(rsetro.next()){
					// Assigns the local parameter, not the field.
					mailcode = rsetro.getString("mailcode");
					// Replaces the tmailconfig sender even when the column is SQL NULL, since
					// getString then returns null. If no row matches, the config sender and the
					// other df_ fields keep their earlier values.
					this.setDf_fromaddr(rsetro.getString("fromaddr"));
					this.setDf_toaddr(rsetro.getString("toaddr"));
					this.setDf_ccaddr(rsetro.getString("ccaddr"));
					this.setDf_bccaddr(rsetro.getString("bccaddr"));
					this.setDf_mailsubject(rsetro.getString("mailsubject"));
					this.setDf_mailcontent(rsetro.getString("mailcontent"));
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
			throw t;
		}finally{
			if( conn != null ){
				try{
					conn.close();
					conn = null;
				}
				catch(Exception de){de.printStackTrace();}
			}
		}
	}
	
	/**
	 * Returns true once send returns; anything thrown by the content load or by MailUtility
	 * propagates instead.
	 */
	public boolean sendSmartMail(String mailcode) throws Exception {
		this.readContent(mailcode);
		
		MailUtility mutil = new MailUtility();
		// The server has no override and comes only from tmailconfig.
		mutil.setMailServer(this.getDf_mailserver());
		
		if( this.getFromaddr()!=null&&this.getFromaddr().length()>0)
			mutil.setFromAddr(this.getFromaddr());
		else
			mutil.setFromAddr(this.getDf_fromaddr());
		
		// Example: setToaddr("") fails the length test, so the row's df_toaddr is used;
		// setToaddr("x") replaces it.
		if( this.getToaddr()!=null&&this.getToaddr().length()>0){
			mutil.setToAddr(this.getToaddr());
		}else{
			mutil.setToAddr(this.getDf_toaddr());
		}
		
		if( this.getCcaddr()!=null&&this.getCcaddr().length()>0){
			mutil.setCcAddr(this.getCcaddr());
		}else{
			mutil.setCcAddr(this.getDf_ccaddr());
		}
		
		if( this.getBccaddr()!=null&&this.getBccaddr().length()>0){
			mutil.setBccAddr(this.getBccaddr());
		}else{
			mutil.setBccAddr(this.getDf_bccaddr());
		}
		
		if( this.getMailsubject()!=null&&this.getMailsubject().length()>0){
			mutil.setMailSubject(this.getMailsubject());
		}else{
			mutil.setMailSubject(this.getDf_mailsubject());
		}
		
		if( this.getMailcontent()!=null&&this.getMailcontent().length()>0){
			mutil.setMailContent(this.getMailcontent());
		}else{
			mutil.setMailContent(this.getDf_mailcontent());
		}
		mutil.previewMail();
		mutil.send();
		return true;
	}
	

	/**
	 * Shows three override patterns, using a fresh instance for each send so overrides do not
	 * carry over to the next code. M001 overrides sender and recipient, M002 only the subject, and
	 * M003 only the body; every other part comes from that code's row.
	 */
	public static void main(String[] args) throws Exception {
		SmartMail smail = new SmartMail();
		smail.setFromaddr("Sender001");
		smail.setToaddr("recipient@mail.example");
		smail.sendSmartMail("M001");
		
		smail = new SmartMail();
		smail.setMailsubject("program subject ");
		smail.sendSmartMail("M002");
		
		smail = new SmartMail();
		smail.setMailcontent("program content ");
		smail.sendSmartMail("M003");
	}

	public String getMailcode() {
		return mailcode;
	}

	public void setMailcode(String mailcode) {
		this.mailcode = mailcode;
	}

	public String getDf_fromaddr() {
		return df_fromaddr;
	}

	public void setDf_fromaddr(String df_fromaddr) {
		this.df_fromaddr = df_fromaddr;
	}

	public String getDf_toaddr() {
		return df_toaddr;
	}

	public void setDf_toaddr(String df_toaddr) {
		this.df_toaddr = df_toaddr;
	}

	public String getDf_ccaddr() {
		return df_ccaddr;
	}

	public void setDf_ccaddr(String df_ccaddr) {
		this.df_ccaddr = df_ccaddr;
	}

	public String getDf_bccaddr() {
		return df_bccaddr;
	}

	public void setDf_bccaddr(String df_bccaddr) {
		this.df_bccaddr = df_bccaddr;
	}

	public String getDf_mailsubject() {
		return df_mailsubject;
	}

	public void setDf_mailsubject(String df_mailsubject) {
		this.df_mailsubject = df_mailsubject;
	}

	public String getDf_mailcontent() {
		return df_mailcontent;
	}

	public void setDf_mailcontent(String df_mailcontent) {
		this.df_mailcontent = df_mailcontent;
	}

	public String getDf_mailserver() {
		return df_mailserver;
	}

	public void setDf_mailserver(String df_mailserver) {
		this.df_mailserver = df_mailserver;
	}

	public String getFromaddr() {
		return fromaddr;
	}

	public void setFromaddr(String fromaddr) {
		this.fromaddr = fromaddr;
	}

	public String getToaddr() {
		return toaddr;
	}

	public void setToaddr(String toaddr) {
		this.toaddr = toaddr;
	}

	public String getCcaddr() {
		return ccaddr;
	}

	public void setCcaddr(String ccaddr) {
		this.ccaddr = ccaddr;
	}

	public String getBccaddr() {
		return bccaddr;
	}

	public void setBccaddr(String bccaddr) {
		this.bccaddr = bccaddr;
	}

	public String getMailsubject() {
		return mailsubject;
	}

	public void setMailsubject(String mailsubject) {
		this.mailsubject = mailsubject;
	}

	public String getMailcontent() {
		return mailcontent;
	}

	public void setMailcontent(String mailcontent) {
		this.mailcontent = mailcontent;
	}

}
