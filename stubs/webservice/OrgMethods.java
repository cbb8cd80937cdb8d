// Stands in for the organisation method of the app's SOAP web service that several areas share:
// GetOrgList over the orgs table of seed/core.json (rows id, pid, level, type, name, img_url, ...).
package webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrgMethods {

	private OrgMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetOrgList", OrgMethods::getOrgList);
	}

	/**
	 * {"parameters":{"type", ...}}: "all_org" → the whole tree from the top (each row with its
	 * child_org rows); "county" → the counties; "org" with "id" → the children of that org;
	 * "countyandcity" → the city and its counties; "orgChildOrg" with "user_id" → the children of
	 * the user's own org.
	 */
	static Object getOrgList(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String type = parameters == null ? "" : parameters.optString("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (type) {
		case "all_org":
			for (JSONObject org : children(store, 0))
				rows.add(tree(store, org));
			break;
		case "county":
			rows = ofType(store, "county");
			break;
		case "org":
			rows = children(store, parameters.optInt("id"));
			break;
		case "countyandcity":
			rows = ofType(store, "city");
			rows.addAll(ofType(store, "county"));
			break;
		case "orgChildOrg":
			JSONObject user = store.find("users", "id", parameters.optInt("user_id"));
			if (user == null)
				return Reply.fail("用户不存在");
			rows = children(store, user.getInt("org_id"));
			break;
		default:
			return Reply.fail("未知的类型");
		}
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			reply.add(Reply.row(row, "img_url"));
		return Reply.ok("获取成功", reply);
	}

	private static JSONObject tree(Store store, JSONObject org) throws Exception {
		JSONArray childOrg = new JSONArray();
		for (JSONObject child : children(store, org.getInt("id")))
			childOrg.put(tree(store, child));
		return new JSONObject(org.toString()).put("child_org", childOrg);
	}

	static List<JSONObject> children(Store store, int pid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject org : store.table("orgs")) {
			if (org.optInt("pid") == pid)
				rows.add(org);
		}
		return rows;
	}

	private static List<JSONObject> ofType(Store store, String type) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject org : store.table("orgs")) {
			if (type.equals(org.optString("type")))
				rows.add(org);
		}
		return rows;
	}
}
