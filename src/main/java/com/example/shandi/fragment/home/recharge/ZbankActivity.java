/*
 * Collects payment for an order through a bank-card (UnionPay) flow: it reads order details from
 * the launching intent, loads the member's bound bank cards from the server into up to five radio
 * buttons, and on submit requests a transaction number (tn). The tn is then handed to JARActivity.
 * The intent extra "zhuangtai" picks the mode: 1 sends the full shipment details, 2 sends an
 * existing order id and serial number. inintDate must run before initView, because initView hides
 * a payment option based on that mode. initView must fill listradio before the card list response
 * arrives, because the response writes into those buttons.
 */
package com.example.shandi.fragment.home.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.unionpay.uppayplugin.demo.JARActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZbankActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView back;
	public String goods_price;
	public String goods_type;
	public String weight;
	public String delivery_times;
	public String vehicle;
	public String comments;
	public String sn;
	public String shrphone;
	public String location;
	public String destination;
	public String goods_name;
	public String money_reward;
	public String order_id;
	public double location_x;
	public double location_x2;
	public double destination_y;
	public double destination_y2;
	public String order_sn;
	private   RadioGroup radioGroup;
	private String money_reward2;
	RadioButton radYl;
	RadioButton radYs;
	private String shanbi;
	/**
	 * Mode read from the intent: 1 or 2 select which fields are loaded and sent. Any other value
	 * loads only shanbi, and getTn then takes its else branch.
	 */
	private int zhuangtai;
	private MyProgerssDialog myLoadingDialog = null;
	/**
	 * Holds the five card slots in layout order; getDateNet fills them by index from the server's
	 * card array.
	 */
	private List<RadioButton> listradio=new ArrayList<RadioButton>();
	public String code;
	/**
	 * Text of the selected card button, including its "银行卡：" prefix. It stays empty until a card
	 * loads or is picked, and onClick treats empty as "no bound card".
	 */
	private String cakString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zbank_activity);
		radioGroup = (RadioGroup) findViewById(R.id.cashaccount);
		inintDate();
		// Keeps cakString in step with whichever card the user checks, replacing the default first
		// card set by getDateNet.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) findViewById(radioButtonId);
					cakString = rb.getText().toString();
			}
		});
		MyLog.myLog("--" + getIntent().getExtras().getString("money_reward"));
		initView();
		getDateNet();
		initLisnt();
	}

	/**
	 * Copies the extras into fields according to zhuangtai. shanbi is read in every mode because
	 * onClick parses it as the amount to charge.
	 */
	private void inintDate() {
		Bundle bundle = getIntent().getExtras();
		zhuangtai = bundle.getInt("zhuangtai");
		if(zhuangtai==1){
			sn = bundle.getString("sn");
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
			code = bundle.getString("code");
		}else if(zhuangtai==2){
			order_id = bundle.getString("order_id");
			order_sn=bundle.getString("order_sn");
			Log.i("--", "--order_id"+order_id);
		}
		shanbi = bundle.getString("shanbi");
	}
	/**
	 * Runs only when online; with no network nothing is fetched, the card buttons stay as laid
	 * out, and cakString remains empty.
	 */
	private void getDateNet() {
		if(NetworkUtil.isOnline(this)){
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			params.put("member_id",SharedPreferencesConfig.getStringConfig(ZbankActivity.this, "member_id") );
			httpClient.post("https://api.example/index.php/Api/User/get_zfn", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("yinghangha", "---"+new String(responseBody));
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// An err_code of 1 means cards are returned; any other code shows the
							// no-card toast.
							if(jsonObject.getInt("err_code")==1){
								JSONArray jsonArrayyhk = jsonObject.getJSONArray("yhk");
								if(jsonArrayyhk!=null){
									// Each card i reveals button i and labels it "银行卡：" plus the
									// card number. That prefix is four characters, which is what
									// onClick strips off.
									for (int i = 0; i < jsonArrayyhk.length(); i++) {
										JSONObject jsonObject2 = jsonArrayyhk.getJSONObject(i);
										listradio.get(i).setVisibility(View.VISIBLE);
										listradio.get(i).setText("银行卡："+jsonObject2.getString("yinhangk"));
									}
									// Preselects the first card so submit works without the user
									// touching the group.
									cakString=listradio.get(0).getText().toString();
								}
							}else{
								ToastManager.getInstance(ZbankActivity.this).showToast("暂无绑定的银行卡");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					Log.i("dd", "----d");
				}
						  
						});
		}
	}
	private void initView() {
		radYl = (RadioButton) findViewById(R.id.rad_yl);
		radYs = (RadioButton) findViewById(R.id.rad_ys);
		// In mode 1 the radYs option is hidden, so the payment choice can only come from radYl.
		if(zhuangtai==1){
			radYs.setVisibility(View.GONE);
		}
		listradio.add((RadioButton)findViewById(R.id.radzhifubao1));
		listradio.add((RadioButton)findViewById(R.id.radzhifubao2));
		listradio.add((RadioButton)findViewById(R.id.radzhifubao3));
		listradio.add((RadioButton)findViewById(R.id.radzhifubao4));
		listradio.add((RadioButton)findViewById(R.id.radzhifubao5));
		back = (ImageView) findViewById(R.id.back);
		Button button = (Button) findViewById(R.id.submit);
		button.setOnClickListener(this);
	}

	/**
	 * Posts the member, payment type, mode-specific order data, amount in cents and card number,
	 * then opens JARActivity with the returned tn. price is expected to already be in cents.
	 */
	private void getTn(final String price,String car) {
		if(NetworkUtil.isOnline(this)){
			// The dialog is dismissed in both onSuccess and onFailure, so it never outlives the
			// request.
			myLoadingDialog = new MyProgerssDialog(this);
			myLoadingDialog.SetMessage("正在获取...");
			myLoadingDialog.showDialog();
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("member_id",SharedPreferencesConfig.getStringConfig(ZbankActivity.this, "member_id"));
			params.put("member_name", SharedPreferencesConfig.getStringConfig(this, "member_nick"));
			// Payment type is 1 when radYl is checked and 2 otherwise.
			if(radYl.isChecked()){
				params.put("payment ", 1);
			}else{
				params.put("payment ", 2);
			}
			// Mode 1 sends every shipment field so the server can create the order. Mode 2 only
			// identifies an existing order by order_id and order_sn.
			if(zhuangtai==1){
				params.put("recode", "银联发货");
				params.put("shanbi", money_reward+"");
				params.put("shrphone", shrphone);
				params.put("goods_name", goods_name);
				params.put("goods_type", goods_type);
				params.put("weight", weight);
				params.put("location", location);
				params.put("destination", destination);
				params.put("vehicle", vehicle);
				params.put("delivery_times", delivery_times);
				params.put("money_reward", money_reward);
				params.put("goods_price",goods_price);
				params.put("comments", comments);
				params.put("location_x", location_x);
				params.put("destination_y", destination_y);
				params.put("location_x2", location_x2);
				params.put("destination_y2", destination_y2);
				params.put("phone",SharedPreferencesConfig.getStringConfig(this, "username") );
			}else{
				params.put("recode", "银联接单");
				params.put("order_id", order_id);
				params.put("order_sn", order_sn);
			}
			params.put("money", price);
			params.put("accNo", car);
			Log.i("ttt", "----"+params.toString());
			httpClient.post("https://api.example/index.php/api/user/yinlianzhifu", params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					myLoadingDialog.dismissDialog();
					Log.i("---", "---"+new String(responseBody));
					if(!new String(responseBody).equals("")){

						try {
							Log.i("--", "---fd");
							String jsonString = Utils.removeBOM(new String(responseBody));
							// Keeps the text from the first "{" through the last "}", dropping
							// anything around the JSON. For example, 'ok{"tn":"5"}\n' becomes
							// '{"tn":"5"}'. When there is no "{", Math.max makes the start 0.
							jsonString = jsonString.substring(Math.max(0, jsonString.indexOf("{")),
									jsonString.lastIndexOf("}") + 1);
							JSONObject jsonObject = new JSONObject(jsonString);
							String tn=jsonObject.getString("tn");
							// getString throws JSONException if order_id is missing, so a response
							// without it is dropped in the catch and no payment screen opens.
							jsonObject.getString("order_id");
							Log.i("--", "---"+jsonObject.getString("tn"));
							// Both branches differ only in the zhuangtai passed on, so JARActivity
							// knows which mode it is completing.
							if(zhuangtai==1){
								Intent intent = new Intent(ZbankActivity.this, JARActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("zhuangtai", 1);
								bundle.putString("tn", tn);
								intent.putExtras(bundle);
								startActivity(intent);
								// Finishing removes this screen, so backing out of the payment
								// screen does not return here.
								finish();
							}else{
								Intent intent = new Intent(ZbankActivity.this, JARActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("zhuangtai", 2);
								bundle.putString("tn", tn);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					myLoadingDialog.dismissDialog();
					
				}
				
			});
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
			// cakString is empty when no card was loaded or selected, so the user is sent to bind
			// a card first.
			if(!cakString.equals("")){
				// strip the four-character label in front of the card number
				String cardNumber = cakString.substring(4,cakString.length());
				if (!cardNumber.equals("")) {
					// amount is sent in cents
					gotn(Math.round(Float.parseFloat(shanbi.trim()) * 100) + "",cardNumber);
				}else {
					ToastManager.getInstance(this).showToast("请先去个人中心绑定银行卡！");
				}
			}else{
				ToastManager.getInstance(this).showToast("请先去个人中心绑定银行卡！");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Passes the cents amount and card number straight to getTn.
	 */
	private void gotn(String price,String car){
		getTn(price,car);
		
	}
}
