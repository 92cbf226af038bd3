/*
 * Sends the user's free-text feedback to the server. onCreate inflates the layout, then initView
 * binds the views and creates the progress dialog, and initLisn attaches one shared click listener
 * to the back and submit buttons. A submit click sends only when the text is non-empty.
 * suggestionsDataSubmit then posts the text with the stored login token and member id. The dialog
 * is shown when the request starts and dismissed when it succeeds or fails; on success the screen
 * also closes through onBackPressed.
 */
package com.example.shandi.fragment.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class AdviceAndFeedBackActivity extends BaseActivity{
	
	private ImageView back ;
	private EditText etAdviceFeedBack;
	private Button submit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_and_feed_back);
		
		initView();
		initLisn();
		
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		etAdviceFeedBack = (EditText)findViewById(R.id.advice_feedback);
		submit = (Button)findViewById(R.id.submit);	
		// The dialog must exist before any submit, because the request's onStart calls SetMessage
		// and showDialog on this field.
		dialog  = new MyProgerssDialog(this);
	}
	
	private void initLisn() {
		back.setOnClickListener(listener);
		
		submit.setOnClickListener(listener);
	}
	
	OnClickAvoidForceListener listener  = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View view) {
			// One listener serves both buttons by switching on the clicked view's id, so any new
			// button needs its own case here.
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.submit:
				// Empty text shows a toast and sends nothing; text of only spaces is not empty
				// here, so it is sent as is.
				if( !etAdviceFeedBack.getText().toString().equals("")&&
						etAdviceFeedBack.getText().toString()!=null){
					suggestionsDataSubmit();
				}else{
					ToastManager.getInstance(AdviceAndFeedBackActivity.this).showToast("请您输入意见或反馈信息");
				}
				break;
			default:
				break;
			}
		}
	};
	
	MyProgerssDialog dialog;
	public void suggestionsDataSubmit() {
		// When offline, no request is built and only the no-network toast is shown.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "https://api.delivery.example/index.php/Api/person/feedback";
			 RequestParams params = new RequestParams();
			 params.put("token", SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			 params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			 params.put("content", etAdviceFeedBack.getText().toString());
			 // Timeout is 5000 ms; a request that times out ends in onFailure.
			 dataHttp.setTimeout(5000);
			 dataHttp.post(url, params, new AsyncHttpResponseHandler(){
				 @Override
				public void onStart() {
					dialog.SetMessage("正在提交您的建议，请稍后");
					dialog.showDialog();
					super.onStart();
				}
				 @Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dialog.dismissDialog();
					// The response body is only logged and never parsed, so any call that reaches
					// onSuccess counts as a submitted feedback.
					Log.i("appdev", "--"+ new String(responseBody));
					ToastManager.getInstance(AdviceAndFeedBackActivity.this).showToast("您的意见已经提交，我们会尽快处理，谢谢！");
					onBackPressed();
				}
				 @Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.dismissDialog();
					ToastManager.getInstance(AdviceAndFeedBackActivity.this).showToast("提交失败！");
				}
			 });
		} else {
			ToastManager.getInstance(this).showNoNetToast();
		}
	}
}
