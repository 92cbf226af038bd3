/*
 * Shows the signed-in member's history of sent orders in a pull-to-refresh list, fetched page by
 * page from the historysend endpoint with the stored login token and member id. initxlist loads
 * page 1 and replaces the list, while xlistmore appends a later page. Both turn each JSON order
 * into a display map in data and keep its raw JSON text in intentData at the same index. pagenew
 * and loadmore carry the paging state between pulls: the page counter is advanced before a
 * load-more request and stepped back when that request adds no rows. Tapping a row opens the
 * detail screen with that order's JSON, and coming back from it reloads page 1.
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

public class HistoDelivActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private XListView orderMessage;
	private MyProgerssDialog myDialog;
	private ImageView back;

	/**
	 * Row maps fed to HistDeliveryAdapter; index i here matches index i in intentData, since both
	 * lists get one entry per JSON order in the same loop.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Each loop iteration assigns a fresh HashMap before filling and adding it, so no two rows
	 * share one map.
	 */
	private HashMap<String, String> map;
	private List<String> intentData = new ArrayList<String>();
	/**
	 * Last page asked for or loaded; reset to 1 on each full refresh and incremented before each
	 * load-more request.
	 */
	int pagenew = 1;
	/**
	 * Becomes false once a page returns fewer than 10 orders; onLoadMore then does nothing until a
	 * refresh sets it back to true.
	 */
	boolean loadmore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_delivery);

		// initview must run first because initxlist uses both orderMessage and back.
		initview();
		initxlist();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onItemClick starts the detail screen with, so returning from
		// it reloads page 1 whatever the result code.
		if (requestCode == 1) {
			initxlist();
		}
	}

	private void initview() {
		orderMessage = (XListView) findViewById(R.id.ordermessage);
		back = (ImageView) findViewById(R.id.back);
		// Passing this routes the list's pull gestures to onRefresh and onLoadMore below.
		orderMessage.setXListViewListener(this);
		orderMessage.setPullLoadEnable(true);
	}

	@Override
	public void onRefresh() {
		initxlist();
	}

	@Override
	public void onLoadMore() {
		if (loadmore) {
			pagenew = pagenew + 1;
			xlistmore(pagenew);
		}
	}

	/**
	 * Ends both the pull-down and pull-up indicators; it is called on every completion path of
	 * both requests, so neither spinner stays running.
	 */
	private void onLoad() {
		orderMessage.stopRefresh();
		orderMessage.stopLoadMore();
		orderMessage.setRefreshTime("刚刚");
	}

	private void initxlist() {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token",
					SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					this, "member_id"));
			// Always page 1: a refresh discards earlier pages rather than reloading each of them.
			params.put("pagenow", 1);
			// Requests time out after 5000 ms, and a timeout arrives in onFailure.
			client.setTimeout(5000);
			client.post("https://api.example/index.php/Api/person/historysend", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is only shown for a full refresh; xlistmore
							// shows none.
							myDialog = new MyProgerssDialog(
									HistoDelivActivity.this);
							myDialog.SetMessage("请稍后。。。");
							myDialog.showDialog();
						};

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							myDialog.dismissDialog();
							Log.i("shandi", "--历史发货数据：" + new String(arg2));
							try {
								// A body that is not a JSON array, or an order missing order_sn,
								// goods_name, money_reward or status, throws JSONException; the
								// adapter is then not replaced, but the indicators are still
								// stopped.
								JSONArray ja = new JSONArray(new String(arg2));
								// A new list is made here, and the adapter built below wraps it,
								// so later pages from xlistmore append to this same list.
								data = new ArrayList<HashMap<String, String>>();
								intentData.clear();
								// the list starts over at the first page
								pagenew = 1;
								loadmore = true;
								orderMessage.setPullLoadEnable(true);
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsonObject = ja.getJSONObject(i);
									// The raw order text is kept so the detail screen can be given
									// the whole JSON object, not only the fields shown in the row.
									intentData.add(jsonObject.toString());

									map = new HashMap<String, String>();
									map.put(
											"order_id",
											"订单编号："
													+ jsonObject
															.getString("order_sn"));
									map.put("goods_name", "货物名称："
											+ jsonObject.getString("goods_name"));
									map.put("fee",
											jsonObject.getString("money_reward"));

									// Status codes 0, 1, 2, 3, 5 and 7 each get their own label;
									// any other value, for example 4 or 6, falls to the final else
									// label.
									if (jsonObject.getString("status").equals(
											"0")) {
										map.put("state", "【无人接单】");
									} else if (jsonObject.getString("status")
											.equals("1")) {
										map.put("state", "【等待取货】");
									} else if (jsonObject.getString("status")
											.equals("2")) {
										map.put("state", "【已完成】");
									} else if (jsonObject.getString("status")
											.equals("3")) {
										map.put("state", "【已取消】");
									} else if (jsonObject.getString("status")
											.equals("5")) {
										map.put("state", "【异常订单】");
									} else if (jsonObject.getString("status")
											.equals("7")) {
										map.put("state", "【支付异常】");
									} else {
										map.put("state", "【发货中】");
									}

									data.add(map);
								}
								// A new adapter over the current data is set on each load instead
								// of notifying an existing one.
								HistDeliveryAdapter adapter = new HistDeliveryAdapter(
										HistoDelivActivity.this, data);
								adapter.notifyDataSetChanged();
								orderMessage.setAdapter(adapter);
								onLoad();
							} catch (JSONException e) {
								e.printStackTrace();
								onLoad();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							myDialog.dismissDialog();
							onLoad();
							ToastManager.getInstance(HistoDelivActivity.this).showToast("网络请求超时");
						}
					});
		} else {
			onLoad();
			ToastManager.getInstance(this).showToast("请检查网络！");
		}
		// These listeners are attached on every refresh; each call replaces the listener set
		// before.
		orderMessage.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fetches one later page and appends its rows to data and intentData; the caller has already
	 * bumped pagenew to page, so each path that adds no rows steps it back by one.
	 */
	private void xlistmore(int page) {
		if (NetworkUtil.isOnline(this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token",
					SharedPreferencesConfig.getStringConfig(this, "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					this, "member_id"));
			params.put("pagenow", page);
			client.setTimeout(5000);
			client.post("https://api.example/index.php/Api/person/historysend", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();

						};

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.i("shandi", "--历史发货数据：" + new String(arg2));
							try {
								JSONArray ja = new JSONArray(new String(arg2));
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsonObject = ja.getJSONObject(i);
									intentData.add(jsonObject.toString());

									map = new HashMap<String, String>();
									map.put(
											"order_id",
											"订单编号："
													+ jsonObject
															.getString("order_sn"));
									map.put("goods_name", "货物名称："
											+ jsonObject.getString("goods_name"));
									map.put("fee",
											jsonObject.getString("money_reward"));

									if (jsonObject.getString("status").equals(
											"0")) {
										map.put("state", "【无人接单】");
									} else if (jsonObject.getString("status")
											.equals("1")) {
										map.put("state", "【等待取货】");
									} else if (jsonObject.getString("status")
											.equals("2")) {
										map.put("state", "【已完成】");
									} else if (jsonObject.getString("status")
											.equals("3")) {
										map.put("state", "【已取消】");
									} else if (jsonObject.getString("status")
											.equals("5")) {
										map.put("state", "【异常订单】");
									} else if (jsonObject.getString("status")
											.equals("7")) {
										map.put("state", "【支付异常】");
									} else {
										map.put("state", "【发货中】");
									}

									data.add(map);
								}

								// a short page means the last page was reached
								if (ja.length() < 10) {
									// For example, with 7 orders returned, paging is switched off
									// both here and in the list footer, so no request for the next
									// page follows.
									loadmore = false;
									showToast("没有更多数据了");
									orderMessage.setPullLoadEnable(false);
								}
								HistDeliveryAdapter adapter = new HistDeliveryAdapter(
										HistoDelivActivity.this, data);
								adapter.notifyDataSetChanged();
								orderMessage.setAdapter(adapter);
								// Selects the last row so the view stays at the bottom, where the
								// newly appended page is.
								orderMessage.setSelection(adapter.getCount()-1);
								onLoad();
							} catch (JSONException e) {
								e.printStackTrace();
								// Example: pagenew was 2 for this request; going back to 1 means
								// the next pull-up asks for page 2 again.
								pagenew = pagenew - 1;
								onLoad();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// the same page is asked for again on the next pull
							pagenew = pagenew - 1;
							onLoad();
							ToastManager.getInstance(HistoDelivActivity.this).showToast("网络请求超时");
						}
					});
		} else {
			// Offline, no request is sent, so the increment made in onLoadMore is undone here too.
			pagenew = pagenew - 1;
			onLoad();
			ToastManager.getInstance(this).showToast("请检查网络！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list header takes position 0
		Intent intent = new Intent(HistoDelivActivity.this, HisoDelivMessActivity.class);
		// The detail screen gets the order's raw JSON under netdata, and this screen always sends
		// flag 1.
		intent.putExtra("netdata", intentData.get(position - 1));
		intent.putExtra("flag", "1");
		startActivityForResult(intent, 1);
	}
}
