/*
 * Collects a delivery order's fields, checks them and hands them to SendLoadActivity in a Bundle.
 * On create it loads goods types from the server into the spinner and starts a location client;
 * the first location fix fills both city fields, the pickup address and the pickup coordinates.
 * Typing in either address field asks the suggestion search for completions. Leaving an address
 * field geocodes it, and the shared field tye tells the asynchronous geocode callback whether to
 * update the pickup pair (lng/lat) or the destination pair (lng2/lat2). Submit runs yanzheng first
 * and forwards only when every check passes and the user is logged in.
 */
package com.example.shandi.fragment.home.sendgoods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.application.GlobalMethod;
import com.example.net.NetworkUtil;
import com.example.shandi.R;
import com.example.shandi.adapter.SpAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.utils.DateTimePickDialogUtil;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both suggestion search and geocoding, so results from either search
 * arrive in the callbacks further down.
 */
public class SendgoodsActivity extends BaseActivity implements OnGetSuggestionResultListener, OnGetGeoCoderResultListener {
	private EditText getName, toCity, onCity;

	private ImageView back;
	private Button getsend;
	private Spinner goodstype;
	private EditText goodsname, weight;
	private AutoCompleteTextView onaddress, toaddress;
	private EditText vehicle, arrivetime, sendprice, goodsprice, remarks;
	private ArrayAdapter<String> sugAdapter;
	private ArrayAdapter<String> sugaAdapter2 = null;
	private SuggestionSearch mSuggestionSearch = null;
	LocationClient mLocClient;
	GeoCoder mSearch = null;
	boolean llocation = false;
	List<String> data;
	MyProgerssDialog mydialog;
	/**
	 * Longitude and latitude of pickup (lng, lat) and destination (lng2, lat2); they stay 0.0
	 * until a location fix or a successful geocode sets them.
	 */
	double lng = 0.0, lng2 = 0.0, lat2 = 0.0, lat = 0.0;
	/**
	 * Set to "on" or "to" just before a geocode request, so the result callback knows which field
	 * it belongs to; while still "", results go to the pickup pair.
	 */
	String tye = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK has to be initialized before any of its search or location objects are
		// created in setliensten.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main_home_sendgoods);
		// Views must be bound first, because the next three calls attach listeners to these fields
		// and use them.
		initView();
		initListne();
		initGoodsType();
		setliensten();
	}

	private void setliensten() {
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Asks for a fix every 1000 ms, but the location listener stops the client after the first
		// non-null result.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Keeps the goods type spinner inactive until the type list arrives; only the success
		// handler in initGoodsType enables it again.
		goodstype.setEnabled(false);

	}

	private void initView() {
		getName = (EditText) findViewById(R.id.getname);
		toCity = (EditText) findViewById(R.id.tocity);
		onCity = (EditText) findViewById(R.id.oncity);
		back = (ImageView) findViewById(R.id.back);
		getsend = (Button) findViewById(R.id.submit);
		goodstype = (Spinner) findViewById(R.id.spinner);
		goodsname = (EditText) findViewById(R.id.goodsname);
		weight = (EditText) findViewById(R.id.weight);
		onaddress = (AutoCompleteTextView) findViewById(R.id.onaddress);
		toaddress = (AutoCompleteTextView) findViewById(R.id.toaddress);
		vehicle = (EditText) findViewById(R.id.vehicle);
		arrivetime = (EditText) findViewById(R.id.arrivetime);
		sendprice = (EditText) findViewById(R.id.sendprice);
		goodsprice = (EditText) findViewById(R.id.goodsprice);
		remarks = (EditText) findViewById(R.id.remarks);
		mydialog = new MyProgerssDialog(this);
		vehicle.setText("不限");
		vehicle.setOnFocusChangeListener(vehicleListener);
		vehicle.setOnClickListener(vehicleListener1);
		arrivetime.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arrivetime.isFocused()) {
					// The picker starts at the current time, formatted to match the text it writes
					// back, for example "2024年01月05日 09:30".
					sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					initEndDateTime = sDateFormat.format(new Date());

					hiedInput(arrivetime);
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							SendgoodsActivity.this, initEndDateTime);
					dateTimePicKDialog.dateTimePicKDialog(arrivetime);
				}

			}
		});

	}

	SimpleDateFormat sDateFormat;
	/**
	 * Only a starting value; it is replaced with the current time each time the arrival time field
	 * gains focus.
	 */
	private String initEndDateTime = "2014年8月23日 17:44";

	/**
	 * Opens the vehicle chooser when the field gains focus, so the field never gets typed text.
	 */
	OnFocusChangeListener vehicleListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (vehicle.isFocused()) {
				hiedInput(vehicle);
				new AlertDialog.Builder(SendgoodsActivity.this)
						.setTitle("交通工具")
						.setItems(R.array.items_jiaotong,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Choice 0 gives 不限, 1 gives 电动车 and 2 gives 汽车; any other
										// index leaves the text as it was.
										switch (which) {
										case 0:

											vehicle.setText("不限");
											break;
										case 1:
											vehicle.setText("电动车");
											break;
										case 2:
											vehicle.setText("汽车");
											break;
										}
									}
								}).create().show();

			}
		}
	};
	/**
	 * Covers taps while the field already has focus, since no focus change fires then and the
	 * focus listener would not open the dialog.
	 */
	OnClickListener vehicleListener1 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			hiedInput(vehicle);
			new AlertDialog.Builder(SendgoodsActivity.this)
					.setTitle("交通工具")
					.setItems(R.array.items_jiaotong,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									switch (which) {
									case 0:

										vehicle.setText("不限");
										break;
									case 1:
										vehicle.setText("电动车");
										break;
									case 2:
										vehicle.setText("汽车");
										break;
									}
								}
							}).create().show();
		}
	};

	private void initListne() {
		back.setOnClickListener(listener);
		getsend.setOnClickListener(listener);
		sugAdapter = new ArrayAdapter<String>(this,
				R.layout.activity_auto_complete);
		sugaAdapter2 = new ArrayAdapter<String>(this,
				R.layout.activity_auto_complete);

		// Each address field gets its own adapter, but onGetSuggestionResult fills both with the
		// same list.
		onaddress.setAdapter(sugAdapter);
		toaddress.setAdapter(sugaAdapter2);
		onaddress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!onaddress.hasFocus()) { // 失去焦点
					MyLog.myLog("toaddress失去光标");
					// tye must be set before initLocation, because the geocode result is read back
					// through it.
					tye = "on";
					MyLog.myLog(tye);

					initLocation(onaddress.getText().toString(), onCity
							.getText().toString());
				}
			}
		});
		toaddress.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!toaddress.hasFocus()) { // 失去焦点
					MyLog.myLog("toaddress失去光标");
					tye = "to";
					MyLog.myLog(tye);
					initLocation(toaddress.getText().toString(), toCity
							.getText().toString());
				}
			}
		});

		onaddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Empty text sends no request; the search is filtered by the trimmed pickup city,
				// or by an empty city when that field is blank.
				if (arg0.length() > 0) {
					MyLog.myLog("" + arg0.toString());
					mSuggestionSearch
							.requestSuggestion(new SuggestionSearchOption()
									.keyword(arg0.toString())
									.city(onCity.getText().toString().trim()
											.equals("") ? "" : onCity.getText()
											.toString().trim()));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		toaddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				if (cs.length() > 0) {
					MyLog.myLog("" + cs.toString());

					mSuggestionSearch
							.requestSuggestion(new SuggestionSearchOption()
									.keyword(cs.toString()).city(
											toCity.getText().toString().trim()
													.equals("") ? "" : toCity
													.getText().toString()
													.trim()));
				}

			}
		});

	}

	/**
	 * Sends clicks by view id: back closes the screen, and submit forwards only if every check in
	 * yanzheng passes.
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.back:

				finish();
				break;
			case R.id.submit:
				if (yanzheng()) {
					sendgoos();

				}

				break;
			}
		}
	};

	/**
	 * Forward geocoding of the address within the city; the answer comes back asynchronously in
	 * onGetGeoCodeResult.
	 */
	public void initLocation(String address, String city) {
		mSearch.geocode(new GeoCodeOption().city(city).address(address));

	}

	/**
	 * Without a network connection it only shows a toast, so the spinner stays disabled.
	 */
	private void initGoodsType() {
		if (NetworkUtil.isOnline(SendgoodsActivity.this)) {
			AsyncHttpClient sendHttp = new AsyncHttpClient();
			sendHttp.setTimeout(5 * 1000);
			sendHttp.post("https://delivery.example/index.php/Api/index/goodstype",
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								// A fresh list each time; the adapter is built over it before the
								// loop fills it.
								data = new ArrayList<String>();
								Log.i("shandi",
										"类型数据："
												+ new String(responseBody));
								SpAdapter adapter = new SpAdapter(
										SendgoodsActivity.this, data);
								// Expects a JSON array of objects, each with a goodstype string;
								// for example [{"goodstype":"A"},{"goodstype":"B"}] gives the
								// entries A and B.
								JSONArray array = new JSONArray(new String(
										responseBody));
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									data.add(obj.getString("goodstype"));
								}
								// Only reached when the whole array parsed; a JSONException jumps
								// past this and leaves the spinner disabled.
								goodstype.setEnabled(true);
								goodstype.setAdapter(adapter);
								goodstype
										.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> arg0) {

											}
										});

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// A failed request does nothing, so the spinner stays disabled and the
						// order cannot pass the type check.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});

		} else {
			ToastManager.getInstance(SendgoodsActivity.this).showNoNetToast();

		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, usually with a toast
	 * naming it. For example, a filled goods name with the spinner still on the 请选择 entry fails at
	 * the type check. Returns true only when every branch is passed.
	 */
	private boolean yanzheng() {
		if (goodsname.getText().toString().equals("")) {

			showToast("货物名称不能为空");
			return false;
		} else if (goodstype.getSelectedItem() == null || goodstype.getSelectedItem().toString().equals("请选择")) {

			showToast("请选择货物类型");

			return false;
		} else if (weight.getText().toString().equals("")) {

			showToast("货物重量不能为空");

			return false;
		} else if (onCity.getText().toString().equals("")
				|| toCity.getText().toString().equals("")) {

			return false;
		} else if (vehicle.getText().toString().equals("")) {

			showToast("请完整填写信息");

			return false;
		} else if (arrivetime.getText().toString().equals("")) {

			showToast("到达时间不能为空");

			return false;
		} else if (sendprice.getText().toString().equals("")) {
			showToast("运费不能为空");

			return false;
		} else if (sendprice.getText().toString().equals("0")) {
			showToast("运费不能为0");

			return false;
		} else if (goodsprice.getText().toString().equals("")) {

			showToast("物品价值不能为空");

			return false;
		} else if (!CheckPhone(getName)) {
			getName.setText("");
			showToast("请填写正确的电话");
			return false;
		} else if (onaddress.getText().toString().equals("")) {

			showToast("起点地址不能为空");

			return false;
		} else if (toaddress.getText().toString().equals("")) {
			showToast("终点地址不能为空");

			return false;
		}

		return true;
	}

	/**
	 * Only reached after yanzheng returned true, so the spinner has a selection and the text
	 * fields are filled.
	 */
	private void sendgoos() {
		if (GlobalMethod.isLogin()) {
			Intent intent = new Intent(SendgoodsActivity.this,
					SendLoadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shrphone", getName.getText().toString());
			bundle.putString("goods_name", goodsname.getText().toString());
			bundle.putString("goods_type", goodstype.getSelectedItem()
					.toString());
			bundle.putString("weight", weight.getText().toString());
			// Each address is sent as city text followed by address text; for example "CityA" and
			// "Road 5号" give "CityARoad 5号".
			bundle.putString("location", onCity.getText().toString()
					+ onaddress.getText().toString());
			bundle.putString("destination", toCity.getText().toString()
					+ toaddress.getText().toString());
			bundle.putString("vehicle", vehicle.getText().toString());
			bundle.putString("delivery_times", arrivetime.getText().toString());
			bundle.putString("money_reward", sendprice.getText().toString());
			bundle.putString("goods_price", goodsprice.getText().toString());
			bundle.putString("comments", remarks.getText().toString());
			// The key names stand as the next screen reads them: location_x and destination_y
			// carry the pickup longitude and latitude, and the two keys ending in 2 carry the
			// destination pair.
			bundle.putDouble("location_x", lng);
			bundle.putDouble("destination_y", lat);
			bundle.putDouble("location_x2", lng2);
			bundle.putDouble("destination_y2", lat2);
			intent.putExtras(bundle);
			startActivity(intent);

		} else {
			// A user who is not logged in is sent to RegActivity, and this screen is finished, so
			// the data entered is not kept.
			ToastManager.getInstance(SendgoodsActivity.this).showToast("请登录");

			Intent intent = new Intent(SendgoodsActivity.this, RegActivity.class);
			startActivity(intent);
			finish();

		}

	}

	/**
	 * The result does not say which field asked for it, so the same non-null keys are loaded into
	 * both adapters and each field shows its own copy.
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult arg0) {
		MyLog.myLog("arg0:" + arg0);
		if (arg0 == null || arg0.getAllSuggestions() == null) {
			return;
		}
		sugAdapter.clear();
		for (SuggestionInfo info : arg0.getAllSuggestions()) {
			if (info.key != null) {
				sugAdapter.add(info.key);
			}

		}
		sugAdapter.notifyDataSetChanged();
		sugaAdapter2.clear();
		for (SuggestionInfo info : arg0.getAllSuggestions()) {
			if (info.key != null) {
				sugaAdapter2.add(info.key);
			}

		}
		sugaAdapter2.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		// Releases both search objects and stops location updates before the activity is torn
		// down.
		if (mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Prefills the order from the device's position, then stops the client so later fixes cannot
	 * overwrite what the user types.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				onCity.setText(location.getCity() + "");

				toCity.setText(location.getCity() + "");
				// Builds the pickup address from district, street and street number, ending with
				// 号. Setting this text also starts a suggestion request through the pickup
				// TextWatcher.
				onaddress.setText(location.getDistrict()
						+ location.getStreet() + location.getStreetNumber()
						+ "号");
				lng = location.getLongitude();
				lat = location.getLatitude();
				mLocClient.stop();

			}
		}

		public void onReceivePoi(BDLocation arg0) {

		}

	}

	/**
	 * Created with the activity instance, so it already exists when setliensten registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		LatLng p = arg0.getLocation();
		if (p != null) {
			// Any value other than "to" goes to the pickup pair, including the initial "".
			if (tye.equals("to")) {
				lng2 = p.longitude;
				lat2 = p.latitude;

				Log.i("---", "进度" + p.longitude + "--" + p.latitude);
			} else {
				lng = p.longitude;
				lat = p.latitude;
				Log.i("---", "2进度2" + p.longitude + "--" + p.latitude);

			}
		} else {
			// With no coordinates the address is treated as invalid and its field is cleared; the
			// empty text then sends no new suggestion request, and the old coordinates are kept.
			ToastManager.getInstance(SendgoodsActivity.this).showToast(
					"无效的地址");
			if (tye.equals("to")) {
				toaddress.setText("");
			} else {
				onaddress.setText("");
			}
		}

	}

	/**
	 * Empty, because this screen only uses forward geocoding; the listener interface still
	 * requires the method.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}
}
