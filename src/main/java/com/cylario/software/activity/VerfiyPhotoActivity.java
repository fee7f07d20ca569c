/*
 * Collects a real name, an ID-card number and one photo, then posts them with the photo as a file
 * list through OkHttpUtils, closing with RESULT_OK when the server answers with a success status.
 * Tapping the image opens a bottom dialog offering a camera capture or a gallery pick, and both
 * paths end in onActivityResult, which previews the chosen image. The submit button validates the
 * fields in order and calls verify only when mPhotoPath names an existing file. mPhotoPath is the
 * state shared between picking and uploading.
 */
package com.cylario.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylario.software.entity.UserInfo;
import com.cylario.software.jx.R;
import com.cylario.software.network.OkHttpUtils;
import com.cylario.software.utils.CommonUtils;
import com.cylario.software.utils.ServerInfo;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class VerfiyPhotoActivity extends Activity implements OnClickListener {
	public static final String TAG = VerfiyPhotoActivity.class.getName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * gallery pick from a camera capture.
	 */
	private static final int PICK_PICTURE = 0;
	private static final int TAKE_PHOTO = 1;
	private EditText mName;
	private EditText mIdentityNumber;
	private ImageView mTakePhoto;
	private TextView mAction;
	private Dialog mSelectPictureDlg;
	/**
	 * Absolute path of the image to upload. It is set before the camera launches, when the file
	 * does not exist yet, or after a gallery pick, and it is checked for existence before verify
	 * runs.
	 */
	private String mPhotoPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verfiy_photo);

		initView();
		initData();
	}

	private void initData() {
		mAction.setOnClickListener(this);
		mTakePhoto.setOnClickListener(this);
	}

	private void initView() {
		mName = (EditText) findViewById(R.id.name);
		mIdentityNumber = (EditText) findViewById(R.id.identityNumber);
		mTakePhoto = (ImageView) findViewById(R.id.takePhoto);
		mAction = (TextView) findViewById(R.id.action);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhoto: {
			// A new dialog is built on every tap and replaces the previous reference; the three
			// handlers below dismiss whichever dialog is current.
			mSelectPictureDlg = new Dialog(VerfiyPhotoActivity.this, R.style.TransparentDialog);
			View dlgView = View.inflate(this, R.layout.select_picture_dialog, null);
			TextView takePhotos = (TextView) dlgView.findViewById(R.id.takePhotos);
			TextView selectFromAlbum = (TextView) dlgView.findViewById(R.id.selectFromAlbum);
			TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);
			takePhotos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String createDate = CommonUtils.getCurrentTimeString();
					String fileName = createDate + ".jpg";
					// Photos go under a per-account folder in the data directory and are named by
					// the current time plus .jpg, so the path has the form
					// <data>/<account>/<time>.jpg.
					String filePath = CommonUtils.getDataDir() + File.separator + UserInfo.getInstance().getAccount();
					File dir = new File(filePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(filePath + File.separator + fileName);

					Uri outputFileUri = Uri.fromFile(file);
					// The path is recorded before the camera runs because the capture result does
					// not carry it. If the user cancels the camera, mPhotoPath points at a file
					// that was never written, and the existence check on submit reports it.
					mPhotoPath = file.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定存储路径，这样就可以保存原图了
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

					startActivityForResult(intent, TAKE_PHOTO);
					mSelectPictureDlg.dismiss();
				}
			});
			selectFromAlbum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 调系统图库
					Intent picture = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, PICK_PICTURE); // 采用forResult打开
					mSelectPictureDlg.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectPictureDlg.dismiss();
				}
			});
			mSelectPictureDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSelectPictureDlg.setContentView(dlgView);
			Window dialogWindow = mSelectPictureDlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// Lifts the bottom-anchored dialog 50 pixels off the screen edge and keeps it fully
			// opaque.
			lp.y = 50;
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
			mSelectPictureDlg.show();
			break;
		}
		case R.id.action: {
			// Checks run in order and stop at the first failure with a toast: name present, ID
			// number present, ID number format, photo chosen, photo file exists.
			if (TextUtils.isEmpty(mName.getText().toString())) {
				Toast.makeText(this, "请输入您的姓名!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mIdentityNumber.getText().toString())) {
				Toast.makeText(this, "请输入您的身份证号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonUtils.isIdentityNumber(mIdentityNumber.getText().toString())) {
				Toast.makeText(this, " 身份证号码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mPhotoPath)) {
				Toast.makeText(this, " 请选择要上传的图片", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				Toast.makeText(this, " 你选择的文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}else{
				verify();
			}
		}
		default:
			break;
		}
	}

	OkHttpClient okHttpClient = new OkHttpClient();

	/**
	 * Sends the user id, the trimmed name, the trimmed ID number, a fixed type of android and the
	 * single photo to the addreporter endpoint. Both callbacks post to the UI thread with
	 * runOnUiThread before they show toasts or finish.
	 */
	private void verify() {
		String url = "http://" + ServerInfo.serviceIP + ServerInfo.addreporter;
		Map<String, String> params = new HashMap<>();
		params.put("user_id", UserInfo.getInstance().getUserID());
		params.put("truename", mName.getText().toString().trim());
		params.put("idcard", mIdentityNumber.getText().toString().trim());
		params.put("type", "android");
		File file = new File(mPhotoPath);
		List<File> files = new ArrayList<>();
		files.add(file);
		OkHttpUtils.post(url, params, files, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(VerfiyPhotoActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read once here, on the callback's thread, and handed to the UI
				// runnable as a final string along with the success flag.
				final String bodyStr = response.body().string();
				final boolean ok = response.isSuccessful();

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (ok) {
							Toast.makeText(VerfiyPhotoActivity.this, bodyStr, Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							// On success the temp directory is cleared and the activity closes
							// with RESULT_OK. On an error status it stays open with
							// RESULT_CANCELED, so the user can submit again.
							CommonUtils.deleteDir(new File(CommonUtils.getTempDir()));
							finish();
						} else {
							Toast.makeText(VerfiyPhotoActivity.this, "server error : " + bodyStr, Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_CANCELED);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a gallery pick, the content URI is resolved to a file path through the MediaStore
		// DATA column. If the query returns no cursor, no first row or no such column, the URI's
		// own path is used instead.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			if(cursor != null){
				int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
				mPhotoPath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
				cursor.close();
			}
			if(cursor == null || mPhotoPath == null){
				mPhotoPath = selectedImage.getPath();
			}
			// NO_CACHE keeps Picasso from serving an earlier preview from memory when a file path
			// is loaded again.
			Picasso.with(this).load(new File(mPhotoPath)).memoryPolicy(MemoryPolicy.NO_CACHE)
					.into(mTakePhoto);
		} else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			Picasso.with(this).load(new File(mPhotoPath)).memoryPolicy(MemoryPolicy.NO_CACHE)
					.into(mTakePhoto);
		}
	}
}
