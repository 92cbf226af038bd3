/*
 * Shows one order passed in as a JSON string in the "netdata" intent extra, and lets the user call
 * the receiver, cancel the order and change the reward. onCreate binds views and click handlers,
 * then textLoad fills the text fields and sets order_id, state and button visibility. After that,
 * jiedanshijie posts order_id to a check endpoint and reveals the reward panel only when err_code
 * is 1. chexiao and xiugaishangjing also post order_id; on err_code 1 each opens
 * HistoDelivActivity and finishes this screen. The flag field, set when the intent carries any
 * "flag" extra, makes back navigation start MainActivity instead of the default back.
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
import com.example.shandi.main.view.guidemain.activity.MainActivity;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HisoDelivMessActivity extends BaseActivity implements View.OnClickListener {
	private Button btnNaHUO,btnchexiao;
	private Button btnxuanshagnButton;
	private AlertDialog.Builder dialog;
	private ImageView back, delete;
	private TextView orderNum, orderPerson, code, orderName, type, weight,
			onAddress, toAddress, vehicle, arriveTime, sendPrice, goodsPrice,
			remarks,txorder;
	private EditText edweiyi_code;
	/**
	 * Reward panel: hidden in initView and shown only when jiedanshijie's response has err_code 1.
	 */
	private LinearLayout xuanshangjine;
	/**
	 * Filled by textLoad; every request in this class sends it, so textLoad must run before any of
	 * them.
	 */
	private String order_id;
	MyProgerssDialog progerssDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.history_delivery_message);
		initView();
		initLisne();
		// textLoad must run before jiedanshijie, because the check request reads order_id, which
		// textLoad sets.
		textLoad();
		jiedanshijie();
	}
	private void initView() {
		
		btnNaHUO = (Button)findViewById(R.id.btnnahuo);
		btnNaHUO.setOnClickListener(this);
		
		btnchexiao = (Button)findViewById(R.id.btnchexiao);
		btnchexiao.setOnClickListener(this);
		
		
		xuanshangjine  =(LinearLayout)findViewById(R.id.xuanshang);
		edweiyi_code = (EditText)findViewById(R.id.edweiyi_code);
		btnxuanshagnButton = (Button)findViewById(R.id.subit_code);
		xuanshangjine.setVisibility(View.GONE);
		 back = (ImageView) findViewById(R.id.back);
		 delete = (ImageView) findViewById(R.id.delete);

		 orderNum = (TextView) findViewById(R.id.ordernum);
		 orderPerson = (TextView) findViewById(R.id.orderperson);
		 code = (TextView) findViewById(R.id.code);

		 orderName = (TextView) findViewById(R.id.ordername);
		 type = (TextView) findViewById(R.id.type);

		 weight = (TextView) findViewById(R.id.weight);
		 onAddress = (TextView) findViewById(R.id.onaddress);

		 toAddress = (TextView) findViewById(R.id.toaddress);
		 vehicle = (TextView) findViewById(R.id.vehicle);

		 arriveTime = (TextView) findViewById(R.id.arrivetime);
		 sendPrice = (TextView) findViewById(R.id.order_deli_price );
		 goodsPrice = (TextView) findViewById(R.id.goodsprice);
		 remarks = (TextView) findViewById(R.id.remarks);
		 txorder = (TextView) findViewById(R.id.process);
		 ((TextView)findViewById(R.id.tv_call_phone)).setOnClickListener(this);
		 }
	
	/**
	 * Posts order_id and the trimmed amount from edweiyi_code, with no member id or token. When
	 * offline nothing is sent and no toast is shown. err_code 1 toasts success, opens
	 * HistoDelivActivity and finishes; other codes toast failure; a body that is not JSON or lacks
	 * err_code only prints the stack trace.
	 */
	private void xiugaishangjing(){
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient send = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			params.put("jinge", edweiyi_code.getText().toString().trim());
			send.post("https://api.delivery.example/index.php/Api/person/updateshangjin",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							Intent it ;
							MyLog.myLog("->" + new String(responseBody));
							try {
								JSONObject jTemp = new JSONObject(new String(responseBody));
								if(jTemp.getInt("err_code") == 1){
									ToastManager.getInstance(HisoDelivMessActivity.this).showToast("修改成功！");
									 it = new Intent(HisoDelivMessActivity.this,
											HistoDelivActivity.class);
									startActivityForResult(it, 1);
									finish();
								}else{
									ToastManager.getInstance(HisoDelivMessActivity.this).showToast("修改失败！");
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastManager.getInstance(HisoDelivMessActivity.this).showToast("修改失败！");
						}
					});
		}
	}
	
	/**
	 * A failed or unparseable response leaves the panel in its initView state, hidden. Offline, no
	 * request is made.
	 */
	private void jiedanshijie() {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient sendAsyncHttpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			sendAsyncHttpClient.post("https://api.delivery.example/index.php/Api/person/yanzhengshijian",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							
							MyLog.myLog("->" + new String(responseBody));
							try {
								JSONObject jTemp = new JSONObject(new String(responseBody));
								if(jTemp.getInt("err_code") == 1){
									xuanshangjine.setVisibility(View.VISIBLE);
								}else{
									xuanshangjine.setVisibility(View.GONE);				
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}
	
	/**
	 * Only the presence of a "flag" extra matters, not its value. A missing "netdata" extra
	 * becomes the text "null", which JSONObject rejects, so the JSONException path runs and every
	 * field stays empty.
	 */
	private void textLoad() {
		try {
			Intent it = getIntent();
			if(it.getStringExtra("flag")!=null){
				flag=true;
			}
			JSONObject obj = new JSONObject(String.valueOf(it.getStringExtra("netdata")));
			// The cancel button is hidden first and shown again only for status 0 or 1; status 1
			// also hides btnNaHUO, and status 3 hides both buttons.
			btnchexiao.setVisibility(View.GONE);
			state = obj.getString("status");
			showLog("-"+state);
			
			
			if (obj.getString("status").equals("0")) {
				txorder.setText("【无人接单】");
				btnchexiao.setVisibility(View.VISIBLE);
				
			} else if (obj.getString("status").equals("1")) {
				txorder.setText("【等待取货】");
				
				btnchexiao.setVisibility(View.VISIBLE);
				btnNaHUO.setVisibility(View.GONE);
			} else if (obj.getString("status").equals("2")) {
				txorder.setText("【已完成】");
			} else if (obj.getString("status").equals("3")){
				txorder.setText("【已取消】");
				btnNaHUO.setVisibility(View.GONE);
				btnchexiao.setVisibility(View.GONE);
			}else {
				txorder.setText("【发货中】");
			}
			// Status 5 or 7 first falls into the else branch above, then these checks replace that
			// label; e.g. status "7" ends with the payment-error label.
			if (obj.getString("status").equals("5")) {
				txorder.setText("【异常订单】");
				
			}
			if (obj.getString("status").equals("7")) {
				txorder.setText("【支付异常】");
			
			}
			// getString throws on a missing key, which skips every later line; e.g. a missing
			// "status" leaves order_id unset and all text views blank.
			order_id = obj.getString("order_id");
			orderNum.setText(obj.getString("order_sn"));
			// The text is built as name(phone); onClick later takes the phone back out of these
			// parentheses.
			orderPerson.setText(MyLog.isNull(obj.getString("receive_name")) + "(" + MyLog.isNull(obj.getString("m_phone")) + ")");
			code.setText(obj.getString("only_code"));
			orderName.setText(obj.getString("goods_name"));
			type.setText(obj.getString("type"));

			weight.setText(obj.getString("weight"));
			onAddress.setText(obj.getString("location"));
			toAddress.setText(obj.getString("destination"));
			vehicle.setText(obj.getString("vehicle"));
			sendPrice.setText(obj.getString("money_reward") + "元");
			goodsPrice.setText(obj.getString("goods_price") + "元");
			remarks.setText(obj.getString("comments"));
			arriveTime.setText("" + Utils
					.getStrTime(obj.getString("delivery_times")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initLisne() {
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		btnxuanshagnButton.setOnClickListener(this);
		orderPerson.setOnClickListener(this);
	}
	
	/** 拨打电话 */
	public void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// With flag set, MainActivity is started but this activity is not finished.
			if(flag){
				startActivity(new Intent(HisoDelivMessActivity.this,MainActivity.class));
			}else{
				onBackPressed();
			}
			break;
		case R.id.orderperson:
			// Takes the text between the first "(" and the last character, e.g. "Li(13812345678)"
			// gives "13812345678". It must be 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then
			// nine more. Numbers that do not match show no dialog.
			if(orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1).matches("[1][345789]\\d{9}")){
			dialog = new AlertDialog.Builder(this);
			dialog.setMessage("你确定拨打"+orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1)+"吗?");
			// The positive button does nothing; only the negative button places the call.
			dialog.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							
						}
					});
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							callPhone(orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1));

						}
					});
			dialog.show();
			}
			break;
		case R.id.tv_call_phone:
			// Same check and dialog as the orderperson case, so both views start the same call.
			if(orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1).matches("[1][345789]\\d{9}")){
				dialog = new AlertDialog.Builder(this);
				dialog.setMessage("你确定拨打"+orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1)+"吗?");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								
							}
						});
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								callPhone(orderPerson.getText().toString().substring(orderPerson.getText().toString().indexOf("(")+1, orderPerson.getText().toString().length()-1));

							}
						});
				dialog.show();
				}
			 break; 
			
			
		// The dialog is built first but shown only when the trimmed amount is non-empty;
		// confirming with the negative button runs xiugaishangjing.
		case	R.id.subit_code:	
				dialog = new AlertDialog.Builder(this);
				dialog.setTitle("修改赏金");
				dialog.setMessage("暂时只支持闪币修改赏金，是否修改？");
				dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
					}
				});
				dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						xiugaishangjing();
					}
				});
				if(!edweiyi_code.getText().toString().trim().equals("")){
					dialog.show();
				}else{
					showToast("请输入提高的赏金金额!");
				}
				
		break;
		case R.id.btnchexiao:
			chexiao();
			break;
		default:
			break;
		}
	}
	/**
	 * A new progress dialog is made on each call. State "1" switches to the cancelord endpoint and
	 * adds the stored member_id; any other state uses the default endpoint with order_id alone.
	 * Offline, nothing is sent.
	 */
	private void chexiao(){
		if (NetworkUtil.isOnline(this)) {
			progerssDialog = new MyProgerssDialog(this);
			progerssDialog.SetMessage("加载中...");
			
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			String url="https://api.delivery.example/index.php/Api/person/quxiaoorder";
			if(state.equals("1")){
				url="https://api.delivery.example/index.php/Api/person/cancelord";
				params.put("member_id",SharedPreferencesConfig.getStringConfig(this, "member_id"));
			}
			
			showLog("提交参数："+params.toString()+"url:"+url);
			
			httpClient.post(url,params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progerssDialog.showDialog();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							progerssDialog.dismissDialog();
							Intent intent ;
							Log.i("t", "---" + new String(responseBody));
							// An empty body only dismisses the dialog: no toast, no screen change.
							if(!new String(responseBody).equals("")){
								try {
									JSONObject jTemp = new JSONObject(new String(responseBody));
									if(jTemp.getInt("err_code") == 1){
										ToastManager.getInstance(HisoDelivMessActivity.this).showToast("撤销成功！");
										intent = new Intent(HisoDelivMessActivity.this,HistoDelivActivity.class);
										startActivityForResult(intent, 1);
										finish();
									}else{
										// Storing the returned status lets the next cancel choose
										// its endpoint from the server's current state.
										state=jTemp.getString("status");
										// This mirrors textLoad's status mapping, except that
										// status 3 here only changes the label and leaves both
										// buttons as they were.
										if (jTemp.getString("status").equals("0")) {
											txorder.setText("【无人接单】");
											btnchexiao.setVisibility(View.VISIBLE);
											
										} else if (jTemp.getString("status").equals("1")) {
											txorder.setText("【等待取货】");
											btnchexiao.setVisibility(View.VISIBLE);
											btnNaHUO.setVisibility(View.GONE);
										} else if (jTemp.getString("status").equals("2")) {
											txorder.setText("【已完成】");
										} else if (jTemp.getString("status").equals("3")){
											txorder.setText("【已取消】");
										}else {
											txorder.setText("【发货中】");
										}
										if (jTemp.getString("status").equals("5")) {
											txorder.setText("【异常订单】");
										}
										if (jTemp.getString("status").equals("7")) {
											txorder.setText("【支付异常】");
										} 
									
										// err_msg is read after the status checks, so a response
										// missing either key skips this toast through the
										// JSONException path.
										ToastManager.getInstance(HisoDelivMessActivity.this).showToast(jTemp.getString("err_msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastManager.getInstance(HisoDelivMessActivity.this).showToast("撤销失败！");
							progerssDialog.dismissDialog();
						}
					});
		}
	}
	/**
	 * Defaults to "0", so chexiao uses the default endpoint when textLoad never set a status.
	 */
	private String state="0";
	boolean flag = false;
	/**
	 * Applies the same flag rule as the back image; the back image's non-flag branch calls this
	 * method, which reaches super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
		if(flag){
			startActivity(new Intent(HisoDelivMessActivity.this,MainActivity.class));
		}else{
			super.onBackPressed();
		}
		
	}
}
