/*
 * Loads the signed-in member's frequently used origin and destination pairs from the server and
 * shows them in a pull-to-refresh list. onCreate binds the views, wires the listeners, then starts
 * the first load. Pull-down refresh and pull-up load-more both run the same request, so each
 * response replaces the whole list rather than adding to it. The request callbacks share the
 * progress dialog field, and every outcome ends in onLoad so the list leaves its loading state.
 */
package com.example.shandi.fragment.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.MyCaresAdapter;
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

//常用地址的Activity
public class UsuallyAddrActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private XListView xlistview;
	private ImageView back;
	/**
	 * Rebuilt from scratch on each successful response; each row holds display text under
	 * "on_address" and "to_address" plus the server "id".
	 */
	private List<HashMap<String, String>> data;
	private HashMap<String, String> map;
	private MyCaresAdapter careAdpater;
	
	private MyProgerssDialog mydialog;//进度Dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usually_addr);
		initview();
		//监听器集合设置
		initListener();
		//网络数据加载
		initNetDataLoad();
	}
	/*
	 * 初始化视图控件
	 */
	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		xlistview = (XListView) findViewById(R.id.mycares_lv);
		// Routes pull-down and pull-up gestures to onRefresh and onLoadMore below; load-more stays
		// enabled after every load.
		xlistview.setXListViewListener(this);
		xlistview.setPullLoadEnable(true);
	}
	/*
	======================重写XlistView的必须要实现的方法onRefresh()===========================================
	*/
	//当刷新的时候执行
	@Override
	public void onRefresh() {
		initNetDataLoad();
	}
	//当加载更多的时候执行
	@Override
	public void onLoadMore() {
		// Load-more fetches the same full list as a refresh, since the request carries no page or
		// offset parameter.
		initNetDataLoad();
	}
	//当刷新完毕后停止刷新和加载状态
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	/*
	=========================获取网络数据===========================================
	*/
	private void initNetDataLoad() {
		if (NetworkUtil.isOnline(this)) {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		// Five-second timeout; when it expires the call reaches onFailure, which reports it as a
		// network timeout.
		sendclient.setTimeout(5000);
		RequestParams params = new RequestParams();
		params.put("token", SharedPreferencesConfig.getStringConfig(this, "logintoken"));
		params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
		Log.i("shandi", "--发送请求member_id:"+SharedPreferencesConfig.getStringConfig(this, "member_id"));
		sendclient.post("https://server.example/index.php/Api/person/changyongdi", params, new AsyncHttpResponseHandler(){
			//开始时加载等待对话框
						@Override
						public void onStart() {
							super.onStart();
							// A new dialog is created for each request and stored in the shared
							// field that onSuccess and onFailure dismiss.
							mydialog = new MyProgerssDialog(UsuallyAddrActivity.this);
							mydialog.SetMessage("请稍后。。。");
							mydialog.showDialog();
						}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mydialog.dismissDialog();
				Log.i("shandi", "--常用地址返回结果："+new String(responseBody));
				//解析json
				try {
					data = new ArrayList<HashMap<String,String>>();
					 // Expects the body to be a top-level JSON array; anything else goes to the
					 // JSONException branch, which keeps the previous list on screen.
					 JSONArray array = new JSONArray(new String(responseBody));
					 for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						map = new HashMap<String, String>();
						// The labels are stored inside the strings themselves, so the adapter
						// shows them exactly as built here.
						map.put("on_address", "所在地："+obj.getString("location"));
						map.put("to_address", "抵达地："+obj.getString("destination"));
						map.put("id", obj.getString("id"));
						data.add(map);
					}
					 // A fresh adapter is attached after each load instead of updating the old
					 // one.
					 careAdpater = new MyCaresAdapter(UsuallyAddrActivity.this,data);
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
				onLoad();
				ToastManager.getInstance(UsuallyAddrActivity.this).showToast("网络请求超时");
			}
		});
	}else {
		// Offline, no request is made, but the list indicators are still stopped.
		onLoad();
		ToastManager.getInstance(this).showToast("请检查网络！");
	}
	}
	/*
	========================各种监听器===========================================
	*/
	private void initListener() {
		back.setOnClickListener(this);
		xlistview.setOnItemClickListener(this);
	}
	//监听器方法的重写
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only reports the clicked position; no address is opened.
		ToastManager.getInstance(this).showToast("第"+position+"项被点击了。");
	}
}
