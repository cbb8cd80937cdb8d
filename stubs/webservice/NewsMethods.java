// Stands in for the article methods of the app's SOAP web service (news, party building, video,
// mobile school, online reading): GetArticleList, GetArticleRecord, SubmitComment,
// SubmitCommentDiggs, GetCommentList and GetOnlineRead, over the tables article_categories,
// articles, article_comments and online_books of seed/news.json.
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

final class NewsMethods {

	private NewsMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("GetArticleList", NewsMethods::getArticleList);
		methods.put("GetArticleRecord", NewsMethods::getArticleRecord);
		methods.put("SubmitComment", NewsMethods::submitComment);
		methods.put("SubmitCommentDiggs", NewsMethods::submitCommentDiggs);
		methods.put("GetCommentList", NewsMethods::getCommentList);
		methods.put("GetOnlineRead", NewsMethods::getOnlineRead);
	}

	/**
	 * {"page_index","page_size","parameters":{"category_code"},"orders":{"add_time":"desc"|"asc"}}:
	 * one page of the category's articles (newest first unless asc is asked), each with its
	 * category_title, channel_id and commentcount, without content and attachs.
	 */
	static Object getArticleList(JSONObject request, Store store) throws Exception {
		String code = text(parameters(request), "category_code");
		if (code.isEmpty())
			return Reply.fail("缺少栏目编号");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject article : store.table("articles")) {
			if (code.equals(article.optString("category_code")))
				rows.add(listRow(store, article));
		}
		JSONObject orders = request.optJSONObject("orders");
		boolean ascending = orders != null && "asc".equalsIgnoreCase(orders.optString("add_time"));
		byTime(rows, ascending);
		return Reply.page(rows, request);
	}

	/**
	 * {"parameters":{"id"}}: the article with its category_title, channel_id, commentcount, the
	 * pictures of its HTML content and its attachs (file_path, file_name) as URLs on this server.
	 */
	static Object getArticleRecord(JSONObject request, Store store) throws Exception {
		String id = text(parameters(request), "id");
		if (id.isEmpty())
			return Reply.fail("缺少文章编号");
		JSONObject article = store.find("articles", "id", id);
		if (article == null)
			return Reply.fail("文章不存在");
		JSONObject record = listRow(store, article);
		record.put("content", article.optString("content").replace("src=\"/files/", "src=\"" + Reply.url("/files/")));
		JSONArray attachs = new JSONArray();
		JSONArray seeded = article.optJSONArray("attachs");
		for (int i = 0; seeded != null && i < seeded.length(); i++)
			attachs.put(Reply.row(seeded.getJSONObject(i), "file_path"));
		record.put("attachs", attachs);
		return Reply.ok("获取成功", record);
	}

	/**
	 * {"parameters":{content,user_name,article_id,user_id,channel_id}}: stores the comment of a
	 * known user on the article; it shows in GetCommentList and in the article's commentcount.
	 */
	static Object submitComment(JSONObject request, Store store) throws Exception {
		String content = text(parameters(request), "content");
		if (content.isEmpty())
			return Reply.fail("评论内容不能为空");
		JSONObject user = store.find("users", "id", text(parameters(request), "user_id"));
		if (user == null)
			return Reply.fail("请先登录");
		JSONObject article = store.find("articles", "id", text(parameters(request), "article_id"));
		if (article == null)
			return Reply.fail("文章不存在");
		String userName = text(parameters(request), "user_name");
		JSONObject comment = new JSONObject();
		comment.put("id", store.nextId("article_comments"));
		comment.put("article_id", article.getInt("id"));
		comment.put("user_id", user.getInt("id"));
		comment.put("user_name", userName.isEmpty() ? user.getString("user_name") : userName);
		comment.put("content", content);
		comment.put("channel_id", text(parameters(request), "channel_id"));
		comment.put("add_time", now());
		comment.put("support_count", 0);
		store.table("article_comments").add(comment);
		return Reply.ok("评论成功", comment);
	}

	/**
	 * {"parameters":{"info_id","category_id"}}: one more like for an article (category_id 1) or a
	 * comment (category_id 2); replies with the new support_count.
	 */
	static Object submitCommentDiggs(JSONObject request, Store store) throws Exception {
		String category = text(parameters(request), "category_id");
		String table = "1".equals(category) ? "articles" : "2".equals(category) ? "article_comments" : null;
		if (table == null)
			return Reply.fail("未知的点赞类型");
		JSONObject row = store.find(table, "id", text(parameters(request), "info_id"));
		if (row == null)
			return Reply.fail("点赞的信息不存在");
		row.put("support_count", row.optInt("support_count") + 1);
		JSONObject data = new JSONObject();
		data.put("info_id", row.getInt("id"));
		data.put("support_count", row.getInt("support_count"));
		return Reply.ok("点赞成功", data);
	}

	/**
	 * {"page_index","page_size","parameters":{"article_id"}}: one page of the article's comments,
	 * newest first, with total_records.
	 */
	static Object getCommentList(JSONObject request, Store store) throws Exception {
		String articleId = text(parameters(request), "article_id");
		if (articleId.isEmpty())
			return Reply.fail("缺少文章编号");
		if (store.find("articles", "id", articleId) == null)
			return Reply.fail("文章不存在");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject comment : store.table("article_comments")) {
			if (articleId.equals(comment.optString("article_id")))
				rows.add(comment);
		}
		byTime(rows, false);
		return Reply.page(rows, request);
	}

	/**
	 * {"page_index","page_size","parameters":{"category_code"}}: one page of the category's books
	 * (title, add_time, img_url, file_path as URLs on this server), newest first.
	 */
	static Object getOnlineRead(JSONObject request, Store store) throws Exception {
		String code = text(parameters(request), "category_code");
		if (code.isEmpty())
			return Reply.fail("缺少栏目编号");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject book : store.table("online_books")) {
			if (code.equals(book.optString("category_code")))
				rows.add(Reply.row(book, "img_url", "file_path"));
		}
		byTime(rows, false);
		return Reply.page(rows, request);
	}

	/** A copy of the article for lists: no content or attachs; category fields and commentcount added. */
	private static JSONObject listRow(Store store, JSONObject article) throws Exception {
		JSONObject row = Reply.row(article, "img_url");
		row.remove("content");
		row.remove("attachs");
		JSONObject category = store.find("article_categories", "category_code", article.optString("category_code"));
		row.put("category_title", category == null ? "" : category.optString("category_title"));
		row.put("channel_id", category == null ? 0 : category.optInt("channel_id"));
		int comments = 0;
		for (JSONObject comment : store.table("article_comments")) {
			if (comment.optInt("article_id") == article.optInt("id"))
				comments++;
		}
		row.put("commentcount", comments);
		return row;
	}
}
