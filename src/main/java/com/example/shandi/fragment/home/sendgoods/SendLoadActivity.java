/*
 * Collects a freight order passed in through the launching Intent, shows the sender's phone number
 * and the reward, and submits the order once the user picks a payment method. The pay button opens
 * a three-item chooser. The first two items post the order to the sendgoods API with a
 * payment-mode flag. The third hands every order field to ZbankActivity instead. The mode flag is
 * kept in the field sb so the asynchronous response handler knows whether to open the order
 * history or go on to PayDemoActivity. getTn is a separate request that fetches a transaction
 * number and opens JARActivity with the order data.
 */
package com.example.shandi.fragment.home.sendgoods;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.example.shandi.fragment.person.HistoDelivActivity;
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
 * 发货后的数据
 * 
 */

public class SendLoadActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * 返回
	 */
	private ImageView back;
	/**
	 * 手机号
	 */
	public TextView phoneNum;
	/**
	 * Displays money_reward with a currency suffix; filled in by inindate, not by initView.
	 */
	public TextView tvShanbi;
	/**
	 * 货品名称
	 */
	public String goods_name;
	/**
	 * 货品类型
	 */
	public String goods_type;
	/**
	 * 运货重量
	 */
	public String weight;
	/**
	 * 起始地点
	 */
	public String location;
	/**
	 * 目的地点
	 */
	public String destination;
	/**
	 * 车型
	 */
	public String vehicle;
	/**
	 * 送达日期
	 */
	public String delivery_times;
	/**
	 * 赏金
	 */
	public String money_reward;
	/**
	 * 货品价格
	 */
	public String goods_price;
	/**
	 * 坐标
	 */
	public double location_x;
	/**
	 * The four coordinates are sent as xpoint (location_x), xpoint2 (location_x2), ypoint
	 * (destination_y) and ypoint2 (destination_y2), so the server pairs them by those keys, not by
	 * these names.
	 */
	public double destination_y;
	public double location_x2;
	public double destination_y2;
	/**
	 * 手机
	 */
	public String shrphone;
	/**
	 * 备注
	 */
	public String comments;
	/**
	 * 付款
	 */
	private Button pay;
	private ProgressDialog mLoadingDialog;
	/**
	 * Created anew on each sendData call and shown and dismissed only by that request's callbacks.
	 */
	MyProgerssDialog myProgerssDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_home_sendgoods_load);
		mContext = this;
		// initView must come first, because initListn and inindate use the views it looks up.
		initView();
		initListn();
		inindate();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		pay = (Button) findViewById(R.id.submit);
		phoneNum = (TextView) findViewById(R.id.phonenum);
		tvShanbi = (TextView) findViewById(R.id.shanbi);
		phoneNum.setText("当前的手机号码为："
				+ SharedPreferencesConfig.getStringConfig(this, "username"));
	}

	/**
	 * 注册监听
	 */
	private void initListn() {
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void inindate() {
		// Bundle getters return null for missing string keys and 0.0 for missing double keys, so
		// absent extras travel on as null text or zero coordinates.
		Bundle bundle = getIntent().getExtras();
		shrphone = bundle.getString("shrphone");
		goods_name = bundle.getString("goods_name");
		goods_type = bundle.getString("goods_type");
		weight = bundle.getString("weight");
		location = bundle.getString("location");
		destination = bundle.getString("destination");
		vehicle = bundle.getString("vehicle");
		delivery_times = bundle.getString("delivery_times");
		money_reward = bundle.getString("money_reward");
		goods_price = bundle.getString("goods_price");
		comments = bundle.getString("comments");
		location_x = bundle.getDouble("location_x");
		destination_y = bundle.getDouble("destination_y");
		location_x2 = bundle.getDouble("location_x2");
		destination_y2 = bundle.getDouble("destination_y2");
		// For example, a reward of "30" shows as "30元".
		tvShanbi.setText(money_reward + "元");
	}

	/**
	 * Written by sendData and read later by the response callback, so a second submission before
	 * the first reply arrives changes how the first reply is handled.
	 */
	String shanb;
	int sb = 1;

	/**
	 * 发送发货数据
	 * 
	 * @param shanbi
	 *            闪币用户付款的数量
	 * @param msb
	 *            1 闪币付款，2 支付宝付款
	 */
	private void sendData(String shanbi, int msb) {
		// When the device is offline nothing is posted, and no dialog or toast appears.
		shanb = shanbi;
		sb = msb;
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("发布中...");
			AsyncHttpClient sendHttp = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("shrphone", shrphone);
			params.put("goods_name", goods_name);
			params.put("goods_type", goods_type);
			params.put("weight", weight);
			params.put("location", location);
			params.put("destination", destination);
			params.put("vehicle", vehicle);
			// The server key is arrive_time, although the Intent extra and field are named
			// delivery_times.
			params.put("arrive_time", delivery_times);
			params.put("money_reward", money_reward);
			params.put("goods_price", goods_price);
			params.put("comments", comments);
			params.put("xpoint", location_x);
			params.put("xpoint2", location_x2);
			params.put("ypoint", destination_y);
			params.put("ypoint2", destination_y2);
			// Sent as the payment mode: 1 means the reward is paid at once, and 2 means the order
			// is posted and payment continues in PayDemoActivity.
			params.put("sb", sb);
			params.put("contact", SharedPreferencesConfig.getStringConfig(this,
					"member_nick"));
			// The login token, member id and username come from shared preferences, not from the
			// Intent.
			params.put("token", SharedPreferencesConfig.getStringConfig(this,
					"logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(this,
					"member_id"));
			params.put("phone", SharedPreferencesConfig.getStringConfig(this,
					"username"));
			Log.i("---", "---sendgoods");
			sendHttp.post("https://freight.example/index.php/Api/index/sendgoods", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// onStart runs when the request begins, so the progress dialog covers
							// the whole round trip.
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Dismissed before parsing, so a JSON error still closes the dialog.
							myProgerssDialog.dismissDialog();
							MyLog.myLog(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(new String(
										responseBody));
								// err_code 1 means the order was accepted, 2 means the balance is
								// too low, and any other value, or an unparsable body, gives the
								// generic failure toast.
								if (jsonObject.getInt("err_code") == 1) {
									// Reads the field sb rather than a captured copy, so it
									// reflects the most recent sendData call.
									if (sb == 1) {
										ToastManager.getInstance(
												SendLoadActivity.this).showToast(
												"发货成功！");
										startActivity(new Intent(
												SendLoadActivity.this,
												HistoDelivActivity.class));
										finish();
									} else {
										// The server's order id is forwarded with order_state "2".
										// This activity is not finished here, so returning from
										// payment comes back to it.
										Intent intent = new Intent(
												SendLoadActivity.this,
												PayDemoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("shanbi", money_reward
												+ "");
										bundle.putInt("zhuangtai", 1);
										bundle.putInt("id",
												jsonObject.getInt("id"));
										bundle.putString("order_state", "2");
										intent.putExtras(bundle);
										SendLoadActivity.this
												.startActivity(intent);

									}
								} else if (jsonObject.getInt("err_code") == 2) {

									ToastManager.getInstance(
											SendLoadActivity.this).showToast(
											"发货失败！-闪币余额不足！");
								} else {
									ToastManager.getInstance(
											SendLoadActivity.this).showToast(
											"发货失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastManager.getInstance(SendLoadActivity.this)
										.showToast("发货失败！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Any transport failure or non-2xx status ends up here with a
							// network-busy toast.
							myProgerssDialog.dismissDialog();
							ToastManager.getInstance(SendLoadActivity.this)
									.showToast("发货失败！-网络繁忙！");
						}
					});
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.submit:// 付款
			// The item labels come from R.array.items_dialog. The handler switches on position
			// only, so reordering that array changes which payment path each label triggers.
			new AlertDialog.Builder(this).setTitle("支付方式").setItems(// 设置列表的事件监听器
					R.array.items_dialog,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								sendData(money_reward, 1);
								break;
							case 1:
								sendData(money_reward, 2);
								break;
							case 2:
								// No request is sent here; the full order is handed to
								// ZbankActivity, which gets the same keys inindate reads, plus
								// money_reward2, shanbi and zhuangtai.
								Intent intent = new Intent(SendLoadActivity.this,
										ZbankActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("money_reward2",
										Math.round(Float.parseFloat(money_reward
												.trim()) * 100)
												+ "");
								bundle.putString("shanbi", money_reward + "");
								bundle.putInt("zhuangtai", 1);
								bundle.putString("shrphone", shrphone);
								bundle.putString("goods_name", goods_name);
								bundle.putString("goods_type", goods_type);
								bundle.putString("weight", weight);
								bundle.putString("location", location);
								bundle.putString("destination", destination);
								bundle.putString("vehicle", vehicle);
								bundle.putString("delivery_times", delivery_times);
								bundle.putString("money_reward", money_reward);
								bundle.putString("goods_price", goods_price);
								bundle.putString("comments", comments);
								bundle.putDouble("location_x", location_x);
								bundle.putDouble("destination_y", destination_y);
								bundle.putDouble("location_x2", location_x2);
								bundle.putDouble("destination_y2",
										destination_y2);
								intent.putExtras(bundle);
								startActivity(intent);
								break;
							default:
								break;
							}
						}

					}).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 银联支付，获取交易流水号
	 * 
	 * @param price
	 *            -金额
	 */
	private void getTn(final String price) {
		// As with sendData, nothing happens while offline.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("money", price);
			httpClient.post("https://freight.example/index.php/api/user/yinlianzhifu", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only the success path dismisses mLoadingDialog; onFailure leaves it
							// as it is.
							mLoadingDialog.dismiss();
							Log.i("---", "---" + new String(responseBody));
							// An empty body skips parsing and does not navigate away.
							if (!new String(responseBody).equals("")) {
								try {
									Log.i("--", "---fd");
									// Strips a leading byte-order mark so the JSON parser does not
									// fail on it.
									String json = Utils
											.removeBOM(new String(responseBody));
									// Keeps only the text from the first "{" to the last "}". For
									// example, "ok{\"tn\":\"1\"}\n" becomes {"tn":"1"}.
									json = json.substring(json.indexOf("{"),
											json.lastIndexOf("}") + 1);
									JSONObject jsonObject = new JSONObject(json);
									// tn is the payment serial number and order_id the order
									// serial number. They are passed on under "tn" and "sn", and a
									// missing key throws and is only logged.
									String tn = jsonObject.getString("tn");
									String sn = jsonObject
											.getString("order_id");
									Intent intent = new Intent(
											SendLoadActivity.this,
											JARActivity.class);
									Bundle bundle = new Bundle();
									// 订单流水号
									bundle.putString("sn", sn);
									// 支付流水号
									bundle.putString("tn", tn);
									bundle.putString("shanbi", money_reward
											+ "");
									bundle.putInt("zhuangtai", 1);
									bundle.putString("goods_name", goods_name);
									bundle.putString("goods_type", goods_type);
									bundle.putString("weight", weight);
									bundle.putString("location", location);
									bundle.putString("destination", destination);
									bundle.putString("vehicle", vehicle);
									bundle.putString("delivery_times",
											delivery_times);
									bundle.putString("money_reward",
											money_reward);
									bundle.putString("goods_price", goods_price);
									bundle.putString("comments", comments);
									bundle.putDouble("location_x", location_x);
									bundle.putDouble("destination_y",
											destination_y);
									bundle.putDouble("location_x2", location_x2);
									bundle.putDouble("destination_y2",
											destination_y2);
									intent.putExtras(bundle);
									startActivity(intent);
									// Finishes after starting JARActivity, so back navigation
									// skips this screen.
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Only a timeout message is shown; the request is not retried.
							ToastManager.getInstance(SendLoadActivity.this)
									.showToast("网络超时！");
						}
					});
		}
	}
}
