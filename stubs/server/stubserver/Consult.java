package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

// 后台替身：问政接口
public class Consult {
	static void register(StubServer s) {
		s.route("/consult/governmentQueryFirstPage", r -> {
			List<JSONObject> all = s.list("consults").stream().map(o -> (JSONObject) o).collect(Collectors.toList());
			// 回复率 = 已回复(状态 2、3) / 已转派(状态 1–3)；综合评分 = 已评分(状态 3)的平均分
			JSONArray reply = top5(s, d -> {
				List<JSONObject> l = s.filter("consults", "to_id", d.getString("id"));
				long n = l.stream().filter(c -> !c.getString("status").equals("0")).count();
				long done = l.stream().filter(c -> c.getString("status").matches("[23]")).count();
				return n == 0 ? null : 100.0 * done / n;
			}, v -> Math.round(v) + "%");
			JSONArray average = top5(s, d -> {
				List<JSONObject> l = s.filter("consults", "to_id", d.getString("id")).stream().filter(c -> c.getString("status").equals("3")).collect(Collectors.toList());
				return l.isEmpty() ? null : l.stream().mapToDouble(c -> c.getDoubleValue("score")).average().getAsDouble();
			}, v -> String.format("%.1f", v));
			return StubServer.ok(new JSONObject().fluentPut("list", items(s, all)).fluentPut("reply", reply).fluentPut("average", average));
		});
		s.route("/consult/myConsult", r -> {
			List<JSONObject> l = s.filter("consults", "from_id", r.param("user_id"));
			String status = r.param("status");
			if (status != null && !status.isEmpty()) l = l.stream().filter(c -> c.getString("status").equals(status)).collect(Collectors.toList());
			return StubServer.ok(items(s, l));
		});
		s.route("/consult/addConsult", r -> {
			String title = r.param("title"), content = r.param("content");
			if (s.user(r.param("user_id")) == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "用户不存在");
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "标题和内容不能为空");
			s.list("consults").add(new JSONObject(true).fluentPut("id", s.nextId("consults")).fluentPut("from_id", r.param("user_id")).fluentPut("title", title)
					.fluentPut("content", content).fluentPut("attach", "").fluentPut("to_id", r.param("to_id") == null ? "" : r.param("to_id"))
					.fluentPut("status", "0").fluentPut("score", "0").fluentPut("comments", "0").fluentPut("res_content", "").fluentPut("res_attach", "")
					.fluentPut("res_time", "").fluentPut("sort", "0").fluentPut("create_at", StubServer.now()));
			return new JSONObject().fluentPut("code", "success");
		});
	}

	// CONSULT 条目，最新在前：提问人、部门按回答时的记录；附件变成绝对 URL；未评分 score 为 "0"
	static JSONArray items(StubServer s, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		l.stream().sorted(Comparator.comparing((JSONObject c) -> c.getString("create_at")).thenComparing(c -> c.getIntValue("id")).reversed()).forEach(c -> {
			JSONObject o = new JSONObject(true);
			for (String k : new String[] {"id", "title", "content", "from_id", "to_id", "status", "comments", "res_content", "res_time", "sort", "create_at"})
				o.put(k, c.getString(k) == null ? "" : c.getString(k));
			o.put("attach", Baoliao.absList(s, c.getString("attach")));
			o.put("res_attach", Baoliao.absList(s, c.getString("res_attach")));
			o.put("score", c.getString("score") == null || c.getString("score").isEmpty() ? "0" : c.getString("score"));
			JSONObject u = s.user(c.getString("from_id"));
			o.put("from_name", u == null ? "" : u.getString("alias"));
			o.put("from_logo", u == null ? "" : s.abs(u.getString("user_logo")));
			JSONObject d = s.find("departments", "id", o.getString("to_id"));
			o.put("to_name", d == null ? "" : d.getString("name"));
			o.put("to_logo", d == null ? "" : s.abs(d.getString("logo")));
			a.add(o);
		});
		return a;
	}

	// 按 f 的值从高到低取前 5 个部门（值为 null 的不参加排名）
	static JSONArray top5(StubServer s, Function<JSONObject, Double> f, Function<Double, String> fmt) {
		JSONArray a = new JSONArray();
		s.list("departments").stream().map(o -> (JSONObject) o).filter(d -> f.apply(d) != null)
				.sorted(Comparator.comparing(f).reversed()).limit(5)
				.forEach(d -> a.add(new JSONObject(true).fluentPut("acount", d.getString("name")).fluentPut("logo", s.abs(d.getString("logo"))).fluentPut("value", fmt.apply(f.apply(d)))));
		return a;
	}
}
