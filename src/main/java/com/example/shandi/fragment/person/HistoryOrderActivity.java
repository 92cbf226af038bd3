/*
 * Shows the signed-in member's history orders in a pull-to-refresh list that is fetched page by
 * page from a server endpoint. initxlist loads page 1 and replaces the list, and xlistmore appends
 * a later page; both send the stored login token and member id. For each order, data gets a
 * display map and intentData gets the raw JSON string, in the same order, so a tapped row can pass
 * its full record to the detail screen. pagenew holds the last page requested and loadmore says
 * whether more pages may exist; the failure paths undo the page increment. Returning from the
 * detail screen reloads page 1.
 */
package com.example.shandi.fragment.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.HistDeliveryAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.xlistview.XListView;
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

public class HistoryOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private XListView orderMessage;
	/**
	 * Adapter rows, one per order, each holding order_id, goods_name, fee and, for known status
	 * codes, state.
	 */
	private List<HashMap<String,String>> data=new ArrayList<HashMap<String,String>>();
	private HashMap<String,String> map;
	private MyProgerssDialog myDialog;
	
	
	/**
	 * Raw JSON of each order, index-aligned with data; onItemClick reads from it.
	 */
	private List<String>  intentData=new ArrayList<String>();
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_order);
		initview();
		initxlist();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initxlist();
	}
	private void initview() {
		orderMessage=(XListView) findViewById(R.id.ordermessage);
		back=(ImageView) findViewById(R.id.back);
	    // This activity is the list listener: pulling down calls onRefresh and pulling up calls
	    // onLoadMore.
	    orderMessage.setXListViewListener(this);
	    orderMessage.setPullLoadEnable(true);
	}
	@Override
	public void onRefresh() {
		// the list is reloaded from the first page
		pagenew=1;
		initxlist();
	}
	
	@Override
	public void onLoadMore() {
		// Once a short page sets loadmore to false, pulls do nothing until a first-page load sets
		// it back to true.
		if (loadmore) {
		pagenew++;
		xlistmore(pagenew);
		}
		
	}

	/**
	 * Ends both list spinners; every outcome path calls it so the list does not stay in its
	 * loading state.
	 */
	private void onLoad() {
		orderMessage.stopRefresh();
		orderMessage.stopLoadMore();
		orderMessage.setRefreshTime("刚刚");
	}
	
	private void initxlist(){
		if (NetworkUtil.isOnline(HistoryOrderActivity.this)) {
			AsyncHttpClient client=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(HistoryOrderActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(HistoryOrderActivity.this, "member_id"));
			// Always page 1; pagenew is not read here.
			params.put("pagenow", 1);
			client.setTimeout(5000);
			client.post("https://shandi.example/index.php/Api/person/historyorder", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
				    super.onStart();
				    // A new dialog for each request; onSuccess and onFailure both dismiss it.
				    myDialog=new MyProgerssDialog(HistoryOrderActivity.this);
				    myDialog.SetMessage("请稍后。。。");
				    myDialog.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					myDialog.dismissDialog();
					Log.i("jmheart", "--历史接单数据"+new String(responseBody));
					try {
						JSONArray array=new JSONArray(new String(responseBody));
						// data gets a new list, so the adapter set below no longer shares rows
						// with the old one.
						data=new ArrayList<HashMap<String,String>>();
						data.clear();
						intentData.clear();
						// the list starts over at the first page
						pagenew=1;
						loadmore=true;
						orderMessage.setPullLoadEnable(true);
						for (int i = 0; i < array.length(); i++) {
							// A missing key makes getString or getInt throw JSONException, which
							// jumps past the adapter swap, so the old rows stay on screen.
							JSONObject jsonObject=array.getJSONObject(i);
							intentData.add(jsonObject.toString());
							map=new HashMap<String, String>();
							map.put("order_id", "订单编号："+jsonObject.getString("order_sn"));
							map.put("goods_name", "货物名称："+jsonObject.getString("goods_name"));	
							map.put("fee", jsonObject.getString("deposit"));
							// Maps the numeric status to a label; status 6 or any unlisted value
							// leaves the map with no state key.
							switch (jsonObject.getInt("status")) {
							case 0:
								map.put("state", "【无人接单】");
								break;
							case 1:
								map.put("state", "【等待取货】");
								break;
							case 2:
								map.put("state", "【已完成 】");
								break;
							case 3:
								map.put("state", "【已取消 】");
								break;
							case 4:
								map.put("state", "【发货中】");
								break;
							case 5:
								map.put("state", "【异常订单】");
								break;
							case 7:
								map.put("state", "【支付异常】");
								break;

							default:
								break;
							}
												
						
				 		   data.add(map);
						}
						// A fresh adapter is built over the whole list instead of updating the old
						// one.
						HistDeliveryAdapter adapter=new HistDeliveryAdapter(HistoryOrderActivity.this, data);
						adapter.notifyDataSetChanged();
						orderMessage.setAdapter(adapter);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					myDialog.dismissDialog();
					onLoad();
					ToastManager.getInstance(HistoryOrderActivity.this).showToast("网络请求超时");
				}
			});
		}else {
			onLoad();
			ToastManager.getInstance(HistoryOrderActivity.this).showToast(
					"请检查网络！");
		}
		// Listeners are set again on every call; each new registration replaces the earlier one.
		orderMessage.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	/**
	 * Cleared when a page returns fewer than 10 orders, and set again by a first-page load.
	 */
	boolean loadmore=true;
	/**
	 * Incremented before a load-more request and decremented when that request fails, so it counts
	 * pages that actually loaded.
	 */
	int pagenew=1;
	/**
	 * Appends page pagenow to data and intentData without showing a dialog.
	 */
	private void xlistmore(int pagenow){
		if (NetworkUtil.isOnline(HistoryOrderActivity.this)) {
			AsyncHttpClient client=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(HistoryOrderActivity.this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(HistoryOrderActivity.this, "member_id"));
			params.put("pagenow", pagenow);
			client.setTimeout(5000);
			client.post("https://shandi.example/index.php/Api/person/historyorder", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
				    super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					Log.i("jmheart", "--历史接单数据"+new String(responseBody));
					try {
						JSONArray array=new JSONArray(new String(responseBody));
						// Rows are appended to the current lists; if a later order in the array
						// throws, the earlier ones in this page stay appended.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject=array.getJSONObject(i);
							intentData.add(jsonObject.toString());
							map=new HashMap<String, String>();
							map.put("order_id", "订单编号："+jsonObject.getString("order_sn"));
							map.put("goods_name", "货物名称："+jsonObject.getString("goods_name"));	
					         
							map.put("fee", jsonObject.getString("deposit"));
							switch (jsonObject.getInt("status")) {
							case 0:
								map.put("state", "【无人接单】");
								break;
							case 1:
								map.put("state", "【等待取货】");
								break;
							case 2:
								map.put("state", "【已完成 】");
								break;
							case 3:
								map.put("state", "【已取消 】");
								break;
							case 4:
								map.put("state", "【发货中】");
								break;
							case 5:
								map.put("state", "【异常订单】");
								break;
							case 7:
								map.put("state", "【支付异常】");
								break;

							default:
								break;
							}
				 		   data.add(map);
				 		   
				 		        }

						// a short page means the last page was reached
						if (array.length()<10) {
							// Example: a page of 7 orders disables pull-up, while a full page of
							// 10 leaves it on, so one more request may come back empty.
							loadmore=false;
							showToast("没有更多数据了");
							orderMessage.setPullLoadEnable(false);
						}
						HistDeliveryAdapter adapter=new HistDeliveryAdapter(HistoryOrderActivity.this, data);
						adapter.notifyDataSetChanged();
						orderMessage.setAdapter(adapter);
						// Scrolls to the last row so the new adapter does not leave the list at
						// the top.
						orderMessage.setSelection(adapter.getCount()-1);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						// Rolling back lets the next pull ask for the same page again.
						pagenew--;
						onLoad();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// the same page is asked for again on the next pull
					pagenew--;
					onLoad();
					ToastManager.getInstance(HistoryOrderActivity.this).showToast("网络请求超时");
				}
			});
		}else {
			// Offline example: pagenew 2 becomes 3 in onLoadMore and returns to 2 here, so the
			// next pull again asks for page 3.
			pagenew--;
			onLoad();
			ToastManager.getInstance(HistoryOrderActivity.this).showToast(
					"请检查网络！");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		Intent it=new Intent(HistoryOrderActivity.this, HistoGetMessActivity.class);
		// Subtracting one maps list position 1 to the first stored order; the detail screen is
		// started for a result so that returning reloads the list.
		it.putExtra("netdata", intentData.get(arg2-1));
		startActivityForResult(it, 1);
	}

}
