/*
 * Servlet that builds and refreshes a cached workflow hierarchy and answers control requests with
 * small XML messages. init reads the workflowname init parameter and runs the gathering
 * synchronously. run picks the steps from gatherType, and start runs the same dispatch on a new
 * thread. gatherWorkflow and initialize are empty hooks for subclasses. service reads the type
 * request parameter, triggers the matching refresh or returns the hierarchy as XML, and passes
 * every reply through sendResponse.
 */
package com.fs.dev.servlet.flow;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.flow.aps.TwfWorkflow;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TheGathering extends HttpServlet implements Runnable, Serializable {

	/**
	 * Selectors for run; GATHER_ALL runs the workflow step and then the hierarchy step.
	 */
	public static int GATHER_ALL = 0;
	public static int GATHER_FLOW = 2;
	public static int GATHER_HIERARCHY = 3;
	
	/**
	 * Servlet containers create servlets through the no-argument constructor, so that path keeps
	 * GATHER_ALL unless setGatherType is called.
	 */
	private int gatherType = GATHER_ALL;
	private String workflowname = null;
	
	public TheGathering(){
		super();
	}
	
	public TheGathering(int gatherType) {
		super();
		this.setGatherType(gatherType);
	}
	
	/**
	 * Exceptions from building or caching the workflow are printed, not rethrown, so callers such
	 * as service report ok regardless. The elapsed milliseconds are traced either way.
	 */
	public void gatherHierarchy(){
		long st1 = System.currentTimeMillis();
		TwfWorkflow work = null;
		try{
			work = new TwfWorkflow("TheGathering");
			work.setWorkflowName(workflowname);
			work.cache();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		long st2 = System.currentTimeMillis();
		Trace.debug("gather hierarchy response time "+(st2-st1));
	}
	/**
	 * Empty here; the reset, resetflow and resetdataflow requests only do work through a subclass
	 * override.
	 */
	protected void gatherWorkflow(){}
	
	public int getGatherType() {
		return gatherType;
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		Trace.debug(this.getClass().getName() + " servlet initialize ...");
		Trace.debug(this.getServletContext().getRealPath(""));
		// Read before run so the hierarchy is cached for the named workflow; a missing parameter
		// leaves it null.
		this.workflowname = config.getInitParameter("workflowname");
		this.run();
	}

	protected void initialize(){
		//if you want to initialize your funciton please override it in your inherited function
		//do nothing here
	}
	
	public void run() {
		// A gatherType outside the three selector values makes run do nothing.
		if( this.getGatherType() == GATHER_ALL ){
			this.gatherWorkflow();
			this.gatherHierarchy();
		}
		else if( this.getGatherType() == GATHER_FLOW ){
			this.gatherWorkflow();
		}
		else if( this.getGatherType() == GATHER_HIERARCHY ){
			this.gatherHierarchy();
		}
	}

	/**
	 * Blank text gets no XML declaration. If DISPLAY_COLLECTION_CONVERTER is "true" (any case) or
	 * "1", the text is converted native-to-Unicode; any other non-null value converts the other
	 * way, and null sends it unchanged. The stream is closed afterwards, so this must be the last
	 * write; errors are traced, not thrown.
	 */
	protected void sendResponse(HttpServletResponse response, String text){
		try{	
				String converter = (String)GlobalVariable.getVariable("DISPLAY_COLLECTION_CONVERTER");
				String header = "";
				if( ! text.trim().equals("") )
					header = "<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>";
				// Expires is set to the current time so the reply counts as already stale.
				response.setDateHeader("Expires", System.currentTimeMillis());
				if( converter != null ){
					if( converter.equalsIgnoreCase("true") || converter.equals("1") ){
						response.getOutputStream().println(header+BeanUtility.nativeToUnicode(text));
					}
					else{
						response.getOutputStream().println(header+BeanUtility.unicodeToNative(text));
					}
				}
				else
					response.getOutputStream().println(header+text);
				response.getOutputStream().flush();
				response.getOutputStream().close();
			}catch(Exception ex){
				Trace.error(ex);
			}
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/xml; charset=windows-874");
		String type = request.getParameter("type");
		// A missing type gets the same Unknown request reply as an unrecognised one.
		if( type == null ){
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"none\">");
			buf.append("<body>Unknown request</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
			return;
		}
		
		// reset follows gatherType. resetdata and resethierarchy always rebuild the hierarchy,
		// while resetflow and resetdataflow always run the workflow step.
		if( type.equals("reset") ){
			this.run();
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"reset\">");
			buf.append("<body>ok</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		else if( type.equals("resetdata") ){
			this.initialize();
			this.gatherHierarchy();
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"resetdata\">");
			buf.append("<body>ok</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		else if( type.equals("resetdataflow") ){
			this.initialize();
			this.gatherWorkflow();
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"resetdataflow\">");
			buf.append("<body>ok</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		
		else if( type.equals("resetflow") ){
			this.gatherWorkflow();
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"resetflow\">");
			buf.append("<body>ok</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		
		else if( type.equals("resethierarchy") ){
			this.gatherHierarchy();
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"resethierarchy\">");
			buf.append("<body>ok</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		else if( type.equals("hierarchy") ){
			// Calls getHierarchy on a fresh TwfWorkflow rather than cache. On failure it sends the
			// exception message inside a hierarchy message.
			TwfWorkflow work = null;
			try{
				work = new TwfWorkflow("TheGathering");
				work.setWorkflowName(workflowname);
				this.sendResponse(response, work.getHierarchy().toXML());
			}catch(Exception ex){
				StringBuffer buf = new StringBuffer();
				buf.append("<message type=\"hierarchy\">");
				buf.append("<body>"+ex.getMessage()+"</body>");
				buf.append("</message>");
				this.sendResponse(response, buf.toString());
			}
		}
		else{
			StringBuffer buf = new StringBuffer();
			buf.append("<message type=\"none\">");
			buf.append("<body>Unknown request</body>");
			buf.append("</message>");
			this.sendResponse(response, buf.toString());
		}
		
	}

	public void setGatherType(int gatherType) {
		this.gatherType = gatherType;
	}
	
	/**
	 * Runs the gathering on a separate thread named TheGathering instead of the caller's thread.
	 */
	public void start(){
		Thread t = new Thread(this,"TheGathering");
		t.start();
	}
	
	public void setWorkflowName(String name){
		this.workflowname = name;
	}
}
