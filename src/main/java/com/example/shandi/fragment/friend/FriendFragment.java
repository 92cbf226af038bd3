/*
 * Shows the signed-in member's friends in a swipe list: a swipe reveals a delete button, and a tap
 * opens that friend's ranking screen. getDate clears and refills three lists that stay
 * index-aligned with the rows. listid holds each friendship record id used for deletion, list
 * holds the friend's member id used when a row is opened, and ListData holds the name,
 * introduction and image the adapter draws. onCreateView must call findViewsByID before getDate,
 * because getDate uses listallFriend. Pulling down and pulling up both reload the whole list.
 */
package com.example.shandi.fragment.friend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mapapi.SDKInitializer;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.ListAllAdapter;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.diyview.PullToRefreshView;
import com.example.shandi.fragment.person.MyRanking;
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

public class FriendFragment extends Fragment {
	private PullToRefreshView pullToRefreshView;
	MyProgerssDialog myProgerssDialog,myProgerssDialog2;
	/**
	 * Row data for the adapter, one map per friend with the keys name, jieshao and image; entry i
	 * matches listid and list at index i.
	 */
	private  List<HashMap<String, Object>> ListData = new ArrayList<HashMap<String, Object>>();
	ListAllAdapter listadapterAdapter; 
	private View v;
	/**
	 * Friend member ids taken from hymember_id; one is passed as member_id when its row is tapped.
	 */
	private List<String> list = new ArrayList<String>();
	private  SwipeMenuListView listallFriend;
	/**
	 * Friendship record ids taken from the id field; one is sent to delete when its row is swiped
	 * away.
	 */
	private List<Integer> listid = new ArrayList<Integer>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化app
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getActivity().getApplicationContext());
		v= inflater.inflate(R.layout.fragment_myfriend, null);
		// Must come before getDate, which calls removeAllViewsInLayout on listallFriend and later
		// sets its adapter.
		findViewsByID();
		getDate();
		pullToRefreshView = (PullToRefreshView) v.findViewById(R.id.refresh);
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getDate();
						// getDate only queues an asynchronous request, so the indicator is
						// dismissed at once, not when the new data arrives.
						pullToRefreshView.onRefreshComplete();
					}
				});
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						getDate();
						pullToRefreshView.onRefreshComplete();
					}
				});
					
			// Each row gets a single delete item 90dp wide; as the only item it arrives as index 0
			// in the click listener below.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
	                deleteItem.setWidth(dp2px(90));
	                deleteItem.setIcon(R.drawable.delete_press);
	                menu.addMenuItem(deleteItem);
					
				}
			};
			// set creator
			listallFriend.setMenuCreator(creator);
			// step 2. listener item click event
			listallFriend.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						Log.i("--", "---position:"+position);
						// The row leaves all three aligned lists right away, before the server
						// answers, and delete's toast reports whether the server accepted it. All
						// three removals must happen together, or later positions would point at
						// the wrong friend.
						delete(listid.get(position));
						ListData.remove(position);
						listid.remove(position);
						list.remove(position);
						listadapterAdapter.notifyDataSetChanged();
						break;
					}
					return false;
				}
			});

			// set SwipeListener
			listallFriend.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

				@Override
				public void onSwipeStart(int position) {
					// swipe start
				}

				@Override
				public void onSwipeEnd(int position) {
					// swipe end
				}
			});
		
		return v;
	}
	
	/**
	 * Scales dp by the screen density and truncates to int; at density 2.0, dp2px(90) gives 180.
	 */
	public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getActivity().getResources().getDisplayMetrics());
    }
	
	/**
	 * 删除好友
	 * @param id
	 */
	public void delete(int id){
		// When offline, nothing is sent and no message is shown.
		if (NetworkUtil.isOnline(getActivity())) {
			myProgerssDialog2 = new MyProgerssDialog(getActivity());
			myProgerssDialog2.SetMessage("删除好友中...");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url ="https://app-server.example//index.php/Api/user/shanchuhaoyou"; 
			
			RequestParams params = new RequestParams();
			// The friendship record id from listid is sent, not the friend's member id.
			params.put("id", id);
			Log.i("", "---"+params.toString());
			httpClient.post(url, params,new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();

					myProgerssDialog2.showDialog();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					myProgerssDialog2.dismissDialog();

					Log.i("--", "---删除好友："+new String(responseBody));
					
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// err_code 1 shows the success toast and any other value shows the failure
						// toast; a body that is not JSON is only logged.
						if (jsonObject.getInt("err_code") ==1) {
							ToastManager.getInstance(getActivity()).showToast("删除好友成功！");
						}
						else {
							ToastManager.getInstance(getActivity()).showToast("删除好友失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// A network failure only closes the progress dialog, and the row stays removed
					// from the local lists.
					myProgerssDialog2.dismissDialog();
				}
			});
		}
	}
	public void findViewsByID() {
		listallFriend = (SwipeMenuListView) v.findViewById(R.id.all_listview);
		listallFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),MyRanking.class);
				Bundle bundle = new Bundle();
				// position indexes list and ListData, which getDate fills in the same order as the
				// adapter rows.
				bundle.putString("member_id", list.get(position));
				bundle.putString("flage", "1");
				bundle.putString("name", ""+ListData.get(position).get("name"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	//我的好友
		private void getDate() {
			if (NetworkUtil.isOnline(getActivity())) {
				myProgerssDialog = new MyProgerssDialog(getActivity());
				myProgerssDialog.SetMessage("加载中...");
				// The lists are emptied before the request is sent, and the old adapter is
				// notified so it does not draw positions that no longer exist.
				listid = new ArrayList<Integer>();
				listid.clear();
				ListData.clear();
				list.clear();
				if (listadapterAdapter != null)
					listadapterAdapter.notifyDataSetChanged();
				listallFriend.removeAllViewsInLayout();
				AsyncHttpClient httpClient = new AsyncHttpClient();
				String url ="https://app-server.example//index.php/Api/user/friendslist"; 
				RequestParams params = new RequestParams();
				params.put("member_id", SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
				httpClient.post(url, params,new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();

						myProgerssDialog.showDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						myProgerssDialog.dismissDialog();
						Log.i("---", "haoyou"+new String(responseBody));
						// An empty body skips parsing, but a new adapter is still set below,
						// leaving the list empty.
						if (!(new String(responseBody).equals(""))) {
							try {
								JSONArray jsonArray = new JSONArray(new String(responseBody));
								// Each entry adds to listid, list and ListData in the same step so
								// the three stay aligned; a missing field throws JSONException and
								// ends the loop.
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									listid.add(jsonObject.getInt("id"));
									list.add(jsonObject.getString("hymember_id"));
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("name", jsonObject.getString("member_name"));
									hashMap.put("jieshao", jsonObject.getString("gerenjieshao"));
									hashMap.put("image", jsonObject.getString("head_img"));
									ListData.add(hashMap);
								}
					      } catch (JSONException e) {
								e.printStackTrace();
							}
						}
					      // A new adapter is built on every successful load, around the same
					      // ListData instance that the delete handler edits.
					      listadapterAdapter = new ListAllAdapter(ListData, getActivity());
					      listallFriend.setAdapter(listadapterAdapter);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						myProgerssDialog.dismissDialog();
					}
				});
			}
		}
		
		/**
		 * Turning menu visibility off sets the root view to GONE, and turning it on sets it
		 * VISIBLE; before onCreateView the view is null and only the superclass call runs.
		 */
		public void setMenuVisibility(final boolean visible) {
			super.setMenuVisibility(visible);
			if (this.getView() != null)
				this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
}
