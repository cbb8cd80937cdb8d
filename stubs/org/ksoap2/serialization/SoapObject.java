/*
 * Stand-in for the ksoap2 library: an element of a SOAP body (the request's method element, the
 * reply's response element) with its named child values in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * This stub reaches properties only by index; ksoap2's SoapObject also finds them by name.
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final ArrayList<String> propertyNames = new ArrayList<String>();
	private final ArrayList<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		properties.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index);
	}
}
