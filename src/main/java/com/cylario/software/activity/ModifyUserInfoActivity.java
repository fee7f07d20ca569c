/*
 * Lets the signed-in user edit their profile, change their password and replace their avatar on
 * one screen. On creation it wires the click handlers and starts GetUserInfo, which posts the user
 * id, fills the UserInfo singleton from the reply and copies the values into the form. Save is
 * validated in onClick, and the five strings go to the Save task; after a reply of "update
 * success" it runs GetUserInfo again to refresh. For the avatar, a bottom dialog opens the camera
 * or the gallery, onActivityResult resolves a file path, and UploadHead posts that file as a
 * multipart body. All three tasks share the mLoadingDialog field and the UserInfo singleton.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.network.CustomMultipartEntity;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 类描述： 用户中心->修改个人信息
 * 
 * 
 */
public class ModifyUserInfoActivity extends Activity implements OnClickListener {
	/**
	 * Used as the log tag by the Save and GetUserInfo tasks.
	 */
	public static final String TAG = ModifyUserInfoActivity.class.getName();
	private ImageButton mSave;
	private EditText mNickname;
	private EditText mEmail;
	private EditText mName;
	private EditText mIdentityNumber;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mRepeatPassword;
	/**
	 * Each task's onPreExecute replaces this with a new dialog, and its onPostExecute dismisses
	 * whatever the field holds at that moment.
	 */
	private ProgressDialog mLoadingDialog;
	private ImageView mHeadIcon;
	private RelativeLayout mUploadHead;
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell camera
	 * results from gallery results.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PICTURE = 0;
	private Dialog mSelectPictureDlg;
	/**
	 * Absolute path of the file the camera was asked to write to; set before the camera starts and
	 * read back in onActivityResult, which never reads the camera's returned intent.
	 */
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_userinfo);
		// initView must run first, since initData attaches listeners to the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		mSave.setOnClickListener(this);
		mUploadHead.setOnClickListener(this);
		// 获取用户信息
		GetUserInfo gui = new GetUserInfo();
		// Each call builds its own single-thread executor, so the task gets a new thread instead
		// of AsyncTask's shared pool.
		gui.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	private void initView() {
		mSave = (ImageButton) findViewById(R.id.save);
		mHeadIcon = (ImageView) findViewById(R.id.headIcon);
		mNickname = (EditText) findViewById(R.id.nickname);
		mEmail = (EditText) findViewById(R.id.email);
		mName = (EditText) findViewById(R.id.name);
		mIdentityNumber = (EditText) findViewById(R.id.identityNumber);
		mOldPassword = (EditText) findViewById(R.id.oldPassword);
		mNewPassword = (EditText) findViewById(R.id.newPassword);
		mRepeatPassword = (EditText) findViewById(R.id.repeatPassword);
		mUploadHead = (RelativeLayout) findViewById(R.id.uploadHead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 保存
			case R.id.save:
				String nickname = mNickname.getEditableText().toString()
						.trim();
				// An empty nickname ends the save here; break leaves the switch without starting
				// the Save task.
				if (TextUtils.isEmpty(nickname)) {
					Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				String email = mEmail.getEditableText().toString().trim();
				// Email is optional: an empty value passes, and only a non-empty value has to
				// satisfy CommonUtils.isEmail.
				if (!TextUtils.isEmpty(email) && !CommonUtils.isEmail(email)) {
					Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				String name = mName.getEditableText().toString().trim();
				String identityNumber = mIdentityNumber.getEditableText()
						.toString().trim();
				String oldPassword = mOldPassword.getEditableText().toString()
						.trim();
				String newPassword = mNewPassword.getEditableText().toString()
						.trim();
				String repeatPassword = mRepeatPassword.getEditableText()
						.toString().trim();

				// Stays null when the password is not being changed; it is still passed as the
				// fifth task parameter.
				String password = null;
				// 三项都不为空时才修改密码
				if (!TextUtils.isEmpty(oldPassword)
						&& !TextUtils.isEmpty(newPassword)
						&& !TextUtils.isEmpty(repeatPassword)) {
					// Checked against the password cached in UserInfo, which GetUserInfo fills
					// from the server's "pass" field.
					if (!oldPassword.equals(UserInfo.getInstance().getPassword())) {
						Toast.makeText(this, "原始密码错误", Toast.LENGTH_SHORT)
								.show();
						break;
					}

					if (!newPassword.equals(repeatPassword)) {
						Toast.makeText(this, "两次输入的密码不一致",
								Toast.LENGTH_SHORT).show();
						break;
					}
					password = newPassword;
				}
				// The argument order matters: Save.doInBackground reads nickname, email, name,
				// identity number and password by index 0 to 4.
				Save save = new Save();
				save.executeOnExecutor(Executors.newSingleThreadExecutor(),
						nickname, email, name, identityNumber, password);
				break;
			case R.id.uploadHead:
				// A new dialog is made on each click and kept in a field so that the inner
				// listeners can dismiss it.
				mSelectPictureDlg = new Dialog(this, R.style.TransparentDialog);
				View dlgView = View
						.inflate(this, R.layout.select_picture_dialog, null);
				TextView takePhotos = (TextView) dlgView
						.findViewById(R.id.takePhotos);
				TextView selectFromAlbum = (TextView) dlgView
						.findViewById(R.id.selectFromAlbum);
				TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);

				// 拍照
				takePhotos.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String createDate = CommonUtils
								.getCurrentTimeString();
						String fileName = createDate + ".jpg";
						// Photos go in a per-account folder under CommonUtils.getDataDir(), named
						// from the current time string plus ".jpg".
						String filePath = CommonUtils.getDataDir() + File.separator + UserInfo.getInstance().getAccount();

						File dir = new File(filePath);
						if (!dir.exists()) {
							dir.mkdirs();
						}

						File file = new File(filePath + File.separator + fileName);
						Uri outputFileUri = Uri.fromFile(file);
						// Recorded before the camera starts, because the TAKE_PHOTO branch of
						// onActivityResult uploads from this path.
						mPhotoPath = file.getAbsolutePath();
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(cameraIntent, TAKE_PHOTO);
						mSelectPictureDlg.dismiss();
					}
				});

				// 从相册里选择
				selectFromAlbum.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent picture = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, PICK_PICTURE);
						mSelectPictureDlg.dismiss();
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mSelectPictureDlg.dismiss();
					}
				});

				// The title feature must be requested before the dialog's setContentView, just as
				// for the activity.
				mSelectPictureDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSelectPictureDlg.setContentView(dlgView);
				Window dialogWindow = mSelectPictureDlg.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// With BOTTOM gravity, lp.y = 50 offsets the dialog 50 pixels up from the bottom
				// edge.
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				lp.y = 50;
				lp.alpha = 1.0f;
				dialogWindow.setAttributes(lp);
				mSelectPictureDlg.show();
				break;
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc) 处理拍照,从相册中选择返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled pick or photo, match neither branch
		// and are ignored.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			// Asks the content resolver for the DATA column to turn the gallery URI into a file
			// path for UploadHead.
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			String picturePath = null;
			// 此部分后续再验证
			if (null != c) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				// Gives null when the cursor has no rows or lacks the column, so the fallback
				// below applies.
				picturePath = c.moveToFirst() && columnIndex != -1 ? c.getString(columnIndex) : null;
				c.close();
			}
			if (null == picturePath) {
				// Falls back to the URI's own path component, which UploadHead then checks for
				// existence.
				picturePath = selectedImage.getPath();
			}
			UploadHead uh = new UploadHead(this);
			uh.execute(picturePath);

		} else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			// The data intent is not read here; the file path saved in mPhotoPath before the
			// camera started is used instead.
			UploadHead uh = new UploadHead(this);
			uh.execute(mPhotoPath);
		}
	}

	/**
	 * 保存用户输入信息
	 */
	private class Save extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Parsed reply, written on the background thread and read in onPostExecute.
		 */
		private JSONObject jo;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
			mLoadingDialog = new ProgressDialog(ModifyUserInfoActivity.this, R.style.dialog);
			Window dialogWindow = mLoadingDialog.getWindow();
			mLoadingDialog.setMessage("正在保存信息...");
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				String nickname = params[0];
				String email = params[1];
				String name = params[2];
				String identityNumber = params[3];
				String password = params[4];

				String url = "http://" + ServerInfo.serviceIP
						+ ServerInfo.modifyUserInfo;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The user id comes from the UserInfo singleton, not from the form.
				parameters.add(new BasicNameValuePair("user_id", UserInfo
						.getInstance().getUserID()));
				parameters.add(new BasicNameValuePair("alias", nickname));
				parameters.add(new BasicNameValuePair("email", email));
				parameters.add(new BasicNameValuePair("idcard", identityNumber));
				// Null when the user did not fill in all three password fields.
				parameters.add(new BasicNameValuePair("pass", password));
				parameters.add(new BasicNameValuePair("truename", name));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				// 发POST请求
				HttpResponse response = httpClient.execute(httpPost);
				boolean res = false;
				// A non-200 status returns false without reading the body; onPostExecute shows the
				// same network toast as for an exception.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response
							.getEntity());
					// The reply must be a single JSON object; a parse failure lands in the catch
					// and returns false.
					jo = new JSONObject(new String(result, "utf-8"));
					res = true;
				}
				httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			mLoadingDialog.dismiss();
			// False covers a network failure, a non-200 status and an unparsable body alike.
			if (!result) {
				Toast.makeText(ModifyUserInfoActivity.this, "请检查网络是否连接正常",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Success only when "code" is exactly "update success"; a missing "code"
					// throws JSONException, which the catch turns into the parse-error toast.
					if (null != jo && jo.getString("code").equals(
							"update success")) {
						Toast.makeText(ModifyUserInfoActivity.this, "更新成功",
								Toast.LENGTH_SHORT).show();
						// The reload refreshes the form and the cached password that the next
						// old-password check compares against.
						GetUserInfo gui = new GetUserInfo();
						gui.executeOnExecutor(Executors.newSingleThreadExecutor());
					} else {
						Toast.makeText(ModifyUserInfoActivity.this, "更新失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ModifyUserInfoActivity.this, "JSON解析异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	private class GetUserInfo extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Reply array parsed in doInBackground and read in onPostExecute.
		 */
		private JSONArray ja;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
			mLoadingDialog = new ProgressDialog(ModifyUserInfoActivity.this,
					R.style.dialog);
			mLoadingDialog.setMessage("正在加载用户信息...");
			Window dialogWindow = mLoadingDialog.getWindow();
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			try {
				String url = "http://" + ServerInfo.serviceIP + ServerInfo.getUserInfo;
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// This endpoint takes the user id under the key "id", unlike "user_id" in Save.
				parameters.add(new BasicNameValuePair("id", UserInfo.getInstance().getUserID()));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				// 发POST请求
				HttpResponse response = httpClient.execute(httpPost);
				boolean res = false;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result = EntityUtils.toByteArray(response.getEntity());
					// The reply must be a top-level JSON array.
					ja = new JSONArray(new String(result, "utf-8"));
					res = true;
				}
				httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			mLoadingDialog.dismiss();
			if (!result) {
				Toast.makeText(ModifyUserInfoActivity.this, "请检查网络是否连接正常", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (null != ja) {
						// Only the first element is used; an empty array makes getJSONObject(0)
						// throw, which is caught as a parse error.
						JSONObject jo = ja.getJSONObject(0);
						// optString returns "" for a missing key, so absent fields overwrite the
						// cached values with empty strings instead of keeping the old ones.
						UserInfo.getInstance().setEmail(jo.optString("email"));
						UserInfo.getInstance().setUserLogoUrl(jo.optString("user_logo"));
						UserInfo.getInstance().setTruename(jo.optString("truename"));
						UserInfo.getInstance().setPassword(jo.optString("pass"));
						UserInfo.getInstance().setIdcard(jo.optString("idcard"));
						UserInfo.getInstance().setUserNickname(jo.optString("alias"));
						
						mNickname.setText(UserInfo.getInstance().getUserNickname());
						mEmail.setText(UserInfo.getInstance().getEmail());
						mName.setText(UserInfo.getInstance().getTruename());
						mIdentityNumber.setText(UserInfo.getInstance().getIdcard());

						String userLogo = UserInfo.getInstance().getUserLogoUrl();
						if (!TextUtils.isEmpty(userLogo)) {
							// NO_CACHE skips Picasso's memory cache, so a new image at the same
							// URL is fetched again; the image is resized to a 40dp square
							// converted to pixels.
							Picasso.with(ModifyUserInfoActivity.this)
									.load(userLogo)
									.memoryPolicy(MemoryPolicy.NO_CACHE)
									.resize(CommonUtils.dip2px(ModifyUserInfoActivity.this, 40),
											CommonUtils.dip2px(ModifyUserInfoActivity.this, 40))
									.into(mHeadIcon);
						}
					} else {
						Toast.makeText(ModifyUserInfoActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ModifyUserInfoActivity.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	private class UploadHead extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Set from the entity's content length before the request runs and used as the progress
		 * denominator.
		 */
		private long totalSize;
		private String filePath;
		private JSONObject jo;
		private Context context;
		/**
		 * Throttle timestamps: progress is published at most once per 100 ms, and since mLastTime
		 * starts at 0 the first callback always publishes.
		 */
		private long mCurrentTime;
		private long mLastTime;

		public UploadHead(Context context) {
			// The calling activity, used for toasts and for Picasso.
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			mLoadingDialog = new ProgressDialog(ModifyUserInfoActivity.this, R.style.dialog);
			Window dialogWindow = mLoadingDialog.getWindow();
			mLoadingDialog.setMessage("正在上传头像...");
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				filePath = params[0];
				File file = new File(filePath);
				// A missing file returns false before any network call, which onPostExecute
				// reports as a network failure.
				if (!file.exists()) {
					return false;
				}
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				String url = "http://" + ServerInfo.serviceIP
						+ ServerInfo.uploadHead;
				HttpPost httpPost = new HttpPost(url);
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								mCurrentTime = System.currentTimeMillis();
								if (mCurrentTime - mLastTime > 100) {
									mLastTime = mCurrentTime;
									// Percent of bytes sent; for example, 5000 of 20000 gives
									// (5000 / 20000f) * 100 = 25.
									publishProgress((int) ((num / (float) totalSize) * 100));
								}
							}
						});

				String id = UserInfo.getInstance().getUserID();
				multipartContent.addPart("user_id", new StringBody(id, Charset.forName("utf-8")));

				// The whole file is read into memory and sent as Base64 text, not as a binary file
				// part.
				String data = Base64.encodeToString(CommonUtils.toByteArray(file), Base64.DEFAULT);
				// Extension is the text after the last '.'; with no dot, lastIndexOf gives -1, so
				// substring(0) returns the whole path.
				String ext = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
				multipartContent.addPart("logo[0][Ext]", new StringBody(ext, Charset.forName("utf-8")));
				multipartContent.addPart("logo[1][Stream]", new StringBody(data, Charset.forName("utf-8")));
				
				// Read only after all parts are added, so the total covers the full body the
				// listener counts against.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				boolean res = false;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String serverResponse = EntityUtils.toString(response.getEntity(), "utf-8");
					jo = new JSONObject(serverResponse);
					res = true;
				}
				httpClient.getConnectionManager().shutdown();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			mLoadingDialog.dismiss();
			if (result) {
				try {
					// get throws JSONException when "code" is absent, which the catch below
					// reports as a parse error.
					if (null != jo && jo.get("code").equals("success")) {
						Toast.makeText(context, "头像上传成功!", Toast.LENGTH_SHORT)
								.show();
						// On success "data" holds the new avatar URL, which is cached in UserInfo
						// and loaded into the head icon.
						String userLogo = jo.getString("data");
						UserInfo.getInstance().setUserLogoUrl(userLogo);
						if (!TextUtils.isEmpty(userLogo)) {
							Picasso.with(context)
									.load(userLogo)
									.memoryPolicy(MemoryPolicy.NO_CACHE)
									.resize(CommonUtils.dip2px(context, 40),
											CommonUtils.dip2px(context, 40))
									.into(mHeadIcon);
						}
					} else {
						Toast.makeText(context, "头像上传失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Json解析异常!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "头像上传失败,请检查网络是否正常!", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}
	}
}
