/*
 * Robolectric tests of login against the stub server. They cover the phone path through three
 * screens with results passed back up the chain, local checks on the phone number and password, a
 * rejected password, and WeChat and Weibo sign-in, whose identity comes from system properties.
 * Each test starts its own stub and clears the UserInfo singleton, because that singleton outlives
 * individual tests.
 */
package com.cylario.software.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.LoginInputPasswordActivity;
import com.cylario.software.activity.LoginPhoneActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		UserInfo.getInstance().setLoginState(false);
		UserInfo.getInstance().setUserID(null);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private LoginInputPasswordActivity passwordScreen(String phone, String pass) {
		// Opens the password screen as if it were reached from the phone screen, types the
		// password and taps login. The caller waits for the asynchronous result.
		LoginInputPasswordActivity a = Robolectric.buildActivity(LoginInputPasswordActivity.class,
				new Intent().putExtra("phoneNum", phone)).setup().get();
		((EditText) a.findViewById(R.id.password)).setText(pass);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void phoneLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginPhone).performClick();
		// Robolectric records the intent but does not start the next screen, so the test builds
		// that screen itself from the recorded intent.
		Intent toPhone = shadowOf(login).getNextStartedActivity();
		LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class, toPhone).setup().get();
		((EditText) phone.findViewById(R.id.phone)).setText("13800000001");
		phone.findViewById(R.id.confirm).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. The phone check takes a
		// reply, so the test waits for it.
		TestServer.await(() -> (next[0] = shadowOf(phone).getNextStartedActivity()) != null);
		assertEquals(LoginInputPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		// Uses the phone number the previous screen actually passed on, not the literal typed
		// above.
		LoginInputPasswordActivity pass = passwordScreen(next[0].getStringExtra("phoneNum"), "123456");
		TestServer.await(pass::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
		assertTrue(UserInfo.getInstance().getLoginState());
		// These values must match the stub's stored user for 13800000001.
		assertEquals("1", UserInfo.getInstance().getUserID());
		assertEquals("小明", UserInfo.getInstance().getUserNickname());
		// Checks that the login was also saved to preferences, not only held in memory.
		assertEquals("1", SharedPreferencesUtils.getUserID(pass));
		// Results are fed back down the chain by hand, after which the first login screen must
		// finish with RESULT_OK as well.
		shadowOf(phone).receiveResult(next[0], Activity.RESULT_OK, null);
		shadowOf(login).receiveResult(toPhone, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void malformedPhone() {
		LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.phone)).setText("12800000001");
		// A number starting with 12 is rejected on the screen itself, so the toast is checked
		// without waiting.
		phone.findViewById(R.id.confirm).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPassword() {
		// No waiting here either: the empty password is caught before any request is made.
		passwordScreen("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPassword() {
		LoginInputPasswordActivity a = passwordScreen("13800000001", "000000");
		// Waits for any toast, then checks that it is the failure message and that the screen
		// stayed open while logged out.
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing() && !UserInfo.getInstance().getLoginState());
	}

	private void thirdParty(int button, String platform, String mode) {
		// Properties named sharesdk.<platform>.id and .name supply the account returned for that
		// platform. They are cleared afterwards, so the next platform starts clean.
		System.setProperty("sharesdk." + platform + ".id", platform + "-42");
		System.setProperty("sharesdk." + platform + ".name", platform + "网友");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		TestServer.await(login::isFinishing);
		System.clearProperty("sharesdk." + platform + ".id");
		System.clearProperty("sharesdk." + platform + ".name");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The stub must now hold a user created from that id, with the expected create_type and
		// with the name stored as alias.
		JSONObject u = s.find("users", "s_id", platform + "-42");
		assertEquals(mode, u.getString("create_type"));
		assertEquals(platform + "网友", u.getString("alias"));
		assertEquals(u.getString("id"), UserInfo.getInstance().getUserID());
		assertEquals(mode, SharedPreferencesUtils.getLoginMode(login));
	}

	@Test
	public void wechatAndWeiboLogin() {
		// Runs both platforms in one test, one after the other, so the second sign-in also happens
		// after the first has already succeeded.
		thirdParty(R.id.loginWechat, "Wechat", "WX");
		thirdParty(R.id.loginSina, "SinaWeibo", "WB");
	}
}
