/*
 * Stand-in for the ksoap2 library: the SOAP 1.1 envelope. HttpTransportSE writes the request
 * from bodyOut and reads the reply's body element into bodyIn.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public Object bodyIn;

	public Object bodyOut;

	/**
	 * Written as the soap:encodingStyle attribute of the envelope when set.
	 */
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * Writes soap:Envelope/soap:Body around what writeBody writes.
	 */
	public void write(XmlSerializer xs) throws IOException {
		xs.startDocument("UTF-8", null);
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope");
		if (encodingStyle != null)
			xs.attribute(ENV, "encodingStyle", encodingStyle);
		xs.startTag(ENV, "Body");
		writeBody(xs);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	/**
	 * Reads a reply envelope into bodyIn. A soap:Fault in the body is thrown as an IOException
	 * carrying its faultcode and faultstring.
	 */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
		// A soap:Header before the body fails this require in this stub; ksoap2 reads the header
		// into headerIn.
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Body");
		xp.nextTag();
		if (ENV.equals(xp.getNamespace()) && "Fault".equals(xp.getName())) {
			String faultcode = null;
			String faultstring = null;
			while (xp.nextTag() == XmlPullParser.START_TAG) {
				String name = xp.getName();
				String text = xp.nextText();
				if ("faultcode".equals(name))
					faultcode = text;
				else if ("faultstring".equals(name))
					faultstring = text;
			}
			// This stub throws the fault here as a plain IOException; ksoap2 keeps a SoapFault in
			// bodyIn and getResponse throws it.
			throw new IOException("SOAP fault " + faultcode + ": " + faultstring);
		}
		bodyIn = parseBody(xp);
	}

	/**
	 * Writes bodyOut as the content of soap:Body.
	 */
	protected abstract void writeBody(XmlSerializer xs) throws IOException;

	/**
	 * Reads the element the parser stands on (the first one in soap:Body) and returns it.
	 */
	protected abstract Object parseBody(XmlPullParser xp) throws IOException, XmlPullParserException;
}
