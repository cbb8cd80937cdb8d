/*
 * Stand-in for the ksoap2 library: the envelope whose body is a SoapObject. The request writes
 * bodyOut as <method xmlns="namespace"><property>text</property>...</method>; the reply's
 * response element becomes a SoapObject whose values are the texts of its child elements.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * true: the method element declares its namespace as the default one, so the property
	 * elements are in it too (what .NET services read). false: the method element is prefixed
	 * and the property elements are in no namespace.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first value of the response element (the text of its XxxResult), null when it has
	 * none.
	 */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		// This stub returns only the first value; ksoap2 returns a Vector of all values when there
		// are several.
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer xs) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String namespace = request.getNamespace();
		String name = request.getName();
		String propertyNamespace = dotNet ? namespace : "";
		xs.setPrefix(dotNet ? "" : "n0", namespace);
		xs.startTag(namespace, name);
		for (int i = 0; i < request.getPropertyCount(); i++) {
			xs.startTag(propertyNamespace, request.getPropertyName(i));
			xs.text(request.getProperty(i).toString());
			xs.endTag(propertyNamespace, request.getPropertyName(i));
		}
		xs.endTag(namespace, name);
	}

	@Override
	protected Object parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapObject response = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG)
			response.addProperty(xp.getName(), xp.nextText());
		return response;
	}
}
