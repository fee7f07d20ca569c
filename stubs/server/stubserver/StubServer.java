package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

// 代替 App 的后台服务：JDK HttpServer，状态在内存，由 seed.json 初始化
public class StubServer {
	public final JSONObject db;
	private final java.nio.file.Path seed;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	// 当前请求的 Host 头，使发出的 URL 指向客户端访问的地址（如模拟器的 10.0.2.2）
	private final ThreadLocal<String> host = new ThreadLocal<>();

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private StubServer(int port) throws IOException {
		seed = Paths.get(System.getProperty("stubSeed", "stubs/server/seed.json"));
		db = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.route("/files/", r -> s.files.get(r.path.substring(7)));
			s.route("/img/", r -> png(r.path.hashCode()));
			// 视频：种子旁的 1 秒单色 H.264 短片
			s.route("/media/", r -> r.path.endsWith(".mp3") ? mp3() : r.path.endsWith(".mp4") ? Files.readAllBytes(s.seed.resolveSibling("media.mp4")) : wav());
			Accounts.register(s);
			Home.register(s);
			News.register(s);
			Media.register(s);
			Baoliao.register(s);
			Consult.register(s);
			Community.register(s);
			Life.register(s);
			Personal.register(s);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] a) throws InterruptedException {
		System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).base());
		Thread.currentThread().join();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	// 精确匹配；以 / 结尾的路径匹配其下所有路径
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public String url(String pathAndQuery) {
		String h = host.get();
		return (h != null ? "http://" + h : base()) + pathAndQuery;
	}

	// 种子里的相对路径（/img/x.png）变成绝对 URL，其余原样
	public String abs(String path) {
		return path != null && path.startsWith("/") ? url(path) : path;
	}

	// 浅拷贝一条记录，并把给定字段变成绝对 URL
	public JSONObject out(JSONObject item, String... urlKeys) {
		JSONObject o = new JSONObject(new java.util.LinkedHashMap<>(item));
		for (String k : urlKeys) o.put(k, abs(o.getString(k)));
		return o;
	}

	public static JSONObject ok(Object data) {
		return new JSONObject().fluentPut("code", "success").fluentPut("data", data);
	}

	public JSONArray list(String key) {
		JSONArray a = db.getJSONArray(key);
		if (a == null) db.put(key, a = new JSONArray());
		return a;
	}

	// 字段 k 的值（按字符串比较）等于 v 的记录
	public List<JSONObject> filter(String key, String k, String v) {
		return list(key).stream().map(o -> (JSONObject) o).filter(o -> String.valueOf(o.get(k)).equals(v)).collect(Collectors.toList());
	}

	public JSONObject find(String key, String k, String v) {
		List<JSONObject> l = filter(key, k, v);
		return l.isEmpty() ? null : l.get(0);
	}

	public String nextId(String key) {
		int max = 0;
		for (Object o : list(key)) max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		return String.valueOf(max + 1);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public JSONObject user(String id) {
		return find("users", "id", id);
	}

	// 保存上传文件，返回相对路径 /files/...（存这个；回答时用 url() 或 abs()）
	public synchronized String saveFile(String fileName, byte[] data) {
		String name = files.size() + "_" + (fileName == null ? "file" : fileName.replaceAll("[^\\w.]", "_"));
		files.put(name, data);
		return "/files/" + name;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		host.set(ex.getRequestHeaders().getFirst("Host"));
		Handler h = routes.get(path);
		for (String p : routes.keySet()) if (h == null && p.endsWith("/") && path.startsWith(p)) h = routes.get(p);
		Object res;
		try {
			Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			synchronized (db) {
				res = h == null ? null : h.handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = new JSONObject().fluentPut("code", "error").fluentPut("msg", String.valueOf(e));
		}
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (res instanceof byte[]) {
			body = (byte[]) res;
			type = type(path);
		} else if (res instanceof String) {
			body = ((String) res).getBytes(StandardCharsets.UTF_8);
			if (((String) res).startsWith("<")) type = "text/html; charset=utf-8";
		} else {
			body = res == null ? "{\"code\":\"error\",\"msg\":\"not found\"}".getBytes() : JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(res == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			case "wav": return "audio/wav";
			case "apk": return "application/vnd.android.package-archive";
			default: return "application/octet-stream";
		}
	}

	// 单色占位图
	private static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(seed & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// 约 1 秒的静音 MP3（MPEG-1 Layer III，128kbps，44.1kHz，417 字节一帧）
	private static byte[] mp3() {
		byte[] b = new byte[417 * 38];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = (byte) 0xC4;
		}
		return b;
	}

	// 1 秒静音 WAV（8kHz，8 位单声道）
	private static byte[] wav() {
		int n = 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		while (b.hasRemaining()) b.put((byte) 0x80);
		return b.array();
	}
}
