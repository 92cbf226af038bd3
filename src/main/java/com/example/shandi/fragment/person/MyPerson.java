/*
 * Activity that shows the signed-in member's profile and lets the member edit the nickname, the
 * personal introduction and the head image. On create it loads the profile from the server into
 * the two fields and the avatar. Whenever either text field loses focus, or the back button is
 * tapped, the current text is posted back. Tapping the avatar opens a popup offering camera or
 * gallery; either image is sent to a crop activity whose output lands in tempFile, which is then
 * shown and uploaded. tempFile links startPhotoZoom to the later display and upload, so a crop
 * must start before its result is handled.
 */
package com.example.shandi.fragment.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.utils.CheckSDcard;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPerson extends BaseActivity implements OnClickListener {
	private ImageView imBack;
	private EditText myJie, myNicke;
	private ImageView ivLoginHead;
	/**
	 * These request codes route each startActivityForResult to its branch in onActivityResult: 0
	 * is the gallery pick, 1 the camera shot and 2 the crop result.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * File name in the external storage root that the camera writes to and that the camera branch
	 * reads back for cropping.
	 */
	private static final String IMAGE_NAME = "headimg.jpg";
	/**
	 * Crop output file, assigned in startPhotoZoom; it stays null until the first crop is started,
	 * and both getHeadImageFromLoc and the upload success callback read it.
	 */
	File tempFile;
	/**
	 * Kept in a field so that itemsOnClick can dismiss the same popup that onClick opened.
	 */
	SelectPicPopupWindow selectPicPopupWindow;
	MyProgerssDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_person);
		// Views must be found before listeners are attached and before the load callback writes
		// into them.
		inintView();
		inintlisten();
		inintWebDate();
	}

	private void inintView() {
		imBack = (ImageView) findViewById(R.id.back);
		myJie = (EditText) findViewById(R.id.mypersonjiesho);
		myNicke = (EditText) findViewById(R.id.nike);
		ivLoginHead = (ImageView) findViewById(R.id.ivLoginHead);
	}

	private void inintlisten() {
		imBack.setOnClickListener(this);
		ivLoginHead.setOnClickListener(this);

		// Focus listeners fire on both gain and loss; the hasFocus check keeps only the loss, so
		// each time the field is left a save request goes out, even if the text is unchanged.
		myJie.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!myJie.hasFocus()) {
					MyLog.myLog("myjie失去焦点：");
					changePerson();
				}
			}
		});
		myNicke.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!myNicke.hasFocus()) {
					MyLog.myLog("mynick失去焦点：");
					changeRIKE();
				}
			}
		});
	}

	private void inintWebDate() {
		// The dialog is created before the online check because both branches dismiss it.
		dialog=new MyProgerssDialog(this);
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient sendClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			// Every request in this activity sends the same token and member_id pair read from
			// shared preferences.
			params.put("token", SharedPreferencesConfig.getStringConfig(getApplicationContext(), "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(MyPerson.this, "member_id"));

			sendClient.post("https://app.example/index.php/Api/person/myziliao", params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					dialog.SetMessage("正在加载个人资料...");
					dialog.showDialog();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dialog.dismissDialog();
					MyLog.myLog("我的资料：" + new String(responseBody));
					// The reply is expected to be a JSON object with member_name, gerenjieshao and
					// head_img; if any key is absent getString throws, the exception is caught,
					// and the fields not yet set keep their previous text.
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));// 我的资料
						myNicke.setText("" + jsonObject.getString("member_name"));
						myJie.setText("" + jsonObject.getString("gerenjieshao"));
						// 获取头像
						if (jsonObject.getString("head_img") != null) {
							ShanDiApplication.imageLoader.displayImage(jsonObject.getString("head_img"), ivLoginHead);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					 dialog.dismissDialog();
				}
			});
		} else {
			ToastManager.getInstance(this).showToast("没有网络访问！");
		     dialog.dismissDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Gallery pick: the returned content URI goes straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (CheckSDcard.SDcardisExist()) {
					// Camera shot: the photo was written to IMAGE_NAME through the EXTRA_OUTPUT
					// set in itemsOnClick, so the same path is rebuilt here to crop it.
					startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_NAME)));
				} else {
					Toast.makeText(MyPerson.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// Crop result: display and upload happen only when the crop returned an intent.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 修改个人介绍
	 */
	private void changePerson() {
		AsyncHttpClient sendClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesConfig.getStringConfig(MyPerson.this, "logintoken"));
		params.put("member_id", SharedPreferencesConfig.getStringConfig(MyPerson.this, "member_id"));
		// The text is trimmed before sending, so "  hi " is sent as "hi".
		params.put("gerenjieshao", myJie.getText().toString().trim());
		sendClient.post("https://app.example/index.php/Api/person/updatejieshao", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyLog.myLog("个人介绍：" + new String(responseBody));
				try {
					JSONObject jsondateJsonObject = new JSONObject(new String(responseBody));
					// Success here is the string "1" in err_code; the server's echoed introduction
					// then replaces the field text.
					if (jsondateJsonObject.getString("err_code").equals("1")) {
						myJie.setText("" + jsondateJsonObject.getString("gerenjieshao"));
						ToastManager.getInstance(MyPerson.this).showToast("修改个人介绍成功！");
					} else {
						ToastManager.getInstance(MyPerson.this).showToast("修改个人介绍失败！");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 修改昵称
	 */
	private void changeRIKE() {
		AsyncHttpClient sendClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesConfig.getStringConfig(MyPerson.this, "logintoken"));
		params.put("member_id", SharedPreferencesConfig.getStringConfig(MyPerson.this, "member_id"));
		params.put("member name", myNicke.getText().toString().trim());

		sendClient.post("https://app.example/index.php/Api/person/updatename", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonnikc = new JSONObject(new String(responseBody));
					// The nickname reply follows the same rule: err_code "1" means success, and
					// the returned member_name is written back into the field.
					if (jsonnikc.getString("err_code").equals("1")) {
						myNicke.setText("" + jsonnikc.getString("member_name"));
						ToastManager.getInstance(MyPerson.this).showToast("修改昵称成功！");
					} else {
						ToastManager.getInstance(MyPerson.this).showToast("修改昵称失败！");
					}
					MyLog.myLog("修改昵称：" + new String(responseBody));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Both fields are saved again before leaving, whether or not a focus change already
			// sent them; the posts are asynchronous, so their replies may arrive after
			// onBackPressed.
			changeRIKE();
			changePerson();
			onBackPressed();
			break;
		case R.id.ivLoginHead:
			selectPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// The popup is anchored under the avatar, offset 1 pixel right and 80 pixels down.
			selectPicPopupWindow.showAsDropDown(ivLoginHead, 1, 80);
			break;

		default:
			break;
		}
	}

	/***
	 * 上传图片
	 */
	private void uploadImage(File file) {
		try {
			RequestParams params = new RequestParams();
			// Putting a File into RequestParams makes the post a multipart upload under the field
			// name "photo".
			params.put("photo", file);
			params.put("token", SharedPreferencesConfig.getStringConfig(MyPerson.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(MyPerson.this, "member_id"));
			String url = "https://app.example/index.php/Api/person/upload_img";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// The server's err_msg is shown for every parsed reply, and an integer
						// err_code of 0 counts as success.
						showToast(jsonObject.getString("err_msg"));
						if (jsonObject.getInt("err_code") == 0) {

							// The local path is stored under "imhead", and the "imagebroadcast"
							// broadcast lets other components reload the head image.
							SharedPreferencesConfig.saveStringConfig(MyPerson.this, "imhead",
									tempFile.getAbsolutePath());
							ToastManager.getInstance(MyPerson.this).showToast("头像上传成功！");
							Intent intent = new Intent();
							intent.setAction("imagebroadcast");
							sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(MyPerson.this).showToast("上传头像失败！");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 *            要裁剪的图片
	 */
	public void startPhotoZoom(Uri uri) {

		// Crop settings: a 1:1 aspect ratio and a 320 by 320 output, written as JPEG to tempFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Although the bitmap is requested in the extras, getImageToView only checks that extras
		// exist and then reads the image from tempFile.
		intent.putExtra("return-data", true);
		tempFile = new File("/sdcard/image/" + "" + ".jpg");
		File temp = new File("/sdcard/image/");
		// mkdir creates only the last directory level and returns false if the parent is missing.
		if (!temp.exists()) {
			temp.mkdir();
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// The result comes back under RESULT_REQUEST_CODE, which leads to getImageToView.
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 显示裁剪之后的图片并上传
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// With no extras nothing is displayed or uploaded.
		if (extras != null) {
		

            getHeadImageFromLoc();
		}
	}

	public void getHeadImageFromLoc() {
		// 判断文件夹是否存在
		File temp = new File("/sdcard/image/");
		// If the directory is missing, the default avatar is shown and no upload is attempted.
		if (!temp.exists()) {
			ivLoginHead.setImageResource(R.drawable.shandi_08_2);
		} else {
			// createFromPath returns null when the file cannot be decoded, which clears the
			// avatar, but the upload still runs.
			Drawable locImg = Drawable.createFromPath(tempFile.getAbsolutePath());
			ivLoginHead.setImageDrawable(locImg);
			uploadImage(tempFile); // 上传图片
		}
	}

	// 为从相册里面选择图片或照相制作响应
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed first, before any intent starts.
			selectPicPopupWindow.dismiss();
			switch (v.getId()) {
			// 跳转到照相机
			case R.id.btn_take_photo:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				/*
				 * 指定调用相机拍照后的照片存储的路径
				 */
				if (CheckSDcard.SDcardisExist()) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_NAME)));
				}
				startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
				break;
			// 跳转到相册
			case R.id.btn_pick_photo:
				Intent imageIntent = new Intent();
				imageIntent.setType("image/*");
				imageIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(imageIntent, IMAGE_REQUEST_CODE);

				break;
			default:
				break;
			}
		}
	};
}
