/*
 * Shows the signed-in member's followed routes and lets the member add one through a dialog. Each
 * route is a current location and a destination. The list is fetched from a server with the stored
 * token and member id, and it is rebuilt on every refresh or load-more. In the dialog, typing in
 * either address field asks the Baidu suggestion search for completions, and leaving a field or
 * pressing add geocodes its text into the lng/lat pairs. Add is posted only once both pairs have a
 * non-zero lng, and the first location fix prefills both city fields.
 */
package com.example.shandi.fragment.person;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.MyCaresAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.xlistview.XListView;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *我的关注页面
 *
 */
public class MyCareActivity extends BaseActivity implements View.OnClickListener, OnGetSuggestionResultListener, BDLocationListener {
	private ImageView back,cares;
	private XListView xlistview;
	/**
	 * Replaced by a new list on every successful reply, then handed to a freshly built adapter.
	 */
	private List<HashMap<String, String>> data;
	/**
	 * Scratch row used only while parsing; each entry gets its own HashMap, so rows in data are
	 * never shared.
	 */
	private HashMap<String, String> map;
	private MyCaresAdapter careAdpater;
	/**
	 * Created in each request's onStart and dismissed in that request's onSuccess or onFailure.
	 */
	private MyProgerssDialog mydialog;
	/**
	 * Add-route dialog; its button and fields are looked up on the inflated dialog view, not on
	 * the activity.
	 */
	private Dialog dialog;
	private Button add;
	private AutoCompleteTextView onaddress, toaddress;
	private EditText onCity, toCity;
	/**
	 * Suggestions for the current-location field; sugaAdapter2 serves the destination field.
	 */
	private ArrayAdapter<String> sugAdapter;
	// 抵达地的建议列表适配器
	private ArrayAdapter<String> sugaAdapter2 = null;
	// 建议搜索对象
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Started in location() and stopped after the first non-null fix.
	 */
	LocationClient mLocClient;
	
	/**
	 * Either "on" or "to", naming the field that the next initLocation call is for; initLocation
	 * copies it when the request is sent.
	 */
	String tye="";
	/**
	 * lng/lat belong to the current location and lng2/lat2 to the destination. They are 0.0 until
	 * a geocode reply sets them, and again when their field's text changes.
	 */
	private double lng,lat,lng2,lat2;
	/** An add was pressed while a field had no coordinates; the geocode reply sends it. */
	private boolean waitAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initview creates the SuggestionSearch, so the Baidu SDK is ready before any
		// search object exists.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_care);
		// initview must come first, because location() fills onCity/toCity and initListener wires
		// the views it finds.
		initview();
		location();
		initListener();
		initNetDataLoad();
	}
	/**
	 * 获得当前城市
	 */
	public void location() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span keeps fixes coming until onReceiveLocation stops the client.
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initview() {
		
		back=(ImageView)findViewById(R.id.back);
		cares=(ImageView)findViewById(R.id.cares);
		xlistview=(XListView)findViewById(R.id.mycares_lv);
		xlistview.setXListViewListener(this);
		// Pull-up fires onLoadMore, which reloads the whole list like a refresh.
		xlistview.setPullLoadEnable(true);
		
		dialog = new Dialog(this, R.style.Theme_Dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_addaddr, null);
		dialog.setContentView(dialogView);
		
		add = (Button) dialogView.findViewById(R.id.add_addr_bt);
		onaddress = (AutoCompleteTextView) dialogView.findViewById(R.id.edon);
		toaddress = (AutoCompleteTextView) dialogView.findViewById(R.id.edto);
		onCity = (EditText) dialogView.findViewById(R.id.oncity);
		toCity = (EditText) dialogView.findViewById(R.id.tocity);
		
		//建议联网搜索对象初始化
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		
	}
	
	@Override
	public void onRefresh() {
		
		initNetDataLoad();
	}
	
	@Override
	public void onLoadMore() {
		
		// No page parameter is sent, so load-more fetches the same full list and replaces the rows
		// instead of appending.
		initNetDataLoad();
	}

	private void onLoad() {
		// Called on every finished path of the list load, so the pull header and footer stop
		// spinning even on failure.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	private void initNetDataLoad() {
		
		if(NetworkUtil.isOnline(this)){
			AsyncHttpClient sendclient = new AsyncHttpClient();	
			RequestParams params = new RequestParams();
			Log.i("toke", "token我的关注");
			params.put("token", SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			
			sendclient.setTimeout(5000);
			Log.i("mycareactivity", "--mywo");
			sendclient.post("https://api.app.example/index.php/Api/person/common", params, new AsyncHttpResponseHandler(){
						
				@Override
				public void onStart() {
					super.onStart();
					
					mydialog = new MyProgerssDialog(MyCareActivity.this);
					mydialog.SetMessage("请稍后。。。");
					mydialog.showDialog();
					
				}
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					mydialog.dismissDialog();
					
					Log.i("mycareactivity", "--mywo"+new String(responseBody));
					try {
						data=new ArrayList<HashMap<String,String>>();
						JSONObject jsonObject=new JSONObject(new String(responseBody));
						// Expects an object whose "data" member holds the array of routes.
						JSONArray array=new JSONArray(jsonObject.getString("data"));
						Log.i("mycareactivity", "--我的关注" +  new String(responseBody));
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							map=new HashMap<String, String>();
							// Labels are baked into the row text; the id is kept raw for the
							// adapter.
							map.put("on_address", "所在地："+obj.getString("location"));
							map.put("to_address", "抵达地："+obj.getString("destination"));
							map.put("id", obj.getString("id"));
							data.add(map);
						}
						// A new adapter per reply means the list shows exactly this reply's rows.
						careAdpater=new MyCaresAdapter(MyCareActivity.this, data);
						careAdpater.notifyDataSetChanged();
						xlistview.setAdapter(careAdpater);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
					mydialog.dismissDialog();
					Log.i("mycareactivity", "--mywo2222");
					onLoad();
					ToastManager.getInstance(MyCareActivity.this).showToast("网络请求超时");
					
				}
			});
			
		}else{
			// Offline still ends the pull animation, then tells the user to check the network.
			onLoad();
			ToastManager.getInstance(this).showToast("请检查网络！");
		}
		
	}
	/**
	 * 
	 * 添加完关注的联网加载
	 */
	private void addNetDataLoad() {
		
		if(NetworkUtil.isOnline(this)){
			AsyncHttpClient sendclient = new AsyncHttpClient();	
			RequestParams params = new RequestParams();
			Log.i("toke", "token我的关注");
			params.put("token", SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			// City and address are trimmed and joined with no separator, so city "X" and address
			// "Y" post "XY".
			params.put("location", onCity.getText().toString().trim()+onaddress.getText().toString().trim());
			params.put("destination", toCity.getText().toString().trim()+toaddress.getText().toString().trim());
			// When online, onClick reaches here only after lng and lng2 are both non-zero.
			params.put("lng_location", lng);
			params.put("lat_location", lat);
			params.put("lng_destination", lng2);
			params.put("lat_destination", lat2);
			sendclient.setTimeout(5000);
			Log.i("mycareactivity", "--mywo");
			sendclient.post("https://api.app.example/index.php/Api/person/myfoucsadd", params, new AsyncHttpResponseHandler(){
						
				@Override
				public void onStart() {
					super.onStart();
					
					mydialog = new MyProgerssDialog(MyCareActivity.this);
					mydialog.SetMessage("请稍后。。。");
					mydialog.showDialog();
					
				}
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					mydialog.dismissDialog();
					
					Log.i("mycareactivity", "--请求返回内容："+new String(responseBody));
					try {
						data=new ArrayList<HashMap<String,String>>();
						// Unlike the list endpoint, this reply is parsed as a bare array of
						// routes.
						JSONArray array=new JSONArray(new String(responseBody));
						Log.i("mycareactivity", "--我的关注" +  new String(responseBody));
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							map=new HashMap<String, String>();
							Log.i("jmheart", "--" + obj.getString("location"));
							map.put("on_address", "所在地："+obj.getString("location"));
							map.put("to_address", "抵达地："+obj.getString("destination"));
							map.put("id", obj.getString("id"));
							data.add(map);
						}
						careAdpater=new MyCaresAdapter(MyCareActivity.this, data);
						// No onLoad here, because the add is not started by a pull gesture.
						xlistview.setAdapter(careAdpater);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
					mydialog.dismissDialog();
					Log.i("mycareactivity", "--mywo2222");
					
				}
			});
			
		}else{
			ToastManager.getInstance(this).showToast("请检查网络！");
		}
		
	}
	
	private void initListener() {
		
		back.setOnClickListener(this);
		cares.setOnClickListener(this);
		add.setOnClickListener(this);

		sugAdapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete);
		sugaAdapter2 = new ArrayAdapter<String>(this, R.layout.activity_auto_complete);
		onaddress.setAdapter(sugAdapter);
		toaddress.setAdapter(sugaAdapter2);

		// Fires on both gaining and losing focus; only loss triggers a geocode.
		onaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if (!onaddress.hasFocus()) {
					MyLog.myLog("toaddress失去光标");
					// Set before initLocation so the request captures "on" and its reply writes
					// lng/lat.
					tye="on";
					MyLog.myLog(tye);
					// 获得经纬度
					initLocation(onaddress.getText().toString(), onCity.getText().toString());
				}
			}
		});
		
		toaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点
				if(!toaddress.hasFocus()){
					MyLog.myLog("toaddress失去光标");
					tye="to";
					MyLog.myLog(tye);
					//获得经纬度
					initLocation(toaddress.getText().toString(),toCity.getText().toString());
				}
			}
		});

		/**
		 * 当输入关键字变化时，动态更新建议列表
		 */
		onaddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit voids the old coordinates, so a later add geocodes again. Clearing the
				// field after an unknown address also passes through here, and its empty text
				// skips the suggestion request.
				lng = lat = 0;
				if (s.length() > 0) {
					MyLog.myLog("" + s.toString());
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString())
							.city(onCity.getText().toString().trim().equals("") ? "" : onCity.getText().toString().trim()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		toaddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same as the current-location watcher, but resets the destination pair.
				lng2 = lat2 = 0;
				if (s.length() > 0) {
					MyLog.myLog("" + s.toString());
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString())
							.city(toCity.getText().toString().trim().equals("") ? "" : toCity.getText().toString().trim()));
				}
			}
		});
	}
	
	/**
	 * 地址转换为经纬度
	 * 
	 * @param address 地址
	 * @param city 城市
	 */
	public void initLocation(String address, String city) {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient sendLocation = new AsyncHttpClient();
			sendLocation.setTimeout(5000);
			// Copied now because onClick may set tye to "to" right after an "on" request. Without
			// the copy, both replies would write the destination pair.
			final String field = tye;
			sendLocation.get("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&output=json&address="
					+ address + "&city=" + city, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					MyLog.myLog("" + new String(responseBody));
					// 去掉 JSONP 回调的包裹
					String strJsonString = new String(responseBody).substring(27,(new String(responseBody)).length() - 1);
					MyLog.myLog("->" + strJsonString);
					try {
						JSONObject jsonObject = new JSONObject(strJsonString);
						// A status of 1 is treated as an unknown address, the field picked by tye
						// is cleared and a waiting add is dropped. Any other status reads
						// result.location. If that object is absent, the JSONException is caught
						// and the coordinates are left unchanged.
						if (jsonObject.getInt("status") == 1) {
							waitAdd = false;
							if(field.equals("to")){
							toaddress.setText("");
							}else{
								onaddress.setText("");	
							}
							ToastManager.getInstance(MyCareActivity.this).showToast("你输入的地址无效，请从新输入！");
						} else {
							// The coordinates go to the pair of the field this request was sent for.
							if(field.equals("to")){
							lng2 = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lng");
							lat2 = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lat");
							}else{
								lng = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lng");
								lat = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lat");
							}
							MyLog.myLog("lng:"+lng+"lat"+lat);
							MyLog.myLog("lng2:"+lng2+"lat2"+lat2);
							// Example: lng is set and lng2 is 0. onClick sends one "to" request,
							// this reply sets lng2, and both checks pass. performClick then takes
							// onClick's else-if branch and posts the add. When both were 0, the
							// first reply fails this guard and the second triggers it.
							if (waitAdd && lng != 0 && lng2 != 0) {
								waitAdd = false;
								add.performClick();
							}
						}
						MyLog.myLog("-->" + jsonObject.getInt("status"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cares:
			//弹出对话框，添加地址
			dialog.show();
			break;
		case R.id.add_addr_bt:
			// A field still without coordinates is geocoded first; the add waits for its reply.
			if (check() && NetworkUtil.isOnline(this) && (lng == 0 || lng2 == 0)) {
				waitAdd = true;
				if (lng == 0) {
					tye = "on";
					initLocation(onaddress.getText().toString(), onCity.getText().toString());
				}
				if (lng2 == 0) {
					tye = "to";
					initLocation(toaddress.getText().toString(), toCity.getText().toString());
				}
			}else if(check()){
				//网络执行，关注添加
				addNetDataLoad();
				dialog.dismiss();
			}else{
				// Shown when any of the four dialog fields is empty.
				Toast.makeText(this, "信息请填写完整！", 2000).show();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	private boolean check() {
		// Text is not trimmed here, so a field holding only spaces counts as filled.
		return (!onCity.getText().toString().equals("") && !onaddress.getText().toString().equals("") && !toCity.getText().toString().equals("") && !toaddress.getText().toString().equals("")) ? true : false;
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		MyLog.myLog("arg0:"+result);
		if (result == null || result.getAllSuggestions() == null) {
			return;
		}
		// The reply does not say which field asked, so both suggestion adapters get the same keys;
		// entries with a null key are skipped.
		sugAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
			if (info.key != null) {
				sugAdapter.add(info.key);
			}
		}
		sugAdapter.notifyDataSetChanged();
		sugaAdapter2.clear();
		for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
			if (info.key != null) {
				sugaAdapter2.add(info.key);
			}
		}
		sugaAdapter2.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		
		//释放建议搜索对象
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	public void onReceivePoi(BDLocation location) {
	}
	/**
	 * 当前city
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Both city fields start as the located city, and the user can edit them afterwards.
			// Stopping the client here keeps the repeating 1000 ms fixes from overwriting those
			// edits.
			onCity.setText(""+location.getCity());
			toCity.setText(""+location.getCity());
			mLocClient.stop();
		}
	}

}
