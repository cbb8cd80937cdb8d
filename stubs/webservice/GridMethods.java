// Stands in for the party grid methods of the app's SOAP web service (党建网格): GetOrgRecord,
// GetOrgGroup, GetOrgActivity, SubmitAttach, SubmitOrgActivity, GetEnumList, SubmitEvent,
// GetEventList, GetEventRecord, SubmitEventHandle and GetMailList, over the users and orgs of
// seed/core.json and the tables enum_list, org_activity, org_attach, events and event_handles of
// seed/grid.json. SubmitAttach keeps the uploaded picture as a file among the served files.
package webservice;

import static webservice.Values.byTime;
import static webservice.Values.now;
import static webservice.Values.orgName;
import static webservice.Values.parameters;
import static webservice.Values.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class GridMethods {

	/** Event states: set by SubmitEventHandle's four flags; new events start as 待处理. */
	static final String NEW = "待处理", HANDLING = "处理中", HANDLED = "已处理", COORDINATION = "协调中",
			REPORTED = "已上报";

	private GridMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetOrgRecord", GridMethods::getOrgRecord);
		methods.put("GetOrgGroup", GridMethods::getOrgGroup);
		methods.put("GetOrgActivity", GridMethods::getOrgActivity);
		methods.put("SubmitAttach", GridMethods::submitAttach);
		methods.put("SubmitOrgActivity", GridMethods::submitOrgActivity);
		methods.put("GetEnumList", GridMethods::getEnumList);
		methods.put("SubmitEvent", GridMethods::submitEvent);
		methods.put("GetEventList", GridMethods::getEventList);
		methods.put("GetEventRecord", GridMethods::getEventRecord);
		methods.put("SubmitEventHandle", GridMethods::submitEventHandle);
		methods.put("GetMailList", GridMethods::getMailList);
	}

	/**
	 * {"parameters":{"id"}}: the name of the org's person in charge, its mobile, address,
	 * member_count (its users), head_portrait (its picture as a URL) and child_org (its child orgs).
	 */
	static Object getOrgRecord(JSONObject request, Store store) throws Exception {
		JSONObject org = store.find("orgs", "id", number(parameters(request), "id"));
		if (org == null)
			return Reply.fail("机构不存在");
		JSONObject data = new JSONObject();
		data.put("id", org.getInt("id"));
		data.put("name", org.optString("charge"));
		data.put("mobile", org.optString("mobile"));
		data.put("address", org.optString("address"));
		data.put("member_count", usersOf(store, org.getInt("id")).size());
		data.put("head_portrait", org.has("img_url") ? Reply.url(org.getString("img_url")) : "");
		JSONArray childOrg = new JSONArray();
		for (JSONObject child : OrgMethods.children(store, org.getInt("id")))
			childOrg.put(Reply.row(child, "img_url"));
		data.put("child_org", childOrg);
		return Reply.ok("获取成功", data);
	}

	/** No json: the org groups of the grid, i.e. the orgs right under the top ones (the counties). */
	static Object getOrgGroup(JSONObject request, Store store) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject top : OrgMethods.children(store, 0)) {
			for (JSONObject org : OrgMethods.children(store, top.getInt("id")))
				rows.add(Reply.row(org, "img_url"));
		}
		return Reply.ok("获取成功", rows);
	}

	/**
	 * {"page_index","page_size","parameters":{"org_id","user_id"}}: the org's activities, newest
	 * first, with their pictures (org_activity_attach rows file_path, thumb_path); is_power is true
	 * when the org is the user's own or one below it (may add activities).
	 */
	static Object getOrgActivity(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject org = store.find("orgs", "id", number(parameters, "org_id"));
		if (org == null)
			return Reply.fail("机构不存在");
		int orgId = org.getInt("id");
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject activity : store.table("org_activity")) {
			if (activity.getInt("org_id") != orgId)
				continue;
			JSONObject row = new JSONObject();
			for (String key : new String[] { "id", "org_id", "title", "content", "add_time" })
				row.put(key, activity.get(key));
			row.put("org_name", org.optString("name"));
			row.put("user_name", realName(store, activity.optInt("user_id")));
			JSONArray attach = new JSONArray();
			JSONArray paths = activity.optJSONArray("attach_list");
			for (int i = 0; paths != null && i < paths.length(); i++) {
				String url = Reply.url(paths.getString(i));
				attach.put(new JSONObject().put("file_path", url).put("thumb_path", url));
			}
			row.put("org_activity_attach", attach);
			rows.add(row);
		}
		byTime(rows, false);
		return Reply.page(rows, request).put("is_power", user != null && mayAdd(store, user, org));
	}

	/**
	 * {"parameters":{"base"}}: a PNG or JPEG picture in base64; kept as a served file, whose path
	 * ("/files/…") comes back as file_path for SubmitOrgActivity's attach_list.
	 */
	static Object submitAttach(JSONObject request, Store store) throws Exception {
		String base = text(parameters(request), "base");
		if (base.isEmpty())
			return Reply.fail("缺少图片数据");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base);
		} catch (IllegalArgumentException e) {
			return Reply.fail("图片数据无效");
		}
		String type = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N'
				&& bytes[3] == 'G' ? ".png"
				: bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg" : null;
		if (type == null)
			return Reply.fail("只能上传png或jpg图片");
		int id = store.nextId("org_attach");
		String name = "grid_attach" + id + type;
		File file = new File(WebService.filesDir(), name);
		write(file, bytes);
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("file_path", "/files/" + name);
		row.put("add_time", now());
		store.table("org_attach").add(row);
		return Reply.ok("上传成功", row, "file_path", row.getString("file_path"));
	}

	/**
	 * {"parameters":{"org_id","title","content","attach_list","user_id"}}: a new activity of the org
	 * by a user of it or of an org above it; attach_list holds file_path values of SubmitAttach,
	 * comma separated.
	 */
	static Object submitOrgActivity(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject org = store.find("orgs", "id", number(parameters, "org_id"));
		if (org == null)
			return Reply.fail("机构不存在");
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		if (user == null)
			return Reply.fail("用户不存在");
		if (!mayAdd(store, user, org))
			return Reply.fail("无权为该机构添加活动");
		String title = text(parameters, "title");
		String content = text(parameters, "content");
		if (title.isEmpty() || content.isEmpty())
			return Reply.fail("标题和内容不能为空");
		JSONArray attach = new JSONArray();
		for (String path : text(parameters, "attach_list").split(",")) {
			if (path.trim().isEmpty())
				continue;
			if (store.find("org_attach", "file_path", path.trim()) == null)
				return Reply.fail("附件不存在：" + path.trim());
			attach.put(path.trim());
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("org_activity"));
		row.put("org_id", org.getInt("id"));
		row.put("user_id", user.getInt("id"));
		row.put("title", title);
		row.put("content", content);
		row.put("add_time", now());
		row.put("attach_list", attach);
		store.table("org_activity").add(row);
		return Reply.ok("添加成功", new JSONObject(row.toString()));
	}

	/** {"parameters":{"name"}}: the values of that enumeration (rows key, value), e.g. EventType. */
	static Object getEnumList(JSONObject request, Store store) throws Exception {
		String name = text(parameters(request), "name");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("enum_list")) {
			if (row.optString("name").equals(name))
				rows.add(row);
		}
		if (rows.isEmpty())
			return Reply.fail("没有该枚举：" + name);
		return Reply.ok("获取成功", rows);
	}

	/**
	 * {"parameters":{"title","category","charge","user_id","content","tag","place","date_time"}}: a
	 * new event of the user's org, state 待处理; category is an EventType key, tag 1 = urgent, date_time
	 * "yyyy-MM-dd HH:mm" or empty.
	 */
	static Object submitEvent(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		if (user == null)
			return Reply.fail("用户不存在");
		String category = text(parameters, "category");
		if (eventType(store, category) == null)
			return Reply.fail("请选择事件类别");
		String[] required = { "title", "charge", "content", "place" };
		for (String key : required) {
			if (text(parameters, key).isEmpty())
				return Reply.fail("请将内容填写完整");
		}
		String dateTime = text(parameters, "date_time");
		if (!dateTime.isEmpty()) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				format.setLenient(false);
				format.parse(dateTime);
			} catch (ParseException e) {
				return Reply.fail("时间格式不正确");
			}
		}
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("events"));
		row.put("org_id", user.optInt("org_id"));
		row.put("user_id", user.getInt("id"));
		for (String key : required)
			row.put(key, text(parameters, key));
		row.put("category", category);
		row.put("tag", parameters.optInt("tag") == 1 ? 1 : 0);
		row.put("date_time", dateTime);
		row.put("add_time", now());
		row.put("state", NEW);
		store.table("events").add(row);
		return Reply.ok("提交成功", new JSONObject(row.toString()));
	}

	/**
	 * {"page_index","page_size","parameters":{"type","user_id"}}: the events of the user's org,
	 * newest first; type 3 = all of them (事件处置), 1 = the urgent ones (急件), 2 = those in
	 * coordination (协调件).
	 */
	static Object getEventList(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		if (user == null)
			return Reply.fail("用户不存在");
		Integer type = number(parameters, "type");
		if (type == null || type < 1 || type > 3)
			return Reply.fail("未知的事件类型");
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (JSONObject event : store.table("events")) {
			if (event.optInt("org_id") == user.optInt("org_id")
					&& (type == 3 || type == 1 && event.optInt("tag") == 1
							|| type == 2 && COORDINATION.equals(event.optString("state"))))
				events.add(event);
		}
		byTime(events, false);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject event : events) {
			JSONObject row = new JSONObject();
			row.put("id", event.getInt("id"));
			row.put("title", event.optString("title"));
			row.put("category", event.optString("category"));
			row.put("org_name", orgName(store, event.optInt("org_id")));
			row.put("user_name", realName(store, event.optInt("user_id")));
			row.put("state", event.optString("state"));
			row.put("date_times", eventTime(event));
			row.put("tag", event.optInt("tag") == 1 ? "是" : "否");
			rows.add(row);
		}
		return Reply.page(rows, request);
	}

	/**
	 * {"parameters":{"id","user_id"}}: the event with its handlings (event_handles rows user_name,
	 * datetimes, state, remark); is_handle: the user may handle it (same org, not finished);
	 * is_report: and may report it to the org above.
	 */
	static Object getEventRecord(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject event = store.find("events", "id", number(parameters, "id"));
		if (event == null)
			return Reply.fail("事件不存在");
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		if (user == null)
			return Reply.fail("用户不存在");
		JSONObject data = new JSONObject();
		data.put("id", event.getInt("id"));
		data.put("title", event.optString("title"));
		data.put("category", event.optString("category"));
		data.put("user_name", realName(store, event.optInt("user_id")));
		data.put("state", event.optString("state"));
		data.put("datetime", eventTime(event));
		data.put("content", event.optString("content"));
		data.put("org_name", orgName(store, event.optInt("org_id")));
		data.put("tags", event.optInt("tag") == 1 ? "是" : "否");
		data.put("place", event.optString("place"));
		data.put("charge", event.optString("charge"));
		JSONArray handles = new JSONArray();
		for (JSONObject handle : store.table("event_handles")) {
			if (handle.optInt("event_id") != event.getInt("id"))
				continue;
			handles.put(new JSONObject().put("id", handle.getInt("id"))
					.put("user_name", realName(store, handle.optInt("user_id")))
					.put("remark", handle.optString("remark")).put("state", handle.optString("state"))
					.put("datetimes", handle.optString("add_time")));
		}
		data.put("event_handles", handles);
		boolean handle = mayHandle(user, event);
		return Reply.ok("获取成功", data, "is_handle", handle, "is_report", handle && parentOf(store, event) != null);
	}

	/**
	 * {"parameters":{"remark","id","is_handing","is_handled","is_coordination","is_report",
	 * "user_id"}}: a handling of the event by a user of its org; at most one flag is true and sets
	 * the new state (处理中, 已处理, 协调中, 已上报: the event goes to the org above); none keeps it.
	 */
	static Object submitEventHandle(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		JSONObject event = store.find("events", "id", number(parameters, "id"));
		if (event == null)
			return Reply.fail("事件不存在");
		JSONObject user = store.find("users", "id", number(parameters, "user_id"));
		if (user == null)
			return Reply.fail("用户不存在");
		if (!mayHandle(user, event))
			return Reply.fail("无权处理该事件");
		String remark = text(parameters, "remark");
		if (remark.isEmpty())
			return Reply.fail("备注不能为空");
		String[] flags = { "is_handing", "is_handled", "is_coordination", "is_report" };
		String[] states = { HANDLING, HANDLED, COORDINATION, REPORTED };
		String state = event.optString("state");
		int set = 0;
		for (int i = 0; i < flags.length; i++) {
			if (parameters.optBoolean(flags[i])) {
				state = states[i];
				set++;
			}
		}
		if (set > 1)
			return Reply.fail("处理方式只能选择一项");
		JSONObject parent = parentOf(store, event);
		if (REPORTED.equals(state) && set == 1) {
			if (parent == null)
				return Reply.fail("没有上级机构，不能上报");
			event.put("org_id", parent.getInt("id"));
		}
		event.put("state", state);
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("event_handles"));
		row.put("event_id", event.getInt("id"));
		row.put("user_id", user.getInt("id"));
		row.put("remark", remark);
		row.put("state", state);
		row.put("add_time", now());
		store.table("event_handles").add(row);
		return Reply.ok("提交成功", new JSONObject(row.toString()));
	}

	/**
	 * {"page_index","page_size","parameters":{"org_id","keywords"}}: the users of that org (all
	 * orgs when org_id is empty) whose real_name or user_name holds the keywords; rows real_name,
	 * org_name, user_name.
	 */
	static Object getMailList(JSONObject request, Store store) throws Exception {
		JSONObject parameters = parameters(request);
		Integer orgId = null;
		if (!text(parameters, "org_id").isEmpty()) {
			JSONObject org = store.find("orgs", "id", number(parameters, "org_id"));
			if (org == null)
				return Reply.fail("机构不存在");
			orgId = org.getInt("id");
		}
		String keywords = text(parameters, "keywords");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject user : store.table("users")) {
			if (orgId != null && user.optInt("org_id") != orgId)
				continue;
			if (!user.optString("real_name").contains(keywords) && !user.optString("user_name").contains(keywords))
				continue;
			JSONObject row = new JSONObject();
			row.put("id", user.getInt("id"));
			row.put("real_name", user.optString("real_name"));
			row.put("user_name", user.optString("user_name"));
			row.put("org_id", user.optInt("org_id"));
			row.put("org_name", orgName(store, user.optInt("org_id")));
			rows.add(row);
		}
		return Reply.page(rows, request);
	}

	/** key as a whole number (sent as a number or as its text), null when it is none. */
	private static Integer number(JSONObject parameters, String key) {
		try {
			return Integer.valueOf(text(parameters, key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether org is the user's own org or one below it (its pid chain reaches the user's org). */
	private static boolean mayAdd(Store store, JSONObject user, JSONObject org) {
		for (JSONObject o = org; o != null; o = store.find("orgs", "id", o.optInt("pid"))) {
			if (o.optInt("id") == user.optInt("org_id"))
				return true;
		}
		return false;
	}

	private static List<JSONObject> usersOf(Store store, int orgId) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject user : store.table("users")) {
			if (user.optInt("org_id") == orgId)
				users.add(user);
		}
		return users;
	}

	private static String realName(Store store, int userId) {
		JSONObject user = store.find("users", "id", userId);
		return user == null ? "" : user.optString("real_name");
	}

	private static JSONObject eventType(Store store, String key) {
		for (JSONObject row : store.table("enum_list")) {
			if ("EventType".equals(row.optString("name")) && row.optString("key").equals(key))
				return row;
		}
		return null;
	}

	/** The user may handle the event: it is in the user's org and not finished. */
	private static boolean mayHandle(JSONObject user, JSONObject event) {
		return user.optInt("org_id") == event.optInt("org_id") && !HANDLED.equals(event.optString("state"));
	}

	/** The org above the event's org, or null at the top. */
	private static JSONObject parentOf(Store store, JSONObject event) {
		JSONObject org = store.find("orgs", "id", event.optInt("org_id"));
		return org == null || org.optInt("pid") == 0 ? null : store.find("orgs", "id", org.optInt("pid"));
	}

	/** When the event happened: its date_time, else when it was registered. */
	private static String eventTime(JSONObject event) {
		String dateTime = event.optString("date_time");
		return dateTime.isEmpty() ? event.optString("add_time") : dateTime;
	}

	/** Writes an uploaded file; it is kept until the service stops (removed when the JVM exits). */
	private static void write(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
		file.deleteOnExit();
	}
}
