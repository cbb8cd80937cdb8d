/*
 * Stand-in for the ksoap2 library: SOAP 1.1 over HTTP with java.net.HttpURLConnection. call()
 * POSTs the envelope as text/xml with the SOAPAction header and reads the reply into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private final String url;

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	private final int timeout;

	/**
	 * When set, call() keeps the request XML in requestDump.
	 */
	public boolean debug;

	/**
	 * This stub keeps only the request; ksoap2 with debug also keeps the reply in responseDump.
	 */
	public String requestDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends envelope.bodyOut and fills envelope.bodyIn from the reply. A connection failure or a
	 * soap:Fault is an IOException, a reply that is not a SOAP envelope an
	 * XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xs = factory.newSerializer();
		xs.setOutput(request, "UTF-8");
		envelope.write(xs);
		byte[] body = request.toByteArray();
		if (debug)
			requestDump = new String(body, "UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// This stub adds quotes, and a null action gives "null"; ksoap2 sends the action as
			// given, and a null one as an empty quoted string.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// A fault comes with status 500 and its envelope in the error stream.
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(in, null);
			envelope.parse(xp);
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
