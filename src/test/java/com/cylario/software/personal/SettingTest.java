/*
 * Exercises SettingActivity against a StubServer started for each test. tearDown also resets the
 * UserInfo singleton's login state, so a login made by one test does not leak into the next. The
 * tests cover logout reached from MainActivity's personal center, the stored wifi switch, cache
 * clearing behind a confirm dialog, and the version check with its download dialog. The last test
 * checks the URL the about page loads into its WebView.
 */
package com.cylario.software.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylario.software.TestServer;
import com.cylario.software.activity.AdDetailsActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.SettingActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private StubServer s;

	@Before public void setUp() { s = TestServer.start(); }
	@After public void tearDown() { s.stop(); UserInfo.getInstance().setLoginState(false); }

	private SettingActivity open() { return Robolectric.buildActivity(SettingActivity.class).setup().get(); }

	/**
	 * Creates the parent folders first, since subfolders such as img may not exist yet. It then
	 * writes size zero bytes so the total to be cleared is known exactly.
	 */
	private static void write(File f, int size) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[size]); }
	}

	@Test public void logoutClearsStoredLogin() {
		// Stores a login so that MainActivity starts logged in and the personal center shows the
		// setting entry.
		SharedPreferencesUtils.saveLoginInfo(RuntimeEnvironment.getApplication(), "TEL", "1", "小明", "13800000001", "123456", "");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.personalCenter).performClick();
		TestServer.await(() -> m.findViewById(R.id.setting) != null);
		m.findViewById(R.id.setting).performClick();
		// Settings is opened for result, so the captured intent is replayed into a new
		// SettingActivity and its result code is handed back to MainActivity below.
		ShadowActivity.IntentForResult it = shadowOf(m).getNextStartedActivityForResult();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, it.intent).setup().get();
		a.findViewById(R.id.logout).performClick();
		assertTrue(a.isFinishing());
		// The singleton and the stored login mode are expected to be cleared only once this result
		// reaches MainActivity.
		shadowOf(m).receiveResult(it.intent, shadowOf(a).getResultCode(), null);
		assertFalse(UserInfo.getInstance().getLoginState());
		assertEquals("", SharedPreferencesUtils.getLoginMode(m));
	}

	@Test public void wifiSwitchIsStored() {
		SettingActivity a = open();
		a.findViewById(R.id.wifiSwitch).performClick();
		// After one click the switch is off and the stored "wifi" flag reads false even against a
		// default of true. A freshly opened activity also shows the switch off, so its state comes
		// from storage.
		assertFalse(a.findViewById(R.id.wifiSwitch).isSelected());
		assertFalse(a.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("wifi", true));
		assertFalse(open().findViewById(R.id.wifiSwitch).isSelected());
	}

	@Test public void clearCacheEmptiesIt() throws IOException {
		SettingActivity a = open();
		// The 3072 bytes in the cache dir plus 1024 in the temp dir make 4096 bytes, which the
		// toast reports as 4KB. Both dirs must be empty afterwards.
		write(new File(a.getCacheDir(), "img/a.png"), 3072);
		write(new File(CommonUtils.getTempDir(), "temp.wav"), 1024);
		a.findViewById(R.id.clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("已清理4KB缓存!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getCacheDir().list().length);
		assertEquals(0, new File(CommonUtils.getTempDir()).list().length);
	}

	@Test public void updateOffersNewerVersionAndDownloadsIt() {
		// Raising the server's version to 1.1, above the local 1.0, makes the check offer an
		// update dialog.
		s.db.getJSONObject("app").put("version", "1.1");
		SettingActivity a = open();
		a.findViewById(R.id.versionCheck).performClick();
		TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Confirming replaces the latest dialog with a ProgressDialog. The test waits until it
		// closes and expects it to have reached 100.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestServer.await(() -> !pd.isShowing());
		assertEquals(100, pd.getProgress());
		// 替身安装包没有与本应用相同的签名，不会启动安装
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(new File(CommonUtils.getTempDir(), "install.apk").exists());
	}

	@Test public void updateCheckWhenCurrent() {
		SettingActivity a = open();
		a.findViewById(R.id.versionCheck).performClick();
		TestServer.await(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		// The screen shows the local version 1.0, which both server values in this test are
		// compared against.
		assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		// 服务器上的 0.9.1 比本地的 1.0 旧
		s.db.getJSONObject("app").put("version", "0.9.1");
		// Resetting the recorded toast makes the second wait depend on a new toast and not the one
		// left by the first check.
		ShadowToast.reset();
		a.findViewById(R.id.versionCheck).performClick();
		TestServer.await(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test public void aboutPageOpens() {
		SettingActivity a = open();
		a.findViewById(R.id.about_us).performClick();
		AdDetailsActivity d = Robolectric.buildActivity(AdDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The about entry opens AdDetailsActivity, whose WebView must load the server base
		// followed by /app/aboutUs.
		assertEquals(s.base() + "/app/aboutUs", shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
