/*
 * Command-line SOAP client that sends an XML payload to a workflow web service and can write the
 * reply to a file. main parses flags, reads the payload from a file or from the message flag,
 * copies the settings onto a new instance through its setters, then calls transitFlow. transitFlow
 * builds a JAX-RPC dynamic Call with user credentials and three string arguments, and appends the
 * string reply to a buffer the caller supplies. The endpoint URL lives in a static field, so
 * setURL on any instance changes the target for every instance in the JVM, while the other
 * settings belong to each instance.
 */
package com.fs.dev.flow.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;

public class TheTransmitter implements Serializable {
  /**
   * Static, unlike the other settings: it is shared by all instances and stays the endpoint when
   * no -url flag is given.
   */
  private static String _Url = "http://127.0.0.1:8080/axis/services/WorkflowService";
  private String operation = "transitFlow";
  private String user = "wfuser";
  private String password = "CHANGE_ME";
  /**
   * Name given to the third SOAP parameter, the one carrying the payload; the first two are always
   * named process and action.
   */
  private String param = "xmlDatas";
  private String process = "";
  private String action = "";
  private String namespace = "http://service.flow.dev.fs.com";

  public String getAction() {
    return action;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getOperation() {
    return operation;
  }

  public String getParaName() {
    return param;
  }

  public String getPassword() {
    return password;
  }

  public String getProcess() {
    return process;
  }

  public String getURL() {
    return _Url;
  }

  public String getUser() {
    return user;
  }

  /**
   * 提供負責流程傳遞的Client端程式進入點 <br>
   * 參數以旗標方式指定(如 -f, -msg, -url),若沒有給任何參數,進入USAGE<br>
   * 
   * @param args
   */
  public static void main(String[] args) {
    try {
      if (args.length > 0) {
        // 流程參數判斷
        String outfile = null;
        String filename = null;
        String option = "transitFlow";
        String url = null;
        String user = "wfuser";
        String password = "CHANGE_ME";
        String encoding = "UTF-8";
        String outencoding = "UTF-8";
        String param = null;
        String msg = null;
        String pid = "";
        String action = "";
        String namespace = null;
        int isz = args.length;
        // Each flag takes the following argument as its value, but the index is not moved past it,
        // so the value is itself compared with the flags on the next pass. A flag given twice
        // keeps its last value, and a flag in last position with no value is ignored. Flags match
        // case-insensitively except -?.
        for (int i = 0; i < isz; i++) {
          String para = args[i];
          if (para.equalsIgnoreCase("-f")) {
            if (args.length > i + 1) {
              filename = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-o")) {
            if (args.length > i + 1) {
              option = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-s")) {
            if (args.length > i + 1) {
              outfile = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-url")) {
            if (args.length > i + 1) {
              url = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-u")) {
            if (args.length > i + 1) {
              user = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-p")) {
            if (args.length > i + 1) {
              password = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-enc")) {
            if (args.length > i + 1) {
              encoding = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-oen")) {
            if (args.length > i + 1) {
              outencoding = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-pa")) {
            if (args.length > i + 1) {
              param = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-msg")) {
            if (args.length > i + 1) {
              msg = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-pid")) {
            if (args.length > i + 1) {
              pid = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-a")) {
            if (args.length > i + 1) {
              action = args[i + 1];
            }
          } else if (para.equalsIgnoreCase("-n")) {
            if (args.length > i + 1) {
              namespace = args[i + 1];
            }
          } else if (para.equals("-?")) {
            usage();
            // Exits at once without sending anything, even if other flags were already read.
            System.exit(0);
          }
        }
        // 取得輸入資訊
        StringBuffer buf = null;
        // A file given with -f takes priority over -msg; with neither, buf stays null and usage is
        // printed instead of making a call.
        if (filename != null) {
          // 取得檔案輸入，透過參數
          buf = new StringBuffer();
          try (FileInputStream fin = new FileInputStream(filename)) {
            String line = null;
            BufferedReader br = null;
            // A null or blank encoding falls back to the platform default charset.
            if (encoding != null && !encoding.trim().equals("")) {
              br = new BufferedReader(new InputStreamReader(fin, encoding));
            } else {
              br = new BufferedReader(new InputStreamReader(fin));
            }
            while ((line = br.readLine()) != null) {
              // Every line, the last included, gets the platform line separator appended, so a
              // file holding "a" with no newline becomes "a\n" on Unix-like systems, and CRLF
              // endings are normalised there too.
              buf.append(line + System.getProperty("line.separator"));
            }
          } catch (IOException ex) {
            // A read failure aborts before any call is made; try-with-resources still closes the
            // file stream.
            ex.printStackTrace();
            return;
          }
        } else if (msg != null) {
          // 取得訊息輸入，透過參數
          buf = new StringBuffer(msg);
        }
        if (buf != null) {
          // 進行傳遞及夾帶資料
          StringBuffer result = new StringBuffer();
          // Timed from before the client is built, so the reported response time covers setup as
          // well as the remote call.
          long st1 = System.currentTimeMillis();
          System.out.println("start @" + st1 + " - " + new Date());
          TheTransmitter client = new TheTransmitter();
          // Without -url the static default endpoint stays in place; the next print then shows
          // null for url beside the address actually used.
          if (url != null) {
            client.setURL(url);
          }
          System.out.println("url=" + url + " - " + client.getURL());
          client.setOperation(option);
          client.setUser(user);
          client.setPassword(password);
          client.setProcess(pid);
          client.setAction(action);
          // -pa and -n override only when given; the other settings are always copied, so their
          // defaults come from main's locals and not from the field initialisers.
          if (param != null) {
            client.setParaName(param);
          }
          if (namespace != null) {
            client.setNamespace(namespace);
          }
          if (client.getURL() != null) {
            // If the remote call throws, the exception reaches the outer catch, so the timing
            // print and the save are skipped.
            client.transitFlow(result, buf.toString());
            long st2 = System.currentTimeMillis();
            System.out.println("response time " + (st2 - st1) + " msecs.");
            if ((result != null) && (outfile != null)) {
              try {
                client.save(outfile, result.toString(), outencoding);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }
        } else {
          usage();
        }
      } else {
        usage();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 暫存檔案
   * 
   * @param filename
   * @param buffer
   * @throws Exception
   */
  public void save(String filename, String buffer) throws Exception {
    save(filename, buffer, null);
  }

  /**
   * 暫存檔案 <br>
   * 依照輸出檔名來儲存執行結果
   * 
   * @param filename
   * @param buffer
   * @throws Exception
   */
  public void save(String filename, String buffer, String encoding)
      throws Exception {
    // A null or empty file name, or a null buffer, returns silently without creating or truncating
    // any file.
    if (filename == null || filename.equals("")) {
      return;
    }
    if (buffer == null) {
      return;
    }
    // Opens the file for overwrite, truncating any existing content.
    try (FileOutputStream out = new FileOutputStream(filename)) {
      BufferedWriter wr = null;
      if (encoding != null && !encoding.trim().equals("")) {
        wr = new BufferedWriter(new OutputStreamWriter(out, encoding));
      } else {
        wr = new BufferedWriter(new OutputStreamWriter(out));
      }
      wr.write(buffer);
      // Closing the writer flushes its buffer into the file; try-with-resources closes only the
      // raw stream, so without this the text could stay in the BufferedWriter and the file be left
      // empty.
      wr.close();
    }
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setOperation(String operate) {
    operation = operate;
  }

  public void setParaName(String pname) {
    param = pname;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setProcess(String process) {
    this.process = process;
  }

  public void setURL(String url) {
    // Writes the static field, so every instance sees the change, not only this one.
    _Url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  /**
   * 實際上透過WEB SERVICE進行傳遞<br>
   * 由參數設定相關呼叫資訊
   * 
   * @param result
   * @param xmlDatas
   * @throws Exception
   */
  public void transitFlow(StringBuffer result, String xmlDatas)
      throws Exception {
    long t1 = System.currentTimeMillis();
    System.out.println("transmitter calling " + xmlDatas);
    try {
      System.out.println("calling " + getURL());
      // The service is created with no WSDL name, so the endpoint, operation, parameters and
      // return type must all be set by hand on the Call below.
      Service service = ServiceFactory.newInstance().createService(null);
      Call call = service.createCall();
      QName qop = new QName(getNamespace(), getOperation());
      // Authentication
      call.setProperty(Call.USERNAME_PROPERTY, getUser());
      call.setProperty(Call.PASSWORD_PROPERTY, getPassword());
      call.setTargetEndpointAddress(getURL());
      call.setOperationName(qop);
      // Parameter order must match the argument array passed to invoke: process, action, then the
      // payload under the configurable name.
      call.addParameter("process", XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter("action", XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter(getParaName(), XMLType.XSD_STRING, ParameterMode.IN);
      // Declaring xsd:string lets the Object from invoke be cast to String; a null reply is
      // appended to result as the four characters null.
      call.setReturnType(XMLType.XSD_STRING);
      // Invoke Service
      result.append((String)call.invoke(new Object[] { getProcess(),
          getAction(), xmlDatas }));
    } finally {
      // Runs whether or not invoke threw, so a failure still logs the buffer contents and the
      // elapsed time before the exception reaches the caller.
      System.out.println("calling return is " + result);
      long t2 = System.currentTimeMillis();
      System.out.println("process finished... " + new Date() + " time usage : "
          + (t2 - t1));
    }
  }

  /**
   * Prints to standard output; main calls it when there are no arguments, when there is no
   * payload, or for -?.
   */
  public static void usage() {
    System.out.println("USAGE " + TheTransmitter.class);
    System.out.println("\t-url URL");
    System.out.println("\t-o operation");
    System.out.println("\t-pa parameter");
    System.out.println("\t-u user");
    System.out.println("\t-p password");
    System.out.println("\t-msg message");
    System.out.println("\t-f input file name");
    System.out.println("\t-s save as file name");
    System.out.println("\t-enc input file encoding");
    System.out.println("\t-oen output file encoding");
    System.out.println("\t-pid process id");
    System.out.println("\t-a action");
  }
}
