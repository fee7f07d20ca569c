/*
 * Tests registration and password reset against the stub server. Both go through SMS verification
 * and password setting and end with a fresh login using the new password. The class also tests the
 * resend countdown on the verify screen and a mismatched password pair. Each test starts its own
 * stub and clears the UserInfo login first.
 */
package com.cylario.software.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.cylario.software.TestServer;
import com.cylario.software.activity.LoginInputPasswordActivity;
import com.cylario.software.activity.LoginPasswordSettingActivity;
import com.cylario.software.activity.LoginPhoneActivity;
import com.cylario.software.activity.VerifyPhoneActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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

	private Intent next(Activity a) {
		// The one-element array lets the waiting lambda hand back the intent it found.
		Intent[] i = new Intent[1];
		TestServer.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private LoginPasswordSettingActivity setPassword(Intent i, String pass, String confirm) {
		// The caller supplies the intent, so this works after verification or with a bare phone
		// number.
		LoginPasswordSettingActivity a = Robolectric.buildActivity(LoginPasswordSettingActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.password)).setText(pass);
		((EditText) a.findViewById(R.id.confirmPassword)).setText(confirm);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	// 输入短信验证码，设置新密码，再用新密码登录
	private void verifySetAndLogin(Intent toVerify, String pass) {
		// The expected code arrives in the intent's verifyCode extra, so the test types it in
		// without reading any SMS.
		VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, toVerify).setup().get();
		((EditText) verify.findViewById(R.id.verifyCode)).setText(toVerify.getStringExtra("verifyCode"));
		verify.findViewById(R.id.confirm).performClick();
		LoginPasswordSettingActivity set = setPassword(next(verify), pass, pass);
		TestServer.await(set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Setting the password also logs the user in, with login mode TEL.
		assertEquals("TEL", UserInfo.getInstance().getLoginMode());
		// Logs out in memory only, so the login that follows has to succeed on its own.
		UserInfo.getInstance().setLoginState(false);
		LoginInputPasswordActivity login = Robolectric.buildActivity(LoginInputPasswordActivity.class,
				new Intent().putExtra("phoneNum", toVerify.getStringExtra("phoneNum"))).setup().get();
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.login).performClick();
		TestServer.await(login::isFinishing);
		assertTrue(UserInfo.getInstance().getLoginState());
	}

	@Test
	public void registerThenLogin() {
		LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.phone)).setText("13912345678");
		phone.findViewById(R.id.confirm).performClick();
		Intent toVerify = next(phone);
		assertEquals(VerifyPhoneActivity.class.getName(), toVerify.getComponent().getClassName());
		verifySetAndLogin(toVerify, "abc123");
		// The stub must now hold a user with this number, and the app's user id must be that
		// user's.
		assertEquals(s.find("users", "phone", "13912345678").getString("id"), UserInfo.getInstance().getUserID());
	}

	@Test
	public void resetPasswordThenLogin() {
		// The stub already has user 2 with this number, so forget-password leads to the verify
		// screen.
		LoginInputPasswordActivity a = Robolectric.buildActivity(LoginInputPasswordActivity.class,
				new Intent().putExtra("phoneNum", "13800000002")).setup().get();
		a.findViewById(R.id.forgetPassword).performClick();
		verifySetAndLogin(next(a), "newpass");
		assertEquals("2", UserInfo.getInstance().getUserID());
		// Checks that the stub stored the new password, not just the app.
		assertEquals("newpass", s.user("2").getString("pass"));
	}

	// 第二次打开验证页，重发倒计时从 60 秒重来；关掉页面后倒计时停下
	@Test
	public void resendCountdownRestartsAndStopsWithTheScreen() {
		Intent it = new Intent().putExtra("phoneNum", "13912345678");
		ActivityController<VerifyPhoneActivity> first = Robolectric.buildActivity(VerifyPhoneActivity.class, it).setup();
		// 61 s of fake time lets the 60 s countdown run out, so the resend button is enabled
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(first.get().findViewById(R.id.sendMsgAgain).isEnabled());
		first.pause().stop().destroy();
		ActivityController<VerifyPhoneActivity> second = Robolectric.buildActivity(VerifyPhoneActivity.class, it).setup();
		Button resend = second.get().findViewById(R.id.sendMsgAgain);
		assertFalse(resend.isEnabled());
		// The second screen starts disabled at 60 and carries nothing over from the first screen's
		// finished countdown.
		assertEquals("重新发送(60)", resend.getText().toString());
		second.pause().stop().destroy();
		// After destroy, 2 more seconds of fake time must leave the text unchanged, so the
		// countdown no longer ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("重新发送(60)", resend.getText().toString());
	}

	@Test
	public void passwordsDiffer() {
		// Skips verification: the intent carries only the phone number.
		setPassword(new Intent().putExtra("phoneNum", "13912345678"), "abc123", "abc124");
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// The mismatch is caught on the screen, so no user with this number is created.
		assertEquals(null, s.find("users", "phone", "13912345678"));
	}
}
