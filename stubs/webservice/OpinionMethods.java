// Stands in for the 群众心声 (opinion) methods of the app's SOAP web service: GetCategoryList,
// GetGroupVoice, GetGroupVoiceRecord, SubmitGroupVoice and SubmitGroupVoiceHandle, over the tables
// group_voice_category, group_voice and group_voice_handle of seed/opinion.json (with users and orgs
// of seed/core.json). An opinion is addressed to an org (org_id); the org that has it now
// (handle_org_id) may reply to it, and report it up to its parent org.
package webservice;

import static webservice.Values.now;
import static webservice.Values.orgName;
import static webservice.Values.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OpinionMethods {

	private OpinionMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetCategoryList", OpinionMethods::getCategoryList);
		methods.put("GetGroupVoice", OpinionMethods::getGroupVoice);
		methods.put("GetGroupVoiceRecord", OpinionMethods::getGroupVoiceRecord);
		methods.put("SubmitGroupVoice", OpinionMethods::submitGroupVoice);
		methods.put("SubmitGroupVoiceHandle", OpinionMethods::submitGroupVoiceHandle);
	}

	/** {"parameters":{"category_code"}}: the opinion types (category_id, channel_id, category_title). */
	static Object getCategoryList(JSONObject request, Store store) throws Exception {
		String code = text(request.optJSONObject("parameters"), "category_code");
		if (code.isEmpty())
			return Reply.fail("缺少栏目代码");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject category : store.table("group_voice_category")) {
			if (code.equals(category.optString("category_code")))
				rows.add(category);
		}
		if (rows.isEmpty())
			return Reply.fail("栏目不存在");
		return Reply.ok("获取成功", rows);
	}

	/**
	 * {"page_index","page_size","parameters":{"type"...}}: type 3 → the public opinions; type 1 with
	 * "user_tel" → the opinions left with that phone number; type 4 with "user_id" → the opinions
	 * the user's org has to handle. Newest first, one page.
	 */
	static Object getGroupVoice(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		if (parameters == null)
			return Reply.fail("缺少参数");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (parameters.optInt("type")) {
		case 3:
			for (JSONObject voice : store.table("group_voice")) {
				if (voice.optBoolean("is_open"))
					rows.add(voice);
			}
			break;
		case 1:
			String tel = text(parameters, "user_tel");
			if (tel.isEmpty())
				return Reply.fail("请输入手机号码");
			for (JSONObject voice : store.table("group_voice")) {
				if (tel.equals(voice.optString("user_tel")))
					rows.add(voice);
			}
			break;
		case 4:
			JSONObject user = store.find("users", "id", text(parameters, "user_id"));
			if (user == null)
				return Reply.fail("用户不存在");
			for (JSONObject voice : store.table("group_voice")) {
				if (voice.optInt("handle_org_id") == user.optInt("org_id"))
					rows.add(voice);
			}
			break;
		default:
			return Reply.fail("未知的类型");
		}
		rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject voice : rows) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "id", "title", "content", "user_name", "add_time", "state" })
				row.put(key, voice.opt(key));
			row.put("org_name", orgName(store, voice.optInt("org_id")));
			reply.add(row);
		}
		return Reply.page(reply, request);
	}

	/**
	 * {"parameters":{"feel_id","user_id"}}: the opinion with its handling records (feel_handle),
	 * is_handle = the user's org has it now, is_report = it may also go up to that org's parent.
	 */
	static Object getGroupVoiceRecord(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String feelId = text(parameters, "feel_id");
		JSONObject voice = feelId.isEmpty() ? null : store.find("group_voice", "id", feelId);
		if (voice == null)
			return Reply.fail(feelId.isEmpty() ? "缺少心声编号" : "心声不存在").put("is_report", false)
					.put("is_handle", false);
		JSONObject user = store.find("users", "id", text(parameters, "user_id"));
		boolean handle = mayHandle(voice, user);
		JSONObject record = new JSONObject();
		for (String key : new String[] { "id", "title", "content", "user_name", "add_time", "state" })
			record.put(key, voice.opt(key));
		record.put("add_org", orgName(store, voice.optInt("org_id")));
		JSONArray handles = new JSONArray();
		for (JSONObject row : store.table("group_voice_handle")) {
			if (row.optInt("feel_id") == voice.optInt("id"))
				handles.put(row);
		}
		record.put("feel_handle", handles);
		return Reply.ok("获取成功", record, "is_handle", handle, "is_report", handle && parentOrg(store, voice) != null);
	}

	/**
	 * {"parameters":{"category_id","title","content", then either "user_name","user_tel",
	 * "user_type","is_open","org_id" or "user_id" (a member: name, phone and org are his)}}:
	 * stores a new opinion, waiting at the org it is addressed to.
	 */
	static Object submitGroupVoice(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		if (parameters == null)
			return Reply.fail("缺少参数");
		JSONObject category = store.find("group_voice_category", "category_id", text(parameters, "category_id"));
		if (category == null)
			return Reply.fail("请选择建议类型");
		String title = text(parameters, "title");
		String content = text(parameters, "content");
		if (title.isEmpty() || content.isEmpty())
			return Reply.fail("建议内容或标题不能为空");
		JSONObject voice = new JSONObject();
		String userId = text(parameters, "user_id");
		if (!userId.isEmpty()) {
			JSONObject user = store.find("users", "id", userId);
			if (user == null)
				return Reply.fail("用户不存在");
			voice.put("user_id", user.getInt("id"));
			voice.put("user_name", user.optString("real_name"));
			voice.put("user_tel", user.optString("user_name"));
			voice.put("user_type", user.optInt("user_type"));
			voice.put("org_id", user.optInt("org_id"));
		} else {
			String name = text(parameters, "user_name");
			String tel = text(parameters, "user_tel");
			if (name.isEmpty() || tel.isEmpty())
				return Reply.fail("请填写姓名和联系电话");
			if (!tel.matches("1\\d{10}"))
				return Reply.fail("手机号码格式不正确");
			JSONObject org = store.find("orgs", "id", text(parameters, "org_id"));
			if (org == null)
				return Reply.fail("请选择反映单位");
			voice.put("user_id", 0);
			voice.put("user_name", name);
			voice.put("user_tel", tel);
			voice.put("user_type", parameters.optInt("user_type"));
			voice.put("org_id", org.getInt("id"));
		}
		voice.put("id", store.nextId("group_voice"));
		voice.put("category_id", category.getInt("category_id"));
		voice.put("channel_id", category.getInt("channel_id"));
		voice.put("title", title);
		voice.put("content", content);
		voice.put("is_open", parameters.optBoolean("is_open", true));
		voice.put("handle_org_id", voice.getInt("org_id"));
		voice.put("add_time", now());
		voice.put("state", "待处理");
		store.table("group_voice").add(voice);
		return Reply.ok("提交成功", new JSONObject(voice.toString()));
	}

	/**
	 * {"parameters":{"feel_id","user_id","action":"回复"|"上报","handle_content"}}: a member of the
	 * org that has the opinion answers it, or reports it up to the parent org, which has it then.
	 */
	static Object submitGroupVoiceHandle(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		JSONObject voice = store.find("group_voice", "id", text(parameters, "feel_id"));
		if (voice == null)
			return Reply.fail("心声不存在");
		JSONObject user = store.find("users", "id", text(parameters, "user_id"));
		if (user == null)
			return Reply.fail("请先登录");
		String action = text(parameters, "action");
		String content = text(parameters, "handle_content");
		if (content.isEmpty())
			return Reply.fail("提交内容不能为空");
		if (!mayHandle(voice, user))
			return Reply.fail("无权处理该心声");
		JSONObject parent = parentOrg(store, voice);
		if ("回复".equals(action)) {
			voice.put("state", "已回复");
		} else if ("上报".equals(action)) {
			if (parent == null)
				return Reply.fail("没有上级组织可以上报");
			voice.put("handle_org_id", parent.getInt("id"));
			voice.put("state", "已上报");
		} else {
			return Reply.fail("未知的处理方式");
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("group_voice_handle"));
		row.put("feel_id", voice.getInt("id"));
		row.put("user_id", user.getInt("id"));
		row.put("handle_user", user.optString("real_name"));
		row.put("handle_time", now());
		row.put("action", action);
		row.put("handle_content", content);
		store.table("group_voice_handle").add(row);
		return Reply.ok("提交成功", new JSONObject(row.toString()));
	}

	private static boolean mayHandle(JSONObject voice, JSONObject user) {
		return user != null && user.optInt("org_id") == voice.optInt("handle_org_id");
	}

	private static JSONObject parentOrg(Store store, JSONObject voice) {
		JSONObject org = store.find("orgs", "id", voice.optInt("handle_org_id"));
		return org == null ? null : store.find("orgs", "id", org.optInt("pid"));
	}
}
