/*
 * Finds the credential entry for a given id in an XML file. getAuthenticator parses the stream
 * that getInputStream returns and wraps each element named by the tag in a ClientAuthenticator. It
 * returns the first one whose id matches. getInputStream first tries a path from a system property
 * or the CONFIG_PATH global variable, then falls back to the context class loader. The file is
 * opened and parsed again on every lookup.
 */
package com.fs.dev.flow.service;

import com.fs.bean.util.GlobalVariable;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Configuration implements Serializable {

  /**
   * The base file name, used both under a configured directory and as a classpath resource name.
   */
  private String clientFile = null;
  /**
   * The name of the system property read first for the file's directory or full path.
   */
  private String clientProp = null;
  private String tagName = null;

  /**
   * Constructor Configuration.
   */
  public Configuration() {
  }

  /**
   * Constructor Configuration.
   */
  public Configuration(String tag) {
    tagName = tag;
  }

  /**
   * Constructor Configuration.
   */
  public Configuration(String tag, String name, String prop) {
    tagName = tag;
    clientFile = name;
    clientProp = prop;
  }

  /**
   * Method getAuthenticator.
   * @param id
   * @return Authenticator
   */
  public Authenticator getAuthenticator(String id) {
    try {
      InputStream stream = getInputStream();
      if (stream != null) {
        DOMReader reader = new DOMReader();
        Document doc = reader.parseXML(stream);
        Element root = doc.getDocumentElement();
        // getElementsByTagName matches at any depth below the root, in document order, so when ids
        // repeat the first matching entry wins.
        NodeList nodes = root.getElementsByTagName(getTagName());
        for (int i = 0; i < nodes.getLength(); i++) {
          Node node = nodes.item(i);
          ClientAuthenticator client = new ClientAuthenticator((Element) node);
          // An entry without id text has a null id, which throws here. The catch then returns null
          // for the whole lookup.
          if (client.getId().equals(id))
            return client;
        }
      } else
        return null; // no Authenticator configuration file
      return null;
    } catch (Throwable th) {
      th.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the clientFile.
   * @return String
   */
  public String getFileName() {
    return clientFile;
  }

  /**
   * Method getInputStream.
   * @return InputStream
   * @throws Exception
   */
  protected InputStream getInputStream() throws Exception {
    String filename = getFileName();
    String propname = getPropertyName();
    String filedir = System.getProperty(propname);
    if (filedir == null) // fall back to the CONFIG_PATH global variable
      filedir = (String) GlobalVariable.getVariable("CONFIG_PATH");
    String fullfilename = null;
    boolean found = false;
    InputStream stream = null;
    // A path that does not exist falls through to the classpath search below.
    if (filedir != null) {
      File filedirf = new File(filedir);
      if (filedirf.exists()) {
        if (filedirf.isDirectory()) {
          // For example, directory "conf" and file name "user_config.xml" give
          // "conf/user_config.xml" where the separator is "/". If that file is missing,
          // FileInputStream throws and the classpath search is never tried.
          fullfilename = filedir + System.getProperty("file.separator")
              + filename;
          System.out.println("loading " + fullfilename);
          stream = new FileInputStream(fullfilename);
          found = true;
        } else {
          // A path that names a file is opened as given, and the file name field is not used.
          fullfilename = filedir;
          System.out.println("loading " + fullfilename);
          stream = new FileInputStream(fullfilename);
          found = true;
        }
      }
    }
    if (!found) {
      System.out.println("Warning! property '" + propname
          + "' is unspecified");
      // Passing null skips the URL step, so only classpath locations are tried.
      stream = getInputStream(null);
    }
    return stream;
  }

  /**
   * Method getInputStream.
   * @param url
   * @return InputStream
   */
  private InputStream getInputStream(URL url) {
    InputStream buffer = null;
    if (url != null) {
      try {
        buffer = url.openStream();
        System.out.println("loading " + url);
      } catch (Exception e) {
      }
    }
    // Each later attempt runs only while buffer is still null, so the first hit wins. The order is
    // the plain name, then a leading slash, then META-INF/, then /META-INF/. The loading message
    // prints whether or not the resource was found, and null is returned when none is.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    String filename = getFileName();
    if (buffer == null) {
      try {
        buffer = loader.getResourceAsStream(filename);
        System.out.println("loading " + filename);
      } catch (Exception e) {
      }
    }
    if (buffer == null) {
      try {
        buffer = loader.getResourceAsStream("/" + filename);
        System.out.println("loading " + "/" + filename);
      } catch (Exception e) {
      }
    }
    if (buffer == null) {
      try {
        buffer = loader.getResourceAsStream("META-INF/" + filename);
        System.out.println("loading " + "META-INF/" + filename);
      } catch (Exception e) {
      }
    }
    if (buffer == null) {
      try {
        buffer = loader.getResourceAsStream("/META-INF/" + filename);
        System.out.println("loading " + "/META-INF/" + filename);
      } catch (Exception e) {
      }
    }
    return buffer;
  }

  /**
   * Returns the clientProp.
   * @return String
   */
  public String getPropertyName() {
    return clientProp;
  }

  /**
   * Returns the tagName.
   * @return String
   */
  public String getTagName() {
    return tagName;
  }

  /**
   * Sets the clientFile.
   * @param filename The clientFile to set
   */
  public void setFileName(String filename) {
    clientFile = filename;
  }

  /**
   * Sets the clientProp.
   * @param name The clientProp to set
   */
  public void setPropertyName(String name) {
    clientProp = name;
  }

}
