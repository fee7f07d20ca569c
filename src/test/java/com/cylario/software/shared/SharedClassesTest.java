/*
 * Covers shared helpers outside any screen: the module XML parser, both on bundled assets and on
 * its own output, and the e-mail and identity-number checks. It also checks CountDownView's
 * listener calls under Robolectric's paused main looper, and OkHttpUtils GET, form POST and
 * multipart POST against a StubServer. The HTTP test pushes each callback body into a queue, so
 * the test thread can wait for each reply in turn.
 */
package com.cylario.software.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.cylario.software.TestServer;
import com.cylario.software.customview.CountDownView;
import com.cylario.software.entity.ModuleInfo;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.PullModuleParser;
import com.cylario.software.utils.ServerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

	@Test
	public void moduleParserReadsAssetsAndReadsBackWhatItSerialized() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		PullModuleParser parser = new PullModuleParser();
		// ModuleList.xml gives the full module set and DefaultModuleMenu.xml a list of titles.
		// Every title in the default menu must belong to some module.
		List<ModuleInfo> modules = parser.parse(assets.open("ModuleList.xml"));
		List<String> menu = parser.parseModuleList(assets.open("DefaultModuleMenu.xml"));
		List<String> titles = new ArrayList<>();
		for (ModuleInfo m : modules) {
			titles.add(m.getModuleTitle());
			// Each module's icon name must resolve to a drawable in the app package, since
			// getIdentifier returns 0 for an unknown name. The icon name is used as the failure
			// message.
			assertTrue(m.getModuleIcon(), RuntimeEnvironment.getApplication().getResources()
					.getIdentifier(m.getModuleIcon(), "drawable", "com.cylario.software.jx") != 0);
		}
		assertTrue(titles.containsAll(menu));
		// Modules 3 to 5 are serialized and then parsed back as a title list, which must give
		// their titles in the same order.
		List<ModuleInfo> chosen = modules.subList(3, 6);
		String xml = parser.serialize(chosen);
		assertEquals(Arrays.asList(titles.get(3), titles.get(4), titles.get(5)),
				parser.parseModuleList(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void emailAndIdentityNumberChecks() {
		assertTrue(CommonUtils.isEmail("a.b@example.com"));
		assertFalse(CommonUtils.isEmail("a.b@example"));
		// The 18-character value ending in X passes, the same digits ending in 1 fail, and a
		// 16-character value fails.
		assertTrue(CommonUtils.isIdentityNumber("11010519491231002X"));
		assertFalse(CommonUtils.isIdentityNumber("110105194912310021"));
		assertFalse(CommonUtils.isIdentityNumber("1101051949123100"));
	}

	@Test
	public void countDownViewCountsDownAndCallsItsListener() {
		CountDownView view = new CountDownView(RuntimeEnvironment.getApplication(), null);
		final List<String> calls = new ArrayList<>();
		// Starting from 4000 ms, no finish has happened after 3900 ms. After another 200 ms, 4100
		// in all, finish is the last call, start is the first, and ticks come in between.
		view.setInitMillisecond(4000);
		view.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
			public void onStartCount() { calls.add("start"); }
			public void onFinishCount() { calls.add("finish"); }
			public void onTick(long millisUntilFinished) { calls.add("tick"); }
		});
		view.start();
		ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
		assertFalse(calls.contains("finish"));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("start", calls.get(0));
		assertTrue(calls.contains("tick"));
		assertEquals("finish", calls.get(calls.size() - 1));
	}

	/**
	 * Waits up to 10 seconds for the next callback body. A failed call adds "{}", so the fields
	 * the test reads are then missing.
	 */
	static JSONObject call(BlockingQueue<String> q) throws InterruptedException {
		return JSON.parseObject(q.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void okHttpUtilsReachesTheServerWithParametersAndFiles() throws Exception {
		StubServer s = TestServer.start();
		final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		Callback cb = new Callback() {
			public void onFailure(Call call, IOException e) { answers.add("{}"); }
			public void onResponse(Call call, Response response) throws IOException { answers.add(response.body().string()); }
		};
		try {
			Map<String, String> p = new HashMap<>();
			p.put("type_id", "1");
			// A GET with type_id 1 must return only news of that type.
			OkHttpUtils.get("http://" + ServerInfo.serviceIP + ServerInfo.getNewsList, p, cb);
			for (Object n : call(answers).getJSONArray("data")) {
				assertEquals("1", ((JSONObject) n).getString("type_id"));
			}
			p.clear();
			p.put("phone", "13800000001");
			p.put("pass", "123456");
			// A form POST logs in with the phone and password the server knows.
			OkHttpUtils.post("http://" + ServerInfo.serviceIP + ServerInfo.login, p, cb);
			assertEquals("success", call(answers).getString("code"));
			File photo = File.createTempFile("photo", ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[] {1, 2, 3}); }
			p.clear();
			p.put("user_id", "1");
			p.put("truename", "张三");
			// The multipart POST sends the fields and the three-byte file. The server must store a
			// reporter whose photo path ends with the temp file's name.
			OkHttpUtils.post("http://" + ServerInfo.serviceIP + ServerInfo.addreporter, p, Arrays.asList(photo), cb);
			assertEquals("success", call(answers).getString("code"));
			JSONObject r = s.db.getJSONArray("reporters").getJSONObject(0);
			assertEquals("张三", r.getString("truename"));
			assertTrue(r.getString("photo").endsWith(photo.getName()));
		} finally {
			// Stopped in finally because this test starts its own server rather than one from a
			// setUp method.
			s.stop();
		}
	}
}
