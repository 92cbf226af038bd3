/*
 * Lets a member submit a real name and ID card number for verification and shows the server's
 * current verification state. onCreate calls IdCheckDataSubmit while the fields are still empty,
 * which fetches that state. The submit button checks the input locally and then calls it again.
 * The err_code in the reply decides whether the fields are filled from the server and locked, or
 * left editable.
 */
package com.example.shandi.fragment.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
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

public class IdCheckActivity extends BaseActivity{
	private ImageView back,imgIdCard;
	private EditText etRealName,etIdCard;
	private Button submit;
	/**
	 * Created once in initview and reused by every request.
	 */
	MyProgerssDialog dialog ;
	private TextView shengkeTextView;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_id_check);
	initview();
	initListener();
	// Runs after initview, since the request reads the text fields and shows the dialog.
	IdCheckDataSubmit();
}
private void initview(){
	back=(ImageView) findViewById(R.id.back);
	etRealName=(EditText) findViewById(R.id.realname);
	etIdCard=(EditText) findViewById(R.id.idcard);
	imgIdCard=(ImageView) findViewById(R.id.idcardimg);
	submit=(Button) findViewById(R.id.submit);
	dialog = new MyProgerssDialog(this);
	shengkeTextView=(TextView) findViewById(R.id.shengke);
}
private void initListener(){
	back.setOnClickListener(listener);
	imgIdCard.setOnClickListener(listener);
	submit.setOnClickListener(listener);

}
private void initFoucschange(){
	// Checks the ID format on every keystroke, showing the error icon until the text matches.
	etIdCard.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int arg1,
				int arg2, int arg3) {
			// Accepts 15 digits, or 17 digits followed by a digit or x/X; for example
			// "12345678901234567X" passes and a 16-digit string fails.
			if (!s.toString().matches("\\d{15}|\\d{17}(\\d|x|X)")){
				imgIdCard.setVisibility(View.VISIBLE);
				ToastManager.getInstance(IdCheckActivity.this).showToast("身份证信息输入有误，请重新输入");
				
			}else {
				imgIdCard.setVisibility(View.GONE);
				
			}
			}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1,
				int arg2, int arg3) {
			
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
	
}
OnClickAvoidForceListener listener=new OnClickAvoidForceListener() {
	
	@Override
	public void onClickAvoidForce(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Checks run in order: name present, ID present, ID format; a request is sent only
			// when all three pass.
			String realname=etRealName.getText().toString();
			String idCard=etIdCard.getText().toString();
			if (realname.equals("")||realname==null) {
				ToastManager.getInstance(IdCheckActivity.this).showToast("请输入您的姓名");
			}else {
				if (idCard.equals("")||idCard==null) {
					ToastManager.getInstance(IdCheckActivity.this).showToast("请输入您的身份证号");
				}else {
					if (!idCard.matches("\\d{15}|\\d{17}(\\d|x|X)")){
						imgIdCard.setVisibility(View.VISIBLE);
						ToastManager.getInstance(IdCheckActivity.this).showToast("身份证信息输入有误，请重新输入");
					}else {
						imgIdCard.setVisibility(View.GONE);	
						IdCheckDataSubmit();
					}
				}
			}
			break;
		case R.id.idcardimg:
			// The error icon doubles as a clear button for the ID field.
			etIdCard.setText("");
			break;

		default:
			break;
		}
		
	}
};

// also called on start with empty fields to fetch the current verification state
public void IdCheckDataSubmit(){
	if (NetworkUtil.isOnline(IdCheckActivity.this)) {
		AsyncHttpClient dataHttp=new AsyncHttpClient();
		String url="https://shandi.example/index.php/Api/person/courier";
		RequestParams params=new RequestParams();
		// Sends the fields as typed; on the first call from onCreate they are empty.
		params.put("user_id", etRealName.getText().toString());
		params.put("real_name", etRealName.getText().toString());
		params.put("card", etIdCard.getText().toString());
		params.put("token", SharedPreferencesConfig.getStringConfig(IdCheckActivity.this, "logintoken"));
		params.put("member_id", SharedPreferencesConfig.getStringConfig(IdCheckActivity.this, "member_id"));
		dataHttp.setTimeout(5000);
		dataHttp.post(url, params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				dialog.SetMessage("正在提交您的信息，请稍后");
				dialog.showDialog();
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog.dismissDialog();
				Log.i("响应：", "--"+new String(responseBody));
				try {
					// A body that is not a JSON object, or lacks err_code, lands in the catch
					// below.
					JSONObject jsonObject=new JSONObject(new String(responseBody));
					Log.i("jHmeart", "--"+jsonObject.get("err_code"));
					// 1 shows the shengke text, fills both fields from data.id_card and
					// data.contact, and locks them; any code other than 0, 1, 2 or 4 changes
					// nothing.
					if (jsonObject.getInt("err_code")==1) {
						shengkeTextView.setVisibility(View.VISIBLE);
						etIdCard.setText(jsonObject.getJSONObject("data").getString("id_card")+"");
						etRealName.setText(jsonObject.getJSONObject("data").getString("contact")+"");
						etRealName.setEnabled(false);
						etIdCard.setEnabled(false);
					} else if (jsonObject.getInt("err_code")==0) {
						// 0 hides the shengke text and leaves both fields editable.
						shengkeTextView.setVisibility(View.GONE);
						etRealName.setEnabled(true);
						etIdCard.setEnabled(true);
					}else if (jsonObject.getInt("err_code")==2) {
						// 2 fills and locks the fields like 1, and also replaces the shengke text
						// with a pending-review message and shows a toast.
						shengkeTextView.setVisibility(View.VISIBLE);
						shengkeTextView.setText("信息已提交，等待管理员审核！");
						ToastManager.getInstance(IdCheckActivity.this).showToast("身份信息已提交，等待审核！");
						etIdCard.setText(jsonObject.getJSONObject("data").getString("id_card")+"");
						etRealName.setText(jsonObject.getJSONObject("data").getString("contact")+"");
						etRealName.setEnabled(false);
						etIdCard.setEnabled(false);
					}else if (jsonObject.getInt("err_code")==4) {
						// 4 locks the fields without filling them or showing the shengke text.
						etRealName.setEnabled(false);
						etIdCard.setEnabled(false);
						ToastManager.getInstance(IdCheckActivity.this).showToast("身份信息已提交，等待审核！");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismissDialog();
				ToastManager.getInstance(
						IdCheckActivity.this).showToast(
						"网络请求超时");
			}
		});
	}else {
		// Offline, no request or dialog is started; only a toast is shown.
		ToastManager.getInstance(IdCheckActivity.this).showToast(
				"网络连接不可用，请检查网络设置");
	}
	
}


}
