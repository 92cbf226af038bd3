/*
 * Combined login and registration screen: a ViewPager shows two inflated pages, login at index 0
 * and registration at index 1, kept in step with a radio group and an animated underline image.
 * One shared click listener routes every button by view id. Login input is checked inline and
 * posted by loginDataSubmit; registration input must pass regCheckEt before regDataSubmit posts
 * it; the code button posts the phone number and, on a success reply, starts a 60-second TimeCount
 * that locks the button. onCreate must run initView before the other setup methods, because they
 * use the views and page list it builds.
 */
package com.example.shandi.main.view.reglogin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.MessagerAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.guidemain.activity.MainActivity;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegActivity extends BaseActivity {

	private RadioGroup regLoginRadion;
	private RadioButton regRb, loginRb;
	
	private TextView headText;
	private ViewPager viewPager;
	private ImageView ivRegLogin;
	private EditText phoneNum, userName, password, passwordCheck;
	private EditText userPhone, userPwd;
	private ImageView phoneImg, passwordImg, passCheckImg;
	private EditText checkCode;

	private Button login;
	private RadioButton getChecked;
	private CheckBox getCheckBox;
	private Button submit;
	private TextView agreementTv;
	private TextView findPasswordTxt;
	private EditText recName;

	private Animation animation;

	/**
	 * Set in initBt to a quarter of the screen width left over after two underline bitmaps;
	 * together with btWidth it gives the underline's travel distance between the two tabs.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currentItem;// 当前页卡索引
	private int btWidth;// 动画图片大小
	private boolean isExit;
	/**
	 * Written by the validation code; boolPhone is set both by the code request button and by
	 * regCheckEt, so it holds whichever check ran last.
	 */
	boolean boolName, boolPassword, boolPassCheck, boolPhone, boolLoginPhone;
	FrameLayout container = null;
	View loginView, regView;
	/**
	 * Page order matters: index 0 is the login page and index 1 the registration page, matching
	 * the radio mapping in RadioListener and the cases in onPageSelected.
	 */
	List<View> vlist = null;

	/**
	 * Created in RegGetCodeLis but started only after the server confirms that a code was sent.
	 */
	private TimeCount time;
	MyProgerssDialog dialog;
	private Bitmap bt;
	private Matrix matrix = new Matrix();
	
	/**
	 * Single handler for the clickable views of both pages; each case is keyed by the view id set
	 * in the inflated layouts.
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {

			// 提交注册
			case R.id.submit:
				if (regCheckEt()) {
					regDataSubmit();
				}

				break;

			case R.id.phone_img:
				phoneNum.setText("");
				break;

			case R.id.password_img:
				password.setText("");
				break;

			case R.id.passcheked_img:
				passwordCheck.setText("");
				break;

			// 获取验证码
			case R.id.get_check_code:
				// The pattern must match the whole text: an 11-digit number starting with 1 whose
				// second digit is 3, 4, 5, 7, 8 or 9. For example 13812345678 passes, 12812345678
				// fails on the second digit, and a 12-digit string fails on length.
				boolPhone = phoneNum.getText().toString()
						.matches("1[345789][0-9]{9}");
				if (!boolPhone) {
					Toast.makeText(getApplicationContext(), "手机号码输入有误！",
							2000).show();
					phoneImg.setVisibility(View.VISIBLE);
				} else {
					phoneImg.setVisibility(View.GONE);

					getCheckCode(phoneNum.getText().toString());
				}
				break;

			// Checks run in order (empty phone, empty password, bad phone format), and each shows
			// one toast and stops. The final branch repeats the format and empty checks, so
			// loginDataSubmit runs only when both hold.
			case R.id.login:
				if (userPhone.getText().toString().equals("")) {
					Toast.makeText(RegActivity.this, "手机号码不能为空！", 2000)
							.show();
				} else if (userPwd.getText().toString().equals("")) {
					Toast.makeText(RegActivity.this, "密码不能为空！", 2000).show();
				} else if (!userPhone.getText().toString()
						.matches("1[345789][0-9]{9}")) {
					Toast.makeText(RegActivity.this, "手机号码输入有误！", 2000).show();
				} else {
					if (userPhone.getText().toString()
							.matches("1[345789][0-9]{9}")
							&& !userPwd.getText().toString().equals("")) {
						loginDataSubmit();
					}
				}
				break;

			case R.id.findpassword:
				startActivity(new Intent(RegActivity.this, Findpassword.class));
				break;

			// 用户协议
			case R.id.user_aggr_tv:
				startActivity(new Intent(RegActivity.this,
						UserAgreementActivity.class));
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		// Order matters: initView creates the views and vlist, which initBt (underline image),
		// regViewPagerListener (adapter) and the listener wiring below all read.
		this.initView();
		initBt();// 初始化动画
		regViewPagerListener();
		// 单选按钮的监听
		RadioListener();

		this.loginView();
		// 注册获取验证码的监听
		this.RegGetCodeLis();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		regLoginRadion = (RadioGroup) findViewById(R.id.reglogin_radiogroup);
		regRb = (RadioButton) findViewById(R.id.fast_reg);
		loginRb = (RadioButton) findViewById(R.id.user_login);

		headText = (TextView) findViewById(R.id.head_title);
		headText.setText("登陆/注册");

		// 从xml中定义的view中获取view
		regView = LayoutInflater.from(this).inflate(R.layout.main_reg, null);
		loginView = LayoutInflater.from(this).inflate(R.layout.main_login, null);
		vlist = new ArrayList<View>();
		vlist.add(loginView);
		vlist.add(regView);

		viewPager = (ViewPager) findViewById(R.id.reg_login_page);
		ivRegLogin = (ImageView) findViewById(R.id.reg_login_line);

		// login
		findPasswordTxt = (TextView) loginView.findViewById(R.id.findpassword);
		login = (Button) loginView.findViewById(R.id.login);
		userPhone = (EditText) loginView.findViewById(R.id.user_phone_name);
		userPwd = (EditText) loginView.findViewById(R.id.user_pwd);

		// reg
		recName = (EditText) regView.findViewById(R.id.rec_name);
		getChecked = (RadioButton) regView.findViewById(R.id.get_check_code);
		getCheckBox = (CheckBox) regView.findViewById(R.id.getCheckBox);
		submit = (Button) regView.findViewById(R.id.submit);
		phoneNum = (EditText) regView.findViewById(R.id.user_phone);
		phoneImg = (ImageView) regView.findViewById(R.id.phone_img);
		userName = (EditText) regView.findViewById(R.id.user_name);
		password = (EditText) regView.findViewById(R.id.user_password);
		checkCode = (EditText) regView.findViewById(R.id.yanzhengcode);
		passwordImg = (ImageView) regView.findViewById(R.id.password_img);
		passwordCheck = (EditText) regView
				.findViewById(R.id.user_password_check);
		passCheckImg = (ImageView) regView.findViewById(R.id.passcheked_img);
		agreementTv = (TextView) regView.findViewById(R.id.user_aggr_tv);

		dialog = new MyProgerssDialog(this);
	}

	/**
	 * 登陆界面监听
	 */
	public void loginView() {

		login.setOnClickListener(listener);
		findPasswordTxt.setOnClickListener(listener);
	}

	/**
	 * 注册界面获取验证码监听
	 */
	public void RegGetCodeLis() {
		// 60000 ms in steps of 1000 ms gives about one onTick per second for a minute before
		// onFinish re-enables the button.
		time = new TimeCount(60000, 1000);

		getChecked.setOnClickListener(listener);
		phoneImg.setOnClickListener(listener);
		passCheckImg.setOnClickListener(listener);
		submit.setOnClickListener(listener);
		passwordImg.setOnClickListener(listener);
		agreementTv.setOnClickListener(listener);

	}

	/**
	 * 注册填写效验
	 * 
	 * @return 填写内容是否有效
	 */
	public boolean regCheckEt() {
		// Stops at the first failing rule, in the order phone, name, empty password, length,
		// match, code, agreement. It shows one message and marks the field's icon where there is
		// one, and returns true only when every rule passes. The password match is computed first
		// but only consulted after the length check.
		boolean valid = false;

		// 判断两个密码是否相等
		boolPassword = password.getText().toString()
				.equals(passwordCheck.getText().toString());
		// 判断电话号码是否正确
		boolPhone = phoneNum.getText().toString()
				.matches("1[345789][0-9]{9}");

		if (!boolPhone) {
			Toast.makeText(getApplicationContext(), "手机号码输入有误！", 2000).show();
			phoneImg.setVisibility(View.VISIBLE);
		} else {
			phoneImg.setVisibility(View.GONE);

			if (userName.getText().toString().equals("")) {
				ToastManager.getInstance(getApplicationContext()).showToast(
						"请输入姓名");
			} else if (password.getText().toString().equals("")) {
				passwordImg.setVisibility(View.VISIBLE);
				ToastManager.getInstance(getApplicationContext()).showToast(
						"请输入密码");
			} else if (password.length() < 6) {
				passwordImg.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "密码至少为6位！", 2000).show();
			} else {
				passwordImg.setVisibility(View.GONE);
				if (!boolPassword) {
					passCheckImg.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							"密码不一致，请重新输入！", 2000).show();
				} else {
					passCheckImg.setVisibility(View.GONE);

					if (checkCode.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请输入验证码",
								2000).show();
					} else {
						// The agreement counts as accepted if the checkbox is selected, pressed or
						// checked; any one of the three is enough.
						if (!getCheckBox.isSelected() && !getCheckBox.isPressed()
								&& !getCheckBox.isChecked()) {
							Toast.makeText(getApplicationContext(), "请选择注册协议",
									2000).show();
						} else {
							valid = true;
						}
					}
				}
			}
		}

		return valid;
	}

	public void RadioListener() {
		// 单选按钮的监听
		regLoginRadion
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps a radio id to a page index; a page change then fires
						// onPageSelected, which moves the underline.
						switch (checkedId) {
						case R.id.user_login:
							viewPager.setCurrentItem(0);
							break;

						case R.id.fast_reg:
							viewPager.setCurrentItem(1);
							break;
						}

					}
				});

	}

	public void regViewPagerListener() {
		MessagerAdapter ma = new MessagerAdapter(vlist);
		viewPager.setAdapter(ma);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Underline travel is offset * 2 + btWidth. With a 1080 px screen and a 140 px
				// bitmap, offset = (1080 - 280) / 4 = 200 and the travel is 400 + 140 = 540, half
				// the screen. Page 0 slides back from 540 to 0 and page 1 slides from 0 to 540.
				switch (position) {
				case 0:
					// 动画由从新建注册到进入登录
					animation = new TranslateAnimation(offset * 2 + btWidth,
							0.0F, 0.0F, 0.0F);
					break;
				case 1:
					// 动画由登录到新建注册
					animation = new TranslateAnimation(0.0F, offset * 2
							+ btWidth, 0.0F, 0.0F);
					break;
				}
				// Checking the radio here keeps the tabs in step when the user swipes; its change
				// listener then asks the pager for the page it already shows.
				if (position == 0) {
					loginRb.setChecked(true);
				} else if (position == 1) {
					regRb.setChecked(true);
				}
				currentItem = position;
				animation.setDuration(200L);
				// A TranslateAnimation moves only the drawing, so fill-after keeps the underline
				// at its end position once the 200 ms run completes.
				animation.setFillAfter(true);
				ivRegLogin.startAnimation(animation);
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initBt() {
		bt = BitmapFactory.decodeResource(getResources(), R.drawable.line);
		btWidth = bt.getWidth();
		DisplayMetrics dis = new DisplayMetrics();
		dis = this.getResources().getDisplayMetrics();
		// Centres the underline under the first tab: with screen width W and bitmap width b, its
		// centre sits at (W - 2b) / 4 + b / 2 = W / 4, the middle of the left half. For 1080 and
		// 140 the image starts at x = 200.
		offset = ((dis.widthPixels - btWidth * 2) / 4);
		matrix.setTranslate((dis.widthPixels - btWidth * 2) / 4, 0);
		ivRegLogin.setImageMatrix(matrix);
		currentItem = 0;

	}

	/**
	 * 提交登陆信息
	 */
	public void loginDataSubmit() {
		Log.i("shandi", "--登录数据提交1");
		// Network state is checked before any request is built; offline, only the no-network toast
		// is shown.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient loginHttp = new AsyncHttpClient();
			String url = "https://api.example/index.php/Api/user/login";
			final String userName = userPhone.getText().toString();
			// The phone number is stored under "username" before the request, so it is saved even
			// when the login then fails.
			SharedPreferencesConfig.saveStringConfig(this, "username", userName);
			RequestParams reqparams = new RequestParams();

			reqparams.put("phone", userName);
			reqparams.put("member_pswd", userPwd.getText().toString());

			// onStart shows the progress dialog, and both onSuccess and onFailure dismiss it
			// before handling the reply.
			loginHttp.post(url, reqparams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					dialog.SetMessage("正在登陆");
					dialog.showDialog();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dialog.dismissDialog();
					Log.i("shandi", "--登录数据提交");
					JSONObject obj;
					try {
						obj = new JSONObject(new String(responseBody));
						int state = obj.getInt("err_code");
						Log.i("shandi", "--state" + state);
						// err_code 1 means success; any other value shows the wrong-credentials
						// toast. A body without the expected keys throws JSONException, which is
						// only printed.
						if (state == 1) {
							// 解析数据，缓存用户数据
							JSONObject dataObj = obj.getJSONObject("data");
							ToastManager.getInstance(RegActivity.this)
									.showToast("登陆成功");
							Log.i("shandi", "--取得的数据" + dataObj.toString());

							SharedPreferencesConfig.saveStringConfig(
									RegActivity.this, "logintoken",
									obj.getString("token"));
							SharedPreferencesConfig.saveStringConfig(
									RegActivity.this, "member_id",
									dataObj.getString("member_id"));
							SharedPreferencesConfig
									.saveStringConfig(RegActivity.this,
											"member_nick",
											dataObj.getString("contact"));

							// 格式化盛币
							DecimalFormat decimalFormat = new DecimalFormat(
									"######0.00");
							SharedPreferencesConfig.saveStringConfig(
									RegActivity.this,
									"sb",
									decimalFormat.format(Double
											.parseDouble(dataObj
													.getString("sb"))));

							SharedPreferencesConfig.saveStringConfig(
									RegActivity.this, "head_img",
									dataObj.getString("head_img"));

							Intent it = new Intent(RegActivity.this,
									MainActivity.class);
							// MainActivity receives "id" = "login"; finish removes this screen so
							// Back from MainActivity does not return to it.
							it.putExtra("id", "login");
							startActivity(it);

							finish();
						} else {
							ToastManager.getInstance(RegActivity.this)
									.showToast("登陆失败，用户名或者密码错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					dialog.dismissDialog();
					ToastManager.getInstance(RegActivity.this).showToast(
							"网络连接超时");
				}

			});

		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}
	}

	/**
	 * 提交注册数据
	 */
	public void regDataSubmit() {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient loginHttp = new AsyncHttpClient();
			String url = "https://api.example/index.php/Api/user/regsave";
			Log.i("shandi", "--注册数据提交");

			RequestParams reqparams = new RequestParams();
			// Values are trimmed before sending; recName is sent as entered and is not checked by
			// regCheckEt.
			reqparams.put("phone", phoneNum.getText().toString().trim());
			reqparams.put("contact", userName.getText().toString().trim());
			reqparams
					.put("member_pswd", password.getText().toString().trim());
			reqparams.put("code", checkCode.getText().toString().trim());
			reqparams.put("recname", recName.getText().toString().trim());

			loginHttp.post(url, reqparams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					dialog.SetMessage("正在提交信息，请稍后");
					dialog.showDialog();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("shandi", "--responseBody:" + new String(responseBody));
					dialog.dismissDialog();
					JSONObject obj;
					try {
						obj = new JSONObject(new String(responseBody));
						int state = obj.getInt("err_code");
						// err_code 1 switches to the login page, which through onPageSelected also
						// checks the login radio; 3 means the number is already registered, and
						// any other value is a generic failure.
						if (state == 1) {
							ToastManager.getInstance(RegActivity.this)
									.showToast("注册成功");
							viewPager.setCurrentItem(0);
						} else if (state == 3) {
							ToastManager.getInstance(RegActivity.this)
									.showToast("该号码已注册");
						} else {
							ToastManager.getInstance(RegActivity.this)
									.showToast("注册失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					dialog.dismissDialog();
					ToastManager.getInstance(RegActivity.this).showToast(
							"网络连接超时");
				}
			});

		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}
	}

	public void getCheckCode(String phone) {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "https://api.example/index.php/Api/user/getyzm";
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// The 5000 ms timeout applies only to this client, used for the code request alone.
			dataHttp.setTimeout(5000);
			dataHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("shandi", "--" + new String(responseBody));
					JSONObject obj;
					try {
						obj = new JSONObject(new String(responseBody));

						// Only a matching err_code starts the countdown; otherwise the button
						// stays clickable for another try.
						if (obj.get("err_code").equals("1")) {
							ToastManager.getInstance(RegActivity.this)
									.showToast("验证码已经发送");
							time.start();
						} else {
							ToastManager.getInstance(RegActivity.this)
									.showToast("验证码发送失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismissDialog();

					ToastManager.getInstance(RegActivity.this).showToast(
							"网络连接超时");

				}
			});
		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}

	}

	/**
	 * Locks the code button while a sent code is pending: each tick makes it unclickable and
	 * checked and shows the seconds left, and onFinish restores it with retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数依次为总时长,和计时的时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getChecked.setText("重新验证");
			getChecked.setChecked(false);
			getChecked.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getChecked.setClickable(false);
			getChecked.setChecked(true);
			// Integer division truncates, so 45800 ms remaining shows as 45 seconds.
			getChecked.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes to exit() and returns false; every other key is passed to the
		// superclass.
		boolean _return = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			_return = super.onKeyDown(keyCode, event);
		}
		return _return;
	}

	private void exit() {
		// First press sets the flag, closes the screen and clears the flag again after 2000 ms, so
		// a second press within those two seconds does nothing.
		if (!isExit) {
			isExit = true;
			RegActivity.this.finish();
			// 利用handler延迟发送更改状态信息
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;

				}
			}, 2000);
		}
	}

}
