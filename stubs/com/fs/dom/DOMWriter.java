package com.fs.dom;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Stand-in for the maker's framework class of the same name: writes a DOM document, indented and
 * in UTF-8, to the output stream set.
 */
public class DOMWriter {
	private OutputStream out;

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(Document document) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(out));
		out.flush();
	}
}
