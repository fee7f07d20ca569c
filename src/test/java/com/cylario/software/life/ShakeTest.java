/*
 * Tests the shake-for-points screen by feeding synthetic accelerometer events through a shadow
 * SensorManager, with a fresh stub server for each test. A shake while logged in is expected to
 * show a result dialog with the remaining daily chances and the points from the server's integral
 * list. Other tests cover leaving right after a shake, a stopped server and a logged-out user.
 * setUp registers the accelerometer so the activity can find it, and tearDown logs the shared
 * UserInfo out.
 */
package com.cylario.software.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.ShakeActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private StubServer s;
	/**
	 * The same Sensor object is registered in setUp and stamped on every event, so listeners
	 * registered for it receive the events.
	 */
	private Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before public void setUp() {
		s = TestServer.start();
		// Registered on the application's SensorManager, which is the one the activity's lookup
		// sees.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(acc);
	}
	@After public void tearDown() { s.stop(); UserInfo.getInstance().setLoginState(false); }

	private void shake(ShakeActivity a) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		// One event with values 20, 3, 9 is what these tests count on to register as a single
		// shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {20, 3, 9}).setTimestamp(1).build());
	}

	private String shown(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

	@Test public void twoShakesGivePointsAndOneChanceFewer() {
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeActivity a = c.get();
		shake(a);
		// The dialog appears only after the server replies, so the test waits for it to exist and
		// be showing.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog first = ShadowDialog.getLatestDialog();
		// Four chances remain after the first shake and three after the second.
		assertEquals("您今天还有4次机会，加油!", shown(first, R.id.opportunity));
		first.findViewById(R.id.ok).performClick();
		// 暂停后恢复（没有停止），摇一摇仍然有效
		c.pause().resume();
		shake(a);
		// Comparing against first ensures this is a new dialog, not the dismissed first one.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals("您今天还有3次机会，加油!", shown(second, R.id.opportunity));
		List<JSONObject> won = s.filter("integral", "user_id", "1");
		// The points shown must equal those of the last integral record for user "1", the one the
		// second shake created.
		assertEquals("获得" + won.get(won.size() - 1).getString("points") + "积分", shown(second, R.id.integral));
	}

	// 摇动后马上离开，之后不再弹出结果对话框
	@Test public void leavingMidShakeShowsNoDialog() {
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		shake(a);
		a.findViewById(R.id.back).performClick();
		// Two seconds of wall time gives a late reply the chance to show a dialog before the null
		// check.
		long end = System.currentTimeMillis() + 2000;
		TestServer.await(() -> System.currentTimeMillis() > end);
		assertNull(ShadowDialog.getLatestDialog());
	}

	// 连不上服务器时提示错误，不崩溃
	@Test public void shakeWithServerDownToasts() {
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
		// Stopping the server before the activity exists makes the shake's request fail, and a
		// toast starting "error : " is expected.
		s.stop();
		shake(Robolectric.buildActivity(ShakeActivity.class).setup().get());
		// String.valueOf turns a missing toast into "null", so startsWith does not throw while
		// polling.
		TestServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error : "));
	}

	@Test public void shakeWhileLoggedOutAsksToLogIn() {
		UserInfo.getInstance().setLoginState(false);
		// Count taken first so the assertion shows a logged-out shake records no points.
		int before = s.list("integral").size();
		shake(Robolectric.buildActivity(ShakeActivity.class).setup().get());
		TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, s.list("integral").size());
	}
}
