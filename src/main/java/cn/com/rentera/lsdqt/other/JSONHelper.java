/*
 * Writes nested Maps as JSON text by recursive descent, quoting keys and strings with
 * JSONObject.quote.
 */
package cn.com.rentera.lsdqt.other;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把请求参数（嵌套的Map，字符串、数字、布尔值、null）写成json文本。
 */
public class JSONHelper {

	public static String toJSON(Object obj) {
		StringBuilder sb = new StringBuilder();
		write(sb, obj);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Map) {
			sb.append('{');
			// Entries appear in the map's own iteration order, so a LinkedHashMap keeps insertion
			// order.
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) obj).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				// Keys are turned into text, so a numeric key 1 becomes "1".
				sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
				write(sb, e.getValue());
				if (it.hasNext())
					sb.append(',');
			}
			sb.append('}');
		} else if (obj instanceof Number || obj instanceof Boolean) {
			// Numbers and booleans are written bare through toString, e.g. 3.0 stays 3.0.
			sb.append(obj);
		} else {
			// Any other object, lists included, is written as its quoted toString.
			sb.append(JSONObject.quote(obj.toString()));
		}
	}
}
