/*
 * Lets a user write a text report with contact details, attach pictures and either one audio
 * recording or one video, then upload it all as a multipart POST. Attachments collect in
 * mUploadResource. Pictures arrive through the shared Bimp.tempSelectBitmap list, which onResume
 * re-reads after the camera or album screens. Audio comes from a press-and-hold RecordingDialog,
 * and video from the camera or a file picker via onActivityResult. publish sends the form with
 * OkHttp and, on a 2xx response, finishes and deletes the temp directory that holds captured
 * files, while registration in PublicWay.activityList lets the back key finish every listed screen
 * together.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.photo.activity.AlbumActivity;
import com.king.photo.activity.GalleryActivity;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.cylario.software.customview.RecordingDialog;
import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.network.CustomMultipartEntity;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishBaoliaoActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	public static final String TAG = PublishBaoliaoActivity.class.getName();
	/**
	 * Request codes that onActivityResult matches, together with RESULT_OK, to decide which
	 * attachment came back.
	 */
	private final static int PICK_PICTURE = 0;
	private final static int TAKE_PHOTO = 1;
	private final static int RECORD_VIDEO = 2;
	private final static int SELECT_FILE = 3;
	private ImageButton mCloseBtn,mPublishBtn;
	private ImageView mAudioResource,mVideoResource;
	private ImageButton mPhotoBtn,mRecordingBtn,mVideoBtn;
	private EditText mContent,mContact;
	private RelativeLayout mImageResource;
	private ImageView mImage;
	private TextView mImageNum;
	private RecordingDialog mRecordingDialog;
	/**
	 * Absolute path handed to the camera as EXTRA_OUTPUT. It is set before the camera starts so
	 * the TAKE_PHOTO branch knows where the image was written.
	 */
	private String mPhotoPath;
	/**
	 * Video counterpart of mPhotoPath, read back in the RECORD_VIDEO branch.
	 */
	private String mVideoPath;

	/**
	 * Paths of the attachments to send; a null or empty audio or video path means none. The click
	 * and touch handlers refuse to add one of audio or video while the other is set.
	 */
	class UploadResource{
		ArrayList<String> pictureResource;
		String audioResource;
		String videoResource;

		public UploadResource() {
			this.pictureResource = new ArrayList<String>();
			this.audioResource = null;
			this.videoResource = null;
		}
	}

	private UploadResource mUploadResource = new UploadResource();
	/**
	 * publish enqueues every request from this instance on this client.
	 */
	OkHttpClient okHttpClient = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_baoliao);
		initView();
		initData();

		// Registers this screen so the back key in onKeyDown can finish it along with the other
		// listed activities.
		PublicWay.activityList.add(this);
	}

	private void initData(){
		mCloseBtn.setOnClickListener(this);
		mPublishBtn.setOnClickListener(this);
		mImageResource.setOnClickListener(this);
		mAudioResource.setOnClickListener(this);
		mVideoResource.setOnClickListener(this);
		mPhotoBtn.setOnClickListener(this);
		mRecordingBtn.setOnTouchListener(this);
		mVideoBtn.setOnClickListener(this);
		// Empties the shared selection so pictures from an earlier report do not carry over;
		// onResume then sees an empty list and hides the preview.
		Bimp.tempSelectBitmap.clear();
	}

	private void initView(){
		mContent = (EditText) findViewById(R.id.content);
		mContact = (EditText) findViewById(R.id.contact);
		mCloseBtn = (ImageButton) findViewById(R.id.close);
		mPublishBtn = (ImageButton) findViewById(R.id.publish);
		mImageResource = (RelativeLayout) findViewById(R.id.imageResource);
		mImage = (ImageView) findViewById(R.id.image);
		mImageNum = (TextView)findViewById(R.id.imageNum);
		mAudioResource = (ImageView) findViewById(R.id.audioResource);
		mVideoResource = (ImageView) findViewById(R.id.videoResource);
		mPhotoBtn = (ImageButton) findViewById(R.id.photo);
		mRecordingBtn = (ImageButton) findViewById(R.id.recording);
		mVideoBtn = (ImageButton) findViewById(R.id.video);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.close:
			finish();
			break;
			case R.id.publish :
				// Only the content is required; an empty contact field is sent as an empty phone
				// part.
				if(TextUtils.isEmpty(mContent.getText().toString())){
					Toast.makeText(this,"请输入爆料内容",Toast.LENGTH_SHORT).show();
				}else{
					publish();
				}
			break;
			case R.id.imageResource:
				// Started without a result, so any change to the shared selection is picked up by
				// onResume when this screen returns.
				Intent intent = new Intent(this,GalleryActivity.class);
				intent.putExtra("position","1");
				intent.putExtra("ID",0);
				startActivity(intent);
				break;
			case R.id.photo:
				// Bottom sheet offering camera capture, album selection or cancel; each option
				// dismisses it after acting.
				final Dialog selectPictureDlg = new Dialog(PublishBaoliaoActivity.this, R.style.TransparentDialog);
				View dlgView = View.inflate(this, R.layout.select_picture_dialog, null);
				TextView takePhotos = (TextView) dlgView.findViewById(R.id.takePhotos);
				TextView selectFromAlbum = (TextView) dlgView.findViewById(R.id.selectFromAlbum);
				TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);

				takePhotos.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The capture file is named from the current time string inside the temp
						// directory, which is created if missing.
						String createDate = CommonUtils.getCurrentTimeString01();
						String fileName = createDate + ".jpg";
						String filePath = CommonUtils.getTempDir();
						File dir = new File(filePath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(filePath + File.separator
								+ fileName);

						Uri outputFileUri = Uri.fromFile(file);
						mPhotoPath = file.getAbsolutePath();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, TAKE_PHOTO);
						selectPictureDlg.dismiss();
					}
				});
				selectFromAlbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// PublicWay.num and PublicWay.retClass are set before AlbumActivity
						// starts. No result is requested, so the picks are read from
						// Bimp.tempSelectBitmap in onResume.
						Res.init(PublishBaoliaoActivity.this);
						PublicWay.num = 3;
						PublicWay.retClass = PublishBaoliaoActivity.class;
						Intent intent = new Intent(PublishBaoliaoActivity.this,AlbumActivity.class);
						startActivity(intent);
						selectPictureDlg.dismiss();
					}
				});


				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPictureDlg.dismiss();
					}
				});
				selectPictureDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				selectPictureDlg.setContentView(dlgView);
				// With bottom gravity, lp.y raises the dialog 50 pixels above the bottom edge;
				// alpha 1.0 keeps it fully opaque.
				Window dialogWindow = selectPictureDlg.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				lp.y = 50;
				lp.alpha = 1.0f;
				dialogWindow.setAttributes(lp);
				selectPictureDlg.show();
				break;
			case R.id.video:
				// A video is refused with a toast if audio is already attached or a video already
				// exists; the break skips building the dialog.
				if(!TextUtils.isEmpty(mUploadResource.audioResource)){
					Toast.makeText(this,"为保证上传效率，每次提交仅限音频或视频一种类型附件",Toast.LENGTH_SHORT).show();
					break;
				}
				if(!TextUtils.isEmpty(mUploadResource.videoResource)){
					Toast.makeText(this,"只能插入一个视频文件作为报料",Toast.LENGTH_SHORT).show();
					break;
				}
				final Dialog selectVideoDlg = new Dialog(PublishBaoliaoActivity.this, R.style.TransparentDialog);
				View dlgView2 = View.inflate(this, R.layout.select_video_dialog, null);
				TextView recordVideo = (TextView) dlgView2.findViewById(R.id.takePhotos);
				TextView selectFromFileSystem = (TextView) dlgView2.findViewById(R.id.selectFromFileSystem);
				TextView cancel2 = (TextView) dlgView2.findViewById(R.id.cancel);

				recordVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same scheme as photo capture but with an .mp4 name; mVideoPath is kept
						// for the RECORD_VIDEO branch.
						String createDate = CommonUtils.getCurrentTimeString01();
						String fileName = createDate + ".mp4";
						String filePath = CommonUtils.getTempDir();
						File dir = new File(filePath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(filePath + File.separator
								+ fileName);

						Uri outputFileUri = Uri.fromFile(file);
						mVideoPath = file.getAbsolutePath();
						Intent intent = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, RECORD_VIDEO);
						selectVideoDlg.dismiss();
					}
				});
				selectFromFileSystem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The file manager's chosen path is read from the "filepath" extra in the
						// SELECT_FILE branch.
						Intent intent = new Intent(PublishBaoliaoActivity.this,FileManagerActivity.class);
						startActivityForResult(intent,SELECT_FILE);
						selectVideoDlg.dismiss();
					}
				});


				cancel2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectVideoDlg.dismiss();
					}
				});
				selectVideoDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				selectVideoDlg.setContentView(dlgView2);
				Window dialogWindow2 = selectVideoDlg.getWindow();
				WindowManager.LayoutParams lp2 = dialogWindow2.getAttributes();
				dialogWindow2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				lp2.y = 50;
				lp2.alpha = 1.0f;
				dialogWindow2.setAttributes(lp2);
				selectVideoDlg.show();
				break;
		}
	}

	/**
	 * Press-and-hold recording: ACTION_DOWN opens the recording dialog and ACTION_UP dismisses it,
	 * which fires the dismiss listener. Returning true for every event keeps the gesture on this
	 * view, so ACTION_UP arrives here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A second recording, or one alongside a video, is refused with a toast and no
				// dialog opens.
				if(!TextUtils.isEmpty(mUploadResource.audioResource)){
					Toast.makeText(this,"只能插入一个音频文件作为报料",Toast.LENGTH_SHORT).show();
					break;
				}
				if(!TextUtils.isEmpty(mUploadResource.videoResource)){
					Toast.makeText(this,"为保证上传效率，每次提交仅限音频或视频一种类型附件",Toast.LENGTH_SHORT).show();
					break;
				}
				if(TextUtils.isEmpty(mUploadResource.audioResource)){
					// The dialog is given temp.wav in the temp directory, the same fixed path the
					// listener stores on success.
					mRecordingDialog = new RecordingDialog(this,R.style.TransparentDialog,CommonUtils.getTempDir()+File.separator+"temp.wav");
					mRecordingDialog.setDissmissListener(new RecordingDialog.DissmissListener() {
						@Override
						public void onDissmiss() {
							// The recording is attached only when the dialog reports success.
							if(mRecordingDialog.getResultCode() == RecordingDialog.RESULT_SUCCESSED) {
								mUploadResource.audioResource = CommonUtils.getTempDir() + File.separator + "temp.wav";
								mAudioResource.setVisibility(View.VISIBLE);
							}
						}
					});
					mRecordingDialog.show();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Null until the first press; after that it refers to the last dialog created.
				if(mRecordingDialog != null){
					mRecordingDialog.dismiss();
				}
				break;
		}
		return true;
	}

	private void publish(){
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.publishBaoliao;
		// Fixed boundary passed to the builder instead of a generated one.
		String bodyBoundary = "xx--------------------------------------------------------------xx";

		MultipartBody.Builder builder = new MultipartBody.Builder(bodyBoundary).setType(MultipartBody.FORM);
		builder.addFormDataPart("user_id", UserInfo.getInstance().getUserID());
		builder.addFormDataPart("content", mContent.getText().toString().trim());
		// The address part is a constant string, not user input.
		builder.addFormDataPart("address", "湖南省长沙市岳麓区");
		builder.addFormDataPart("phone", mContact.getText().toString().trim());
		// Marks the request as coming from the Android client.
		builder.addFormDataPart("type","android");
		int i;
		// Each existing picture becomes a file part named by its list index; a missing file is
		// skipped but still advances i.
		for(i=0;i<mUploadResource.pictureResource.size();i++){
			File file = new File(mUploadResource.pictureResource.get(i));
			if(file.exists()){
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				String filename = file.getName();
				builder.addFormDataPart("" + i, filename, fileBody);
			}
		}
		// Audio and video are numbered after the pictures by incrementing i first: with two
		// pictures the loop leaves i at 2, so the audio or video part is named "3".
		if(!TextUtils.isEmpty(mUploadResource.audioResource)){
			File file = new File(mUploadResource.audioResource);
			if(file.exists()){
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				String filename = file.getName();
				i++;
				builder.addFormDataPart("" + i, filename, fileBody);
			}
		}
		if(!TextUtils.isEmpty(mUploadResource.videoResource)){
			File file = new File(mUploadResource.videoResource);
			if(file.exists()){
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				String filename = file.getName();
				i++;
				builder.addFormDataPart("" + i, filename, fileBody);
			}
		}
		MultipartBody requestBody = builder.build();
		Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		// enqueue returns at once and both callbacks run on an OkHttp background thread, so toasts
		// and finish are posted with runOnUiThread.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				PublishBaoliaoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PublishBaoliaoActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here, off the main thread, because string() does I/O and can be
				// consumed only once.
				final String bodyStr = response.body().string();
				final boolean ok = response.isSuccessful();

				PublishBaoliaoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any 2xx status counts as success; deleting the temp directory removes
						// captured photos, video and temp.wav after the screen finishes.
						if(ok){
							finish();
							CommonUtils.deleteDir(new File(CommonUtils.getTempDir()));
						}
						else{
							// A non-2xx status shows the server's body text in the toast.
							Toast.makeText(PublishBaoliaoActivity.this,"server error : " + bodyStr,Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
	/**
	 * Upload variant on Apache HttpClient with a horizontal progress dialog. Pictures go as Base64
	 * string parts and audio or video as a file part named "data". It succeeds only on HTTP 200
	 * with a JSON code of "success".
	 */
	private class Publish extends AsyncTask<String,Integer,Boolean> {
		private Context context;
		private ProgressDialog pd;
		private JSONObject jo;
		/**
		 * Total entity length, set after all parts are added and before execute, so the listener
		 * can turn bytes sent into a percentage.
		 */
		private long totalSize;
		/**
		 * Time of the latest and previous progress report, used to throttle publishProgress.
		 */
		private long mCurrentTime;
		private long mLastTime;
		public Publish(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			pd=new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("开始上传...");
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.publishBaoliao;
				HttpPost httpPost = new HttpPost(url);
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						//进度更新间隔不少于100ms
						mCurrentTime = System.currentTimeMillis();
						// Example: 512 of 2048 bytes sent gives (512 / 2048f) * 100 = 25; calls
						// within 100 ms of the last report are dropped.
						if(mCurrentTime - mLastTime > 100){
							mLastTime = mCurrentTime;
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					}
				});

				for(int i=0;i<mUploadResource.pictureResource.size();i++){
					File file = new File(mUploadResource.pictureResource.get(i));
					if(file.exists()){
						// Each picture is read fully into memory and Base64-encoded. Its extension
						// is the text after the first dot of the absolute path, e.g.
						// "/sd/tmp/a.jpg" gives "jpg".
						String data = Base64.encodeToString(CommonUtils.toByteArray(file), Base64.DEFAULT);
						String ext = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf(".") + 1);
						multipartContent.addPart("imgs[i][Ext]",new StringBody(ext, Charset.forName("utf-8")));
						multipartContent.addPart("imgs[i][Stream]",new StringBody(data,Charset.forName("utf-8")));
					}
				}
				// Audio and video share the part name "data"; the handlers refuse to set one while
				// the other is set.
				if(!TextUtils.isEmpty(mUploadResource.audioResource)){
					File file = new File(mUploadResource.audioResource);
					if(file.exists()){
						multipartContent.addPart("data",new FileBody(file));
					}
				}
				if(!TextUtils.isEmpty(mUploadResource.videoResource)){
					File file = new File(mUploadResource.videoResource);
					if(file.exists()){
						multipartContent.addPart("data",new FileBody(file));
					}
				}

				String id = UserInfo.getInstance().getUserID();
				multipartContent.addPart("user_id",new StringBody(id,Charset.forName("utf-8")));
				multipartContent.addPart("content",new StringBody(mContent.getText().toString(),Charset.forName("utf-8")));
				multipartContent.addPart("address",new StringBody("湖南省长沙市岳麓区",Charset.forName("utf-8")));
				multipartContent.addPart("phone",new StringBody(mContact.getText().toString(),Charset.forName("utf-8")));

				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost,httpContext);

				boolean res = false;
				// Only status 200 parses the body; a body that is not JSON throws and falls
				// through to the catch, so the task returns false.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					res = true;
					String serverResponse = EntityUtils.toString(response.getEntity(), "utf-8");
					jo = new JSONObject(serverResponse);

				}
				// Shutting down the connection manager releases this one-off client's connections.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}



		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The message changes from the initial text on the first progress update.
			pd.setMessage("上传中...");
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// Even a 200 response fails unless code equals "success"; jo.get throws JSONException
			// when code is absent, shown as a parse error toast.
			if(result){
					try {
						if(jo != null && jo.get("code").equals("success")){
							Toast.makeText(context, "上传成功!", Toast.LENGTH_SHORT).show();
							// RESULT_OK goes to the activity that started this one for a result,
							// if any.
							setResult(Activity.RESULT_OK);
							finish();
						}
						else{
							Toast.makeText(context,"上传失败!",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "Json解析异常!", Toast.LENGTH_SHORT).show();
					}

			}else{
				Toast.makeText(context, "上传失败,请检查网络是否正常!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Appends rather than replaces; onResume runs after this callback and rebuilds the list
		// from Bimp.tempSelectBitmap, which removes repeated paths.
		if(requestCode == PICK_PICTURE && resultCode == RESULT_OK){
			for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
				mUploadResource.pictureResource.add(Bimp.tempSelectBitmap.get(i).getImagePath());
			}
			mImageResource.setVisibility(View.VISIBLE);
			mImageNum.setText("" + Bimp.tempSelectBitmap.size());
			File file = new File(mUploadResource.pictureResource.get(0));
			if(file.exists()){
				Picasso.with(this).load(file).into(mImage);
			}
		}else if(requestCode == TAKE_PHOTO && resultCode == RESULT_OK){
			// With EXTRA_OUTPUT set, the image is at the path saved in mPhotoPath, whether or not
			// the camera returns an intent. Camera photos are capped at three selected images.
			if (Bimp.tempSelectBitmap.size() < 3) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath( mPhotoPath);
				Bimp.tempSelectBitmap.add(takePhoto);
				for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
					mUploadResource.pictureResource.add(Bimp.tempSelectBitmap.get(i).getImagePath());
				}

				mImageResource.setVisibility(View.VISIBLE);
				mImageNum.setText("" + Bimp.tempSelectBitmap.size());
				File file = new File(mUploadResource.pictureResource.get(0));
				if(file.exists()){
					Picasso.with(this).load(file).into(mImage);
				}
			} else {
				Toast.makeText(this, "超过最大图片数!", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == RECORD_VIDEO && resultCode == RESULT_OK){
			// Attaches the file whose path was given to the camera when recording started.
			mUploadResource.videoResource = mVideoPath;
			mVideoResource.setVisibility(View.VISIBLE);
		}else if(requestCode == SELECT_FILE  && resultCode == RESULT_OK){
			if(data != null){
				Bundle bundle = data.getExtras();
				// The picked path comes from the "filepath" extra; a null data intent leaves the
				// video unset.
				mUploadResource.videoResource = bundle.getString("filepath");
				mVideoResource.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Back finishes every non-null activity in PublicWay.activityList, this one included. Every
	 * key returns true, so no key event reaches the default handling and super is never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for(int i=0;i<PublicWay.activityList.size();i++){
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Rebuilds the picture list from Bimp.tempSelectBitmap on every resume, since the album
		// screens return here through startActivity rather than a result. Clearing first avoids
		// duplicate paths. The preview shows only the first picture. With every picture removed,
		// the list is emptied too, so none is uploaded.
		if(Bimp.tempSelectBitmap.size() > 0){
			mUploadResource.pictureResource.clear();
			for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
				mUploadResource.pictureResource.add(Bimp.tempSelectBitmap.get(i).getImagePath());
			}
			mImageResource.setVisibility(View.VISIBLE);
			mImageNum.setText("" + Bimp.tempSelectBitmap.size());
			File file = new File(mUploadResource.pictureResource.get(0));
			if(file.exists()){
				Picasso.with(this).load(file).into(mImage);
			}
		}else{
			mUploadResource.pictureResource.clear();
			mImageResource.setVisibility(View.GONE);
		}
		super.onResume();
	}
}
