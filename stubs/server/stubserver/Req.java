package stubserver;

import com.alibaba.fastjson.JSON;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// 一次请求：参数来自查询串、表单、multipart 文本段或 JSON 对象体
public class Req {
	public String path;
	public Map<String, Upload> files = new HashMap<>();
	private final Map<String, String> params = new HashMap<>();

	public static class Upload {
		public String fileName;
		public byte[] data;
	}

	Req(String path, String query, String type, byte[] body) {
		this.path = path;
		form(query);
		String text = new String(body, StandardCharsets.UTF_8);
		if (type != null && type.startsWith("multipart/")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (text.trim().startsWith("{")) {
			for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) params.put(e.getKey(), String.valueOf(e.getValue()));
		} else {
			form(text);
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private void multipart(byte[] b, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0) {
			int start = i + sep.length + 2;
			int next = indexOf(b, sep, start);
			if (next < 0) break;
			int head = indexOf(b, "\r\n\r\n".getBytes(), start);
			String h = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(b, head + 4, next - 2);
			String name = h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (h.contains("filename=\"")) {
				Upload u = new Upload();
				u.fileName = h.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				u.data = data;
				files.put(name, u);
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}
}
