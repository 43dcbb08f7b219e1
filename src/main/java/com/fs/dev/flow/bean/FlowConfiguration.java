/*
 * Holds the workflow definitions, keyed by name, that a configuration XML describes, plus the
 * root's path attribute. Every load variant ends in load(InputStream), which parses the document
 * and turns each workflow child into a WorkflowElement via addElement. The save variants end in
 * save(Document, OutputStream), which rebuilds the tree through createElement and hands it to
 * DOMWriter. getInstance keeps one lazily built instance, read from the location named by the
 * workflow.config system property or else from the classpath.
 */
package com.fs.dev.flow.bean;

import com.fs.dom.DOMReader;
import com.fs.dom.DOMWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FlowConfiguration implements Serializable {

	private String path = null;
	//load()、save()不带参数时使用的文件名，SAVE时直接对该文件覆盖保存
	private String configfile = null;
	/**
	 * A TreeMap, so createElement emits workflows sorted by name; it stays null until the first
	 * addElement.
	 */
	private Map workflows = null; //Map< com.fs.dev.flow.bean.WorkflowElement >
	
	private static FlowConfiguration config = null;
	
	public FlowConfiguration() {
		super();
	}
	
	/**
	 * Keys by element name, so a later workflow with the same name replaces the earlier one.
	 */
	public void addElement(WorkflowElement element) {
		if(element==null) return;
		if(workflows==null) workflows = new TreeMap();
		workflows.put(element.getName(),element);
	}
	
	public Element createElement(Document doc) throws Exception {
		if(doc==null) return null;
		Element result = doc.createElement("config");
		if(path!=null) result.setAttribute("path",path);
		if(workflows!=null){
			for(Iterator it=workflows.values().iterator(); it.hasNext();){
				WorkflowElement we = (WorkflowElement)it.next();
				if(we==null) continue;
				Element element = we.createElement(doc);
				if(element==null) continue;
				result.appendChild(element);
			}
		}
		return result;
	}
	
	public String getFileName() {
		return configfile;
	}
	
	/**
	 * 依次从url、classpath根目录及META-INF中查找workflow_config.xml
	 * @param url
	 * @return 找不到时返回null
	 */
	static InputStream getInputStream(URL url) {
		InputStream is=null;
		if(url!=null){
			try{
				is = url.openStream();
				System.out.println("loading "+url);
			}catch(Exception ex){
			}
		}
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();		
		String filename = "workflow_config.xml";
		if(is ==null){
			try{
				is = classLoader.getResourceAsStream(filename);
				System.out.println("loading "+filename);
			}catch(Exception ex){
			}
		}
		if(is==null){
			try{
				is = classLoader.getResourceAsStream("/"+filename);
				System.out.println("loading /"+filename);
			}catch(Exception ex){
			}
		}
		if(is==null){
			try{
				is = classLoader.getResourceAsStream("META-INF/"+filename);
				System.out.println("loading META-INF/"+filename);
			}catch(Exception ex){
			}
		}
		if(is==null){
			try{
				is = classLoader.getResourceAsStream("/META-INF/"+filename);
				System.out.println("loading /META-INF/"+filename);
			}catch(Exception ex){
			}
		}
		return is;
	}
	
	/**
	 * Example: if -Dworkflow.config names a directory /opt/flow, this reads
	 * /opt/flow/workflow_config.xml; if it names a file, it reads that file. Any exception is only
	 * printed, and the instance is still cached and returned, possibly with no workflows, so later
	 * calls do not retry.
	 */
	public static FlowConfiguration getInstance() {
		if (config == null) {
			config = new FlowConfiguration();
			String filename = "workflow_config.xml";
			String propname = "workflow.config";
			String filedir = System.getProperty(propname);
			try {
				boolean found = false;
				// A property pointing at a path that does not exist leaves found false, and the
				// code falls through to the classpath lookup.
				if (filedir != null) {
					File f = new File(filedir);
					if (f.exists()) {
						if (f.isDirectory()) {
							String fullfilename = filedir + System.getProperty("file.separator") + filename;
							System.out.println("loading " + fullfilename);
							try (FileInputStream in = new FileInputStream(fullfilename)) { config.load(in); }
							found = true;
						} else {
							System.out.println("loading " + filedir);
							try (FileInputStream in = new FileInputStream(filedir)) { config.load(in); }
							found = true;
						}
					}
				}
				if (!found) {
					System.out.println("Warning! property '" + propname + "' is unspecified");
					config.load(getResource(filename));
				}
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		return config;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Tries the name with and without a leading slash, first at the classpath root and then under
	 * META-INF, and turns the first URL found into a File from its path part. Returns null for a
	 * null or blank name, or when nothing is found.
	 */
	public static File getResource(String filename){
		if(filename==null||filename.trim().equals("")) return null;
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();		
		URL url = null;
		url = classLoader.getResource(filename);
		if(url==null) url = classLoader.getResource("/"+filename);
		if(url==null) url = classLoader.getResource("META-INF/"+filename);
		if(url==null) url = classLoader.getResource("/META-INF/"+filename);
		if(url!=null){
			return new File(url.getFile());
		}
		else 
			return null;
	}

	public WorkflowElement getWorkflowElement(String name) {
		// Checked first because a TreeMap with natural ordering throws on a null key.
		if(name==null) return null;
		if(workflows!=null){
			return (WorkflowElement)workflows.get(name);
		}
		return null;
	}

	/**
	 * Uses the name from setFileName; if none was set, load(String) receives null and returns
	 * without doing anything.
	 */
	public void load() throws Exception {
		load(getFileName());
	}
	
	public void load(File file) throws Exception {
		if(file==null) return;
		System.out.println("loading "+file);
		// A missing file is reported only by the log line above; no exception is raised.
		if(file.exists()){
			try (FileInputStream is = new FileInputStream(file)) {
				load(is);
			}
		}	
	}

	public void load(InputStream is) throws Exception {
		if(is == null) return;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(ParserConfigurationException e) {
			// parser does not support these features; keep its defaults
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		}catch(ParserConfigurationException e) {
			// Wrapped as a SAXException so callers see the same kind of failure as a parse error.
			throw new SAXException("Error creating document builder", e);
		}
		// Parsed workflows are added to whatever is already in the map. Loading twice therefore
		// merges the two sets, and same-named workflows from the later load replace earlier ones.
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		String attr = root.getAttribute("path");
		// The path is overwritten only when the new root carries a non-empty path attribute.
		if (attr!=null && !attr.equals("")) path = attr;
		NodeList children = root.getChildNodes();
		for(int i=0; i<children.getLength(); i++){
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			// Only direct workflow children of the root are read; other elements, text and
			// comments are skipped.
			if (!child.getNodeName().equals("workflow")) continue;
			addElement(new WorkflowElement((Element)child));
		}
	}

	public void load(String fileName) throws Exception {
		if(fileName==null) return;
		load(new File(fileName));
	}

	public void loadXML(String xml) throws Exception {
		if(xml==null) return;
		// Uses the platform default charset, since getBytes is called without one.
		load(new ByteArrayInputStream(xml.getBytes()));
	}
	
	/**
	 * Flags: -f file loads a fresh instance from that file instead of the shared one, -id name
	 * prints that workflow, and -s file saves the configuration there. For example, -f a.xml -id
	 * approve -s b.xml loads a.xml, prints workflow approve (or null if absent) and writes b.xml.
	 * A flag given as the last argument, with no value after it, is ignored.
	 */
	public static void main(String[] args){
		try{
			FlowConfiguration config=null;
			String filename=null;
			String id=null;
			String outfile=null;
			
				if(args.length>0){	
					int argCount = args.length;
					for (int i=0; i<argCount;++i) {
						String para = args[i];
						if(para.equalsIgnoreCase("-f")){
							if(args.length>i+1){
								filename = args[i+1];
							}
						}else if(para.equalsIgnoreCase("-id")){
							if(args.length>i+1){
								id = args[i+1];
							}
						}else if(para.equalsIgnoreCase("-s")){
							if(args.length>i+1){
								outfile = args[i+1];
							}
						}
					}
				}
				if(filename!=null){
					config = new FlowConfiguration();
					config.load(filename);
				}else{
					config = getInstance();
				}
				if(config!=null) {
					System.out.println("path = "+config.getPath());
					if(id!=null) System.out.println(config.getWorkflowElement(id));
					if(outfile!=null) config.save(outfile);
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void save() throws Exception {
		save(getFileName());
	}
	
	public void save(File file) throws Exception {
		if(file==null) return;
		System.out.println("saving as : "+file);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			save(fos);
		}
	}

	public void save(OutputStream os) throws Exception {
		if(os==null) return;
		Document doc = DOMReader.createDocument();
		save(doc,os);
	}

	public void save(String fileName) throws Exception {
		if(fileName==null) return;
		System.out.println("saving as : "+fileName);
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			save(fos);
		}
	}

	public void save(Document doc, File file) throws Exception {
		if(doc==null) return;
		if(file==null) return;
		try (FileOutputStream fos = new FileOutputStream(file)) {
			save(doc,fos);
		}
	}

	public void save(Document doc, OutputStream os) throws Exception {
		if(doc==null) return;
		if(os==null) return;
		Element element = createElement(doc);
		// The config element becomes the document root, so doc must not already have a document
		// element, because DOM allows only one.
		doc.appendChild(element);
		DOMWriter writer = new DOMWriter();
		writer.setOutputStream(os);
		writer.write(doc);
	}
	
	public void setFileName(String filename) {
		configfile = filename;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the live map, not a copy, and returns null before any workflow is added.
	 */
	public Map workflows() {
		return workflows;
	}

}
