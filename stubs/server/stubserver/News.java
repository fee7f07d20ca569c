package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 后台替身：新闻、专题、搜索、收藏、评论接口
public class News {
	static void register(StubServer s) {
		s.route("/news/getAssort", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject t : s.filter("newsTypes", "assort_id", r.param("id"))) a.add(new JSONObject(true).fluentPut("type_id", t.get("type_id"))
					.fluentPut("type_name", t.get("type_name")).fluentPut("create_at", t.get("create_at")));
			return new JSONObject().fluentPut("data", a);
		});
		s.route("/news/getNewsList", r -> {
			JSONArray a = new JSONArray();
			s.filter("news", "type_id", r.param("type_id")).stream().sorted(Comparator.comparing((JSONObject o) -> o.getString("publish_at")).reversed())
					.forEach(n -> a.add(Home.newsItem(s, n)));
			return StubServer.ok(a);
		});
		// 新闻详情页，每次打开点击数 +1
		s.route("/news/getNewsDetail", r -> {
			JSONObject n = s.find("news", "news_id", r.param("news_id"));
			if (n == null) return page("新闻不存在", "");
			n.put("news_clicks", String.valueOf(n.getIntValue("news_clicks") + 1));
			return page(n.getString("news_title"), "<p>" + n.getString("publish_at") + " 点击 " + n.getString("news_clicks") + "</p>"
					+ img(s.abs(n.getString("news_logo"))) + n.getString("news_content"));
		});
		s.route("/baoliao/baoliaoDetails", r -> {
			JSONObject b = s.find("baoliao", "id", r.param("id"));
			if (b == null) return page("爆料不存在", "");
			JSONObject u = s.user(b.getString("user_id"));
			StringBuilder body = new StringBuilder("<p>" + (u == null ? "" : esc(u.getString("alias"))) + " " + b.getString("create_at") + "</p><p>"
					+ esc(b.getString("content")) + "</p><p>" + esc(b.getString("address")) + " " + esc(b.getString("phone")) + "</p>");
			for (String f : urls(b.get("attach_img"))) body.append(img(s.abs(f)));
			for (String f : urls(b.get("attach_audio"))) body.append("<p><audio controls src=\"" + s.abs(f) + "\"></audio><br><a href=\"" + s.abs(f) + "\">音频</a></p>");
			for (String f : urls(b.get("attach_video"))) body.append("<p><video controls width=\"100%\" src=\"" + s.abs(f) + "\"></video><br><a href=\"" + s.abs(f) + "\">视频</a></p>");
			return page("爆料详情", body.toString());
		});
		// 图说详情页：标题与全部图片
		s.route("/life/getIllustrationDetailpage", r -> {
			JSONObject il = s.find("illustrations", "id", r.param("id"));
			if (il == null) return page("图说不存在", "");
			StringBuilder body = new StringBuilder();
			for (String f : urls(il.get("images"))) body.append(img(s.abs(f)));
			if (body.length() == 0 && il.getString("logo") != null) body.append(img(s.abs(il.getString("logo"))));
			return page(il.getString("title"), body.toString());
		});
		s.route("/collect/iscollect", r -> new JSONObject().fluentPut("code", "success").fluentPut("is_collect", collect(s, r) == null ? "0" : "1"));
		s.route("/collect/changecollect", r -> {
			if (s.user(r.param("user_id")) == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "请先登录");
			JSONObject c = collect(s, r);
			if ("1".equals(r.param("is_collect")) && c == null) {
				int max = s.list("collects").stream().mapToInt(o -> ((JSONObject) o).getIntValue("main_id")).max().orElse(0);
				s.list("collects").add(new JSONObject(true).fluentPut("main_id", String.valueOf(max + 1)).fluentPut("user_id", r.param("user_id"))
						.fluentPut("mod_id", r.param("mod_id")).fluentPut("content_id", r.param("content_id")).fluentPut("time", StubServer.now()));
			} else if ("0".equals(r.param("is_collect")) && c != null) {
				s.list("collects").remove(c);
			}
			return new JSONObject().fluentPut("code", "success");
		});
		s.route("/comment/getComments", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : newest(comments(s, r.param("module_id"), r.param("list_id")))) {
				JSONObject u = s.user(c.getString("user_id"));
				JSONArray p = praises(c);
				a.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("acount", name(u)).fluentPut("is_praise", p.contains(r.param("user_id")) ? 1 : 0)
						.fluentPut("content", c.get("content")).fluentPut("total", p.size()).fluentPut("comment_at", c.get("comment_at"))
						.fluentPut("user_logo", u == null ? "" : s.abs(u.getString("user_logo"))));
			}
			return StubServer.ok(a);
		});
		s.route("/comment/addComments", r -> {
			if (s.user(r.param("user_id")) == null || r.param("list_id") == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "请先登录");
			s.list("comments").add(new JSONObject(true).fluentPut("id", s.nextId("comments")).fluentPut("module_id", r.param("module_id"))
					.fluentPut("list_id", r.param("list_id")).fluentPut("user_id", r.param("user_id")).fluentPut("content", r.param("content"))
					.fluentPut("comment_at", StubServer.now()).fluentPut("praises", new JSONArray()));
			return new JSONObject().fluentPut("code", "success");
		});
		// 点赞：每个用户只计一次
		s.route("/comment/praise", r -> {
			JSONObject c = s.find("comments", "id", r.param("comment_id"));
			if (c == null || s.user(r.param("user_id")) == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "点赞失败");
			JSONArray p = praises(c);
			if (!p.contains(r.param("user_id"))) p.add(r.param("user_id"));
			c.put("praises", p);
			return new JSONObject().fluentPut("code", "success");
		});
	}

	// 用户对某内容的收藏记录
	static JSONObject collect(StubServer s, Req r) {
		for (JSONObject c : s.filter("collects", "user_id", r.param("user_id")))
			if (c.getString("mod_id").equals(r.param("mod_id")) && c.getString("content_id").equals(r.param("content_id"))) return c;
		return null;
	}

	static List<JSONObject> comments(StubServer s, String module, String listId) {
		List<JSONObject> l = s.filter("comments", "module_id", module);
		l.removeIf(c -> !c.getString("list_id").equals(listId));
		return l;
	}

	// 按评论时间、id 倒序
	static List<JSONObject> newest(List<JSONObject> l) {
		l.sort(Comparator.comparing((JSONObject c) -> c.getString("comment_at")).thenComparing(c -> c.getIntValue("id")).reversed());
		return l;
	}

	static JSONArray praises(JSONObject c) {
		return c.getJSONArray("praises") == null ? new JSONArray() : c.getJSONArray("praises");
	}

	// 评论者显示名：昵称，没有则账号
	static String name(JSONObject u) {
		if (u == null) return "";
		String a = u.getString("alias");
		return a == null || a.isEmpty() ? u.getString("acount") : a;
	}

	// 逗号分隔的字符串或数组 → 路径列表
	static List<String> urls(Object v) {
		if (v instanceof JSONArray) return ((JSONArray) v).toJavaList(String.class);
		if (v == null || v.toString().trim().isEmpty()) return Collections.emptyList();
		return Arrays.asList(v.toString().trim().split("\\s*,\\s*"));
	}

	static String img(String url) {
		return "<p><img src=\"" + url + "\" width=\"100%\"></p>";
	}

	static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>";
	}
}
