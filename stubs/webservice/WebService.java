// Stands in for the app's SOAP web service (…/AppDataSource/interface.asmx, namespace
// http://tempuri.org/) and for the web server that holds its files: a small HTTP server on
// 127.0.0.1 that answers SOAP 1.1 calls from the Store and serves stubs/webservice/files under /files/.
// Alone (port 8080): mvn -q -o compile && java -cp target/classes:<android-all jar, for org.json>
// webservice.WebService 8080
package webservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebService {

	public static final String PATH = "/AppDataSource/interface.asmx";
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final Map<String, Method> methods = Methods.all();

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;
	private final File files;

	private WebService(HttpServer server, Store store, File files) {
		this.server = server;
		this.store = store;
		this.files = files;
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "webservice");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext(PATH, this::answer);
		server.createContext("/files/", this::serveFile);
	}

	public static void main(String[] args) throws Exception {
		WebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("webservice: " + service.getUrl());
	}

	/** The served files: the property lsdqt.stub.files, else stubs/webservice/files of the working directory. */
	static File filesDir() {
		return new File(System.getProperty("lsdqt.stub.files", "stubs/webservice/files"));
	}

	/** Loads the store from the seed folder and serves on 127.0.0.1:port (0: a free port). */
	public static WebService start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		WebService service = new WebService(server, Store.load(Store.seedDir()), filesDir());
		server.start();
		return service;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String name = null;
		JSONObject request = new JSONObject();
		try {
			Element body = firstElement(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement(), SOAP, "Body");
			Element call = body == null ? null : firstElement(body, null, null);
			if (call == null) {
				fault(exchange, "soap:Client", "no method in the SOAP body");
				return;
			}
			name = call.getLocalName().trim();
			Element json = firstElement(call, null, "jsonString");
			if (json != null && !json.getTextContent().trim().isEmpty())
				request = new JSONObject(json.getTextContent());
		} catch (Exception e) {
			fault(exchange, "soap:Client", "unreadable request: " + e.getMessage());
			return;
		}
		System.out.println("webservice: " + name + " " + request);
		// like an .asmx service, the SOAPAction header must name the method called
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action != null && !action.equals("\"http://tempuri.org/" + name + "\"")) {
			fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action);
			return;
		}
		Method method = methods.get(name);
		if (method == null) {
			fault(exchange, "soap:Client", "unknown method " + name);
			return;
		}
		String reply;
		try {
			Reply.base.set("http://" + exchange.getRequestHeaders().getFirst("Host"));
			synchronized (store) {
				reply = method.call(request, store).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fault(exchange, "soap:Server", name + ": " + e);
			return;
		} finally {
			Reply.base.remove();
		}
		send(exchange, 200, "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
				+ escape(reply) + "</" + name + "Result></" + name + "Response>");
	}

	/** The first child element of parent in namespace ns (any if null) with local name name (any if null). */
	private static Element firstElement(Element parent, String ns, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
					&& (name == null || name.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	private static void fault(HttpExchange exchange, String code, String text) throws IOException {
		System.out.println("webservice: fault " + text);
		send(exchange, 500, "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
				+ "</faultstring></soap:Fault>");
	}

	private static void send(HttpExchange exchange, int status, String bodyContent) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(files, name);
		if (name.isEmpty() || name.contains("/") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
