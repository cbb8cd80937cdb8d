// Stands in for the list of methods of the app's SOAP web service: the one place that names the
// area classes whose methods the replacement answers.
package webservice;

import java.util.HashMap;
import java.util.Map;

final class Methods {

	private Methods() {
	}

	/** Every area class puts its methods here: one line per area. */
	static Map<String, Method> all() {
		Map<String, Method> methods = new HashMap<String, Method>();
		HomeMethods.register(methods);
		OrgMethods.register(methods);
		ServiceMethods.register(methods);
		AccountMethods.register(methods);
		HomelandMethods.register(methods);
		GridMethods.register(methods);
		NewsMethods.register(methods);
		OpinionMethods.register(methods);
		RepresentativeMethods.register(methods);
		return methods;
	}
}
