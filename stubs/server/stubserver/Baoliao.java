package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

// 后台替身：爆料、专题接口
public class Baoliao {
	static void register(StubServer s) {
		s.route("/baoliao/getBaoliaoList", r -> StubServer.ok(items(s, s.list("baoliao").stream().map(o -> (JSONObject) o).collect(Collectors.toList()))));
		s.route("/baoliao/myBaoliao", r -> StubServer.ok(items(s, s.filter("baoliao", "user_id", r.param("user_id")))));
		// multipart：文件段名字不定，按扩展名分到图片、音频、视频
		s.route("/baoliao/publishBaoliao", r -> {
			String[] attach = {"", "", ""};
			for (Req.Upload f : r.files.values()) {
				String ext = f.fileName.substring(f.fileName.lastIndexOf('.') + 1).toLowerCase();
				int k = ext.matches("jpg|jpeg|png|gif") ? 0 : ext.matches("wav|amr|mp3") ? 1 : ext.matches("mp4|3gp") ? 2 : -1;
				if (k >= 0) attach[k] += (attach[k].isEmpty() ? "" : ",") + s.saveFile(f.fileName, f.data);
			}
			s.list("baoliao").add(new JSONObject(true).fluentPut("id", s.nextId("baoliao")).fluentPut("user_id", r.param("user_id"))
					.fluentPut("content", r.param("content")).fluentPut("address", r.param("address")).fluentPut("phone", r.param("phone"))
					.fluentPut("attach_img", attach[0]).fluentPut("attach_audio", attach[1]).fluentPut("attach_video", attach[2]).fluentPut("create_at", StubServer.now()));
			return new JSONObject().fluentPut("code", "success");
		});
		// 专题：num = 专题下的新闻数
		s.route("/theme/theme", r -> {
			JSONArray a = new JSONArray();
			for (Object o : s.list("themes")) {
				JSONObject t = s.out((JSONObject) o, "logo");
				t.put("num", String.valueOf(t.getJSONArray("news_ids").size()));
				t.remove("news_ids");
				a.add(t);
			}
			return StubServer.ok(a);
		});
		s.route("/theme/themedetail", r -> {
			JSONObject t = s.find("themes", "id", r.param("id"));
			JSONArray a = new JSONArray();
			for (Object id : t == null ? new JSONArray() : t.getJSONArray("news_ids")) {
				JSONObject n = s.find("news", "news_id", String.valueOf(id));
				JSONObject type = n == null ? null : s.find("newsTypes", "type_id", n.getString("type_id"));
				if (n != null) a.add(Home.newsItem(s, n).fluentPut("type_name1", type == null ? "" : type.getString("type_name")));
			}
			return StubServer.ok(new JSONObject().fluentPut("newsData", a));
		});
	}

	// 最新在前；用户字段按回答时的用户记录，附件变成绝对 URL
	static JSONArray items(StubServer s, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		l.stream().sorted(Comparator.comparing((JSONObject b) -> b.getString("create_at")).thenComparing(b -> b.getIntValue("id")).reversed()).forEach(b -> {
			JSONObject u = s.user(b.getString("user_id"));
			JSONObject o = new JSONObject(true);
			for (String k : new String[] {"id", "user_id", "content", "address", "phone", "sort", "status", "create_at"}) o.put(k, b.getString(k) == null ? "" : b.getString(k));
			for (String k : new String[] {"attach_img", "attach_audio", "attach_video"}) o.put(k, absList(s, b.getString(k)));
			o.putAll(Accounts.pick(s, u == null ? new JSONObject() : u, "acount", "alias", "user_logo"));
			a.add(o);
		});
		return a;
	}

	// 逗号分隔的相对路径变成逗号分隔的绝对 URL
	static String absList(StubServer s, String paths) {
		if (paths == null || paths.isEmpty()) return "";
		StringBuilder b = new StringBuilder();
		for (String p : paths.split(",")) b.append(b.length() > 0 ? "," : "").append(s.abs(p));
		return b.toString();
	}
}
