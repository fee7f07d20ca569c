package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

// 后台替身：社区接口
public class Community {
	static void register(StubServer s) {
		// 社区首页：模块、热帖（按浏览数）、最新帖（按发帖时间）
		s.route("/cmtyapp", r -> {
			JSONArray mods = new JSONArray(), hots = new JSONArray(), news = new JSONArray();
			for (Object o : s.list("cmtyMods")) {
				JSONObject m = (JSONObject) o;
				mods.add(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("logo", s.abs(m.getString("logo"))).fluentPut("name", m.get("name")));
			}
			notes(s).stream().sorted(Comparator.comparing((JSONObject n) -> n.getIntValue("read_num")).reversed()).limit(3).forEach(n -> hots.add(note(s, n)));
			notes(s).stream().sorted(Comparator.comparing((JSONObject n) -> n.getString("create_at")).reversed()).limit(5).forEach(n -> news.add(note(s, n)));
			return new JSONObject(true).fluentPut("cmtyMod", mods).fluentPut("hotsNote", hots).fluentPut("newsNote", news);
		});
		// 某社区的帖子与社区信息；is_attention 针对 userId
		s.route("/cmtyapp/cmty-data", r -> {
			JSONObject m = s.find("cmtyMods", "id", r.param("cmtyId"));
			if (m == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "社区不存在");
			JSONArray topics = new JSONArray();
			List<JSONObject> l = notes(s);
			l.sort(Comparator.comparing((JSONObject n) -> n.getString("create_at")).reversed());
			for (JSONObject n : l) {
				if (!n.getString("cmty_id").equals(m.getString("id"))) continue;
				JSONObject u = s.user(n.getString("user_id"));
				topics.add(note(s, n).fluentPut("des", n.get("content")).fluentPut("timeTip", tip(n.getString("create_at"))).fluentPut("alias", News.name(u)));
			}
			JSONObject f = follow(s, m.getString("id"), r.param("userId"));
			JSONObject mod = new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("logo", s.abs(m.getString("logo"))).fluentPut("name", m.get("name"))
					.fluentPut("des", m.get("des")).fluentPut("attention_id", f == null ? "" : f.get("id")).fluentPut("topic", String.valueOf(topics.size()))
					.fluentPut("create_at", m.get("create_at")).fluentPut("sort", m.get("sort")).fluentPut("is_attention", f == null ? "0" : "1")
					.fluentPut("attention_num", String.valueOf(s.filter("cmtyFollows", "cmty_id", m.getString("id")).size()));
			return new JSONObject(true).fluentPut("code", "ok").fluentPut("topicData", topics).fluentPut("modData", mod);
		});
		// 关注/取消关注：同一接口切换
		s.route("/cmtyapp/attention", r -> {
			if (s.user(r.param("userId")) == null || s.find("cmtyMods", "id", r.param("cmtyId")) == null)
				return new JSONObject().fluentPut("code", "error").fluentPut("msg", "关注失败");
			JSONObject f = follow(s, r.param("cmtyId"), r.param("userId"));
			if (f != null) s.list("cmtyFollows").remove(f);
			else s.list("cmtyFollows").add(new JSONObject(true).fluentPut("id", s.nextId("cmtyFollows")).fluentPut("cmty_id", r.param("cmtyId"))
					.fluentPut("user_id", r.param("userId")).fluentPut("create_at", StubServer.now()));
			return new JSONObject().fluentPut("code", "ok");
		});
		// 帖子详情页：正文与评论（模块 9），每次打开浏览数 +1
		s.route("/cmtyapp/details", r -> {
			JSONObject n = s.find("notes", "id", r.param("id"));
			if (n == null) return News.page("帖子不存在", "");
			n.put("read_num", String.valueOf(n.getIntValue("read_num") + 1));
			List<JSONObject> cs = News.newest(News.comments(s, "9", n.getString("id")));
			StringBuilder body = new StringBuilder("<p>" + News.esc(News.name(s.user(n.getString("user_id")))) + " " + n.getString("create_at") + " 浏览 "
					+ n.getString("read_num") + "</p><p>" + News.esc(n.getString("content")) + "</p><h3>评论（" + cs.size() + "）</h3>");
			for (JSONObject c : cs) body.append("<p><b>" + News.esc(News.name(s.user(c.getString("user_id")))) + "</b> " + c.getString("comment_at") + "<br>"
					+ News.esc(c.getString("content")) + "</p>");
			return News.page(n.getString("title"), body.toString());
		});
	}

	static List<JSONObject> notes(StubServer s) {
		return s.list("notes").stream().map(o -> (JSONObject) o).collect(Collectors.toList());
	}

	// NOTE 条目：发帖人头像，cmt_num = 该帖（模块 9）的评论数
	static JSONObject note(StubServer s, JSONObject n) {
		JSONObject u = s.user(n.getString("user_id"));
		String logo = u == null ? null : s.abs(u.getString("user_logo"));
		return new JSONObject(true).fluentPut("id", n.get("id")).fluentPut("user_logo", logo == null ? "" : logo).fluentPut("title", n.get("title"))
				.fluentPut("create_at", n.get("create_at")).fluentPut("read_num", n.get("read_num"))
				.fluentPut("cmt_num", String.valueOf(News.comments(s, "9", n.getString("id")).size()));
	}

	static JSONObject follow(StubServer s, String cmtyId, String userId) {
		for (JSONObject f : s.filter("cmtyFollows", "cmty_id", cmtyId)) if (f.getString("user_id").equals(userId)) return f;
		return null;
	}

	// 发帖时间距今
	static String tip(String t) throws Exception {
		long m = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime()) / 60000;
		return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
	}
}
