/*
 * Checks the credentials of the current Axis call against the "user" entries in user_config.xml.
 * It also builds XML error replies such as the invalid-authenticator message.
 */
package com.fs.dev.flow.service;

import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.GlobalVariable;

import java.io.Serializable;
import java.util.Date;

import org.apache.axis.MessageContext;

public class HeaderValidation implements Serializable {

  private Configuration config = new Configuration("user", "user_config.xml",
      "user.config");

  public HeaderValidation() {
    super();
  }

  public static String createPackage(String key, String errormsg) {
    BeanFormat format = new BeanFormat();
    String datetime = format.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    StringBuffer buf = new StringBuffer();
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    buf.append("<response type=\"error\">\n");
    buf.append("\t<message>" + errormsg + "</message>\n");
    buf.append("\t<datetime>" + datetime + "</datetime>\n");
    buf.append("</response>");
    return buf.toString();
  }

  public static String invalidAuthenticator() {
    return createPackage("", "Invalid Authenticator");
  }

  public Authenticator validate() {
    boolean validate = true;
    // "false" in any case turns checking off and yields a fixed admin authenticator with an empty
    // password. Any other value, or none at all, leaves checking on.
    String permit = (String) GlobalVariable.getVariable("VALIDATE_ACCESSOR");
    if (permit != null) {
      if (permit.equalsIgnoreCase("false")) {
        validate = false;
      }
    }
    if (!validate)
      return new ClientAuthenticator("admin", "");
    String sId = "";
    String sPwd = "";
    String uId = "";
    String uPwd = "";
    // If there is no current context or reading it fails, the throwable is printed and uId stays
    // empty, so no entry matches and null is returned.
    try {
      MessageContext context = MessageContext.getCurrentContext();
      uId = context.getUsername();
      uPwd = context.getPassword();
      System.out.println(this + " header validate context user : " + uId);
    } catch (Throwable th) {
      th.printStackTrace();
    }
    // sId and sPwd start empty, so they always take the context values.
    if (sId == null || sId.equals(""))
      sId = uId;
    if (sPwd == null || sPwd.equals(""))
      sPwd = uPwd;
    Authenticator authen = config.getAuthenticator(sId);
    // Both the id and the password must equal the stored entry. A null password from the context
    // fails the check.
    if (authen != null && sId.equals(authen.getId())
        && sPwd != null && sPwd.equals(authen.getPassword()))
      return authen;
    return null;
  }

}
