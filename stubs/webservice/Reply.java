// Stands in for the reply format of the app's SOAP web service: every reply is the JSON object
// {"state":"successful"|"failed","message":"…",<other top-level fields>,"data":<array|object>}.
package webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

	/** http://host:port of the call being answered, from its Host header (set by WebService). */
	static final ThreadLocal<String> base = new ThreadLocal<String>();

	private Reply() {
	}

	/**
	 * A successful reply: data is a JSONArray of rows, a JSONObject or a List of rows; extra are
	 * further top-level fields as name, value, name, value, …
	 */
	public static JSONObject ok(String message, Object data, Object... extra) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("state", "successful");
		reply.put("message", message);
		for (int i = 0; i + 1 < extra.length; i += 2)
			reply.put(extra[i].toString(), extra[i + 1]);
		reply.put("data", data instanceof List ? new JSONArray((List<?>) data) : data);
		return reply;
	}

	/** A failed reply with no rows. */
	public static JSONObject fail(String message) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("state", "failed");
		reply.put("message", message);
		reply.put("data", new JSONArray());
		return reply;
	}

	/**
	 * A successful reply holding the page of rows that the request's page_index (from 1) and
	 * page_size ask for (all rows when it names no page size), with total_records = rows.size().
	 */
	public static JSONObject page(List<JSONObject> rows, JSONObject request) throws JSONException {
		int size = request.optInt("page_size", rows.size());
		int index = request.optInt("page_index", 1);
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = (index - 1) * size; i >= 0 && i < index * size && i < rows.size(); i++)
			page.add(rows.get(i));
		return ok("获取成功", page, "total_records", rows.size());
	}

	/** A file path of the seed ("/files/x.png") as an absolute URL on the address the call came to. */
	public static String url(String path) {
		return path.startsWith("/") ? base.get() + path : path;
	}

	/** A copy of row with the file paths under the given keys turned into absolute URLs. */
	public static JSONObject row(JSONObject row, String... fileKeys) throws JSONException {
		JSONObject copy = new JSONObject(row.toString());
		for (String key : fileKeys) {
			if (copy.has(key))
				copy.put(key, url(copy.getString(key)));
		}
		return copy;
	}
}
