/*
 * Turns the server's JSON replies into HashMap rows. Every public entry point parses through
 * toObject or the JSONArray constructor, and both turn parse errors into null. putFields then
 * copies each key through value, so callers get String, Integer, Boolean or JSON text instead of
 * org.json types. The variants differ only in the part of the reply they read: the top-level
 * fields, the data array, the data object, or both levels merged.
 */
package cn.com.rentera.lsdqt.other;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.rentera.lsdqt.bin.VerSion;

/**
 * 解析服务器返回的json：{"state","message",其他字段,"data":数组或对象}。
 * 取值：字符串为String，整数为Integer，true/false为Boolean，null为"null"，
 * 嵌套的数组或对象为其json文本（可再交给ParseMsgToList）。
 */
public class ParseMessage {

	/** 除"data"外的所有顶层字段；"state"与"message"总在其中。 */
	public static HashMap<String, Object> parseLogin(String s) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject reply = toObject(s);
		if (reply != null) {
			putFields(map, reply);
			map.remove("data");
		}
		if (!map.containsKey("state"))
			map.put("state", "failed");
		if (!map.containsKey("message"))
			map.put("message", "");
		return map;
	}

	/** "data"数组的各行；没有行时为null。 */
	public static ArrayList<HashMap<String, Object>> ParseMsg(String s) {
		JSONObject reply = toObject(s);
		if (reply == null)
			return null;
		return rows(reply.optJSONArray("data"));
	}

	/** "data"对象的字段。 */
	public static HashMap<String, Object> ParseMsgToMap(String s) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject reply = toObject(s);
		if (reply != null && reply.optJSONObject("data") != null)
			putFields(map, reply.optJSONObject("data"));
		return map;
	}

	/** 顶层字段与"data"对象的字段；同名时顶层的 state、message 等为准。 */
	public static HashMap<String, Object> ParseMsgToMap1(String s) {
		// putAll runs after the data fields are in, so a top-level key overwrites a data key of
		// the same name.
		HashMap<String, Object> map = ParseMsgToMap(s);
		map.putAll(parseLogin(s));
		return map;
	}

	/** json数组文本的各行；为空或不是数组时为null。 */
	public static ArrayList<HashMap<String, Object>> ParseMsgToList(String s) {
		try {
			return rows(new JSONArray(s));
		} catch (JSONException e) {
			return null;
		}
	}

	/** AutoUpdate返回的"data"对象：version、url、content。 */
	public static VerSion parseVersion(String s) {
		HashMap<String, Object> map = ParseMsgToMap(s);
		VerSion version = new VerSion();
		// String.valueOf turns a missing key into the text "null", so the setters never receive a
		// Java null.
		version.setVERSION(String.valueOf(map.get("version")));
		version.setURL(String.valueOf(map.get("url")));
		version.setCONTENT(String.valueOf(map.get("content")));
		return version;
	}

	private static JSONObject toObject(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	private static ArrayList<HashMap<String, Object>> rows(JSONArray array) {
		// Returns null rather than an empty list, both here for a missing or empty array and below
		// when no element was an object.
		if (array == null || array.length() == 0)
			return null;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects, such as numbers or nested arrays, are skipped.
			JSONObject row = array.optJSONObject(i);
			if (row != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				putFields(map, row);
				list.add(map);
			}
		}
		return list.isEmpty() ? null : list;
	}

	private static void putFields(HashMap<String, Object> map, JSONObject object) {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, value(object.opt(key)));
		}
	}

	private static Object value(Object v) {
		if (v == JSONObject.NULL)
			return "null";
		if (v instanceof JSONArray || v instanceof JSONObject)
			return v.toString();
		// A number that arrives as Long but fits in an int becomes Integer, e.g. 42L becomes 42,
		// while 5000000000L stays Long; doubles pass through unchanged.
		if (v instanceof Long && (Long) v == ((Long) v).intValue())
			return ((Long) v).intValue();
		return v;
	}
}
