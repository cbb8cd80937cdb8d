/*
 * Pins down how ParseMessage turns reply JSON into maps, lists and a VerSion, and how JSONHelper
 * writes nested request maps. Each assertion fixes a rule that callers depend on: which keys land
 * in which map, how numbers, booleans and JSON null come out, and when an empty result is null
 * rather than empty.
 */
package cn.com.rentera.lsdqt.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import cn.com.rentera.lsdqt.bin.VerSion;

/** The reply format of shared/DESIGN.md as ParseMessage reads it and JSONHelper writes requests. */
public class ParseMessageTest {

	@Test
	public void readsTheReplyShape() {
		String list = "{\"state\":\"successful\",\"message\":\"获取成功\",\"total_records\":12,\"is_power\":true,"
				+ "\"file_path\":null,\"data\":[{\"id\":3,\"title\":\"标题\",\"big\":12345678901,\"score\":1.5,"
				+ "\"top\":false,\"remark\":null,\"childrens\":[{\"id\":4,\"title\":\"回复\"}]}]}";
		// parseLogin keeps only the top-level fields next to data. The data field itself is left
		// out, as the containsKey check shows.
		HashMap<String, Object> head = ParseMessage.parseLogin(list);
		assertEquals("successful", head.get("state"));
		assertEquals("获取成功", head.get("message"));
		// Small whole numbers come back as Integer, a value past int range such as 12345678901 as
		// Long, and 1.5 as Double. Casts in callers must match these types.
		assertEquals(Integer.valueOf(12), head.get("total_records"));
		assertEquals(Boolean.TRUE, head.get("is_power"));
		// JSON null arrives as the four-letter string "null", not Java null, so a null check does
		// not catch it.
		assertEquals("null", head.get("file_path"));
		assertFalse(head.containsKey("data"));

		ArrayList<HashMap<String, Object>> rows = ParseMessage.ParseMsg(list);
		assertEquals(1, rows.size());
		HashMap<String, Object> row = rows.get(0);
		assertEquals(Integer.valueOf(3), row.get("id"));
		assertEquals("标题", row.get("title"));
		assertEquals(Long.valueOf(12345678901L), row.get("big"));
		assertEquals(Double.valueOf(1.5), row.get("score"));
		assertEquals(Boolean.FALSE, row.get("top"));
		assertEquals("null", row.get("remark"));
		// A nested array stays as its JSON text and is parsed again through ParseMsgToList.
		ArrayList<HashMap<String, Object>> children = ParseMessage.ParseMsgToList(row.get("childrens").toString());
		assertEquals(Integer.valueOf(4), children.get(0).get("id"));
		assertEquals("回复", children.get(0).get("title"));
		// The returned list accepts additions, so callers may append rows to it.
		rows.add(new HashMap<String, Object>());

		// An empty data array gives null, not an empty list, and so do "[]" and "null" for
		// ParseMsgToList. Callers must test for null.
		assertNull(ParseMessage.ParseMsg("{\"state\":\"successful\",\"message\":\"\",\"data\":[]}"));
		assertNull(ParseMessage.ParseMsgToList("[]"));
		assertNull(ParseMessage.ParseMsgToList("null"));
		// Text that is not JSON gives a failed state with an empty message instead of an
		// exception.
		HashMap<String, Object> broken = ParseMessage.parseLogin("Exception");
		assertEquals("failed", broken.get("state"));
		assertEquals("", broken.get("message"));

		String record = "{\"state\":\"successful\",\"message\":\"登录成功\",\"data\":{\"id\":1,\"real_name\":\"张明\","
				+ "\"is_sign\":true,\"permission\":[{\"res_name\":\"sms_platform\",\"op_name\":\"add\"}],"
				+ "\"version\":\"1.1\",\"url\":\"http://127.0.0.1:1/files/lsdqt.apk\",\"content\":\"新版本\"}}";
		// ParseMsgToMap returns the fields of the data object only, so the top-level state is not
		// among its keys.
		HashMap<String, Object> data = ParseMessage.ParseMsgToMap(record);
		assertEquals(Integer.valueOf(1), data.get("id"));
		assertEquals(Boolean.TRUE, data.get("is_sign"));
		assertEquals("sms_platform", ParseMessage.ParseMsgToList(data.get("permission").toString()).get(0).get("res_name"));
		assertFalse(data.containsKey("state"));
		// ParseMsgToMap1 merges the top-level fields and the data fields into one map. Where both
		// have state, the top-level successful is kept, as the next call shows against a data
		// state of 未处理.
		HashMap<String, Object> both = ParseMessage.ParseMsgToMap1(record);
		assertEquals("successful", both.get("state"));
		assertEquals("张明", both.get("real_name"));
		assertEquals("successful", ParseMessage.ParseMsgToMap1("{\"state\":\"successful\",\"message\":\"提交成功\","
				+ "\"data\":{\"id\":5,\"state\":\"未处理\"}}").get("state"));
		// When data is an array rather than an object, ParseMsgToMap returns an empty map, not
		// null.
		assertEquals(0, ParseMessage.ParseMsgToMap(list).size());
		VerSion version = ParseMessage.parseVersion(record);
		assertEquals("1.1", version.getVERSION());
		assertEquals("http://127.0.0.1:1/files/lsdqt.apk", version.getURL());
		assertEquals("新版本", version.getCONTENT());
	}

	@Test
	public void writesNestedMapsAsJson() throws Exception {
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		// The content holds a quote, a newline and a trailing backslash. Reading it back through
		// org.json shows that JSONHelper escapes all three.
		parameters.put("content", "他说：\"好\"\n第二行\\");
		parameters.put("article_id", 7);
		parameters.put("score", 2.5);
		parameters.put("is_public", false);
		// A null value must come out as JSON null, checked below as JSONObject.NULL.
		parameters.put("imei", null);
		HashMap<String, String> orders = new HashMap<String, String>();
		orders.put("add_time", "desc");
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("page_index", 1);
		request.put("parameters", parameters);
		request.put("orders", orders);

		JSONObject json = new JSONObject(JSONHelper.toJSON(request));
		assertEquals(1, json.get("page_index"));
		assertEquals("desc", json.getJSONObject("orders").getString("add_time"));
		JSONObject p = json.getJSONObject("parameters");
		assertEquals("他说：\"好\"\n第二行\\", p.getString("content"));
		assertEquals(7, p.get("article_id"));
		assertEquals(2.5, p.getDouble("score"), 0);
		assertEquals(Boolean.FALSE, p.get("is_public"));
		assertEquals(JSONObject.NULL, p.get("imei"));
		// An empty map gives exactly {} with no whitespace.
		assertEquals("{}", JSONHelper.toJSON(new HashMap<String, Object>()));
	}
}
