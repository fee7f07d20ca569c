package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

// 后台替身：生活服务接口
public class Life {
	// 每人每天摇一摇次数
	static final int SHAKES = 5;

	static void register(StubServer s) {
		// 聚合数据格式的实况天气，发布时间为当前时间
		s.route("/life/getWeater", r -> {
			JSONObject w = s.db.getJSONObject("weather");
			String[] now = StubServer.now().split(" ");
			JSONObject realtime = new JSONObject(true).fluentPut("city_name", w.get("city_name")).fluentPut("date", now[0]).fluentPut("time", now[1])
					.fluentPut("weather", new JSONObject(true).fluentPut("info", w.get("info")).fluentPut("temperature", w.get("temperature")));
			return new JSONObject(true).fluentPut("reason", "successed!").fluentPut("result", new JSONObject().fluentPut("data", new JSONObject().fluentPut("realtime", realtime)));
		});
		s.route("/life/getAirQuality", r -> new JSONObject().fluentPut("result", new JSONArray().fluentAdd(s.db.getJSONObject("airQuality"))));
		// 某流域的断面水质
		s.route("/life/getRiverQuality", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : s.filter("rivers", "basin", r.param("river"))) a.add(s.out(o).fluentRemove("basin"));
			return new JSONObject().fluentPut("data", a);
		});
		s.route("/life/getPollution", r -> new JSONObject().fluentPut("data", s.list("pollution")));
		s.route("/life/numberPassLevel1", r -> {
			JSONArray a = new JSONArray();
			for (Object o : s.list("numberPassTypes")) a.add(s.out((JSONObject) o, "logo"));
			return StubServer.ok(a);
		});
		s.route("/life/numberPassLevel2", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : s.filter("companies", "type_id", r.param("type_id"))) a.add(s.out(o, "logo").fluentRemove("type_id"));
			return StubServer.ok(a);
		});
		// 摇一摇：每人每天 SHAKES 次，每次 1..10 积分，记入积分明细
		s.route("/user/shake", r -> {
			String uid = r.param("user_id"), today = StubServer.now().substring(0, 10);
			long used = s.filter("integral", "user_id", uid).stream().filter(o -> "摇一摇".equals(o.getString("type")) && o.getString("time").startsWith(today)).count();
			if (s.user(uid) == null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "请先登录");
			if (used >= SHAKES) return new JSONObject().fluentPut("code", "error").fluentPut("msg", "今天的机会已用完");
			String points = String.valueOf(1 + new Random().nextInt(10));
			s.list("integral").add(new JSONObject(true).fluentPut("user_id", uid).fluentPut("type", "摇一摇").fluentPut("points", points).fluentPut("time", StubServer.now()));
			return StubServer.ok(new JSONObject(true).fluentPut("points", points).fluentPut("lastNum", String.valueOf(SHAKES - used - 1)));
		});
		// 客运班次页
		s.route("/life/transport", r -> {
			StringBuilder t = new StringBuilder("<table border=\"1\" cellspacing=\"0\" width=\"100%\"><tr><th>线路</th><th>发车</th><th>车站</th><th>票价</th><th>余票</th></tr>");
			for (Object o : s.list("coaches")) {
				JSONObject c = (JSONObject) o;
				t.append("<tr><td>" + c.getString("from") + "→" + c.getString("to") + "</td><td>" + c.getString("depart") + "</td><td>" + c.getString("station")
						+ "</td><td>¥" + c.getString("price") + "</td><td>" + c.getString("seats") + "</td></tr>");
			}
			return News.page("客运班次", t + "</table>");
		});
		s.route("/life/getVoteList", r -> {
			JSONArray a = new JSONArray();
			for (Object o : s.list("votes")) {
				JSONObject v = (JSONObject) o;
				a.add(new JSONObject(true).fluentPut("logo", s.abs(v.getString("logo"))).fluentPut("name", v.get("name")).fluentPut("status", v.get("status"))
						.fluentPut("url", s.url("/page/vote?id=" + v.getString("id"))));
			}
			return StubServer.ok(a);
		});
		// 投票页：进行中（status 1）的投票可点选项投票（?option=序号）
		s.route("/page/vote", r -> {
			JSONObject v = s.find("votes", "id", r.param("id"));
			if (v == null) return News.page("投票不存在", "");
			JSONArray opts = v.getJSONArray("options");
			boolean open = "1".equals(v.getString("status"));
			String opt = r.param("option");
			if (open && opt != null && opt.matches("\\d+") && Integer.parseInt(opt) < opts.size()) {
				JSONObject o = opts.getJSONObject(Integer.parseInt(opt));
				o.put("count", o.getIntValue("count") + 1);
			}
			StringBuilder b = new StringBuilder("<p>" + News.esc(v.getString("des")) + "</p>");
			for (int i = 0; i < opts.size(); i++) {
				String name = News.esc(opts.getJSONObject(i).getString("name"));
				b.append("<p>" + (open ? "<a href=\"/page/vote?id=" + v.getString("id") + "&option=" + i + "\">" + name + "</a>" : name) + "：" + opts.getJSONObject(i).getIntValue("count") + " 票</p>");
			}
			return News.page(v.getString("name"), b.toString());
		});
		s.route("/life/getSceneList", r -> {
			JSONArray a = new JSONArray();
			for (Object o : s.list("scenes")) a.add(s.out((JSONObject) o, "logo", "url"));
			return StubServer.ok(a);
		});
		// 图说列表：total = 图片数，coTotal = 评论数（模块 4）
		s.route("/life/getIllustrationList", r -> {
			JSONArray a = new JSONArray();
			for (Object o : s.list("illustrations")) {
				JSONObject il = (JSONObject) o;
				a.add(new JSONObject(true).fluentPut("id", il.get("id")).fluentPut("logo", s.abs(il.getString("logo"))).fluentPut("title", il.get("title"))
						.fluentPut("total", String.valueOf(News.urls(il.get("images")).size()))
						.fluentPut("coTotal", String.valueOf(News.comments(s, "4", il.getString("id")).size())));
			}
			return StubServer.ok(a);
		});
		s.route("/life/getFlowList", r -> StubServer.ok(s.list("flows")));
		// 违章抓拍点页
		s.route("/life/peccancyLocation", r -> {
			StringBuilder b = new StringBuilder();
			for (Object o : s.list("peccancies")) {
				JSONObject p = (JSONObject) o;
				b.append("<p><b>" + p.getString("road") + " " + p.getString("location") + "</b><br>" + p.getString("type") + "</p>");
			}
			return News.page("违章抓拍点", b.toString());
		});
	}
}
