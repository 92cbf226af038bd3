/*
 * Lets the user enter an amount and recharge shanbi through Alipay. Pressing the pay button posts
 * a recharge record to the server. When the reply's err_code is "1", the returned id and the
 * entered amount go to PayDemoActivity and this screen finishes.
 */
package com.example.shandi.fragment.home.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝界面
 */
public class AlpayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;

	private EditText applayPrice;// 编辑框
	private Button payMoney;// 充值按钮

	/**
	 * shanBiChong creates a new dialog on each pay press; it is shown in onStart and dismissed in
	 * both callbacks.
	 */
	MyProgerssDialog myProgerssDialog3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_home_recharge_alpay);

		initView();
		initListn();
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		applayPrice = (EditText) findViewById(R.id.price);
		payMoney=(Button) findViewById(R.id.paymoney);
	}

	/**
	 * 设置监听器
	 */
	private void initListn() {
		back.setOnClickListener(this);
		payMoney.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.paymoney:
			shanBiChong();
			break;
		default:
			break;
		}
	}

	/**
	 * 闪币充值
	 */
	private void shanBiChong() {
		// The dialog is built before the online check, so when offline nothing is shown or sent.
		myProgerssDialog3 = new MyProgerssDialog(AlpayActivity.this);
		myProgerssDialog3.SetMessage("提交订单中...");
		if (NetworkUtil.isOnline(AlpayActivity.this)) {
			AsyncHttpClient sendshabiAsyncHttpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("recharge_fs", "支付宝支付");
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					AlpayActivity.this, "member_id"));
			params.put("member_name", SharedPreferencesConfig.getStringConfig(
					AlpayActivity.this, "member_nick"));
			// The entry must parse as a double, e.g. "50" is sent as 50.0; parsing happens while
			// the request is being built.
			params.put("shanbizhi",
					Double.parseDouble(applayPrice.getText().toString()));
			// 获取连接对象 * 设置参数 * 设置回调函数
			sendshabiAsyncHttpClient.post("https://service.example/index.php/Api/user/addcharge", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog3.showDialog();
						}

						// 回调失败
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On failure the dialog closes with no message, and the screen stays
							// open for another try.
							myProgerssDialog3.dismissDialog();

						}

						// 回调成功
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog3.dismissDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								Log.i("recharge", "提交订单充值：--"+new String(responseBody));
								// err_code is read with getString, so either a JSON number 1 or
								// the string "1" matches; any other code leaves the screen open
								// without a message.
								if (jsonObject.getString("err_code").equals("1")) {
									Intent intent = new Intent(
											AlpayActivity.this,
											PayDemoActivity.class);
									Bundle bundle = new Bundle();
									// zhuangtai 0 and order_state "1" differ from the 2 and "3"
									// that OrderApplayActivity sends when paying for a taken
									// order.
									bundle.putInt("zhuangtai", 0);
									bundle.putString("order_state", "1");
									// The amount is re-read as the raw text in the edit box, so
									// "50" is passed on as "50", not "50.0".
									bundle.putString("shanbi",
											applayPrice.getText().toString());
									bundle.putInt("id",
											jsonObject.getInt("id"));
									intent.putExtras(bundle);
									startActivity(intent);
									// finish removes the form, so going back from the payment
									// screen skips it.
									finish();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}
}
