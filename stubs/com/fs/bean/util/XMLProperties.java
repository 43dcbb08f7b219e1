package com.fs.bean.util;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the maker's framework class of the same name: an XML document read with dom4j and
 * queried by XPath.
 */
public class XMLProperties {
	private Document document;

	public XMLProperties(InputStream in) throws Exception {
		document = new SAXReader().read(in);
	}

	public Node selectSingleNode(String xpath) {
		return document.selectSingleNode(xpath);
	}

	public List<Node> selectNodes(String xpath) {
		return document.selectNodes(xpath);
	}
}
