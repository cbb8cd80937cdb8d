// Stands in for the account methods of the app's SOAP web service: SubmitVerificationCode and
// MemberLogin (login with password and an SMS code), SubmitUpdatePwd and GetRetailerLogin (the shop
// identity), over the users table of seed/core.json and the verification_code table of
// seed/account.json. It cannot send an SMS: it prints each code it issues to its standard output as
// "webservice: SMS to <phone>: verification code <code>".
package webservice;

import static webservice.Values.now;
import static webservice.Values.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

final class AccountMethods {

	private static final Random random = new Random();

	private AccountMethods() {
	}

	static void register(Map<String, Method> methods) {
		methods.put("SubmitVerificationCode", AccountMethods::submitVerificationCode);
		methods.put("MemberLogin", AccountMethods::memberLogin);
		methods.put("SubmitUpdatePwd", AccountMethods::submitUpdatePwd);
		methods.put("GetRetailerLogin", AccountMethods::getRetailerLogin);
	}

	/**
	 * {"parameters":{"user_name"}}: issues a new 6-digit code for a user's phone number (it replaces
	 * the one issued before) and "sends" it by printing it.
	 */
	static Object submitVerificationCode(JSONObject request, Store store) throws Exception {
		String phone = text(request.optJSONObject("parameters"), "user_name");
		if (!phone.matches("1\\d{10}"))
			return Reply.fail("请输入正确的手机号码");
		if (store.find("users", "user_name", phone) == null)
			return Reply.fail("该手机号码未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject row = store.find("verification_code", "user_name", phone);
		if (row == null) {
			row = new JSONObject().put("id", store.nextId("verification_code")).put("user_name", phone);
			store.table("verification_code").add(row);
		}
		row.put("code", code);
		row.put("add_time", now());
		System.out.println("webservice: SMS to " + phone + ": verification code " + code);
		return Reply.ok("验证码已发送", new JSONObject().put("user_name", phone));
	}

	/**
	 * {"parameters":{"username","pwd","verification_code"}}: checks the password and the code last
	 * issued to the user (used up by a successful login); replies the user (id, user_name,
	 * real_name, org_id, user_type, permission rows) and is_sign, whether the user signed in today.
	 */
	static Object memberLogin(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String name = text(parameters, "username");
		String pwd = text(parameters, "pwd");
		String code = text(parameters, "verification_code");
		if (name.isEmpty() || pwd.isEmpty() || code.isEmpty())
			return Reply.fail("登陆信息不能为空！");
		JSONObject user = store.find("users", "user_name", name);
		if (user == null || !pwd.equals(user.optString("password")))
			return Reply.fail("用户名或密码错误");
		JSONObject issued = store.find("verification_code", "user_name", name);
		if (issued == null || !code.equals(issued.optString("code")))
			return Reply.fail("验证码错误");
		store.table("verification_code").remove(issued);
		JSONObject data = new JSONObject(user.toString());
		data.remove("password");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		boolean signed = false;
		for (JSONObject sign : store.table("sign"))
			signed |= sign.optInt("user_id") == user.getInt("id") && sign.optString("add_time").startsWith(today);
		data.put("is_sign", signed);
		return Reply.ok("登录成功", data);
	}

	/** {"parameters":{"user_name","old_password","new_password"}}: the new password replaces the old. */
	static Object submitUpdatePwd(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String name = text(parameters, "user_name");
		String oldPassword = text(parameters, "old_password");
		String newPassword = text(parameters, "new_password");
		if (name.isEmpty() || oldPassword.isEmpty() || newPassword.isEmpty())
			return Reply.fail("请将信息填写完整！");
		JSONObject user = store.find("users", "user_name", name);
		if (user == null)
			return Reply.fail("用户不存在");
		if (!oldPassword.equals(user.optString("password")))
			return Reply.fail("原密码错误");
		user.put("password", newPassword);
		return Reply.ok("密码修改成功", new JSONObject().put("user_name", name));
	}

	/**
	 * {"parameters":{"user_tel","real_name"}}: the shop identity of the user whose phone number and
	 * real name these are: user_id and user_type.
	 */
	static Object getRetailerLogin(JSONObject request, Store store) throws Exception {
		JSONObject parameters = request.optJSONObject("parameters");
		String tel = text(parameters, "user_tel");
		String realName = text(parameters, "real_name");
		if (tel.isEmpty() || realName.isEmpty())
			return Reply.fail("请输入姓名和手机号!");
		JSONObject user = store.find("users", "user_name", tel);
		if (user == null || !realName.equals(user.optString("real_name")))
			return Reply.fail("姓名与手机号不符");
		return Reply.ok("验证成功",
				new JSONObject().put("user_id", user.getInt("id")).put("user_type", user.optString("user_type")));
	}
}
