/*
 * Prepares a row map for display by turning every value into a String.
 */
package cn.com.rentera.lsdqt.other;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理数据中的特殊值，便于显示
 */
public class HashmapHelper {

	/**
	 * 返回一个新的HashMap，键不变，每个值换成它的文字；空值和"null"换成""，
	 * 如 {"title":"标题","id":3,"img_url":"null"} 得到 {"title":"标题","id":"3","img_url":""}
	 */
	public static HashMap<String, Object> doHashMap(HashMap<String, Object> map) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Also matches the text "null", which is what JSONObject.NULL gives from toString.
			if (value == null || "null".equals(value.toString())) {
				result.put(entry.getKey(), "");
			} else {
				result.put(entry.getKey(), value.toString());
			}
		}
		return result;
	}
}
