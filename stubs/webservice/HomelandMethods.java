// Stands in for the 掌上家园, 基层活动 and 党员电商 methods of the app's SOAP web service:
// PalmHomeLogin, GetOrgLifeList, SubmitOnlineReg (tables org_life and online_reg, with users of
// seed/core.json), GetBasicActivity (table basic_activity, orgs of core.json), and the shop's
// GetRetailerList, GetRetailerRecord, GetRetailerComment, SubmitRetailerComment and
// SubmitRetCommentDel (tables retailer and retailer_comment; the shop identity is a users row:
// user_id = its id, user_type = its user_type). All in seed/homeland.json.
package webservice;

import static webservice.Values.byTime;
import static webservice.Values.now;
import static webservice.Values.parameters;
import static webservice.Values.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomelandMethods {

	private HomelandMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("PalmHomeLogin", HomelandMethods::palmHomeLogin);
		methods.put("GetOrgLifeList", HomelandMethods::getOrgLifeList);
		methods.put("SubmitOnlineReg", HomelandMethods::submitOnlineReg);
		methods.put("GetBasicActivity", HomelandMethods::getBasicActivity);
		methods.put("GetRetailerList", HomelandMethods::getRetailerList);
		methods.put("GetRetailerRecord", HomelandMethods::getRetailerRecord);
		methods.put("GetRetailerComment", HomelandMethods::getRetailerComment);
		methods.put("SubmitRetailerComment", HomelandMethods::submitRetailerComment);
		methods.put("SubmitRetCommentDel", HomelandMethods::submitRetCommentDel);
	}

	/**
	 * {"parameters":{real_name, tel, type}}: the member is a users row whose real_name and
	 * user_name (the phone) match, or a member who registered online (SubmitOnlineReg) with that
	 * name, phone and type (2 流动党员之家, 3 苏施党员之家) → data {org_id, real_name, tel, type}.
	 */
	static Object palmHomeLogin(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		String name = text(p, "real_name"), tel = text(p, "tel"), type = text(p, "type");
		if (name.isEmpty() || tel.isEmpty())
			return Reply.fail("请填写姓名和电话");
		if (!"2".equals(type) && !"3".equals(type))
			return Reply.fail("未知的类型");
		Object orgId = null;
		for (JSONObject user : store.table("users")) {
			if (name.equals(user.optString("real_name")) && tel.equals(user.optString("user_name")))
				orgId = user.get("org_id");
		}
		for (JSONObject reg : store.table("online_reg")) {
			if (orgId == null && name.equals(reg.optString("real_name")) && tel.equals(reg.optString("tel"))
					&& type.equals(reg.optString("type")))
				orgId = reg.get("org_id");
		}
		if (orgId == null)
			return Reply.fail("没有该党员的登记信息");
		JSONObject data = new JSONObject();
		data.put("org_id", orgId);
		data.put("real_name", name);
		data.put("tel", tel);
		data.put("type", type);
		return Reply.ok("验证成功", data);
	}

	/** {"page_index","page_size","parameters":{org_id}}: the org's life records, newest first. */
	static Object getOrgLifeList(JSONObject request, Store store) throws Exception {
		String orgId = text(parameters(request), "org_id");
		if (orgId.isEmpty())
			return Reply.fail("缺少组织");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("org_life")) {
			if (orgId.equals(row.optString("org_id")))
				rows.add(row);
		}
		byTime(rows, false);
		return Reply.page(rows, request);
	}

	/**
	 * {"parameters":{real_name, age, sex, nation, party_time, tel, native, org_id, specialty,
	 * type}}: name, phone and an existing org required; stored in online_reg (the member can then
	 * pass PalmHomeLogin for that type).
	 */
	static Object submitOnlineReg(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		if (text(p, "real_name").isEmpty() || text(p, "tel").isEmpty())
			return Reply.fail("请填写姓名和电话");
		if (store.find("orgs", "id", text(p, "org_id")) == null)
			return Reply.fail("组织不存在");
		String type = text(p, "type");
		if (!"2".equals(type) && !"3".equals(type))
			return Reply.fail("未知的类型");
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("online_reg"));
		for (String key : new String[] { "real_name", "age", "sex", "nation", "party_time", "tel", "native",
				"specialty", "type" })
			row.put(key, text(p, key));
		row.put("org_id", Integer.parseInt(text(p, "org_id")));
		row.put("add_time", now());
		store.table("online_reg").add(row);
		return Reply.ok("登记成功", row);
	}

	/** The org of that id and all orgs below it. */
	private static List<String> orgAndBelow(Store store, int id) {
		List<String> ids = new ArrayList<String>();
		ids.add(String.valueOf(id));
		for (JSONObject child : OrgMethods.children(store, id))
			ids.addAll(orgAndBelow(store, child.optInt("id")));
		return ids;
	}

	/**
	 * {"page_index","page_size","parameters":{org_id, title}}: activities of the org and the orgs
	 * below it (all when org_id is empty) whose title holds the keyword, newest first;
	 * org_activity_attach rows with thumb_path as URLs.
	 */
	static Object getBasicActivity(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		String orgId = text(p, "org_id"), title = text(p, "title");
		List<String> orgs = null;
		if (!orgId.isEmpty()) {
			if (store.find("orgs", "id", orgId) == null)
				return Reply.fail("组织不存在");
			orgs = orgAndBelow(store, Integer.parseInt(orgId));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("basic_activity")) {
			if ((orgs == null || orgs.contains(row.optString("org_id"))) && row.optString("title").contains(title))
				rows.add(row);
		}
		byTime(rows, false);
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			reply.add(withUrls(row, "org_activity_attach"));
		return Reply.page(reply, request);
	}

	/** A copy of row with the thumb_path of each row under listKey as a URL. */
	private static JSONObject withUrls(JSONObject row, String listKey) throws Exception {
		JSONObject copy = Reply.row(row, "product_img");
		JSONArray list = copy.optJSONArray(listKey);
		for (int i = 0; list != null && i < list.length(); i++)
			list.put(i, Reply.row(list.getJSONObject(i), "thumb_path"));
		return copy;
	}

	/** A retailer row as the app reads it: picture URLs, comment_count from the comments. */
	private static JSONObject retailer(Store store, JSONObject row) throws Exception {
		JSONObject copy = withUrls(row, "albums");
		int count = 0;
		for (JSONObject c : store.table("retailer_comment"))
			if (c.optInt("retailer_id") == row.getInt("id"))
				count++;
		copy.put("comment_count", count);
		return copy;
	}

	/**
	 * {"page_index","page_size","parameters":{type, keywords, search_type, user_id, user_type}}:
	 * type 1 供应 / 2 求购 rows, or 3 the rows of the shop identity user_id + user_type; a keyword
	 * is looked for in product_title (search_type 1) or product_content (2); newest first.
	 */
	static Object getRetailerList(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		String type = text(p, "type"), keywords = text(p, "keywords"), searchType = text(p, "search_type");
		String userId = text(p, "user_id"), userType = text(p, "user_type");
		if (!type.matches("[123]"))
			return Reply.fail("未知的信息类型");
		if ("3".equals(type) && userId.isEmpty())
			return Reply.fail("请先验证身份");
		if (!keywords.isEmpty() && !searchType.matches("[12]"))
			return Reply.fail("未知的搜索类型");
		String field = "2".equals(searchType) ? "product_content" : "product_title";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("retailer")) {
			boolean ofType = "3".equals(type)
					? userId.equals(row.optString("user_id")) && userType.equals(row.optString("user_type"))
					: type.equals(row.optString("type"));
			if (ofType && row.optString(field).contains(keywords))
				rows.add(row);
		}
		byTime(rows, false);
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			reply.add(retailer(store, row));
		return Reply.page(reply, request);
	}

	/** {"parameters":{"id"}}: the record, its click_num counted up by this view. */
	static Object getRetailerRecord(JSONObject request, Store store) throws Exception {
		JSONObject row = store.find("retailer", "id", text(parameters(request), "id"));
		if (row == null)
			return Reply.fail("信息不存在");
		row.put("click_num", row.optInt("click_num") + 1);
		return Reply.ok("获取成功", retailer(store, row));
	}

	/** The comments under parent (0: top level) as the app reads them, each with its childrens. */
	private static JSONArray comments(Store store, int retailerId, int parent, String userId, String userType)
			throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("retailer_comment"))
			if (c.optInt("retailer_id") == retailerId && c.optInt("parent_id") == parent)
				rows.add(c);
		byTime(rows, true);
		JSONArray reply = new JSONArray();
		for (JSONObject c : rows) {
			JSONObject user = store.find("users", "id", c.opt("user_id"));
			JSONObject row = new JSONObject();
			row.put("id", c.getInt("id"));
			row.put("comment_user_name", user == null ? "" : user.optString("real_name"));
			row.put("comment_content", c.optString("content"));
			row.put("add_time", c.optString("add_time"));
			row.put("is_del_permission",
					userId.equals(c.optString("user_id")) && userType.equals(c.optString("user_type")));
			row.put("is_reply", parent != 0);
			row.put("childrens", comments(store, retailerId, c.getInt("id"), userId, userType));
			reply.put(row);
		}
		return reply;
	}

	/**
	 * {"parameters":{id, user_id, user_type}}: the record's comment thread (rows id,
	 * comment_user_name, comment_content, add_time, is_del_permission = the asker's own, is_reply,
	 * childrens), comment_count = all its comments.
	 */
	static Object getRetailerComment(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		JSONObject row = store.find("retailer", "id", text(p, "id"));
		if (row == null)
			return Reply.fail("信息不存在");
		JSONArray thread = comments(store, row.getInt("id"), 0, text(p, "user_id"), text(p, "user_type"));
		return Reply.ok("获取成功", thread, "comment_count", retailer(store, row).getInt("comment_count"));
	}

	/**
	 * {"parameters":{user_id, user_type, id, parent_id, content}}: a comment (parent_id "") or a
	 * reply to a comment of the same record, by the shop identity (a users row).
	 */
	static Object submitRetailerComment(JSONObject request, Store store) throws Exception {
		JSONObject p = parameters(request);
		JSONObject user = store.find("users", "id", text(p, "user_id"));
		if (user == null || !user.optString("user_type").equals(text(p, "user_type")))
			return Reply.fail("请先验证身份");
		JSONObject record = store.find("retailer", "id", text(p, "id"));
		if (record == null)
			return Reply.fail("信息不存在");
		String content = text(p, "content"), parentId = text(p, "parent_id");
		if (content.isEmpty())
			return Reply.fail("请填写留言内容");
		int parent = 0;
		if (!parentId.isEmpty()) {
			JSONObject to = store.find("retailer_comment", "id", parentId);
			if (to == null || to.optInt("retailer_id") != record.getInt("id"))
				return Reply.fail("回复的留言不存在");
			parent = to.getInt("id");
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("retailer_comment"));
		row.put("retailer_id", record.getInt("id"));
		row.put("parent_id", parent);
		row.put("user_id", user.getInt("id"));
		row.put("user_type", user.optString("user_type"));
		row.put("content", content);
		row.put("add_time", now());
		store.table("retailer_comment").add(row);
		return Reply.ok("发表成功", row);
	}

	/** {"parameters":{comment_id}}: deletes the comment and every reply below it. */
	static Object submitRetCommentDel(JSONObject request, Store store) throws Exception {
		JSONObject comment = store.find("retailer_comment", "id", text(parameters(request), "comment_id"));
		if (comment == null)
			return Reply.fail("留言不存在");
		List<Integer> gone = new ArrayList<Integer>();
		gone.add(comment.getInt("id"));
		for (int i = 0; i < gone.size(); i++)
			for (JSONObject c : store.table("retailer_comment"))
				if (c.optInt("parent_id") == gone.get(i))
					gone.add(c.getInt("id"));
		store.table("retailer_comment").removeIf(c -> gone.contains(c.optInt("id")));
		return Reply.ok("删除成功", new JSONObject().put("comment_id", comment.getInt("id")));
	}
}
