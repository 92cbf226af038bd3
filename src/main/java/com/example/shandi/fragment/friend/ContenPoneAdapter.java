/*
 * Shows one row per contact with its name and an action button whose label and behaviour depend on
 * the row's code. Code 1 sends a friend request for the row's member_id, code 2 shows a disabled
 * added state, and code 4 sends an SMS invite when a ready SIM is present. Rows are HashMaps with
 * name, phone, member_id and code keys, as built by AddFriend. A successful request sets code 2 on
 * the matching rows so that recycled views redraw in the added state.
 */
package com.example.shandi.fragment.friend;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.fragment.friend.phone.GetPhoneNum;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContenPoneAdapter extends BaseAdapter{

	private Context context;
	private List<HashMap<String, Object>> list;
	Cache cache;
	MyProgerssDialog myProgerssDialog2;
	int code;
	public ContenPoneAdapter(Context context,List<HashMap<String, Object>> list) {
		this.context=context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list!=null) {
			this.list=list;
		} else {
			this.list=new ArrayList<HashMap<String,Object>>();
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.conten_list_itme, null);
			cache=new Cache();
			cache.tvname=(TextView) convertView.findViewById(R.id.tvname);
			cache.btnButton=(Button) convertView.findViewById(R.id.btn);
			convertView.setTag(cache);
		}
		// Read back from the tag for both new and recycled rows; cache is a single field, so it
		// refers only to the row being bound at the moment.
		cache=(Cache)convertView.getTag();
		cache.tvname.setText(""+list.get(position).get("name"));
			// AddFriend stores code as an Integer in every row it builds, so this cast holds for
			// those rows.
			code=(Integer) list.get(position).get("code");
		
		// A new listener is set on each bind, replacing the one on a recycled button; it reads
		// code from the list at click time, so later updates to the row count.
		cache.btnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("---", "---position-"+v.getTag()+"++"+v.toString()+position+cache.btnButton.getText().toString());
				// Clicks on rows with any other code, such as 2, do nothing.
				if ((Integer) list.get(position).get("code")==1) {
					addFriend(""+list.get(position).get("member_id"), (Button) v);
				}
				if ((Integer) list.get(position).get("code")==4) {
					// The success toast is shown right after sendMS returns; it does not wait for
					// a delivery report.
					if (isCanUseSim()) {
					GetPhoneNum.sendMS(""+list.get(position).get("phone"), "便利达下载地址：http://zhushou.360.cn/detail/index/soft_id/2987777");
						
						ToastManager.getInstance(context).showToast("发送短信成功！");
					}else {
					ToastManager.getInstance(context).showToast("无移动网络!");
					}
				}
			}
		});
		// For any other code, the button keeps whatever text and enabled state the view already
		// had.
		switch (code) {
		case 1:
			cache.btnButton.setText("添加");
			cache.btnButton.setEnabled(true);
			break;
		case 2:
			cache.btnButton.setText("已添加");
			cache.btnButton.setEnabled(false);
			break;
		case 4:
			cache.btnButton.setText("短信邀请");
			cache.btnButton.setEnabled(true);
			break;
		default:
			break;
		}

		return convertView;
	}
	/**
	 * Holds a row's views in its tag, so a recycled row needs no second findViewById.
	 */
	public static class Cache{
		private TextView tvname;
		private Button btnButton;
	}
	
	/**
	 * 判断SIM 卡是否可用
	 * @return ： true， 可用，false，不可用
	 */
	public  boolean isCanUseSim() {
		// Stays false unless the SIM state is SIM_STATE_READY; any exception thrown while reading
		// the state also leaves it false.
		boolean flag = false;
			try{
				TelephonyManager telMgr = (TelephonyManager)context .getSystemService(Context.TELEPHONY_SERVICE);
				int state = telMgr.getSimState();
				if(TelephonyManager.SIM_STATE_READY == state)// sim卡存在且可用
					flag = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		
		return flag;
	}
	
	/**
	 * Sends the same add request as AddFriend. The clicked button is passed in so it can be
	 * switched to the added state directly.
	 */
	private void addFriend(final String memberid, final Button button) {
		if (NetworkUtil.isOnline(context)) {
			myProgerssDialog2=new MyProgerssDialog(context);
			myProgerssDialog2.SetMessage("添加好友中...");
			
			AsyncHttpClient httpClient=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("hymember_id",memberid);
			params.put("memember_id", SharedPreferencesConfig.getStringConfig(context, "member_id"));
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
					if (!new String(responseBody).equals("")) {
						try {
							JSONObject jsonObject=new JSONObject(new String(responseBody));
							if (jsonObject.getString("err_code").equals("1")) {
								button.setText("已添加");
								button.setEnabled(false);
								// Marks every row with this member_id as code 2, so a later rebind
								// of a recycled view shows the disabled label too.
								for (HashMap<String, Object> item : list)
									if (memberid.equals("" + item.get("member_id"))) item.put("code", 2);
								ToastManager.getInstance(context).showToast("添加成功！");
							}else{
								ToastManager.getInstance(context).showToast("添加失败！");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
					// On failure only the dialog is dismissed, with no toast, so the button stays
					// enabled for another try.
					myProgerssDialog2.dismissDialog();
				}
			});
		}
	}
}
