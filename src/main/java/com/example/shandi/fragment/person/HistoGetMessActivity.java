/*
 * Shows one delivery order, handed in as the JSON string extra "netdata", and lets the user act on
 * it. onCreate finds the views, wires every click to onClick, then textLoad fills the fields and
 * shows or hides the pickup button, the cancel button and the code-confirm panel based on the
 * order's status number. Clicks either open a confirm dialog before dialing a phone number, post
 * the typed delivery code through postNetCodeLoad, or post a pickup or cancel request through
 * sureHu. Each request sends idString, which only textLoad sets. On err_code 1 both network
 * methods set result 1 and close the screen.
 */
package com.example.shandi.fragment.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoGetMessActivity extends BaseActivity implements View.OnClickListener {

	private Button btnChexiao,btnSure;
	private ImageView delete;
	private TextView orderNum;
	private TextView orderPerson;
	private TextView getName;
	private TextView orderName;
	private TextView weight;
	private TextView onAddress;
	private TextView toAddress;
	private TextView vehicle;
	private TextView arriveTime, sendPrice, goodsPrice, remarks;
	private TextView state, type;
	/**
	 * One builder shared by every click; each click replaces it with a new one before showing a
	 * dialog.
	 */
	private AlertDialog.Builder dialog;
	private LinearLayout codeLinearLayout;/** 发货确认 */
	private ImageView back;
	/**
	 * One progress dialog per network method, so each response handler dismisses only its own.
	 */
	MyProgerssDialog myProgerssDialog,myProgerssDialog2;/** 操作加载进度条 */
	private EditText edCodeEditText;
	private Button btnCode;
	/**
	 * Set by textLoad from "order_id"; stays null if the JSON cannot be read, and every request
	 * then sends that null id.
	 */
	private String idString;/** 订单id */
	/**
	 * Overwritten by textLoad with the order's status; keeps 4 only when parsing fails before
	 * "status" is read.
	 */
	private int istate=4;/** 订单状态 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android refuses window features once content has been
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_getorder_message);

		// Views must be found before listeners are attached and before textLoad writes into them.
		initView();
		initLisne();
		textLoad();
	}

	private void initView() {
		btnChexiao = (Button) findViewById(R.id.bt_chexiao);
		btnSure = (Button) findViewById(R.id.btnnahuo);
		back = (ImageView) findViewById(R.id.back);
		delete = (ImageView) findViewById(R.id.delete);
		orderNum = (TextView) findViewById(R.id.ordernum);
		orderPerson = (TextView) findViewById(R.id.orderperson);
		getName = (TextView) findViewById(R.id.get_name);
		orderName = (TextView) findViewById(R.id.ordername);
		type = (TextView) findViewById(R.id.type);
		weight = (TextView) findViewById(R.id.weight);
		onAddress = (TextView) findViewById(R.id.onaddress);
		toAddress = (TextView) findViewById(R.id.toaddress);
		vehicle = (TextView) findViewById(R.id.vehicle);
		arriveTime = (TextView) findViewById(R.id.arrivetime);
		sendPrice = (TextView) findViewById(R.id.order_deli_price);
		goodsPrice = (TextView) findViewById(R.id.goodsprice);
		remarks = (TextView) findViewById(R.id.remarks);
		state = (TextView) findViewById(R.id.process);
		
		edCodeEditText=(EditText) findViewById(R.id.edweiyi_code);
		btnCode=(Button) findViewById(R.id.subit_code);
		codeLinearLayout=(LinearLayout) findViewById(R.id.fahuo);
		// Stays hidden unless textLoad sees status 4.
		codeLinearLayout.setVisibility(View.GONE);/**发货确认默认不显示 */
	}

	private void textLoad() {
		try {
		    Intent intent=getIntent();
		    // A JSONException on any key stops the filling at that key, so the fields after it
		    // keep their layout defaults; the catch only prints the trace.
		    JSONObject obj = new JSONObject(intent.getStringExtra("netdata"));
			
		    idString=obj.getString("order_id");
		    orderNum.setText(obj.getString("order_sn"));/** 订单编号 */
		    // The text is built as name(phone), and onClick later takes the digits back out from
		    // between "(" and the last character.
		    orderPerson.setText(
		    			obj.getString("launch_name") + "("
		    					+ MyLog.isNull(obj.getString("phone")) + ")");/** 订单发布者 */
			orderName.setText(obj.getString("goods_name"));/** 货物名字 */
			type.setText(obj.getString("type"));/** 类型 */
			weight.setText(obj.getString("weight"));/** 重量 */
			onAddress.setText(obj.getString("location"));/** 起始装货地址*/
			toAddress.setText(obj.getString("destination"));/** 目的地址 */
			vehicle.setText(obj.getString("vehicle"));/** 车类型 */
			arriveTime.setText(""+Utils.getStrTime(""+obj.getString("delivery_times")));/** 到达时间 */
			sendPrice.setText(obj.getString("money_reward") + "元");/** 送货费 */
			goodsPrice.setText(obj.getString("goods_price") + "元");/** 货物价格 */
			remarks.setText(obj.getString("comments"));/** 备注 */
			
			// Hidden first so that only status 1 turns it back on.
			btnChexiao.setVisibility(View.GONE);/**取消默认不显示 */
			istate=obj.getInt("status");
			// The cases set different buttons. 1 shows both pickup and cancel. 4 shows the code
			// panel and hides pickup. 0 and 2 hide pickup and the panel. 3 hides pickup only, and
			// the panel stays hidden from initView. 5, 7 and unknown values change only the label.
			switch (obj.getInt("status")) {
			case 0:/**无人接单 */
				state.setText("【无人接单】");
				codeLinearLayout.setVisibility(View.GONE);/**发货确认默认不显示 */
				btnSure.setVisibility(View.GONE);
				break;
			case 1:/**等待取货 */
				state.setText("【等待取货】");
				codeLinearLayout.setVisibility(View.GONE);/**发货确认默认不显示 */
				btnSure.setVisibility(View.VISIBLE);
				btnChexiao.setVisibility(View.VISIBLE);
				break;
			case 2:/**完成 */
				state.setText("【已完成】");
				codeLinearLayout.setVisibility(View.GONE);/**发货确认默认不显示 */
				btnSure.setVisibility(View.GONE);
				break;
			case 3:/**已取消 */
				state.setText("【已取消】");
				btnSure.setVisibility(View.GONE);
				break;
			case 4:/**发货中 */
				state.setText("【发货中】");
				codeLinearLayout.setVisibility(View.VISIBLE);
				btnSure.setVisibility(View.GONE);
				break;
			case 5:/**异常订单 */
				state.setText("【异常订单】");
				break;
			case 7:/**支付异常 */
				state.setText("【支付异常】");
				break;
			default:
				break;
			}
			
			// This value is dialed as it stands by the receiver call handlers, with no pattern
			// check.
			getName.setText(""+obj.getString("shrphone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * orderPerson and tv_send_call_phone open the same sender dialog. getName and tv_call_phone
	 * open the same receiver dialog.
	 */
	private void initLisne() {
		btnChexiao.setOnClickListener(this);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		orderPerson.setOnClickListener(this);
		getName.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_send_call_phone)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_call_phone)).setOnClickListener(this);
	}

	/**
	 * ACTION_CALL starts the call at once, with no dialer screen in between, so the confirm
	 * dialogs in onClick are the only step before dialing.
	 */
	public void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			HistoGetMessActivity.this.finish();
			break;
		case R.id.orderperson:// 订单发布者拨打电话
			// Takes the text between the first "(" and the last character. For "abc(13912345678)",
			// indexOf("(") is 3, so substring(4, 15) yields the 11 digits. The pattern needs 1,
			// then one of 3, 4, 5, 7, 8 or 9, then nine more digits. If it fails to match, the
			// click does nothing.
			if (orderPerson
					.getText()
					.toString()
					.substring(
							orderPerson.getText().toString().indexOf("(") + 1,
							orderPerson.getText().toString().length() - 1)
					.matches("[1][345789]\\d{9}")) {
				dialog = new AlertDialog.Builder(HistoGetMessActivity.this);
				dialog.setMessage("你确定拨打"
						+ orderPerson
								.getText()
								.toString()
								.substring(
										orderPerson.getText().toString()
												.indexOf("(") + 1,
										orderPerson.getText().toString()
												.length() - 1) + "吗?");
				// The positive slot is labelled cancel and has an empty handler, so pressing it
				// only closes the dialog.
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				// The negative slot carries the confirm label and does the dialing, using the same
				// extraction as the check above.
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callPhone(orderPerson
										.getText()
										.toString()
										.substring(
												orderPerson.getText()
														.toString()
														.indexOf("(") + 1,
												orderPerson.getText()
														.toString().length() - 1));
							}
						});
				dialog.show();
			}
			break;
		case R.id.delete:
			// Cancelling from here asks first, whereas bt_chexiao sends sureHu(1) with no prompt.
			dialog = new AlertDialog.Builder(HistoGetMessActivity.this);
			dialog.setTitle("取消订单");
			dialog.setMessage("您确定要取消该订单？取消订单后，将不能恢复。");
			dialog.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Flag 1 makes sureHu post to the cancel URL and add member_id.
							sureHu(1);

						}
					});
			dialog.show();
			break;
		case R.id.tv_call_phone:// 收货人拨打电话
			if (!getName
					.getText().equals("")) {
				// The receiver number is shown inside the prompt so the user sees what will be
				// dialed.
				dialog = new AlertDialog.Builder(
						HistoGetMessActivity.this);
				dialog.setMessage("你确定拨打" + getName
						.getText().toString() + "吗?");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callPhone(getName
										.getText().toString());
							}
						});
				dialog.show();
			}
			break;
		case R.id.subit_code:// 发货确认——提交唯一码
			// Sends the trimmed code with the order id read in textLoad; an empty field is still
			// posted.
			postNetCodeLoad("https://api.delivery.example/index.php/Api/person/querenshouhuo",edCodeEditText.getText().toString().trim(),idString);
			break;
		case R.id.btnnahuo:// 点击拿货
			// Flag 0 posts to the pickup URL with the order id only.
			sureHu(0);
			break;
		case R.id.tv_send_call_phone:// 发货人拨打电话
			if (orderPerson
					.getText()
					.toString()
					.substring(
							orderPerson.getText().toString().indexOf("(") + 1,
							orderPerson.getText().toString().length() - 1)
					.matches("[1][345789]\\d{9}")) {
				// Same flow as the orderperson case: matching number, prompt, then dial from the
				// negative button.
				dialog = new AlertDialog.Builder(HistoGetMessActivity.this);
				dialog.setMessage("你确定拨打"
						+ orderPerson
								.getText()
								.toString()
								.substring(
										orderPerson.getText().toString()
												.indexOf("(") + 1,
										orderPerson.getText().toString()
												.length() - 1) + "吗?");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callPhone(orderPerson
										.getText()
										.toString()
										.substring(
												orderPerson.getText()
														.toString()
														.indexOf("(") + 1,
												orderPerson.getText()
														.toString().length() - 1));
							}
						});
				dialog.show();
			}
			break;
		// Same flow as tv_call_phone.
		case R.id.get_name:// 收货人拨打电话
			if (!getName
					.getText().equals("")) {
				dialog = new AlertDialog.Builder(
						HistoGetMessActivity.this);
				dialog.setMessage("你确定拨打" + getName
						.getText().toString() + "吗?");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callPhone(getName
										.getText().toString());
							}
						});
				dialog.show();
			}
			break;
		case R.id.bt_chexiao://点击取消订单
			sureHu(1);
			break;
		default:
			break;
		}

	}
	/**
	 * Posts only_code and order_id as form fields to url. It shows progress while the request runs
	 * and parses err_code from the reply. When offline it only shows a network toast and sends
	 * nothing.
	 */
	public void postNetCodeLoad(String url,String code ,String id) {
		if (NetworkUtil.isOnline(HistoGetMessActivity.this)) {
			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("确认中...");
			AsyncHttpClient sendclient = new AsyncHttpClient();
			// A five-second limit, so a slow server ends in onFailure.
			sendclient.setTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("only_code", code);
			params.put("order_id", id);
			sendclient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// Shown here and dismissed in both onSuccess and onFailure, so it closes
					// whatever the outcome.
					myProgerssDialog.showDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					myProgerssDialog.dismissDialog();
					Log.i("jmheart", "--返回：" + new String(responseBody));
					try {
						String jsonString=new String(responseBody);
						// Keeps only the span from the first "{" to the last "}", so text around
						// the JSON is dropped. For example, xx{"err_code":1} followed by a newline
						// becomes {"err_code":1}. Math.max turns a missing "{" (index -1) into 0.
						jsonString=jsonString.substring(Math.max(0, jsonString.indexOf("{")), jsonString.lastIndexOf("}") + 1);
						JSONObject jsonObject = new JSONObject(jsonString);
						showLog("解析0");
						// Only 1 counts as success; every other value is reported as a wrong code.
						if (jsonObject.getInt("err_code") ==1) {
							showLog("解析1");
							ToastManager.getInstance(HistoGetMessActivity.this).showToast("提交成功！");
							// Result code 1 tells the starting activity that the order changed.
							setResult(1);
							HistoGetMessActivity.this.finish();
						} else {
							showLog("解析2");
							ToastManager.getInstance(HistoGetMessActivity.this).showToast("唯一码错误！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showLog(e.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					myProgerssDialog.dismissDialog();
					ToastManager.getInstance(HistoGetMessActivity.this).showToast("提交失败！");
				}
			});
		} else {
			ToastManager.getInstance(HistoGetMessActivity.this).showToast(
					"请检查网络！");
		}
	}
	
	/**
	 * Flag 0 posts a pickup and flag 1 posts a cancel; any other value is treated as pickup.
	 * Unlike postNetCodeLoad, it does nothing at all when offline, with no toast.
	 */
	private void sureHu(int flag) {
		
		if (NetworkUtil.isOnline(HistoGetMessActivity.this)) {
			myProgerssDialog2 = new MyProgerssDialog(this);
				myProgerssDialog2.SetMessage("处理中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("order_id", idString);
			String urlString="https://api.delivery.example//index.php/Api/user/quhuo";// 取货提交url
			if (flag==1) {
				urlString="https://api.delivery.example/index.php/Api/person/cancelord";// 取消提交url
				// The cancel request also needs the member_id kept in shared preferences.
				params.put("member_id", SharedPreferencesConfig.getStringConfig(HistoGetMessActivity.this, "member_id"));
			}
			showLog("提交参数："+params.toString()+"url:"+urlString);
			httpClient.post(urlString, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog2.showDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							myProgerssDialog2.dismissDialog();
							Log.i("---", "---" + new String(responseBody));
							// An empty body is skipped silently, with no toast and the screen left
							// open.
							if (!new String(responseBody).equals("")) {
								try {

									JSONObject jsonObject = new JSONObject(
											new String(responseBody));
									// Same success rule as postNetCodeLoad, but here the body is
									// parsed whole, with no trimming around the braces.
									if (jsonObject.getInt("err_code") == 1) {
											
											ToastManager.getInstance(HistoGetMessActivity.this).showToast("操作成功！");
											HistoGetMessActivity.this.setResult(1);
											finish();
									} else {
										ToastManager.getInstance(HistoGetMessActivity.this).showToast("操作失败！");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							// Failure only closes the progress dialog and shows no message.
							myProgerssDialog2.dismissDialog();
							
						}
					});
		}
	}
}
