package com.fs.dev.flow.service;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable holder for one client's login and branch settings, filled from XML or by its
 * constructors.
 */
public class Authenticator implements Serializable {

  private String id;
  private String password;
  private String branch;
  private String frombranch;
  private String tobranch;

  /**
   * Copies the credentials and branches into the given map.
   * @param map
   */
  public void assign(Map map) {
    // A null map is ignored, not rejected.
    if (map == null)
      return;
    // Concatenating with "" turns a null field into the text "null", so the map never holds a null
    // value.
    map.put("WS_USER", getId() + "");
    map.put("WS_PASSWORD", getPassword() + "");
    map.put("WS_USERBRANCH", getBranch() + "");
    map.put("WS_FROMBRANCH", getFromBranch() + "");
    map.put("WS_TOBRANCH", getToBranch() + "");
  }

  /**
   * Returns the branch.
   * @return String
   */
  public String getBranch() {
    return branch;
  }

  /**
   * Returns the from branch.
   * @return String
   */
  public String getFromBranch() {
    return frombranch;
  }

  /**
   * Returns the id.
   * @return String
   */
  public String getId() {
    return id;
  }

  /**
   * Returns the password.
   * @return String
   */
  public String getPassword() {
    return password;
  }

  /**
   * Returns the to branch.
   * @return String
   */
  public String getToBranch() {
    return tobranch;
  }

  /**
   * Sets the branch.
   * @param branch The branch to set
   */
  public void setBranch(String branch) {
    this.branch = branch;
  }

  /**
   * Sets the from branch.
   * @param branch The from branch to set
   */
  public void setFromBranch(String branch) {
    frombranch = branch;
  }

  /**
   * Sets the id.
   * @param id The id to set
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Sets the password.
   * @param password The password to set
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Sets the to branch.
   * @param branch The to branch to set
   */
  public void setToBranch(String branch) {
    tobranch = branch;
  }

}
