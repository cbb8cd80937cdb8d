// Stands in for the start-up methods of the app's SOAP web service: SubmitImei, AutoUpdate and
// GetUserConfig (tables imei, app_version and user_config of seed/home.json).
package webservice;

import static webservice.Values.now;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class HomeMethods {

	private HomeMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("SubmitImei", HomeMethods::submitImei);
		methods.put("AutoUpdate", HomeMethods::autoUpdate);
		methods.put("GetUserConfig", HomeMethods::getUserConfig);
	}

	/** {"parameters":{"imei"}}: records the device once, with the time it was first seen. */
	static Object submitImei(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		if (parameters == null || parameters.isNull("imei") || parameters.getString("imei").isEmpty())
			return Reply.fail("缺少设备号");
		String imei = parameters.getString("imei");
		JSONObject row = store.find("imei", "imei", imei);
		if (row == null) {
			row = new JSONObject();
			row.put("id", store.nextId("imei"));
			row.put("imei", imei);
			row.put("add_time", now());
			store.table("imei").add(row);
		}
		return Reply.ok("提交成功", row);
	}

	/** No json: the newest app version (the last row), its apk as a URL on this server. */
	static Object autoUpdate(JSONObject request, Store store) throws Exception {
		List<JSONObject> versions = store.table("app_version");
		if (versions.isEmpty())
			return Reply.fail("暂无版本信息");
		return Reply.ok("获取成功", Reply.row(versions.get(versions.size() - 1), "url"));
	}

	/** No json: the configuration texts (activity_rule, disclaimer: HTML). */
	static Object getUserConfig(JSONObject request, Store store) throws Exception {
		List<JSONObject> config = store.table("user_config");
		if (config.isEmpty())
			return Reply.fail("暂无配置");
		return Reply.ok("获取成功", config.get(0));
	}
}
