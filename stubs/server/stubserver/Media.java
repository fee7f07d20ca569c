package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

// 后台替身：直播、点播接口
public class Media {
	static void register(StubServer s) {
		// 直播频道：programesLive_name 取节目单里此刻正在播的节目
		s.route("/live/getChannelInfo", r -> {
			String time = new SimpleDateFormat("HH:mm").format(new Date());
			JSONArray a = new JSONArray();
			for (JSONObject c : s.filter("channels", "channel_type", r.param("channel_type"))) {
				String name = "";
				for (JSONObject p : s.filter("schedules", "channel_id", c.getString("channel_id")))
					if (p.getString("playList_start_time").compareTo(time) <= 0 && time.compareTo(p.getString("playList_end_time")) < 0) name = p.getString("programesLive_name");
				a.add(s.out(c, "channel_logo", "channel_url").fluentPut("channel_id", c.getIntValue("channel_id")).fluentPut("programesLive_name", name));
			}
			return new JSONObject().fluentPut("nowPlay", new JSONObject().fluentPut("data", a));
		});
		s.route("/live/getProgramInfo", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject p : s.filter("schedules", "channel_id", r.param("channel_id"))) a.add(s.out(p).fluentPut("playList_id", p.getIntValue("playList_id")));
			return StubServer.ok(a);
		});
		// 点播频道及其栏目：channel_type 0 视频，2 音频
		s.route("/dianbo/showList", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : s.filter("dianboChannels", "channel_type", r.param("channel_type"))) {
				JSONArray cols = new JSONArray();
				for (Object o : c.getJSONArray("column")) cols.add(s.out((JSONObject) o, "tvColumn_logo").fluentPut("tvColumn_id", ((JSONObject) o).getIntValue("tvColumn_id")));
				a.add(s.out(c, "channel_logo").fluentPut("channel_id", c.getIntValue("channel_id")).fluentPut("column", cols));
			}
			return new JSONObject().fluentPut("list", a);
		});
		s.route("/dianbo/getColumnDetails", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject p : s.filter("programs", "tvColumn_id", r.param("tvColumn_id"))) a.add(s.out(p, "programesHistory_logo", "programesHistory_url").fluentPut("programesHistory_id", p.getIntValue("programesHistory_id")));
			return StubServer.ok(a);
		});
		// 点击量 +1
		s.route("/dianbo/getReadNum", r -> {
			JSONObject p = s.find("programs", "programesHistory_id", r.param("id"));
			if (p != null) p.put("programesHistory_click_traffic", String.valueOf(p.getIntValue("programesHistory_click_traffic") + 1));
			return new JSONObject().fluentPut("code", "success");
		});
	}
}
