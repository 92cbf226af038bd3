/*
 * Drives a password reset screen where the user enters a phone number, requests a verification
 * code, types a new password twice plus the code, and submits. One shared click listener
 * dispatches by view id, and losing focus on the phone or password fields runs the same checks
 * early, showing or hiding an error icon beside the field. A valid phone on the code button posts
 * to getyzm; on err_code "1" it starts a 60-second countdown that locks the button. Confirm runs
 * checkFindPwdInfo and only then posts phone, new password and code to resetpwd.
 */
package com.example.shandi.main.view.reglogin.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.net.NetworkUtil;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Findpassword extends BaseActivity implements View.OnFocusChangeListener , TextWatcher{
		private Button confirm;
		private ImageView back;
		private RadioButton getChecked;
		private EditText userPhone ,newPassword ,checkPassword, getCode;
		private ImageView userPhoneImg,newPasswordImg ,checkPasswordImg;
		/**
		 * Validation flags, each overwritten by whichever check ran last; the submit path
		 * recomputes them instead of relying on earlier focus results.
		 */
		private boolean boolPhone,boolnew,boolcheck,boolgetcode;
		/**
		 * Created in ActivitiyLis, so the code request's success handler depends on that setup
		 * having run first.
		 */
		private  TimeCount time;
		MyProgerssDialog dialog;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before setContentView adds content,
			// so this call must stay above the layout call.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
			setContentView(R.layout.activity_main_findpassword);
			// Views are bound first because initbool, the listeners and the timer all dereference
			// these fields.
			intiview();
			initbool();
			ActivitiyLis();
		}
		private void intiview()
		{
			confirm = (Button)findViewById(R.id.confirm);
			back = (ImageView)findViewById(R.id.left_menu);
			getChecked = (RadioButton)findViewById(R.id.get_check_code);
			userPhone = (EditText)findViewById(R.id.user_phone);
			userPhoneImg = (ImageView)findViewById(R.id.userphone_img);
			newPassword = (EditText)findViewById(R.id.newpassword);
			checkPassword = (EditText)findViewById(R.id.checkpassword);
			newPasswordImg = (ImageView)findViewById(R.id.password_img);
			checkPasswordImg = (ImageView)findViewById(R.id.passcheked_img);
			getCode = (EditText)findViewById(R.id.yanzhengcode);
			dialog = new MyProgerssDialog(this);
		}
		private void ActivitiyLis()
		{
			confirm.setOnClickListener(listener);
			back.setOnClickListener(listener);
			// 60000 ms total with 1000 ms ticks, so the button counts down roughly once per second
			// for a minute.
			time=new TimeCount(60000, 1000);
			getChecked.setOnClickListener(listener);
			newPassword.setOnFocusChangeListener(this);
			checkPassword.setOnFocusChangeListener(this);
			checkPasswordImg.setOnClickListener(listener);
			userPhone.setOnFocusChangeListener(this);
			getCode.addTextChangedListener(this);
		}
		/**
		 * Checks phone, new password, confirmation and code in that order, stops at the first
		 * failure with a single toast, and returns true only when every check passes.
		 */
		public boolean checkFindPwdInfo()
		{
			 // Accepts exactly 11 digits starting with 1 followed by one of 3,4,5,7,8,9; for
			 // example "13812345678" passes while "12812345678" or a 10-digit number fails.
			 boolPhone=userPhone.getText().toString().matches("1[345789][0-9]{9}");
			if(userPhone.getText().toString().equals(""))
			{
				
				ToastManager.getInstance(this).showToast("手机号码不能为空");
			}else if (!boolPhone) {
				ToastManager.getInstance(this).showToast("手机号码输入有误");
				userPhoneImg.setVisibility(View.VISIBLE);
			}else {
				userPhoneImg.setVisibility(View.GONE);
				// True means too short: "abcde" has length 5, so it shows the six-character
				// message.
				boolnew=newPassword.length()<6;
				if(newPassword.getText().toString().equals(""))
				{
					newPasswordImg.setVisibility(View.VISIBLE);
					ToastManager.getInstance(this).showToast("请输入密码");
				}else if(boolnew)
				{
					newPasswordImg.setVisibility(View.VISIBLE);
					ToastManager.getInstance(this).showToast("密码至少为6位");
				}else{
					newPasswordImg.setVisibility(View.GONE);
					// Exact string comparison, so any difference in case or trailing spaces counts
					// as a mismatch.
					boolcheck=newPassword.getText().toString().equals(checkPassword.getText().toString());
					if(!boolcheck)
					{
						ToastManager.getInstance(this).showToast("密码不一致，请重新输入");
						checkPasswordImg.setVisibility(View.VISIBLE);
					}else {
						checkPasswordImg.setVisibility(View.GONE);
						// The code is only checked for being non-empty here; its correctness is
						// judged by the server.
						if(getCode.getText().toString().equals(""))
						{			
							Toast.makeText(this, "请输入验证码", 2000).show();
						}else {
							return true;
						}
					}
				}
			}
			return false;
		}
		/**
		 * All click handling goes through this one instance, which switches on the clicked view's
		 * id.
		 */
		OnClickAvoidForceListener listener = new OnClickAvoidForceListener()
		{

			@Override
			public void onClickAvoidForce(View v) {
				switch(v.getId())
				{
					case R.id.left_menu:
						onBackPressed();
						break;
					case R.id.userphone_img:
						userPhone.setText("");
						break;
					case R.id.password_img:
						newPassword.setText("");
						break;
					case R.id.passcheked_img:
						checkPassword.setText("");
						break;
					case R.id.get_check_code:
						// Repeats the phone rules from checkFindPwdInfo, so a code is requested
						// only for a well-formed number.
						boolPhone=userPhone.getText().toString().matches("1[345789][0-9]{9}");
						if(userPhone.getText().toString().equals(""))
						{
							ToastManager.getInstance(Findpassword.this).showToast("手机号码不能为空");
						}else if (!boolPhone) {
							ToastManager.getInstance(Findpassword.this).showToast("手机号码输入有误");
							userPhoneImg.setVisibility(View.VISIBLE);
						}else {
							userPhoneImg.setVisibility(View.GONE);
							getCheckCode(userPhone.getText().toString());
							
						}
						
						break;
					case R.id.confirm:
						// Submission happens only when the whole form validates.
						if(checkFindPwdInfo())
						findPwdDataSubmit();
						break;
				}
			}
		};
		private void initbool()
		{
			// Seeds the flags from the initial text lengths; every later check overwrites them.
			boolcheck=checkPassword.length()>1;
			boolPhone=userPhone.length()>1;
			boolnew=newPassword.length()>1;
			boolgetcode=getCode.length()>1;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId())
			{
				case R.id.user_phone:		
					// Validation runs when the user leaves the field, not on each keystroke.
					if(!hasFocus)
					{
						boolPhone=userPhone.getText().toString().matches("1[345789][0-9]{9}");
						if(userPhone.getText().toString().equals(""))
						{
							Toast.makeText(this, "手机号码不能为空！", 2000).show();
						}else if (!boolPhone) {
							Toast.makeText(this, "手机号码输入有误！", 2000).show();
							userPhoneImg.setVisibility(View.VISIBLE);
						}else {
							userPhoneImg.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.newpassword:
					if(!hasFocus)
					{
						// There is no separate empty check here; an empty field has length 0,
						// which is below 6, so it gets the length message.
						boolnew=newPassword.length()<6;
						if(boolnew)
						{
							newPasswordImg.setVisibility(View.VISIBLE);
							Toast.makeText(this, "密码至少为6位！", 2000).show();
						}else{
							newPasswordImg.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.checkpassword:
					if(!hasFocus)
					{
						boolcheck=newPassword.getText().toString().equals(checkPassword.getText().toString());
						if(!boolcheck)
						{
							Toast.makeText(this, "密码不一致，请重新输入！", 2000).show();
							checkPasswordImg.setVisibility(View.VISIBLE);
						}else{
							checkPasswordImg.setVisibility(View.GONE);
						}
					}
					break;
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Tracks whether any code text is present, updated on every edit of the code field.
			boolgetcode=s.length()>0;
		}
		
		
		/**
		 * Countdown that disables the code button while running and restores it when finished.
		 */
		class TimeCount extends CountDownTimer {       
		    public TimeCount(long millisInFuture, long countDownInterval) {       
		        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
		    }        
		    @Override       
		    public void onFinish() {//计时完毕时触发       
		    	// Re-enables the button so the user can ask for another code.
		    	getChecked.setText("重新验证");
		    	getChecked.setChecked(false);
		    	getChecked.setClickable(true);
		
		    }       
		    @Override       
		    public void onTick(long millisUntilFinished){//计时过程显示       
		    	// Integer division truncates, so 42700 ms remaining displays as 42 seconds.
		    	getChecked.setClickable(false);
		    	getChecked.setChecked(true);
		    	getChecked.setText("请等待"+millisUntilFinished /1000+"秒");   
		    }      
		}  
		public void  findPwdDataSubmit() {
			// When offline no request is made; only the no-network toast is shown.
			if(NetworkUtil.isOnline(this))
			{
				
				AsyncHttpClient  dataHttp = new AsyncHttpClient();
				String url = "https://api.example/index.php/Api/user/resetpwd";
				RequestParams params = new RequestParams();
				params.put("phone",userPhone.getText().toString());
				params.put("member_pswd", newPassword.getText().toString());
				params.put("code", getCode.getText().toString());
				// 5000 ms timeout; a timed-out request lands in onFailure, which shows the timeout
				// message.
				dataHttp.setTimeout(5000);
				dataHttp.post(url, params, new AsyncHttpResponseHandler(){

					@Override
					public void onStart() {
						// The progress dialog is shown when the request begins and dismissed in
						// both onSuccess and onFailure.
						dialog.SetMessage("正在提交数据");
						dialog.showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialog.dismissDialog();
						try {
							JSONObject obj  = new JSONObject(new String(responseBody));
							ToastManager.getInstance(Findpassword.this).showToast("obj.getString()"+ obj.getString("err_code"));
							// err_code "1" marks success, after which the screen is closed via
							// onBackPressed; any other value shows the failure toast.
							if (obj.getString("err_code").equals("1")) {
								ToastManager.getInstance(Findpassword.this).showToast("密码修改成功");
								onBackPressed();
							} else {
								ToastManager.getInstance(Findpassword.this).showToast("修改失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismissDialog();
						ToastManager.getInstance(Findpassword.this).showToast("网络连接超时");

						
					}

				});
			}else {
				ToastManager.getInstance(this).showNoNetToast();
			}
		

		}
		public void getCheckCode(String phone)
		{
			if(NetworkUtil.isOnline(this))
			{
				
				AsyncHttpClient  dataHttp = new AsyncHttpClient();
				String url = "https://api.example/index.php/Api/user/getyzm";
				RequestParams params = new RequestParams();
				params.put("phone",phone);
				dataHttp.setTimeout(5000);
				dataHttp.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						dialog.SetMessage("正在请求中");
						dialog.showDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject obj;
						try {
							obj = new JSONObject(new String(responseBody));
							dialog.dismissDialog();
							// get returns the stored object unchanged, so this comparison holds
							// when err_code is the JSON string "1".
							if(obj.get("err_code").equals("1"))
							{
								ToastManager.getInstance(Findpassword.this).showToast("验证码已经发送");
								// 开启计时器     
								time.start();	
							}else {
								ToastManager.getInstance(Findpassword.this).showToast("验证码发送失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismissDialog();
						ToastManager.getInstance(Findpassword.this).showToast("网络连接超时");
					}

				});
			}else {
				ToastManager.getInstance(this).showNoNetToast();
			}
		}
	}
