package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// 后台替身：个人中心及其他接口
public class Personal {
	static void register(StubServer s) {
		s.route("/collect/collectdetail", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : s.filter("collects", "user_id", r.param("user_id"))) {
				JSONObject o = c.getString("mod_id").equals(r.param("module_id")) ? item(s, c.getString("mod_id"), c.getString("content_id")) : null;
				if (o != null) a.add(o.fluentPut("main_id", c.get("main_id")));
			}
			return StubServer.ok(a);
		});
		s.route("/collect/deletecollect", r -> {
			for (String id : String.valueOf(r.param("deleIdArr")).split(",")) s.list("collects").removeIf(c -> ((JSONObject) c).getString("main_id").equals(id.trim()));
			return new JSONObject().fluentPut("code", "success");
		});
		// 我的评论：评论连同所评内容
		s.route("/comment/mycomments", r -> {
			JSONArray a = new JSONArray();
			JSONObject u = s.user(r.param("userId"));
			for (JSONObject c : News.newest(s.filter("comments", "user_id", r.param("userId")))) {
				String mod = c.getString("module_id");
				JSONObject it = r.param("modId") == null || r.param("modId").isEmpty() || r.param("modId").equals(mod) ? item(s, mod, c.getString("list_id")) : null;
				if (it == null || u == null) continue;
				a.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("user_id", c.get("user_id")).fluentPut("user_logo", s.abs(u.getString("user_logo")))
						.fluentPut("content", c.get("content")).fluentPut("comment_at", c.get("comment_at")).fluentPut("module_id", mod)
						.fluentPut("list_id", c.get("list_id")).fluentPut("content_id", it.getString("id")).fluentPut("content_type", it.getString("type"))
						.fluentPut("title", it.get("title")).fluentPut("logo", it.get("logo")).fluentPut("count", String.valueOf(News.comments(s, mod, c.getString("list_id")).size()))
						.fluentPut("type", it.get("from")).fluentPut("assort_id", "5".equals(mod) ? s.find("news", "news_id", c.getString("list_id")).get("assort_id") : "").fluentPut("name1", "").fluentPut("name2", "")
						.fluentPut("publish_at", it.get("publish_at")).fluentPut("programesHistory_url", it.get("programesHistory_url")));
			}
			return StubServer.ok(a);
		});
		s.route("/message/pushDetails", r -> StubServer.ok(s.list("messages")));
		s.route("/app/versionCheck", r -> new JSONObject().fluentPut("code", "success").fluentPut("version_num", s.db.getJSONObject("app").getString("version"))
				.fluentPut("download_url", s.url("/apk/app.apk")));
		// 安装包：代码生成的小 zip
		s.route("/apk/app.apk", r -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("version.txt"));
				z.write(s.db.getJSONObject("app").getString("version").getBytes());
				z.closeEntry();
			}
			return b.toByteArray();
		});
		s.route("/app/aboutUs", r -> News.page("关于我们", "<p>本应用由本地广播电视台提供，汇集新闻资讯、电视广播直播与点播、爆料、问政和生活服务。</p><p>当前版本："
				+ s.db.getJSONObject("app").getString("version") + "</p>"));
		// 按标题搜索新闻、点播节目、图说；type=all 时记入热搜词
		s.route("/search/search", r -> {
			String type = r.param("type"), kw = String.valueOf(r.param("keyWord"));
			JSONArray a = new JSONArray();
			for (Object o : s.list("news")) add(a, type, kw, item(s, "5", ((JSONObject) o).getString("news_id")));
			for (Object o : s.list("programs")) add(a, type, kw, item(s, ((JSONObject) o).getString("type").equals("audio") ? "1" : "2", ((JSONObject) o).getString("programesHistory_id")));
			for (Object o : s.list("illustrations")) add(a, type, kw, item(s, "4", ((JSONObject) o).getString("id")));
			if ("all".equals(type) && !kw.trim().isEmpty()) {
				JSONObject h = s.find("hotWords", "keyWord", kw.trim());
				if (h == null) s.list("hotWords").add(h = new JSONObject(true).fluentPut("keyWord", kw.trim()).fluentPut("count", 0));
				h.put("count", h.getIntValue("count") + 1);
			}
			return StubServer.ok(a);
		});
		s.route("/search/hotSearch", r -> {
			JSONArray a = new JSONArray();
			s.list("hotWords").stream().map(o -> (JSONObject) o).sorted(Comparator.comparing((JSONObject o) -> o.getIntValue("count")).reversed()).limit(10)
					.forEach(h -> a.add(new JSONObject().fluentPut("keyWord", h.get("keyWord"))));
			return StubServer.ok(a);
		});
		// 积分明细，最新在前
		s.route("/user/myIntegral", r -> {
			JSONArray a = new JSONArray();
			List<JSONObject> l = s.filter("integral", "user_id", r.param("user_id"));
			l.sort(Comparator.comparing((JSONObject o) -> o.getString("time")).reversed());
			for (JSONObject o : l) a.add(new JSONObject(true).fluentPut("type", o.get("type")).fluentPut("points", o.get("points")).fluentPut("create_at", o.get("time")));
			return StubServer.ok(a);
		});
	}

	private static void add(JSONArray a, String type, String kw, JSONObject it) {
		if (it != null && ("all".equals(type) || it.getString("type").equals(type)) && it.getString("title").contains(kw)) a.add(it);
	}

	// 收藏/搜索条目：模块 5 新闻，1 音频点播，2 视频点播，4 图说；内容不存在为 null（null 字段不输出）
	static JSONObject item(StubServer s, String mod, String id) {
		JSONObject o = new JSONObject(true);
		if ("5".equals(mod)) {
			JSONObject n = s.find("news", "news_id", id);
			if (n == null) return null;
			return o.fluentPut("type", "news").fluentPut("from", "新闻").fluentPut("id", n.get("news_id")).fluentPut("logo", s.abs(n.getString("news_logo")))
					.fluentPut("title", n.get("news_title")).fluentPut("publish_at", n.get("publish_at")).fluentPut("news_clicks", n.get("news_clicks"));
		}
		if ("1".equals(mod) || "2".equals(mod)) {
			JSONObject p = s.find("programs", "programesHistory_id", id);
			boolean audio = p != null && "audio".equals(p.getString("type"));
			if (p == null || audio != "1".equals(mod)) return null;
			return o.fluentPut("type", p.get("type")).fluentPut("from", audio ? "音频点播" : "视频点播").fluentPut("id", p.getIntValue("programesHistory_id"))
					.fluentPut("logo", s.abs(p.getString("programesHistory_logo"))).fluentPut("title", p.get("programesHistory_name"))
					.fluentPut("publish_at", p.get("publish_at"))
					.fluentPut("programesHistory_click_traffic", p.get("programesHistory_click_traffic")).fluentPut("programesHistory_url", s.abs(p.getString("programesHistory_url")));
		}
		if ("4".equals(mod)) {
			JSONObject il = s.find("illustrations", "id", id);
			if (il == null) return null;
			return o.fluentPut("type", "picscol").fluentPut("from", "图说").fluentPut("id", il.get("id")).fluentPut("logo", s.abs(il.getString("logo")))
					.fluentPut("title", il.get("title")).fluentPut("publish_at", il.get("create_at"));
		}
		return null;
	}
}
