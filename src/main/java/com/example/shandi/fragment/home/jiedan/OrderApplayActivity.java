/*
 * Shows the order's shanbi amount and the user's phone number, then lets the user pay for the
 * order and apply to take it. The amount, order_id and order_sn come from a bundle nested under
 * the "mshabi" intent extra. initView reads them once, before any click can reach the listener.
 * Pressing submit opens a payment-choice dialog. The shanbi and Alipay choices both go through
 * sendNetDate, which posts the order and then either opens the order history (mode 1) or hands off
 * to the Alipay screen (mode 2); the UnionPay choice opens ZbankActivity with the amount in cents.
 */
package com.example.shandi.fragment.home.jiedan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.fragment.home.recharge.ZbankActivity;
import com.example.shandi.fragment.person.HistoryOrderActivity;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.uppayplugin.demo.JARActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请接单界面
 */
public class OrderApplayActivity extends BaseActivity {
	private ImageView back;
	private Button pay;

	private TextView tvPhone;// 手机号码
	private TextView mShabiTextView;// 支付闪币
	
	/**
	 * Amount kept as the text received, e.g. "12.50"; it is shown with a 元 suffix and sent as
	 * money_reward.
	 */
	private String shanbiString;//闪币数
	private String order_id;
	private String order_sn;
	
	private Context mContext;
	private ProgressDialog mLoadingDialog;//数据加载dialog
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_applay);
		mContext=OrderApplayActivity.this;
		initView();
		initListn();
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		pay = (Button) findViewById(R.id.submit);
		tvPhone = (TextView) findViewById(R.id.phonenum);
		mShabiTextView=(TextView) findViewById(R.id.shanbi);
		
		// The phone line is filled only when a stored username is non-empty; otherwise the
		// layout's own text stays.
		if (!SharedPreferencesConfig.getStringConfig(
				OrderApplayActivity.this, "username").equals("")) {
			tvPhone.setText("当前的手机号码为："+SharedPreferencesConfig.getStringConfig(
					OrderApplayActivity.this, "username"));
		}
		// The extras sit in an inner Bundle under the key "mshabi", and the amount inside it uses
		// the same key.
		Bundle btnBundle = getIntent().getBundleExtra("mshabi");// 获取数据
		// Appending "" turns each extra into a String, so a missing key yields the text "null".
		shanbiString=(String) btnBundle.get("mshabi") + "";
		order_id=btnBundle.get("order_id")+"";
		order_sn=btnBundle.get("order_sn")+"";

		mShabiTextView.setText(shanbiString+"元");
	}

	/**
	 * 设置监听器
	 */
	private void initListn() {
		back.setOnClickListener(listener);
		pay.setOnClickListener(listener);
	}

	/**
	 * A single listener serves both buttons and routes by view id.
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.submit://确认支付
				//直接申请接单
				if (shanbiString.trim().equals("0.00")) {
						new AlertDialog.Builder(OrderApplayActivity.this)
								.setTitle("支付方式")
								.setItems(R.array.items_dialog2,new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case 0:// 直接申请接单
											sendNetDate(1);
											break;
										}
									}
								}).create().show();
				}else {
					new AlertDialog.Builder(OrderApplayActivity.this)
							.setTitle("支付方式")
							.setItems(R.array.items_dialog,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:// 直接申请接单
												//用闪币支付
												sendNetDate(1);
												break;
											case 1:// 支付宝支付
												//用支付宝支付
												sendNetDate(2);
												break;
											case 2:// 银联支付
												Intent intent = new Intent(OrderApplayActivity.this,
														ZbankActivity.class);
												Bundle bundle = new Bundle();
												// Converts the amount to whole cents by truncating:
												// "12.50" parses to 12.5f, times 100 gives 1250.0f,
												// cast to 1250, sent as "1250".
												String shanbi= ((int)(Float.parseFloat(shanbiString.trim())*100)) + "";
												bundle.putString("money_reward", shanbi);
												bundle.putString("shanbi", shanbiString);
												// zhuangtai 2 is the same value this screen passes
												// on every payment path.
												bundle.putInt("zhuangtai", 2);
												bundle.putString("order_id", order_id);
												bundle.putString("order_sn", order_sn);
												intent.putExtras(bundle);
												startActivity(intent);
												break;
											}
										}
									}).create().show();				
					}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 获取银行流水号
	 * @param price
	 */
	private void getTn(String price){
		//银联支付
		if (NetworkUtil.isOnline(OrderApplayActivity.this)) {
			// Asks the server for a UnionPay transaction number for the given price; nothing is
			// sent while offline.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("money", price);
			client.post("https://service.example/index.php/api/user/yinlianzhifu", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mLoadingDialog.dismiss();
					Log.i("---", "---"+new String(responseBody));
					if (!new String(responseBody).equals("")) {
						try {
							// 此处是为了clear掉字符串头部的bom头
							String result = new String(responseBody);
							result = Utils.removeBOM(result);
							// 此处是为了处理末尾有乱码的现象
							result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
							JSONObject mJsonObject=new JSONObject(result);
							// The transaction number goes to JARActivity together with the amount
							// and order id.
							String tn=mJsonObject.getString("tn");
							
							//启动银联支付插件
							Intent intent = new Intent(OrderApplayActivity.this,
									JARActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("shanbi", shanbiString);
							bundle.putInt("zhuangtai", 2);
							bundle.putString("order_id", order_id);
							bundle.putString("tn", tn);
							intent.putExtras(bundle);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(OrderApplayActivity.this).showToast("网络超时！");
				}
			});
		}
	}
	/**
	 * sendNetDate stores the chosen mode here before the request, so the response handler can read
	 * it to pick the success path.
	 */
	int payMode = 1;
	MyProgerssDialog myProgerssDialog;
	double price = 0.00;

	private void sendNetDate(int mode) {
		payMode = mode;
		// When offline, no request is made and no message is shown.
		if (NetworkUtil.isOnline(OrderApplayActivity.this)) {
			myProgerssDialog = new MyProgerssDialog(OrderApplayActivity.this);
			myProgerssDialog.SetMessage("操作中...");
			AsyncHttpClient sendDate = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(
					OrderApplayActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig
					.getStringConfig(OrderApplayActivity.this, "member_id"));
			params.put("member_name", SharedPreferencesConfig.getStringConfig(
					OrderApplayActivity.this, "member_nick"));
			params.put("money_reward", shanbiString);
			// "sb" carries the payment mode, 1 for shanbi and 2 for Alipay.
			params.put("sb", payMode);
			params.put("order_id", order_id);
			sendDate.post("https://service.example/index.php/Api/index/getorderll", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is shown when the request starts and dismissed in both
							// the success and failure callbacks.
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							MyLog.myLog("->" + new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// err_code 1 means accepted, 2 means the order is the user's own,
								// and any other code shows the server's err_msg.
								if (jsonObject.getInt("err_code") == 1) {
									if (payMode == 1) {
										ToastManager.getInstance(OrderApplayActivity.this).showToast("接单成功！");
										startActivity(new Intent(
												OrderApplayActivity.this,
												HistoryOrderActivity.class));
									} else {
										Intent intent = new Intent(
												OrderApplayActivity.this,
												PayDemoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("shanbi", shanbiString);
										bundle.putInt("zhuangtai", 2);
										// The id returned by the server identifies the payment
										// record for the Alipay screen.
										bundle.putInt("id", jsonObject.getInt("id"));
										bundle.putString("order_id", order_id);
										bundle.putString("order_state", "3");// 标记接单 接单状态为3
										intent.putExtras(bundle);
										startActivity(intent);
									}
								} else if (jsonObject.getInt("err_code") == 2) {
									ToastManager.getInstance(OrderApplayActivity.this).showToast("不能接自己的单！");
								} else {
									ToastManager.getInstance(OrderApplayActivity.this).showToast(
											jsonObject.getString("err_msg"));
								}
								// Runs after every parsed reply, whatever the err_code, so this
								// screen closes; a startActivity call made just before it still
								// takes effect. A JSON parse error skips this line and leaves the
								// screen open with a failure toast.
								onBackPressed();
							} catch (JSONException e) {
								e.printStackTrace();
								ToastManager.getInstance(OrderApplayActivity.this).showToast("接单失败！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();
							ToastManager.getInstance(OrderApplayActivity.this).showToast("网络超时！");
						}
					});
		}
	}
}
