/*
 * Builds an Authenticator from an XML element. The direct child elements named id, password,
 * branch, frombranch and tobranch each give one value, taken from their first child node.
 */
package com.fs.dev.flow.service;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientAuthenticator extends Authenticator {

  /**
   * Constructor ClientAuthenticator.
   */
  public ClientAuthenticator() {
    super();
  }

  /**
   * Only the id and password are set here, so the three branch fields stay null.
   */
  public ClientAuthenticator(String id, String password) {
    setId(id);
    setPassword(password);
  }

  public ClientAuthenticator(Element ele) {
    init(ele);
  }

  protected void init(Element ele) {
    NodeList nodes = ele.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node child = nodes.item(i);
      // Non-element children, such as whitespace text between tags, are skipped. Unknown element
      // names are ignored, and a repeated name overwrites the earlier value.
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      if (child.getNodeName().equals("id")) {
        // An empty id element leaves the id unchanged. An empty element for any of the other four
        // fields sets it to an empty string.
        if (child.getFirstChild() != null)
          setId(child.getFirstChild().getNodeValue());
      } else if (child.getNodeName().equals("password")) {
        if (child.getFirstChild() != null)
          setPassword(child.getFirstChild().getNodeValue());
        else
          setPassword("");
      } else if (child.getNodeName().equals("branch")) {
        if (child.getFirstChild() != null)
          setBranch(child.getFirstChild().getNodeValue());
        else
          setBranch("");
      } else if (child.getNodeName().equals("frombranch")) {
        if (child.getFirstChild() != null)
          setFromBranch(child.getFirstChild().getNodeValue());
        else
          setFromBranch("");
      } else if (child.getNodeName().equals("tobranch")) {
        if (child.getFirstChild() != null)
          setToBranch(child.getFirstChild().getNodeValue());
        else
          setToBranch("");
      }
    }
  }

}
