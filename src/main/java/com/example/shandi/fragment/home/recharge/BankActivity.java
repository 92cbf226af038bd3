/*
 * Drives a bank-card payment screen whose actual plugin launch is left to subclasses through
 * doStartUnionPayPlugin. onCreate reads the intent extras first. When zhuangtai is 1 or 2, a
 * ready-made tn from the extras is handed to the plugin at once. Otherwise the user picks one of
 * the cards that getDateNet loads into five radio buttons and submits an amount, which is
 * converted to hundredths and posted with the card to get a tn for the plugin. The plugin's answer
 * arrives in onActivityResult, which turns pay_result into a toast, navigation and a closing
 * dialog.
 */
package com.example.shandi.fragment.home.recharge;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.fragment.person.HistoDelivActivity;
import com.example.shandi.fragment.person.HistoryOrderActivity;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private EditText price;
	/**
	 * Set once from the extras in inintDate. In onActivityResult, 1 and 2 choose the history
	 * screen opened after a successful payment, and any other value, including 0 when the extra is
	 * missing, only toasts.
	 */
	private int zhuangtai;
	private Context mContext = null; // 大部分操作都需要context，一般的做法都是每个activity记录下自己的context对象
	private int mGoodsIdx = 0;
	private ProgressDialog mLoadingDialog = null;
	public static final String LOG_TAG = "PayDemo";

	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_VALID = 0;

	/**
	 * Copied from the "shanbi" extra in inintDate and sent as a double by shanBiChong.
	 */
	private String shanbi;

	/**
	 * Filled only when zhuangtai is 2, and posted by jiedansendDate.
	 */
	public String order_id;

	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	MyProgerssDialog myProgerssDialog3;
	MyProgerssDialog myProgerssDialog5;
	private RadioGroup radioGroup;
	/**
	 * 订单号，发货时作为order_id参数
	 */
	public String sn;
	/**
	 * 发货所需要用的参数
	 */
	public double destination_y;
	/**
	 * These public fields, together with sn, are read only by sendData, which posts each one under
	 * its own parameter name: location_x as xpoint, destination_y as ypoint and delivery_times as
	 * arrive_time.
	 */
	public double destination_y2;
	public String goods_type;
	public String goods_price;
	public String comments;
	public double location_x2;
	public double location_x;
	public String code;
	public String delivery_times;
	public String location;
	public String vehicle;
	public String destination;
	public String weight;
	public String money_reward;
	public String goods_name;

	/**
	 * Holds the full label of the chosen card button, such as "银行卡：1234". Submit drops the first
	 * four characters to get "1234". An empty value means no card is chosen and blocks submit.
	 */
	private String cakString = "";// 选择银行卡
	/**
	 * Passed as the mode argument on every plugin launch, both on the extras path and after getTn.
	 */
	private final String mMode = "00";// 正式环境

	private EditText edkaEditText;// 银行卡
	/**
	 * initView fills this in layout order radzhifubao1 to radzhifubao5, so entry i of getDateNet's
	 * card array maps to button i.
	 */
	private List<RadioButton> listradio = new ArrayList<RadioButton>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_home_recharge_bank);
		radioGroup = (RadioGroup) findViewById(R.id.cashaccount);
		// Copies the checked button's label into cakString, so submit uses the user's latest pick.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) BankActivity.this
								.findViewById(radioButtonId);
						cakString = rb.getText().toString();

					}
				});
		// Runs before initView, so for zhuangtai 1 or 2 the plugin starts before any view is
		// looked up. mContext is still null here, but inintDate passes this directly.
		inintDate();
		mContext = this;

		// getExtras() is assumed non-null here and in inintDate, so this screen must be started
		// with extras.
		MyLog.myLog("--" + getIntent().getExtras().getString("shanbi"));
		initView();
		// Must follow initView, because the response handler writes into listradio, which initView
		// fills.
		getDateNet();
		initLisnt();
	}

	private void inintDate() {
		Bundle bundle = getIntent().getExtras();
		zhuangtai = bundle.getInt("zhuangtai");
		if (zhuangtai == 1) {// 发货要传过来的数据
			doStartUnionPayPlugin(this, bundle.getString("tn").toString()
					.trim(), mMode);

		} else if (zhuangtai == 2) {// 接单要传过来的数据

			doStartUnionPayPlugin(this, bundle.getString("tn").toString()
					.trim(), mMode);
			order_id = bundle.getString("order_id");
		}
		shanbi = bundle.getString("shanbi");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data there is nothing to report, so the screen stays open and shows no
		// dialog.
		if (data == null) {
			return;
		}

		String msg = "";
		String str = data.getExtras().getString("pay_result");

		// equalsIgnoreCase accepts any casing of the three known results. An unknown value leaves
		// msg empty, and the dialog then shows no text.
		if (str.equalsIgnoreCase("success")) {

			msg = "支付成功！";
			// Values 1 and 2 open a history screen and finish. Any other value only toasts and
			// leaves the dialog below to close the screen.
			if (zhuangtai == 1) {
				// 转到发送界面

				ToastManager.getInstance(this).showToast("发货成功！");
				startActivity(new Intent(this, HistoDelivActivity.class));
				this.finish();

			} else if (zhuangtai == 2) {// 接单

				ToastManager.getInstance(BankActivity.this).showToast("接单成功！");
				startActivity(new Intent(this, HistoryOrderActivity.class));
				this.finish();

			} else {// 充值

				showToast("充值成功！");
			}

		} else if (str.equalsIgnoreCase("fail")) {

			msg = "支付失败！";

		} else if (str.equalsIgnoreCase("cancel")) {

			msg = "用户取消了支付";

		}

		// Every non-null result reaches this dialog, and its only button finishes the activity and
		// then dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Subclasses do the actual launch. onActivityResult reads the outcome from the pay_result
	 * extra of the returned intent.
	 */
	public abstract void doStartUnionPayPlugin(Activity activity, String tn,
			String mode);

	int startpay(Activity activity, String tn, int serverIdentifier) {
		return 0;

	}

	/**
	 * 获取储蓄卡号
	 */
	private void getDateNet() {
		// When offline this does nothing: there is no toast, and the card buttons keep their
		// layout state.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog5 = new MyProgerssDialog(BankActivity.this);
			myProgerssDialog5.SetMessage("获取中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Both values come from the stored login. The reply is read for err_code 1 and a yhk
			// array whose entries each carry a yinhangk field.
			params.put("token", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_id"));
			httpClient.post("https://api.courier.example/index.php/Api/User/get_zfn", params,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							super.onStart();
							myProgerssDialog5.showDialog();
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog5.dismiss();
							Log.i("yinghangha", "---" + new String(responseBody));
							// An empty body is ignored silently, and a body that is not JSON only
							// logs the exception.
							if (!new String(responseBody).equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									if (jsonObject.getInt("err_code") == 1) {

										JSONArray jsonArrayyhk = jsonObject
												.getJSONArray("yhk");
										if (jsonArrayyhk != null) {
											for (int i = 0; i < jsonArrayyhk
													.length(); i++) {
												JSONObject jsonObject2 = jsonArrayyhk
														.getJSONObject(i);
												// Each card makes its matching button visible and
												// labels it with the four-character prefix plus the
												// number, the same format that submit strips again.
												listradio.get(i).setVisibility(
														View.VISIBLE);
												listradio.get(i).setText(
														"银行卡："
																+ jsonObject2
																		.getString("yinhangk"));
											}
											// Preselects the first card's label without checking
											// its button, so submit works even if the user never
											// taps a card.
											cakString = listradio.get(0)
													.getText().toString();
										}

									} else {
										// Any err_code other than 1 is treated as having no bound
										// card.
										ToastManager
												.getInstance(BankActivity.this)
												.showToast("请先去个人中心绑定银行卡！");
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog5.dismiss();
							Log.i("dd", "----d");
						}
					});
		}
	}

	private void initView() {
		listradio.add((RadioButton) findViewById(R.id.radzhifubao1));
		listradio.add((RadioButton) findViewById(R.id.radzhifubao2));
		listradio.add((RadioButton) findViewById(R.id.radzhifubao3));
		listradio.add((RadioButton) findViewById(R.id.radzhifubao4));
		listradio.add((RadioButton) findViewById(R.id.radzhifubao5));
		back = (ImageView) findViewById(R.id.back);
		price = (EditText) findViewById(R.id.price);
		Button button = (Button) findViewById(R.id.submit);
		button.setTag(0);
		button.setOnClickListener(this);
	}

	/**
	 * 获取tn
	 */
	private void getTn(String price, String car, String recode) {
		// price arrives as a string already in hundredths, car is the bare card number, and recode
		// is the fixed label from gotn.
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("money", price);// 钱数
			params.put("accNo", car);// 银行卡
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_id"));// member_id
			params.put("member_name", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_nick"));// 名字
			params.put("recode", recode);
			Log.i("ttt", "----" + params.toString());
			httpClient.post("https://api.courier.example/index.php/api/user/yinlianzhifu", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							mLoadingDialog.dismiss();
							Log.i("---", "---" + new String(responseBody));
							if (!new String(responseBody).equals("")) {
								try {

									// The BOM is removed, and the text is cut from the first '{'
									// to the last '}' so stray characters around the JSON don't
									// break parsing. For example, x{"tn":"a"}y keeps {"tn":"a"}.
									// Math.max keeps the start at 0 when there is no '{'.
									String jsonString = Utils
											.removeBOM(new String(responseBody));

									// 从字符串中提取json的值
									jsonString = jsonString.substring(Math.max(0, jsonString
											.indexOf("{")), jsonString
											.lastIndexOf("}") + 1);
									JSONObject jsonObject = new JSONObject(
											jsonString);
									Log.i("--",
											"---"
													+ jsonObject.getString("tn"));
									String tn = jsonObject.getString("tn");
									Log.i("--", "---dd" + tn);
									// The server's tn feeds the same abstract launcher as the
									// extras path, with the same mode.
									doStartUnionPayPlugin(BankActivity.this, tn, mMode);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The dialog from gotn is dismissed on every outcome, including a
							// parse error or an empty body, so it never stays on screen.
							mLoadingDialog.dismiss();
							ToastManager.getInstance(BankActivity.this).showNoNetToast();
						}
					});
		} else {
			// Offline skips the request, but the dialog from gotn still has to be closed here.
			mLoadingDialog.dismiss();
			ToastManager.getInstance(BankActivity.this).showNoNetToast();
		}

	}

	private void initLisnt() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			onBackPressed();
			break;

		case R.id.submit:
			if (!price.getText().toString().trim().equals("")) {// 充值不能为空
				if (!cakString.equals("")) {
					// The entered amount is sent in hundredths, so 12.5 becomes 1250. Math.round
					// absorbs float error in the product. A non-numeric entry makes parseFloat
					// throw.
					float priceint = Float.parseFloat(price.getText()
							.toString().trim());
					int shanbiInt = Math.round(priceint * 100);
					// Removes the four-character prefix that getDateNet put on every label,
					// leaving only the card number.
					gotn(shanbiInt + "", cakString.substring(4, cakString
							.length()));
				} else {
					ToastManager.getInstance(BankActivity.this).showToast(
							"请先去个人中心绑定银行卡！");
				}

			} else {// 充值不能为空
				ToastManager.getInstance(BankActivity.this).showToast(
						"请输入充值金额！");
			}
			break;
		default:
			break;
		}
	}

	private void gotn(String price, String car) {
		Log.i("--", "---5555");
		// The dialog must exist before getTn runs, because getTn's callbacks and its offline
		// branch dismiss it.
		mLoadingDialog = ProgressDialog.show(mContext, // context
				"", // title
				"正在努力的获取tn中,请稍候...", // message
				true); // 进度是否是不确定的，这只和创建进度条有关
		Log.i("--", "---444");
		// recode is fixed here, so every tn request from this screen carries the same label.
		getTn(price, car, "银联充值");
	}

	/**
	 * 请求接单
	 */
	private void jiedansendDate() {
		// Posts order_id with the stored login. err_code 1 resets the stored sb flag to "0",
		// toasts and opens the order history. 2 and any other code only toast.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog3 = new MyProgerssDialog(BankActivity.this);
			myProgerssDialog3.SetMessage("接单中...");
			AsyncHttpClient sendDate = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_id"));
			params.put("member_name", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_nick"));
			params.put("order_id", order_id);
			params.put("sb", 2);
			sendDate.post("https://api.courier.example/index.php/Api/index/getorderll", params,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							super.onStart();
							myProgerssDialog3.showDialog();
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog3.dismissDialog();
							MyLog.myLog("->" + new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.getInt("err_code") == 1) {
									SharedPreferencesConfig.saveStringConfig(
											BankActivity.this,
											"sb", "0");
									ToastManager.getInstance(BankActivity.this)
											.showToast("接单成功！");
									startActivity(new Intent(
											BankActivity.this,
											HistoryOrderActivity.class));
									BankActivity.this.finish();
								} else if (jsonObject.getInt("err_code") == 2) {
									// 不能接自己的单
									ToastManager.getInstance(BankActivity.this)
											.showToast("不能接自己的单！");
								} else {
									ToastManager.getInstance(BankActivity.this)
											.showToast("接单失败！");
								}
								// Every parsed reply ends with onBackPressed, so a failed reply
								// also leaves this screen.
								BankActivity.this.onBackPressed();

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog3.dismissDialog();

						}
					});
		}
	}

	/**
	 * 闪币充值
	 */
	private void shanBiChong() {

		// Only err_code 1 counts as success. A network failure just closes the progress dialog
		// without any message.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2 = new MyProgerssDialog(BankActivity.this);
			myProgerssDialog2.SetMessage("充值中...");
			AsyncHttpClient sendshabiAsyncHttpClient = new AsyncHttpClient();

			RequestParams params = new RequestParams();
			params.put("recharge_fs", "银联支付");
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_id"));
			params.put("member_name", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_nick"));
			// Double.parseDouble throws before the request is sent if shanbi is missing or not
			// numeric.
			params.put("shanbizhi", Double.parseDouble(shanbi));
			sendshabiAsyncHttpClient.post("https://api.courier.example/index.php/Api/user/addcharge", params,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							super.onStart();
							myProgerssDialog2.showDialog();
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								Log.i("jmheart", "--" + new String(responseBody));
								if (jsonObject.getInt("err_code") == 1) {
									// 充值成功
									Toast.makeText(BankActivity.this, "充值成功",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(BankActivity.this,
											"充值失败，请联系管理员！", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog2.dismissDialog();

						}
					});

		}

	}

	/**
	 * 发送
	 */
	private void sendData() {
		// Sends the public shipment fields plus the stored login data. err_code 1 resets sb to "0"
		// and opens the delivery history, 2 shows a balance-shortage toast, and any other code
		// shows a generic failure toast.
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog = new MyProgerssDialog(BankActivity.this);
			myProgerssDialog.SetMessage("发布中...");
			AsyncHttpClient sendHttp = new AsyncHttpClient();

			RequestParams params = new RequestParams();
			params.put("goods_name", goods_name);
			params.put("goods_type", goods_type);
			params.put("weight", weight);
			params.put("location", location);
			params.put("destination", destination);
			params.put("vehicle", vehicle);
			params.put("arrive_time", delivery_times);
			params.put("money_reward", money_reward);
			params.put("goods_price", goods_price);

			params.put("comments", comments);
			params.put("xpoint", location_x);
			params.put("ypoint", destination_y);
			params.put("ypoint2", destination_y2);
			params.put("sb", 2);
			params.put("xpoint2", location_x2);
			params.put("code", code);
			params.put("order_id", sn);
			params.put("contact",
					SharedPreferencesConfig.getStringConfig(BankActivity.this,
							"member_nick"));
			params.put("token", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "member_id"));
			params.put("phone", SharedPreferencesConfig.getStringConfig(
					BankActivity.this, "username"));
			sendHttp.post("https://api.courier.example/index.php/Api/index/sendgoods", params,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							super.onStart();
							myProgerssDialog.showDialog();
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							myProgerssDialog.dismissDialog();
							
								MyLog.myLog(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (jsonObject.getInt("err_code") == 1) {
									SharedPreferencesConfig.saveStringConfig(
											BankActivity.this,
											"sb", "0");
									ToastManager.getInstance(BankActivity.this)
											.showToast("发货成功！");
									startActivity(new Intent(
											BankActivity.this,
											HistoDelivActivity.class));
									BankActivity.this.finish();
								}else if(jsonObject.getInt("err_code")==2){
									ToastManager.getInstance(BankActivity.this)
									.showToast("发货失败！闪币余额不足！");

								} else {
									ToastManager.getInstance(BankActivity.this)
											.showToast("发货失败！");
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							myProgerssDialog.dismissDialog();

						}
					});
		}
	}
}
