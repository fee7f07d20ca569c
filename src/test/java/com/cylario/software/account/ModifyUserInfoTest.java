/*
 * Tests the profile edit screen against the stub server. They cover loading the profile, saving
 * nickname, email and password, uploading an avatar from the gallery or the camera, and local
 * checks for a wrong old password and a malformed email. Setup marks user 1 as logged in through
 * the UserInfo singleton, and each test opens the screen fresh and waits until the profile has
 * loaded.
 */
package com.cylario.software.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.cylario.software.TestServer;
import com.cylario.software.activity.ModifyUserInfoActivity;
import com.cylario.software.baoliao.CameraMedia;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		UserInfo u = UserInfo.getInstance();
		u.setLoginState(true);
		u.setUserID("1");
		u.setAccount("13800000001");
		// No password is held in memory. wrongOldPassword still expects its toast without waiting,
		// so the old password must become known while the profile loads.
		u.setPassword(null);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private ModifyUserInfoActivity open() {
		ModifyUserInfoActivity a = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		// The nickname field filling in shows that the profile reply has been handled.
		TestServer.await(() -> text(a, R.id.nickname).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void save(Activity a, String email, String oldPass, String newPass, String repeat) {
		// Fills all five fields and taps save. The nickname is always 大明.
		fill(a, R.id.nickname, "大明");
		fill(a, R.id.email, email);
		fill(a, R.id.oldPassword, oldPass);
		fill(a, R.id.newPassword, newPass);
		fill(a, R.id.repeatPassword, repeat);
		a.findViewById(R.id.save).performClick();
	}

	@Test
	public void saveProfileAndPassword() {
		ModifyUserInfoActivity a = open();
		// Checked before editing, to confirm the stub's profile for user 1 reached the screen.
		assertEquals("王小明", text(a, R.id.name));
		save(a, "dm@example.com", "123456", "654321", "654321");
		TestServer.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopening loads the profile from the stub again, which proves the edits were stored and
		// not just shown.
		ModifyUserInfoActivity fresh = open();
		assertEquals("大明", text(fresh, R.id.nickname));
		assertEquals("dm@example.com", text(fresh, R.id.email));
		// After a successful save, the new password is also kept in memory.
		assertEquals("654321", UserInfo.getInstance().getPassword());
	}

	@Test
	public void uploadAvatarFromGallery() throws Exception {
		ModifyUserInfoActivity a = open();
		a.findViewById(R.id.uploadHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectFromAlbum).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×4 PNG written to the cache directory is returned to the screen as the picked image's
		// file URI.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		File f = new File(a.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(png.toByteArray());
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		TestServer.await(() -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		String logo = UserInfo.getInstance().getUserLogoUrl();
		// Clears the URL so that reopening has to restore it from the stub's profile.
		UserInfo.getInstance().setUserLogoUrl(null);
		open();
		assertEquals(logo, UserInfo.getInstance().getUserLogoUrl());
		// Downloads the stored avatar and checks its bytes match the picked PNG, so the upload was
		// not re-encoded.
		assertArrayEquals(png.toByteArray(), new URL(logo).openStream().readAllBytes());
	}

	// 相机带回非空的结果意图；数据目录的路径里有点号，扩展名仍取文件名的
	@Test
	public void uploadAvatarFromCamera() throws Exception {
		CameraMedia.install();
		ModifyUserInfoActivity a = open();
		a.findViewById(R.id.uploadHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotos).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The screen chose where the camera should write, and the test writes a JPEG to that path
		// itself.
		File f = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An empty but non-null intent; the photo has to be found at the output path chosen above.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		TestServer.await(() -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The extension must come from the file name even though the directory path contains dots.
		assertTrue(UserInfo.getInstance().getUserLogoUrl().endsWith("head1.jpg"));
	}

	@Test
	public void wrongOldPassword() {
		// 111111 is not user 1's password, so saving stops with a toast at once.
		save(open(), "", "111111", "654321", "654321");
		assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void malformedEmail() {
		// dm@ has no domain, so the email check fails while the password fields are left empty.
		save(open(), "dm@", "", "", "");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
