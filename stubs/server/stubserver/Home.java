package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

// 后台替身：首页、广告位接口
public class Home {
	static void register(StubServer s) {
		// 广告位：locationId 来自表单或 JSON 体
		s.route("/boot/show", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject ad : s.filter("ads", "locationId", r.param("locationId"))) a.add(s.out(ad, "image", "text"));
			return StubServer.ok(a);
		});
		s.route("/page/ad", r -> {
			JSONObject ad = s.find("ads", "id", r.param("id"));
			String name = ad == null ? "" : ad.getString("ad_name");
			return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h2>" + name + "</h2><img src=\""
					+ (ad == null ? "" : s.abs(ad.getString("image"))) + "\" width=\"100%\"></body></html>";
		});
		s.route("/index/showfirstPageRecommend", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject n : s.filter("news", "recommend", "1")) a.add(newsItem(s, n));
			return new JSONObject().fluentPut("data", a);
		});
		s.route("/index/showLast", r -> {
			JSONArray news = new JSONArray(), video = new JSONArray();
			s.list("news").stream().map(o -> (JSONObject) o).sorted(Comparator.comparing((JSONObject o) -> o.getString("publish_at")).reversed())
					.limit(4).forEach(n -> news.add(s.out(n, "news_logo")));
			s.filter("programs", "type", "video").stream().limit(4).forEach(p -> video.add(s.out(p, "programesHistory_logo", "programesHistory_url")));
			return new JSONObject().fluentPut("code", "success").fluentPut("news", news).fluentPut("video", video);
		});
	}

	// NEWS 条目：logo 绝对化，_total = 该新闻（模块 5）的评论数
	static JSONObject newsItem(StubServer s, JSONObject n) {
		long total = s.filter("comments", "module_id", "5").stream().filter(c -> c.getString("list_id").equals(n.getString("news_id"))).count();
		return s.out(n, "news_logo").fluentPut("_total", total);
	}
}
