/*
 * Checks the weather screen against a fresh stub server: a normal reply fills the city, condition
 * and temperature, and a reply carrying only a reason field must produce the failure toast.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.WeatherActivity;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	@Test public void showsCityTemperatureAndCondition() {
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// Non-empty temperature text is what marks the reply as handled before the other fields
		// are read.
		TestServer.await(() -> text(a, R.id.temperature).length() > 0);
		assertEquals("长沙天气", text(a, R.id.cityWeather));
		assertEquals("多云", text(a, R.id.weather));
		assertEquals("25º", text(a, R.id.temperature));
	}

	@Test public void failedRequestToasts() {
		// The route replaces the weather endpoint's reply with an object holding only reason, so
		// no weather data reaches the activity.
		s.route("/life/getWeater", r -> new JSONObject().fluentPut("reason", "超过每日可允许请求次数!"));
		Robolectric.buildActivity(WeatherActivity.class).setup();
		TestServer.await(() -> "获取天气失败!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
