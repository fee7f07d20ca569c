package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Random;

// 后台替身：账户接口
public class Accounts {
	static void register(StubServer s) {
		s.route("/user/verifyAccount", r -> StubServer.ok(s.find("users", "phone", r.param("phone")) == null ? "该用户未注册" : "该用户已注册"));
		s.route("/user/sms", r -> new JSONObject().fluentPut("msg", String.format("%06d", new Random().nextInt(1000000))));
		s.route("/user/registerAccount", r -> {
			JSONObject u = s.find("users", "phone", r.param("phone"));
			String code = u == null ? "create success" : "update success";
			if (u == null) {
				String id = s.nextId("users");
				u = new JSONObject().fluentPut("id", id).fluentPut("phone", r.param("phone")).fluentPut("create_type", "TEL")
						.fluentPut("acount", r.param("phone")).fluentPut("alias", r.param("phone")).fluentPut("user_logo", "/img/u" + id + ".png")
						.fluentPut("email", "").fluentPut("truename", "").fluentPut("idcard", "");
				s.list("users").add(u);
			}
			u.put("pass", r.param("pass"));
			return new JSONObject().fluentPut("code", code).fluentPut("data", pick(s, u, "id", "user_logo", "acount", "alias"));
		});
		s.route("/user/login", r -> {
			JSONObject u = s.find("users", "phone", r.param("phone"));
			if (u == null || !u.getString("pass").equals(r.param("pass"))) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "账号或密码错误");
			return StubServer.ok(pick(s, u, "id", "create_type", "user_logo", "alias", "acount", "pass"));
		});
		// 第三方登录：按 (s_id, create_type) 建号，之后返回同一 id
		s.route("/user/addUser", r -> {
			JSONObject u = null;
			for (JSONObject o : s.filter("users", "s_id", r.param("s_id"))) if (o.getString("create_type").equals(r.param("create_type"))) u = o;
			String code = u == null ? "create success" : "success";
			if (u == null) {
				u = new JSONObject().fluentPut("id", s.nextId("users")).fluentPut("s_id", r.param("s_id")).fluentPut("create_type", r.param("create_type"))
						.fluentPut("acount", r.param("account")).fluentPut("alias", r.param("account")).fluentPut("user_logo", r.param("user_logo"))
						.fluentPut("pass", "").fluentPut("email", "").fluentPut("truename", "").fluentPut("idcard", "");
				s.list("users").add(u);
			}
			return new JSONObject().fluentPut("code", code).fluentPut("data", pick(s, u, "create_type", "user_logo", "id", "alias"));
		});
		s.route("/user/getUserInfo", r -> {
			JSONObject u = s.user(r.param("id"));
			JSONArray a = new JSONArray();
			if (u != null) a.add(pick(s, u, "email", "user_logo", "truename", "pass", "idcard", "alias"));
			return a;
		});
		s.route("/user/modifyUserInfo", r -> {
			JSONObject u = s.user(r.param("user_id"));
			if (u == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "用户不存在");
			for (String k : new String[] {"alias", "email", "idcard", "truename"}) if (r.param(k) != null) u.put(k, r.param(k));
			// 空密码表示不改
			if (r.param("pass") != null && !r.param("pass").isEmpty()) u.put("pass", r.param("pass"));
			return new JSONObject().fluentPut("code", "update success");
		});
		s.route("/user/uploadHead", r -> {
			JSONObject u = s.user(r.param("user_id"));
			if (u == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "用户不存在");
			String ext = String.valueOf(r.param("logo[0][Ext]")).replaceAll("\\W", "");
			byte[] img = Base64.getMimeDecoder().decode(r.param("logo[1][Stream]"));
			u.put("user_logo", s.saveFile("head" + u.getString("id") + "." + (ext.isEmpty() || ext.equals("null") ? "jpg" : ext), img));
			return StubServer.ok(s.abs(u.getString("user_logo")));
		});
		// 记者认证申请：存为待审核
		s.route("/user/addreporter", r -> {
			JSONObject a = new JSONObject().fluentPut("id", s.nextId("reporters")).fluentPut("user_id", r.param("user_id"))
					.fluentPut("truename", r.param("truename")).fluentPut("idcard", r.param("idcard")).fluentPut("type", r.param("type"))
					.fluentPut("status", "0").fluentPut("create_at", StubServer.now());
			for (Req.Upload f : r.files.values()) a.put("photo", s.saveFile(f.fileName, f.data));
			s.list("reporters").add(a);
			return new JSONObject().fluentPut("code", "success").fluentPut("msg", "提交成功");
		});
	}

	// 取用户的部分字段，user_logo 变成绝对 URL，null 变成 ""
	static JSONObject pick(StubServer s, JSONObject u, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) o.put(k, u.get(k) == null ? "" : k.equals("user_logo") ? s.abs(u.getString(k)) : u.get(k));
		return o;
	}
}
