// Stands in for the sign-in, SMS and convenience-link methods of the app's SOAP web service:
// GetSign and SubmitSign (table sign), GetOrgUser (users of seed/core.json), SubmitMessage (table
// sms_message) and GetLinkList (table link_list), tables of seed/services.json.
package webservice;

import static webservice.Values.byTime;
import static webservice.Values.now;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceMethods {

	private ServiceMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetSign", ServiceMethods::getSign);
		methods.put("SubmitSign", ServiceMethods::submitSign);
		methods.put("GetOrgUser", ServiceMethods::getOrgUser);
		methods.put("SubmitMessage", ServiceMethods::submitMessage);
		methods.put("GetLinkList", ServiceMethods::getLinkList);
	}

	/** The user named by parameters.user_id, or null. */
	private static JSONObject user(JSONObject parameters, Store store) {
		String id = parameters == null ? "" : parameters.optString("user_id");
		return id.isEmpty() ? null : store.find("users", "id", id);
	}

	/** The sign records of a user (oldest first) whose add_time starts with prefix ("" for all). */
	private static List<JSONObject> signs(Store store, int userId, String prefix) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("sign")) {
			if (row.optInt("user_id") == userId && row.optString("add_time").startsWith(prefix))
				rows.add(row);
		}
		byTime(rows, true);
		return rows;
	}

	/**
	 * {"parameters":{"user_id", "year_month"}}: the user's sign records (add_time) of that month
	 * ("yyyy-MM"), or all of them without year_month; sign_count = how many.
	 */
	static Object getSign(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		JSONObject user = user(parameters, store);
		if (user == null)
			return Reply.fail("用户不存在");
		String month = parameters.optString("year_month");
		if (!month.isEmpty() && !month.matches("\\d{4}-\\d{2}"))
			return Reply.fail("年月格式不正确");
		List<JSONObject> rows = signs(store, user.getInt("id"), month);
		return Reply.page(rows, request).put("sign_count", rows.size());
	}

	/** {"parameters":{"user_id"}}: signs the user in today, once a day; sign_count = this month's. */
	static Object submitSign(JSONObject request, Store store) throws Exception {
		JSONObject user = user(request.optJSONObject("parameters"), store);
		if (user == null)
			return Reply.fail("用户不存在");
		Date now = new Date();
		int userId = user.getInt("id");
		if (!signs(store, userId, new SimpleDateFormat("yyyy-MM-dd").format(now)).isEmpty())
			return Reply.fail("今天已签到，请明天再来");
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("sign"));
		row.put("user_id", userId);
		row.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		store.table("sign").add(row);
		return Reply.ok("签到成功", row, "sign_count",
				signs(store, userId, new SimpleDateFormat("yyyy-MM").format(now)).size());
	}

	/**
	 * {"parameters":{"org_list":"3,7"}}: the users of those orgs (id, real_name, user_name = phone,
	 * org_id, org_name); failed when none.
	 */
	static Object getOrgUser(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String list = parameters == null ? "" : parameters.optString("org_list").trim();
		if (!list.matches("\\d+(,\\d+)*"))
			return Reply.fail("请选择机构");
		List<String> orgIds = List.of(list.split(","));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject user : store.table("users")) {
			String orgId = user.optString("org_id");
			if (orgIds.contains(orgId)) {
				JSONObject org = store.find("orgs", "id", orgId);
				JSONObject row = new JSONObject();
				row.put("id", user.get("id"));
				row.put("real_name", user.optString("real_name"));
				row.put("user_name", user.optString("user_name"));
				row.put("org_id", user.get("org_id"));
				row.put("org_name", org == null ? "" : org.optString("name"));
				rows.add(row);
			}
		}
		if (rows.isEmpty())
			return Reply.fail("所选机构暂无人员");
		return Reply.page(rows, request);
	}

	/**
	 * {"parameters":{"title", "content", "number_list", "type"}}: keeps the message (number_list:
	 * phone numbers joined by ";"; type "" 一般短信, "1" 政治问候, "2" 生日问候) in sms_message, as
	 * sent now.
	 */
	static Object submitMessage(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		if (parameters == null)
			return Reply.fail("缺少参数");
		String title = parameters.optString("title").trim();
		String content = parameters.optString("content").trim();
		String numbers = parameters.optString("number_list").trim();
		if (title.isEmpty() || content.isEmpty() || numbers.isEmpty())
			return Reply.fail("请填写主题、内容和号码");
		for (String number : numbers.split(";")) {
			if (!number.matches("1\\d{10}"))
				return Reply.fail("号码不正确：" + number);
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("sms_message"));
		row.put("title", title);
		row.put("content", content);
		row.put("number_list", numbers);
		row.put("type", parameters.optString("type"));
		row.put("add_time", now());
		store.table("sms_message").add(row);
		return Reply.ok("提交成功", row);
	}

	/** No json: the groups of links (title, links = rows title/site_url), site_url as absolute URL. */
	static Object getLinkList(JSONObject request, Store store) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject group : store.table("link_list")) {
			JSONObject row = new JSONObject(group.toString());
			JSONArray links = new JSONArray();
			JSONArray seedLinks = group.optJSONArray("links");
			for (int i = 0; seedLinks != null && i < seedLinks.length(); i++)
				links.put(Reply.row(seedLinks.getJSONObject(i), "site_url"));
			rows.add(row.put("links", links));
		}
		return Reply.page(rows, request);
	}
}
