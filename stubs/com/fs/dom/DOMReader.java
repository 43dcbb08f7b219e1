package com.fs.dom;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the maker's framework class of the same name: parses XML into a DOM document, or
 * into one Hashtable for each element at the set depth below the root (depth 1: the root's
 * children) holding its attributes and its child elements' texts by name.
 */
public class DOMReader {
	private int depth = 1;
	private Document document = null;

	public DOMReader() {
	}

	public DOMReader(int depth) {
		setDepth(depth);
	}

	/**
	 * The writer is accepted for the callers' sake; this stand-in reports nothing through it.
	 */
	public DOMReader(PrintWriter writer) {
	}

	public static Document createDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public Document parseXML(InputStream in) throws Exception {
		return parse(new InputSource(in));
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public Vector loadXML(String xml) throws Exception {
		document = parse(new InputSource(new StringReader(xml)));
		return getElementsByTagName(null, depth);
	}

	public Vector loadXML(InputStream in) throws Exception {
		document = parse(new InputSource(in));
		return getElementsByTagName(null, depth);
	}

	/**
	 * The elements of the document loaded last that stand at this depth, all of them when name is
	 * null.
	 */
	public Vector getElementsByTagName(String name, int depth) {
		Vector result = new Vector();
		if (document != null) {
			collect(document.getDocumentElement(), name, depth, result);
		}
		return result;
	}

	private Document parse(InputSource source) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	private void collect(Element parent, String name, int depth, Vector result) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (depth > 1) {
				collect((Element) child, name, depth - 1, result);
			} else if (name == null || name.equals(child.getNodeName())) {
				result.addElement(fields((Element) child));
			}
		}
	}

	private Hashtable fields(Element element) {
		Hashtable result = new Hashtable();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				result.put(child.getNodeName(), child.getTextContent());
			}
		}
		return result;
	}
}
