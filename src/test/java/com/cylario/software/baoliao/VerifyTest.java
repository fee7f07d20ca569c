/*
 * Robolectric tests for reporter identity verification against a stub server, with user 2 logged
 * in through the shared UserInfo singleton. fill builds the photo form from an intent and types in
 * a name and an ID number. The first test walks from the personal center through the login check,
 * the form, the camera and the upload, then checks the stored reporter record and the new status
 * text. The other two tests check the refusals for an album image with no file path and for a
 * malformed ID number.
 */
package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.LoginActivity;
import com.cylario.software.activity.MainActivity;
import com.cylario.software.activity.VerfiyActivity;
import com.cylario.software.activity.VerfiyPhotoActivity;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
	private StubServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		CameraMedia.install();
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("2");
		UserInfo.getInstance().setAccount("13800000002");
	}

	@After
	public void tearDown() {
		s.stop();
		UserInfo.getInstance().setLoginState(false);
	}

	/**
	 * A null intent builds the form with no launch intent, as the two shorter tests do.
	 */
	private VerfiyPhotoActivity fill(Intent intent, String idcard) {
		VerfiyPhotoActivity p = Robolectric.buildActivity(VerfiyPhotoActivity.class, intent).setup().get();
		((EditText) p.findViewById(R.id.name)).setText("李小红");
		((EditText) p.findViewById(R.id.identityNumber)).setText(idcard);
		return p;
	}

	@Test
	public void verificationReachesServer() throws Exception {
		// The user starts logged out so the first click on the verify entry goes to login; login
		// is restored before the second click.
		UserInfo.getInstance().setLoginState(false);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.personalCenter).performClick();
		// Idling the main looper lets the personal center show, so its verify button can be
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.myVerify).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		UserInfo.getInstance().setLoginState(true);
		m.findViewById(R.id.myVerify).performClick();
		VerfiyActivity v = Robolectric.buildActivity(VerfiyActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		v.findViewById(R.id.action).performClick();
		Intent go = shadowOf(v).getNextStartedActivity();
		// The intent from the verify screen launches the form here and later serves as the request
		// in receiveResult.
		VerfiyPhotoActivity p = fill(go, "11010519491231002X");
		p.findViewById(R.id.takePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotos).performClick();
		Intent camera = shadowOf(p).getNextStartedActivity();
		// As in the publish tests, the camera's output file is written by hand before the result
		// comes back.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {1, 2, 3});
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());
		p.findViewById(R.id.action).performClick();
		TestServer.await(p::isFinishing);
		// The upload is looked up by user id 2, set in setUp.
		JSONObject r = s.find("reporters", "user_id", "2");
		assertEquals("李小红", r.getString("truename"));
		assertEquals("11010519491231002X", r.getString("idcard"));
		assertNotNull(r.getString("photo"));
		// Handing the form's result code back, with no data, makes the verify screen show the
		// waiting status.
		shadowOf(v).receiveResult(go, shadowOf(p).getResultCode(), null);
		assertEquals("请耐心等待认证", ((TextView) v.findViewById(R.id.action)).getText().toString());
	}

	// 图库的提供者给不出文件路径（空游标）
	@Test
	public void pickedImageWithoutAPath() {
		VerfiyPhotoActivity p = fill(null, "11010519491231002X");
		p.findViewById(R.id.takePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectFromAlbum).performClick();
		// The resolver shadow answers this Uri with a cursor that has the DATA column but no rows,
		// so no file path can be read from it.
		Uri picked = Uri.parse("content://photos/7");
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		shadowOf(p.getContentResolver()).setCursor(picked, empty);
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		p.findViewById(R.id.action).performClick();
		// The ID number is valid, so the refusal comes from the missing file.
		assertEquals(" 你选择的文件不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void malformedIdNumberIsRefused() {
		// This number differs from the accepted one only in its final check character, so the
		// format check must do more than count digits.
		fill(null, "110105194912310021").findViewById(R.id.action).performClick();
		assertEquals(" 身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
