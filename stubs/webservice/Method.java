// Stands in for one method of the app's SOAP web service (…/AppDataSource/interface.asmx): an area
// class (HomeMethods, …) registers one of these per method name in Methods.all().
package webservice;

import org.json.JSONObject;

public interface Method {

	/**
	 * Answers one call. request is the call's jsonString ({} when it has none); the result is the
	 * reply object (see Reply) or its JSON text. Calls run one at a time, holding the store.
	 */
	Object call(JSONObject request, Store store) throws Exception;
}
