// Stands in for nothing of its own: what the area classes of the service replacement share to read
// a call's parameters, stamp a row's time, name an org and order rows by time.
package webservice;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

final class Values {

	private Values() {
	}

	/** The call's "parameters" object, empty when it has none. */
	static JSONObject parameters(JSONObject request) {
		JSONObject parameters = request.optJSONObject("parameters");
		return parameters == null ? new JSONObject() : parameters;
	}

	/** The trimmed text of parameters.key; "" when parameters or the value is missing or null. */
	static String text(JSONObject parameters, String key) {
		return parameters == null || parameters.isNull(key) ? "" : parameters.optString(key).trim();
	}

	/** Now, as the add_time of new rows. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The name of the org with this id, "" when there is none. */
	static String orgName(Store store, int id) {
		JSONObject org = store.find("orgs", "id", id);
		return org == null ? "" : org.optString("name");
	}

	/** Sorts by add_time, then id: oldest first when ascending, else newest first. */
	static void byTime(List<JSONObject> rows, boolean ascending) {
		Comparator<JSONObject> order = Comparator.comparing((JSONObject r) -> r.optString("add_time"))
				.thenComparingInt(r -> r.optInt("id"));
		rows.sort(ascending ? order : order.reversed());
	}
}
