/*
 * Lets the user replace the phone number stored under "username". The user first requests a
 * verification code, then types the code and a new number and submits them. One click listener
 * routes the taps. The code button calls getCheckCode, whose success starts the 60-second
 * TimeCount that locks the button. The change button runs isPhone before changePhoneData. Both
 * requests share one progress dialog. A successful change clears the login token and shared
 * preferences and opens RegActivity.
 */
package com.example.shandi.fragment.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.utils.DataCleanManager;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SysChangePhoneActivity extends BaseActivity {

	private ImageView back;// 返回按钮
	private RadioButton getChecked;// 获取验证码
	private EditText etNewPhone;// 新手机号码
	private EditText etCheckCode;// 验证码
	private Button btChangePHone;// 更换手机号码
	private ImageView imgPhone;// 手机号码有误
	private TextView tvPhone;// 当前手机号码
	// 判断是否手机号
	private boolean isPhone;

	MyProgerssDialog dialog;

	/**
	 * Built in initView with 60 000 ms in total and 1 000 ms ticks, and started only after the
	 * server confirms a code was sent.
	 */
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_newphone);
		initView();
		initLisn();
		// Runs the validation once at start; with the new-number field empty this only shows the
		// 请输入手机号码 toast, and the return value is not used here.
		isPhone();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		getChecked = (RadioButton) findViewById(R.id.get_check_code);
		etNewPhone = (EditText) findViewById(R.id.newPhoneNum);
		etCheckCode = (EditText) findViewById(R.id.yanzhengcode);
		btChangePHone = (Button) findViewById(R.id.change);
		imgPhone = (ImageView) findViewById(R.id.phone_img);
		tvPhone = (TextView) findViewById(R.id.oldphoneNum);
		dialog = new MyProgerssDialog(this);
		time = new TimeCount(60 * 1000, 1000);
		// The current number is shown only when the "username" entry is non-empty; otherwise the
		// label keeps its layout text.
		if (!SharedPreferencesConfig.getStringConfig(this, "username").equals(
				"")) {
			tvPhone.setText("当前手机号码："
					+ SharedPreferencesConfig
							.getStringConfig(this, "username"));
		}
		etCheckCode.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("Android_12", "--" + s + "start" + start + "before"
						+ before + "count" + count);
				// The new-number field is revealed only once the code field holds six or more
				// characters, e.g. 5 characters gives GONE and 6 gives VISIBLE, and it hides again
				// if the code is shortened.
				if (s.length() >= 6) {
					etNewPhone.setVisibility(View.VISIBLE);
				} else {
					etNewPhone.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initLisn() {
		back.setOnClickListener(listener);
		btChangePHone.setOnClickListener(listener);
		getChecked.setOnClickListener(listener);
	}

	// 判断手机号码
	private boolean isPhone() {
		boolean phone = false;
		if (etNewPhone.getText().toString().equals("")) {
			ToastManager.getInstance(this).showToast("请输入手机号码");
		} else {
			// String.matches needs the whole text to match: a "1", one character from the bracket
			// set, then nine digits, eleven characters in all.
			if (etNewPhone.getText().toString().matches("1[3|5|4|8|][0-9]{9}")) {
				imgPhone.setVisibility(View.GONE);
				if (etCheckCode.getText().toString().equals("")) {
					ToastManager.getInstance(this).showToast("请输入验证码");
				} else {
					phone = true;
				}
			} else {
				imgPhone.setVisibility(View.VISIBLE);
				ToastManager.getInstance(this).showToast("手机号码输入有误");
			}
		}
		return phone;
	}

	// 更换手机号码数据提交
	public void changePhoneData() {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "https://api.example/index.php/Api/person/updatenum";
			RequestParams params = new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(this,
					"logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					this, "member_id"));
			params.put("phone", SharedPreferencesConfig.getStringConfig(this,
					"username"));
			params.put("newphone", etNewPhone.getText().toString());
			params.put("code", etCheckCode.getText().toString());
			// A 5 000 ms timeout; a timeout or HTTP error ends in onFailure with the 网络请求超时 toast.
			dataHttp.setTimeout(5000);
			dataHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					dialog.SetMessage("正在提交数据");
					dialog.showDialog();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					dialog.dismissDialog();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// err_code 1 means success: the token is cleared and all shared
						// preferences wiped, so the user must log in again through RegActivity,
						// and finish() removes this screen from the back stack.
						if (obj.getInt("err_code") == 1) {
							ToastManager.getInstance(
									SysChangePhoneActivity.this).showToast(
									obj.getString("err_msg"));
							SharedPreferencesConfig.saveStringConfig(
									SysChangePhoneActivity.this, "logintoken",
									null);
							DataCleanManager
									.cleanSharedPreference(ShanDiApplication
											.getInstance());
							startActivity(new Intent(
									SysChangePhoneActivity.this,
									RegActivity.class));
							finish();
						} else {
							// Any other code gives a generic failure toast, and unparsable JSON is
							// only logged.
							ToastManager.getInstance(
									SysChangePhoneActivity.this).showToast(
									"更换失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismissDialog();
					ToastManager.getInstance(SysChangePhoneActivity.this)
							.showToast("网络请求超时");
				}

			});

		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}
	}

	// 获取验证码数据请求
	public void getCheckCode() {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "https://api.example/index.php/Api/user/getyzm";
			RequestParams params = new RequestParams();
			// The code is requested for the stored current number, not for the one typed into
			// etNewPhone.
			params.put("phone", SharedPreferencesConfig.getStringConfig(this,
					"username"));
			dataHttp.setTimeout(5000);
			dataHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					dialog.SetMessage("正在请求中");
					dialog.showDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						dialog.dismissDialog();
						// get returns the raw JSON value, so this branch is taken only when
						// err_code arrives as the string "1".
						if (obj.get("err_code").equals("1")) {
							ToastManager.getInstance(
									SysChangePhoneActivity.this).showToast(
									"验证码已经发送");
							// Starting the countdown locks the code button for 60 seconds, which
							// stops repeated requests until onFinish.
							time.start();
						} else {
							ToastManager.getInstance(
									SysChangePhoneActivity.this).showToast(
									"验证码发送失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismissDialog();
					ToastManager.getInstance(SysChangePhoneActivity.this)
							.showToast("网络连接超时");
				}
			});
		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}
	}

	/**
	 * Shared handler for the three views registered in initLisn; it dispatches on the view id.
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.back:
				SysChangePhoneActivity.this.onBackPressed();
				break;
			case R.id.get_check_code:
				getCheckCode();
				break;
			case R.id.change:

				// The change request is sent only when isPhone passes all its checks.
				if (isPhone())
					changePhoneData();
				break;
			}
		}
	};

	// 计时器
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is unchecked and clickable again with the 重新验证
			// label, so another code can be requested.
			getChecked.setText("重新验证");
			getChecked.setChecked(false);
			getChecked.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and checked and shows whole seconds left, which
			// integer division truncates, e.g. 59 400 ms becomes 请等待59秒.
			getChecked.setClickable(false);
			getChecked.setChecked(true);
			getChecked.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

}
