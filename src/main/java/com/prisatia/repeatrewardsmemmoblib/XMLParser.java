package com.prisatia.repeatrewardsmemmoblib;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server replies. Tags are matched by their full name, without namespaces.
 */
public class XMLParser {

	/**
	 * Parses the reply. A reply that is not XML (MRRConnection returns the error text) gives
	 * null, so the callers' use of the document fails into their catch and its message. The
	 * whitespace between tags of an indented reply is dropped, so an element's child nodes are
	 * its child elements, as the callers read them.
	 */
	public Document getDomElement(String xml){
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// reports the error by throwing only, without printing it
			db.setErrorHandler(new DefaultHandler());
			// Only the reply is in the inner try; a null xml makes the reader throw there and also
			// gives null.
			try {
				Document doc = db.parse(new InputSource(new StringReader(xml)));
				dropIndentation(doc);
				return doc;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			// Reached only when no parser can be built, not for a bad reply.
			throw new RuntimeException(e);
		}
	}

	/** Removes whitespace-only text beside other nodes; an element's own text, even blank, stays. */
	private static void dropIndentation(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null) {
			// next is read before removal, since a removed node has no siblings.
			Node next = n.getNextSibling();
			// "<a> <b/> </a>" loses both blank texts; "<a> </a>" keeps its lone one.
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty() && (next != null || n.getPreviousSibling() != null)) parent.removeChild(n);
			else dropIndentation(n);
			n = next;
		}
	}

	/**
	 * Text of the first element named tagName below item; "" when there is none or it is empty.
	 */
	public String getValue(Element item, String tagName){
		NodeList n = item.getElementsByTagName(tagName);
		if (n.getLength() == 0) return "";
		// Searches all descendants in document order, not only children; the text joins every text
		// below the match.
		return n.item(0).getTextContent();
	}

}
