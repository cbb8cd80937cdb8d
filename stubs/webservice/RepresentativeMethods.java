// Stands in for the party-representative methods of the app's SOAP web service:
// GetRepresentativeList, GetRepresentativeRecord, GetRepresentativeComment,
// SubmitRepresentativeComment and SubmitRepCommentDel, over the tables representatives,
// representative_proposals and representative_comments of seed/representative.json (with users and
// orgs of seed/core.json). A comment's author is the logged-in user named by current_user_id, or a
// guest (user_id 0); is_del_permission marks the current user's own comments, and deleting a
// comment deletes its replies too.
package webservice;

import static webservice.Values.now;
import static webservice.Values.orgName;
import static webservice.Values.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RepresentativeMethods {

	private RepresentativeMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetRepresentativeList", RepresentativeMethods::getRepresentativeList);
		methods.put("GetRepresentativeRecord", RepresentativeMethods::getRepresentativeRecord);
		methods.put("GetRepresentativeComment", RepresentativeMethods::getRepresentativeComment);
		methods.put("SubmitRepresentativeComment", RepresentativeMethods::submitRepresentativeComment);
		methods.put("SubmitRepCommentDel", RepresentativeMethods::submitRepCommentDel);
	}

	/** {"parameters":{"org_id"},"page_index","page_size"}: one page of the org's representatives. */
	static Object getRepresentativeList(JSONObject request, Store store) throws Exception {
		JSONObject org = store.find("orgs", "id", text(request.optJSONObject("parameters"), "org_id"));
		if (org == null)
			return Reply.fail("组织不存在");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rep : store.table("representatives")) {
			if (rep.optInt("org_id") == org.getInt("id"))
				rows.add(Reply.row(rep, "head_portrait").put("org_name", org.optString("name")));
		}
		return Reply.page(rows, request);
	}

	/**
	 * {"parameters":{"user_id"}} (the representative's id): real_name, org_name, mobile,
	 * head_portrait, user_id, comment_count and the proposals (title, add_time, content).
	 */
	static Object getRepresentativeRecord(JSONObject request, Store store) throws Exception {
		JSONObject rep = representative(store, request);
		if (rep == null)
			return Reply.fail("代表不存在");
		JSONObject record = Reply.row(rep, "head_portrait");
		record.put("user_id", rep.getInt("id"));
		record.put("org_name", orgName(store, rep.optInt("org_id")));
		record.put("comment_count", comments(store, rep).size());
		JSONArray proposals = new JSONArray();
		for (JSONObject proposal : store.table("representative_proposals")) {
			if (proposal.optInt("rep_id") == rep.getInt("id"))
				proposals.put(proposal);
		}
		record.put("proposals", proposals);
		return Reply.ok("获取成功", record);
	}

	/**
	 * {"parameters":{"user_id","current_user_id"}}: the top comments, newest first, each with its
	 * replies (childrens, oldest first), is_reply, and is_del_permission for the current user's own;
	 * comment_count counts them all.
	 */
	static Object getRepresentativeComment(JSONObject request, Store store) throws Exception {
		JSONObject rep = representative(store, request);
		if (rep == null)
			return Reply.fail("代表不存在");
		List<JSONObject> all = comments(store, rep);
		String current = text(request.optJSONObject("parameters"), "current_user_id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).optInt("parent_id") == 0)
				rows.add(comment(all, all.get(i), current));
		}
		return Reply.ok("获取成功", rows, "comment_count", all.size());
	}

	/**
	 * {"parameters":{"user_id","parent_id","content","current_user_id"}}: stores a comment on the
	 * representative ("" parent: a top comment, else a reply to that comment).
	 */
	static Object submitRepresentativeComment(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		JSONObject rep = representative(store, request);
		if (rep == null)
			return Reply.fail("代表不存在");
		String content = text(parameters, "content");
		if (content.isEmpty())
			return Reply.fail("留言内容不能为空");
		String parentId = text(parameters, "parent_id");
		JSONObject parent = parentId.isEmpty() ? null : store.find("representative_comments", "id", parentId);
		if (!parentId.isEmpty() && (parent == null || parent.optInt("rep_id") != rep.getInt("id")))
			return Reply.fail("回复的留言不存在");
		String current = text(parameters, "current_user_id");
		JSONObject user = current.isEmpty() ? null : store.find("users", "id", current);
		if (!current.isEmpty() && user == null)
			return Reply.fail("用户不存在");
		JSONObject row = new JSONObject();
		row.put("id", store.nextId("representative_comments"));
		row.put("rep_id", rep.getInt("id"));
		row.put("parent_id", parent == null ? 0 : parent.getInt("id"));
		row.put("user_id", user == null ? 0 : user.getInt("id"));
		row.put("comment_user_name", user == null ? "游客" : user.optString("real_name"));
		row.put("comment_content", content);
		row.put("add_time", now());
		store.table("representative_comments").add(row);
		return Reply.ok("发表成功", new JSONObject(row.toString()));
	}

	/** {"parameters":{"comment_id"}}: deletes the comment and every reply under it. */
	static Object submitRepCommentDel(JSONObject request, Store store) throws Exception {
		JSONObject comment = store.find("representative_comments", "id",
				text(request.optJSONObject("parameters"), "comment_id"));
		if (comment == null)
			return Reply.fail("留言不存在");
		List<JSONObject> gone = new ArrayList<JSONObject>();
		gone.add(comment);
		for (int i = 0; i < gone.size(); i++) {
			for (JSONObject row : store.table("representative_comments")) {
				if (row.optInt("parent_id") == gone.get(i).getInt("id"))
					gone.add(row);
			}
		}
		store.table("representative_comments").removeAll(gone);
		return Reply.ok("删除成功", new JSONArray(), "count", gone.size());
	}

	private static JSONObject representative(Store store, JSONObject request) {
		String id = text(request.optJSONObject("parameters"), "user_id");
		return id.isEmpty() ? null : store.find("representatives", "id", id);
	}

	private static List<JSONObject> comments(Store store, JSONObject rep) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("representative_comments")) {
			if (row.optInt("rep_id") == rep.optInt("id"))
				rows.add(row);
		}
		return rows;
	}

	private static JSONObject comment(List<JSONObject> all, JSONObject row, String current) throws Exception {
		JSONObject reply = new JSONObject(row.toString());
		reply.put("is_reply", row.optInt("parent_id") != 0);
		reply.put("is_del_permission", !current.isEmpty() && current.equals(String.valueOf(row.optInt("user_id"))));
		JSONArray childrens = new JSONArray();
		for (JSONObject child : all) {
			if (child.optInt("parent_id") == row.getInt("id"))
				childrens.put(comment(all, child, current));
		}
		reply.put("childrens", childrens);
		return reply;
	}
}
