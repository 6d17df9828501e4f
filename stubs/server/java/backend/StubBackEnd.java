package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's back end: the XML web service at Constants.StringConstant.MERCHANT_URL
 * and the image folder at MERCHANT_HPSPECIAL_URL. Not the real service; it answers from one data
 * file (data/backend.xml) and keeps what calls change in memory until reset() or a restart.
 *
 * Requests are the SOAP envelopes MRRXMLGenerate builds: the Body's first element is the
 * operation, its child elements the arguments. Replies are
 * {@code <XResponse xmlns="..."><XResult>...</XResult></XResponse>} in a SOAP envelope, with no
 * whitespace between elements, or a line break before each tag while indented is set. An operation
 * it does not hold gets HTTP 500, which the app sees as a failed call.
 *
 * Adding an operation: write a method {@code void name(Map<String, String> args, Element result)}
 * in the handler class of its area (Merchants, Members, Rewards, Content, Visits, Alerts),
 * register it in that class's register(), and register a new class in
 * the constructor below. args holds the request's argument elements by name ("" when absent);
 * append the reply's elements to result with add() and copy(). Data sections of the same names
 * are in backend.xml; section() finds them.
 *
 * Plain JDK only, so it also runs inside Robolectric's sandbox.
 */
public class StubBackEnd {

	/** One operation: reads args, appends its reply elements to the XResult element. */
	public interface Operation {
		void run(Map<String, String> args, Element result) throws Exception;
	}

	public static final String SERVICE_PATH = "/rrmem/RRANDRV1.asmx";
	public static final String IMAGE_PATH = "/rrmemimages/be/";

	private HttpServer server;
	private final File dataDir;
	private final Map<String, Operation> operations = new HashMap<>();
	private Document data;
	/** Replies put a line break and a tab before each tag, as a server that indents its XML; reset() clears it. */
	public volatile boolean indented;

	private StubBackEnd(HttpServer server, File dataDir) throws IOException {
		this.server = server;
		this.dataDir = dataDir;
		Merchants.register(this);
		Members.register(this);
		Rewards.register(this);
		Visits.register(this);
		Alerts.register(this);
		Content.register(this);
		reset();
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static StubBackEnd start(int port, File dataDir) throws IOException {
		StubBackEnd backEnd = new StubBackEnd(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), dataDir);
		backEnd.listen();
		return backEnd;
	}

	private void listen() {
		server.createContext(SERVICE_PATH, this::service);
		server.createContext(IMAGE_PATH, this::image);
		server.start();
	}

	/** args: port [data folder, default stubs/server/data] */
	public static void main(String[] args) throws IOException {
		StubBackEnd backEnd = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("MERCHANT_URL " + backEnd.url());
		System.out.println("MERCHANT_HPSPECIAL_URL " + backEnd.imageUrl());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE_PATH;
	}

	public String imageUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + IMAGE_PATH;
	}

	/** Reloads the data file, dropping every change calls made. */
	public synchronized void reset() throws IOException {
		try {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, "backend.xml"));
		} catch (Exception e) {
			throw new IOException("cannot read " + new File(dataDir, "backend.xml"), e);
		}
		clean(data.getDocumentElement());
		indented = false;
	}

	public void stop() {
		server.stop(0);
	}

	/** Listens again on the same port after stop(): a back end that was down comes back. */
	public void restart() throws IOException {
		server = HttpServer.create(server.getAddress(), 0);
		listen();
	}

	public void operation(String name, Operation op) {
		operations.put(name, op);
	}

	// ----- data

	/** A top-level section of backend.xml (merchants, devices, members, ...). */
	public Element section(String name) {
		return child(data.getDocumentElement(), name);
	}

	/** The merchant with this id, or null. */
	public Element merchant(String id) {
		return find(section("merchants"), "merchant", "id", id);
	}

	public static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag))) list.add((Element) n);
		return list;
	}

	/** First child element with this tag, or null. */
	public static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/** First child element with this tag whose attribute attr is value, or null. */
	public static Element find(Element parent, String tag, String attr, String value) {
		for (Element e : children(parent, tag))
			if (e.getAttribute(attr).equals(value)) return e;
		return null;
	}

	/** Text of the first child element with this tag, "" when there is none. */
	public static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? "" : e.getTextContent();
	}

	/** Appends an element, with text when text is not null. */
	public static Element add(Element parent, String tag, String text) {
		Element e = parent.getOwnerDocument().createElement(tag);
		if (text != null) e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	/** Appends deep copies of from's child elements. */
	public static void copy(Element from, Element to) {
		for (Element e : children(from, null)) to.appendChild(to.getOwnerDocument().importNode(e, true));
	}

	/** Drops comments and whitespace-only text, so copied elements carry no whitespace. */
	private static void clean(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.COMMENT_NODE || (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())) parent.removeChild(n);
			else clean(n);
			n = next;
		}
	}

	// ----- HTTP

	private void service(HttpExchange ex) throws IOException {
		byte[] reply;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			reply = answer(in).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			reply = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		send(ex, status, "text/xml; charset=utf-8", reply);
	}

	private synchronized String answer(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document request = f.newDocumentBuilder().parse(in);
		Element op = child((Element) request.getElementsByTagNameNS("*", "Body").item(0), null);
		String name = op.getLocalName();
		Operation operation = operations.get(name);
		if (operation == null) throw new IllegalArgumentException("operation not held: " + name);
		Map<String, String> args = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				return containsKey(key) ? super.get(key) : "";
			}
		};
		for (Element a : children(op, null)) args.put(a.getLocalName(), a.getTextContent());
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = reply.createElement(name + "Response");
		response.setAttribute("xmlns", op.getNamespaceURI() == null ? "" : op.getNamespaceURI());
		operation.run(args, add(response, name + "Result", null));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		write(response, s);
		String xml = s.append("</soap:Body></soap:Envelope>").toString();
		return indented ? xml.replace("><", ">\n\t<") : xml;
	}

	/** Writes elements and text only, with nothing between the elements. */
	private static void write(Node n, StringBuilder s) {
		if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
			s.append(escape(n.getNodeValue()));
		} else if (n.getNodeType() == Node.ELEMENT_NODE) {
			s.append('<').append(n.getNodeName());
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				s.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
			s.append('>');
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) write(c, s);
			s.append("</").append(n.getNodeName()).append('>');
		}
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** GET of an image file in the data folder's images/. */
	private void image(HttpExchange ex) throws IOException {
		File f = new File(new File(dataDir, "images"), ex.getRequestURI().getPath().substring(IMAGE_PATH.length()));
		if (!f.isFile()) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
