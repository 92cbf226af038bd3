/*
 * Fetches open orders near a point passed in by the caller and lists them. Tapping a row opens the
 * detail page for that order unless the current member posted it. onCreate reads xpoint and
 * ypoint, wires the back button and the list, and starts a single POST request through getDate.
 * When the response has err_code 1, its data array is parsed into nearList, and each entry becomes
 * a row map in mlist, so row positions match nearList indexes. A tap copies that order's fields
 * into a Bundle under order for IWantOrderActivity.
 */
package com.example.shandi.fragment.home.jiedan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.HistDeliveryAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.entity.NearOrder;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreListOrderActivity extends BaseActivity {

	ListView moreListView;
	MyProgerssDialog myProgerssDialog;
	String xport;
	String yprot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The coordinates are kept as the strings passed in and sent unchanged as request
		// parameters.
		xport = getIntent().getStringExtra("xpoint");
		yprot = getIntent().getStringExtra("ypoint");
		setContentView(R.layout.morelist_order_activity);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		moreListView = (ListView) findViewById(R.id.list_more_order);
		// The request starts before the item listener is set, but rows only exist once the
		// asynchronous response has set an adapter, so no tap can come earlier.
		getDate();
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				String monbers= SharedPreferencesConfig.getStringConfig(ShanDiApplication.getInstance(), "member_id");
				// The launch id is turned into text to compare with the stored member_id string;
				// for example, launch id 42 matches a saved "42".
				if(monbers.equals(nearList.get(arg2).getLaunch_id()+"")){
					ToastManager.getInstance(MoreListOrderActivity.this).showToast("自己不能接自己发的订单");
				}else {
					Intent it = new Intent(MoreListOrderActivity.this,
							IWantOrderActivity.class);
					Bundle bd = new Bundle();
					// order_id2 carries the order's id and order_id its sn, which is how
					// IWantOrderActivity reads them.
					bd.putString("order_id2", nearList.get(arg2).getOrder_id()+"");
					bd.putString("order_id",nearList.get(arg2).getOrder_sn()+"");
					bd.putString("poster",nearList.get(arg2).getLaunch_name());
					bd.putString("only_code",nearList.get(arg2).getOnly_code());
					bd.putString("goods_name",nearList.get(arg2).getGoods_name());
					bd.putString("goods_type",nearList.get(arg2).getType());
					bd.putString("weight",nearList.get(arg2).getWeight());
					bd.putString("on_address",nearList.get(arg2).getLocation());
					bd.putString("to_address",nearList.get(arg2).getDestination());
					bd.putString("vehicle",nearList.get(arg2).getVehicle());
					// The delivery time is turned into text and then formatted by Utils.getStrTime
					// before it is passed on.
					bd.putString("arrive_time", Utils.getStrTime(nearList.get(arg2).getDelivery_times()+""));
					bd.putString("fee",nearList.get(arg2).getMoney_reward());
					bd.putString("goods_price",nearList.get(arg2).getGoods_price());
					bd.putString("remarks",nearList.get(arg2).getComments());
					bd.putString("phone",nearList.get(arg2).getPhone());
					//将Bundle打包进入Intent
					it.putExtra("order", bd);
					startActivity(it);
				}
			}
		});
	}
	/**
	 * Starts empty, so the row loop has nothing to iterate when no order list is parsed; a
	 * successful parse replaces it wholesale.
	 */
	List<NearOrder> nearList = new ArrayList<NearOrder>();
	/**
	 * Row data for the adapter, which is only ever appended to; getDate runs once per activity, so
	 * it holds one row per fetched order.
	 */
	List<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
	private void getDate() {
		if(NetworkUtil.isOnline(this)){
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("state", 1);
			params.put("xpoint", xport);
			params.put("ypoint",yprot);

			myProgerssDialog = new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("加载中...");
			// The progress dialog is dismissed in both onSuccess and onFailure.
			myProgerssDialog.showDialog();
			showLog("提交参数" + params.toString());
			httpClient.post("https://api.example//index.php/Api/message/near_order",params,
			new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						myProgerssDialog.dismissDialog();
						String contentString = new String(responseBody);
						showLog("返回参数" + contentString);
						// An empty body skips parsing entirely, so no adapter is set and the list
						// stays blank.
						if (!contentString.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(
										contentString);
								// Any other err_code keeps the initial empty nearList, so the
								// adapter is attached with no rows.
								if (jsonObject.getInt("err_code") == 1) {
									Gson gson = new Gson();
									nearList = gson
											.fromJson("" + jsonObject.getJSONArray("data"),
													new TypeToken<List<NearOrder>>() {}.getType());
								}
							} catch (JSONException e) {
								// A malformed body is only logged; the loop below still runs over
								// whatever nearList currently holds.
								e.printStackTrace();
							}

							for (int i = 0; i < nearList.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								// The order_id key carries the goods-name label and the goods_name
								// key carries the location label; every row is marked as not yet
								// taken.
								map.put("order_id", "货物名称：" + nearList.get(i).getGoods_name());
								map.put("goods_name", "货物地址：" + nearList.get(i).getLocation());
								map.put("fee", nearList.get(i).getMoney_reward());
								map.put("state", "【"+"无人接单"+"】");

								mlist.add(map);
							}
							showLog(nearList.toArray().toString() + "");
							HistDeliveryAdapter adapter = new HistDeliveryAdapter(
									MoreListOrderActivity.this, mlist);
							// The adapter is built from mlist only after the loop has filled it,
							// so row positions match nearList indexes.
							moreListView.setAdapter(adapter);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A failed request only notifies the user; the list is left as it was.
						showToast("网络连接超时！");
						myProgerssDialog.dismissDialog();
					}
				});
		} else{
			showToast("无网络连接");
		}
	}
}
