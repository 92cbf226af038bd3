/*
 * Lets the user find friends in two ways. On creation it reads the device contacts and posts their
 * numbers with the saved member_id to the mail-list endpoint. It then fills the list with one row
 * per contact, carrying the server's code or 4 for an SMS invite. The search button posts the
 * typed number to the find endpoint and, when a member is found, shows a card with name, intro and
 * head image. The card's add button posts the remembered addmember_id and, on success, repeats the
 * search. Each request is skipped silently when offline and shows its own progress dialog from
 * onStart until the response.
 */
package com.example.shandi.fragment.friend;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.fragment.friend.phone.ContactMember;
import com.example.shandi.fragment.friend.phone.GetPhoneNum;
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

public class AddFriend extends BaseActivity  implements View.OnClickListener{
	
	private EditText edphone;
	private Button btnSoSO;
	private Button btnaddButton;
	private LinearLayout linFirendLayout;
	MyProgerssDialog myProgerssDialog;
	MyProgerssDialog myProgerssDialog2;
	MyProgerssDialog myProgerssDialog3;
	private ImageView imhead;
	private TextView tvname;
	private TextView tvjieshao;
	/**
	 * Set only from a successful search response; until a search finds someone it is null, and the
	 * add button sends it that way.
	 */
	private String addmember_id;
	private ImageView imageBack;
	/**
	 * listphoneList holds just the numbers sent to the server; contenList holds one row per
	 * contact in the same order, with name, phone, empty member_id and code 4.
	 */
	private List<String> listphoneList=new ArrayList<String>();
	private List<HashMap<String, Object>> contenList=new ArrayList<HashMap<String,Object>>();
	private ListView contentListView;
	/**
	 * Recreated on every checkPhone call, then filled with one row per member the server returns.
	 */
	List<HashMap<String, Object>> netlist;
	List<ContactMember> memberblist;
	private int post=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		inintView();
		
	}
	private void inintView() {
		imhead=(ImageView) findViewById(R.id.ivLoginHead);
		tvname=(TextView) findViewById(R.id.friend_name);
		tvjieshao=(TextView) findViewById(R.id.friendjishao);
		btnaddButton=(Button) findViewById(R.id.btnadd);
		btnaddButton.setOnClickListener(this);
		linFirendLayout=(LinearLayout) findViewById(R.id.linsoso);
		btnSoSO=(Button) findViewById(R.id.btnsoso);
		btnSoSO.setOnClickListener(this);
		edphone=(EditText) findViewById(R.id.sosophone);
		imageBack=(ImageView) findViewById(R.id.back);
		imageBack.setOnClickListener(this);
		contentListView=(ListView) findViewById(R.id.list);
		
		Cursor c = null;  
		
		memberblist=GetPhoneNum.getContact(AddFriend.this, c);
		
		// getContact returns the contact list directly, so the mail-list request is started while
		// the activity is still being created.
		checkPhone(datez(memberblist));
		

	}
	//获取手机号
	public List<String> datez(List<ContactMember> list) {
		
			// Appends to the fields rather than to fresh lists, so the returned list is the
			// listphoneList field itself.
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> conteHashMap=new HashMap<String, Object>();
				conteHashMap.put("name", list.get(i).getContact_name());
				conteHashMap.put("phone", list.get(i).getContact_phone());
				conteHashMap.put("member_id", "");
				// Code 4 marks a contact with no known member, which the adapter shows as an SMS
				// invite button.
				conteHashMap.put("code",4);
				contenList.add(conteHashMap);
				listphoneList.add(list.get(i).getContact_phone());
			}
		
			return listphoneList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btnsoso:
			// Only an empty field is rejected here; the number is sent as typed, with no pattern
			// check such as CheckPhone.
			if (!edphone.getText().toString().equals("")) {
				findFriend();
			}else{
				ToastManager.getInstance(this).showToast("请输入手机号码！");
			}
			
			break;
		case R.id.btnadd:
			
			// Relies on a previous search having stored addmember_id for the member shown on the
			// card.
			addFriend(addmember_id);
			break;

		default:
			break;
		}
	}
	private void checkPhone(List<String> phone){
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog3=new MyProgerssDialog(this);
			myProgerssDialog3.SetMessage("加载数据中...");

			netlist=new ArrayList<HashMap<String,Object>>();
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			// The whole list of contact numbers goes in a single phone parameter, alongside the
			// current user's id from shared preferences.
			params.put("phone", phone);
			params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			httpClient.post("https://api.friendapp.example//index.php/Api/user/maillist", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					myProgerssDialog3.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					myProgerssDialog3.dismissDialog();
					Log.i("---", "----"+new String(responseBody));
					// A body of exactly [] means no contact is a member; parsing is skipped, but
					// the adapter is still set, so every contact then shows as an invite row.
					if (!new String(responseBody).equals("[]")) {
						try {
							JSONArray jsonArray1=new JSONArray(new String(responseBody));
							JSONObject jsonObject1=null;
							for (int i = 0;i<jsonArray1.length();i++) {
								jsonObject1=jsonArray1.getJSONObject(i);
								HashMap<String, Object> conteHashMap=new HashMap<String, Object>();
								// The row's name comes from the local contact: the scan keeps the
								// index of the last contenList row whose phone equals the returned
								// phone.
								for (int k = 0; k < contenList.size(); k++) {
									if (jsonObject1.getString("phone").equals(contenList.get(k).get("phone"))) {
										nameflag=k;
									}
								}
								
								conteHashMap.put("name", contenList.get(nameflag).get("name"));
								conteHashMap.put("phone", jsonObject1.getString("phone"));
								conteHashMap.put("member_id", jsonObject1.getString("member_id"));
								// A missing or non-numeric field throws JSONException; the catch
								// ends the loop, and the rows already in netlist are kept.
								conteHashMap.put("code", jsonObject1.getInt("code"));
								netlist.add(conteHashMap);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Example: contacts A 111 and B 222 with a server answer of phone 222,
					// member_id 9, code 1 give netlist row B 222 9 1. checkDate then yields A 111
					// with code 4 and B 222 with code 1.
					contentListView.setAdapter(new ContenPoneAdapter(AddFriend.this, checkDate(contenList, netlist)));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					myProgerssDialog3.dismissDialog();
				}
			});
		}
	}
	int nameflag=0;
	List<HashMap<String, Object>> datelist=new ArrayList<HashMap<String,Object>>();
	/**
	 * Builds the display rows in contact order: each contact is replaced by the server row with
	 * the same phone if there is one, or else kept as it is. Rows are appended to the datelist
	 * field, which is also what the method returns.
	 */
	private List<HashMap<String, Object>> checkDate(
			List<HashMap<String, Object>> contlist,
			List<HashMap<String, Object>> netlist) {
		Log.i("--","---contlist:"+contlist.toString());
		Log.i("--","---net:"+netlist.toString());
		for (int i = 0; i < contlist.size(); i++) {
			for (int j = 0; j < netlist.size(); j++) {
				if (contlist.get(i).get("phone").equals(netlist.get(j).get("phone"))) {
					// Keeps the index of the last matching server row; 1000 serves as the no-match
					// marker and is restored after each contact.
					dateflag=j;
				}
			}
			if (dateflag!=1000) {
				HashMap<String, Object> datemap=new HashMap<String, Object>();
				datemap.put("name", netlist.get(dateflag).get("name"));
				datemap.put("phone",netlist.get(dateflag).get("phone"));
				datemap.put("member_id",netlist.get(dateflag).get("member_id"));
				datemap.put("code",netlist.get(dateflag).get("code"));
				datelist.add(datemap);
			}else{
				HashMap<String, Object> datemap=new HashMap<String, Object>();
				datemap.put("name", contlist.get(i).get("name"));
				datemap.put("phone",contlist.get(i).get("phone"));
				datemap.put("member_id",contlist.get(i).get("member_id"));
				datemap.put("code",contlist.get(i).get("code"));
				datelist.add(datemap);
			}
			dateflag=1000;
		}
		return datelist;
	}
	int dateflag=1000;

	public void addFriend(String memberid) {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog2=new MyProgerssDialog(this);
			myProgerssDialog2.SetMessage("添加好友中...");
			
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("hymember_id",memberid);
			params.put("memember_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			// hymember_id carries the member to add and memember_id the current user's id from
			// shared preferences.
			httpClient.post("https://api.friendapp.example//index.php/Api/user/addfriends", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					myProgerssDialog2.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("---","---"+new String(responseBody));
					myProgerssDialog2.dismissDialog();
					// An empty body only dismisses the dialog; neither toast is shown.
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject jsonObject=new JSONObject(new String(responseBody));
							if (jsonObject.getString("err_code").equals("1")) {
								ToastManager.getInstance(AddFriend.this).showToast("添加成功！");
								// Repeats the search for the number still in the field, so the
								// server's new code redraws the add button.
								findFriend();
								
							}else{
								ToastManager.getInstance(AddFriend.this).showToast("添加失败！");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(AddFriend.this).showToast("添加失败！");
					myProgerssDialog2.dismissDialog();
				}
			});
		}
	}
	private void findFriend() {
		if (NetworkUtil.isOnline(this)) {
			myProgerssDialog=new MyProgerssDialog(this);
			myProgerssDialog.SetMessage("查询好友中...");

			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			// The number is read from the field when the request is built, not when the response
			// arrives.
			params.put("phone", edphone.getText().toString());
			params.put("member_id", SharedPreferencesConfig.getStringConfig(this, "member_id"));
			httpClient.post("https://api.friendapp.example//index.php/Api/user/findfriends", params, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					myProgerssDialog.showDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					myProgerssDialog.dismissDialog();
					Log.i("---", "---"+new String(responseBody));
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject jsonObject=new JSONObject(new String(responseBody));
							// err_code 0 means the number belongs to no member, and 1 means a
							// member was found; any other value is treated as an existing friend.
							// The first and last cases hide the card and show the contact list.
							if (jsonObject.getString("err_code").equals("0")){
								contentListView.setVisibility(View.VISIBLE);
								ToastManager.getInstance(AddFriend.this).showToast("该手机号码没有注册会员！");
								linFirendLayout.setVisibility(View.GONE);
							}else if (jsonObject.getString("err_code").equals("1")) {
								// With no data object only this toast appears; getJSONObject then
								// throws, and the catch skips the rest, leaving the views as they
								// were.
								if (jsonObject.optJSONObject("data") == null) {
									ToastManager.getInstance(AddFriend.this).showToast("不能添加自己为好友！");
								}
								JSONObject jsonObject1=jsonObject.getJSONObject("data");
								contentListView.setVisibility(View.GONE);
								// code is read from the top level of the response, not from data;
								// 2 means already added and disables the button.
								if (jsonObject.getInt("code")==2) {
									btnaddButton.setText("已添加");
									btnaddButton.setEnabled(false);
								}else{
									btnaddButton.setText("添加");
									btnaddButton.setEnabled(true);
								}
								linFirendLayout.setVisibility(View.VISIBLE);
								tvjieshao.setText(""+jsonObject1.getString("gerenjieshao"));
								tvname.setText(""+jsonObject1.getString("member_name"));
								
								// This is the only place addmember_id is set, and the add button
								// reads it.
								addmember_id=jsonObject1.getString("member_id");
								ShanDiApplication.imageLoader.displayImage(jsonObject1.getString("head_img"),
										imhead);
								
							}else {
								linFirendLayout.setVisibility(View.GONE);
								contentListView.setVisibility(View.VISIBLE);
								ToastManager.getInstance(AddFriend.this).showToast("该手机号码已经是你的好友了！");
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// On failure only the dialog is dismissed; no message is shown and the views
					// stay unchanged.
					myProgerssDialog.dismissDialog();
				}
			});
			
		}
	};
	
}
