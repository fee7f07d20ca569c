/*
 * Robolectric tests for publishing a tip-off with photos, a voice clip or a video, each against a
 * stub server. Before the publish activity is built, the media provider is installed and user 1 is
 * logged in. takePhoto and touchRecording drive the camera and the hold-to-record button. The
 * tests then check what the server stored and what the my-tip-offs list shows. They also check the
 * refusals for empty text, a fourth photo, voice after a video and a recording that is too short.
 * tearDown logs out and clears the audio source, so the shared user singleton and the recorder
 * shadow don't carry over into the next test.
 */
package com.cylario.software.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cylario.software.TestServer;
import com.cylario.software.activity.FileManagerActivity;
import com.cylario.software.activity.MyBaoliaoActivity;
import com.cylario.software.activity.PublishBaoliaoActivity;
import com.cylario.software.adapter.MyBaoliaoListAdapter;
import com.cylario.software.entity.BaoliaoInfo;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.king.photo.activity.GalleryActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishBaoliaoTest {
	private StubServer s;
	/**
	 * The controller is kept so tests can pause and resume the activity around a camera or gallery
	 * round trip.
	 */
	private ActivityController<PublishBaoliaoActivity> c;
	private PublishBaoliaoActivity a;

	@Before
	public void setUp() {
		s = TestServer.start();
		CameraMedia.install();
		// Login goes into the shared UserInfo singleton before setup, since the activity is built
		// on the next line.
		UserInfo.getInstance().setLoginState(true);
		UserInfo.getInstance().setUserID("1");
		c = Robolectric.buildActivity(PublishBaoliaoActivity.class).setup();
		a = c.get();
	}

	@After
	public void tearDown() {
		s.stop();
		UserInfo.getInstance().setLoginState(false);
		ShadowAudioRecord.clearSource();
	}

	// 相机把照片写到 EXTRA_OUTPUT，并带回一个空的结果意图；回来时先 onActivityResult 再 onResume
	private void takePhoto() throws Exception {
		a.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotos).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The activity expects the camera to have written the file named by EXTRA_OUTPUT, so a
		// three-byte file is written there by hand.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {1, 2, 3});
		// Pausing before the result and resuming after it gives the order the comment above
		// describes.
		c.pause();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.resume();
	}

	private void touchRecording(int action) {
		// An event at coordinates 0,0 with only the action set is enough to press or release the
		// record button.
		a.findViewById(R.id.recording).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void publishWithPhotosAndVoiceShowsInMyBaoliao() throws Exception {
		// 麦克风按实时节奏给出样本
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// Each read blocks in proportion to the shorts asked for, so the recorder is paced
				// like a live microphone; a read of 1024 shorts blocks for about 23 ms.
				LockSupport.parkNanos(sizeInShorts * 22676L);
				// Reporting every requested short as read means the recorder never sees a short or
				// failed read.
				return sizeInShorts;
			}
		});
		touchRecording(MotionEvent.ACTION_DOWN);
		// Holding the button for three real seconds gives a clip long enough to be kept, unlike
		// the instant press and release in shortRecordingIsDropped.
		Thread.sleep(3000);
		touchRecording(MotionEvent.ACTION_UP);
		takePhoto();
		takePhoto();
		((EditText) a.findViewById(R.id.content)).setText("路灯坏了");
		((EditText) a.findViewById(R.id.contact)).setText("13800000001");
		a.findViewById(R.id.publish).performClick();
		// The activity finishes only after publishing completes, so the test waits for isFinishing
		// before reading the server.
		TestServer.await(a::isFinishing);
		JSONObject b = s.find("baoliao", "content", "路灯坏了");
		// Two photos were taken, so attach_img holds two comma-separated entries.
		assertEquals(2, b.getString("attach_img").split(",").length);
		try (InputStream in = new URL(s.abs(b.getString("attach_audio"))).openStream()) {
			// A WAV file begins with the ASCII bytes "RIFF", so the uploaded voice clip must have
			// been stored as WAV.
			assertEquals("RIFF", new String(in.readAllBytes(), 0, 4, "US-ASCII"));
		}
		ListView list = Robolectric.buildActivity(MyBaoliaoActivity.class).setup().get().findViewById(R.id.listView);
		TestServer.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the tip-off just published, so the new entry is listed first.
		assertEquals("路灯坏了", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
	}

	// 在预览里删掉全部照片后返回，发布时不再上传
	@Test
	public void photosRemovedInGalleryAreNotUploaded() throws Exception {
		takePhoto();
		a.findViewById(R.id.imageResource).performClick();
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
		// The click above on the third child of the gallery's root layout removes the only photo,
		// and with none left the gallery finishes.
		assertTrue(g.isFinishing());
		// Pause and resume stand for coming back from the gallery; the thumbnail area is hidden
		// afterwards.
		c.pause();
		c.resume();
		assertEquals(View.GONE, a.findViewById(R.id.imageResource).getVisibility());
		((EditText) a.findViewById(R.id.content)).setText("井盖丢了");
		a.findViewById(R.id.publish).performClick();
		TestServer.await(a::isFinishing);
		// With no photos, the server stores attach_img as an empty string rather than leaving it
		// out.
		assertEquals("", s.find("baoliao", "content", "井盖丢了").getString("attach_img"));
	}

	// 我的爆料：复用的行换成没有头像的爆料
	@Test
	public void myBaoliaoRecycledRowDropsTheEarlierLogo() {
		MyBaoliaoActivity m = Robolectric.buildActivity(MyBaoliaoActivity.class).setup().get();
		BaoliaoInfo withLogo = new BaoliaoInfo(), without = new BaoliaoInfo();
		withLogo.setUserLogo(s.url("/img/u1.png"));
		// Same check as in the public list test, but for the my-tip-offs adapter.
		assertEquals(R.drawable.head_icon, shadowOf(TestServer.recycledRowPicture(new MyBaoliaoListAdapter(m, Arrays.asList(withLogo, without)), m.findViewById(R.id.listView), R.id.userLogo).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyContentIsRefused() {
		// No text was entered, so publishing stops at the content check before any request.
		a.findViewById(R.id.publish).performClick();
		assertEquals("请输入爆料内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fourthPhotoIsRefused() throws Exception {
		// The first three shots are accepted; the fourth raises the toast and the counter stays at
		// 3.
		for (int i = 0; i < 4; i++) takePhoto();
		assertEquals("超过最大图片数!", ShadowToast.getTextOfLatestToast());
		assertEquals("3", ((TextView) a.findViewById(R.id.imageNum)).getText().toString());
	}

	@Test
	public void voiceIsRefusedAfterVideo() throws Exception {
		// The clip is placed in external storage so the file manager lists it by name.
		Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), new byte[] {0});
		a.findViewById(R.id.video).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectFromFileSystem).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
		ListView files = fm.findViewById(R.id.listView);
		int i = 0;
		while (!((File) files.getAdapter().getItem(i)).getName().equals("clip.mp4")) i++;
		// The loop above finds the clip's row; clicking it with a null view sets the file
		// manager's result, which is then handed to the publish activity.
		files.performItemClick(null, i, i);
		shadowOf(a).receiveResult(pick, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.videoResource).getVisibility());
		// With a video attached, pressing the record button is refused at once.
		touchRecording(MotionEvent.ACTION_DOWN);
		assertEquals("为保证上传效率，每次提交仅限音频或视频一种类型附件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortRecordingIsDropped() {
		touchRecording(MotionEvent.ACTION_DOWN);
		// Pressing and releasing with no time in between counts as too short.
		touchRecording(MotionEvent.ACTION_UP);
		// 提示显示一秒后对话框才关闭，主线程不等待
		assertEquals("录音时长太短", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorPrompt)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Advancing the main looper by one second runs the delayed dismiss; after that no audio
		// attachment is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.audioResource).getVisibility());
	}
}
