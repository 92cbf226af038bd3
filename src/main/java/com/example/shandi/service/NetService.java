/*
 * Finds the device position and asks a server for nearby orders, raising a notification when the
 * first returned order is new. onCreate sets an hourly repeating alarm that restarts this service.
 * On each start, if the "check3" preference is on, it launches a Baidu location request, and the
 * first fix stops the client and passes its coordinates to locationMs. locationMs posts them with
 * the member id, parses the order list and compares the first order's id with the one kept in
 * order_id. err_code 1 leads to CreateInform, which opens MainActivity, and err_code 2 leads to
 * CreateInformMy, which carries the order's details to CopyOfIWantOrderActivity.
 */
package com.example.shandi.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.entity.NearOrder;
import com.example.shandi.fragment.home.jiedan.CopyOfIWantOrderActivity;
import com.example.shandi.main.view.guidemain.activity.MainActivity;
import com.example.utils.MyLog;
import com.example.utils.StringUtil;
import com.example.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetService extends Service implements BDLocationListener {
		/**
		 * Set by location() and set back to null after the first fix in onReceiveLocation.
		 */
		LocationClient mLocClient;
		AlarmManager mAlarmManager = null;
		/**
		 * Restarts this service each time the alarm fires.
		 */
		PendingIntent mPendingIntent = null;

		/**
		 * Runs when the service instance is created. The alarm starts now and repeats every
		 * 1000*60*60 = 3,600,000 ms, one hour. RTC alarms do not wake a sleeping device, and
		 * setInexactRepeating lets the system shift the exact times.
		 */
		@Override
		public void onCreate() {
			Log.i("tttt", "-----cesshi service");
			Intent intent = new Intent(getApplicationContext(),NetService.class);	
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mPendingIntent = PendingIntent.getService(NetService.this, 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			long cur = System.currentTimeMillis();
			mAlarmManager.setInexactRepeating(AlarmManager.RTC, cur,
					1000*60*60, mPendingIntent);
		}
		/**
		 * Runs on every start, including those fired by the hourly alarm.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i("tttt", "-----cesshi service22222");
			if(SharedPreferencesConfig.
					getBoolConfig2(getApplicationContext(), "check3")){
				//开启推送
				if(location==0){
					// Nothing in this class changes location from 0, so each start while check3 is
					// on begins a fresh request.
					location();
					
				}
			}
			// START_STICKY asks the system to recreate the service after it is killed and call
			// this method again, possibly with a null intent. The intent is not read here.
			return START_STICKY;
		}
		int location = 0;
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * Requests fixes every 1000 ms, with GPS on, in bd09ll coordinates, and reports them to
		 * onReceiveLocation. That callback stops the client after the first result, so each call
		 * leads to at most one upload.
		 */
		public LocationClient location() {

			mLocClient = new LocationClient(this); 
			mLocClient.registerLocationListener(this); 
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); 
			// 返回的定位结果是百度经纬度,默认值gcj02
			option.setCoorType("bd09ll");
			// 设置发起定位请求的间隔时间为1000ms
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
					
			mLocClient.start();

			return mLocClient;
		}

		/**
		 * Platform location listener registered by inintLocation. Updates and disabled providers
		 * both go to updateToNewLocation.
		 */
		final LocationListener mLocationListener01 = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) { // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
				updateToNewLocation(location);
			}

			@Override
			public void onProviderDisabled(String provider) { // 当Provider被disable时触发此函数，比如GPS被关闭
				// A disabled provider is passed on as a null location, which updateToNewLocation
				// turns into 0.0, 0.0.
				updateToNewLocation(null);
			}

			@Override
			public void onProviderEnabled(String provider) { // 当Provider被enable时触发此函数，比如GPS被打开
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) { // 当Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
			}

		};

		/**
		 * Registers the same listener with the GPS provider (at most every 3000 ms) and the
		 * network provider (every 1000 ms). Each also has a 1000 m minimum distance.
		 */
		public final void inintLocation(Context context) {

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 3000, 1000,
					mLocationListener01);

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 1000,
					mLocationListener01);
		}

		/**
		 * Uploads even for a null location, with both coordinates left at 0.0, and returns the
		 * argument unchanged.
		 */
		private Location updateToNewLocation(Location location) {
			System.out.println("--------zhixing--2--------");
			double latitude = 0.0;
			double longitude = 0.0;
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
				String timeString = "纬度:" + latitude + "\n经度:" + longitude; 

			}
			// Only the log uses this zero test. The upload below runs regardless.
			if(latitude!=0.0){
				System.out.println("--------反馈信息----------"+String.valueOf(latitude));
			}
			this.locationMs(latitude,longitude);
			return location;
		}
		/**
		 * 判断GPS或网络定位是否已开启
		 * 
		 */
		public final boolean isOPen() {
			// 获取LocationManager方式就像使用DateFormat传入Context和获取DateFormat实例类似
			LocationManager ls = (LocationManager) getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean GPS_status = ls.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NETWORK_status = ls
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// True when either GPS or network location is enabled. Both off gives false.
			if (GPS_status || NETWORK_status) {
				return true;
			} else {
				return false;
			}
		}
		
		
		/**
		 * Does nothing while offline. xpoint carries longitude and ypoint carries latitude.
		 * Results arrive in AsyncHttpClient's callbacks, and a failed request leaves order_id and
		 * nearList unchanged.
		 */
		public void locationMs(Double latitude,Double longitude){
			
			if(NetworkUtil.isOnline(getApplicationContext())){
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("xpoint", longitude);
				params.put("ypoint", latitude);
				params.put("member_id",SharedPreferencesConfig.getStringConfig(getApplicationContext(),"member_id"));
				
				Log.i("--", "附近订单消息推送："+params.toString());
				
				client.post("https://orders.example/index.php/Api/message/out_order",params,
						new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							MyLog.myLog("->"+new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(StringUtil.remove(
										""+new String(responseBody)));
								// Codes 1 and 2 are checked separately, and any other code changes
								// nothing. Both branches share order_id, so an order already
								// announced under one code is not announced again under the other.
								if(jsonObject.getInt("err_code")==1){
									Gson gson = new Gson();
									
									nearList.clear();
									// Gson builds a new list from the data array. Only its first
									// element is read afterwards, so data must hold at least one
									// order here.
									nearList = gson.fromJson(jsonObject.getJSONArray("data").toString(),
											new TypeToken<List<NearOrder>>(){}.getType());
									
									
									//判断是否和上次id一样
									if(!order_id.equals(""+nearList.get(0).getOrder_id())){
										
										// The first order's id, as a string, is the repeat key.
										// order_id starts empty and ""+id is never empty, so the
										// first parsed response always notifies.
										order_id = ""+nearList.get(0).getOrder_id();
										Log.i("0==", "----"+order_id);
										//开启推送
										CreateInform();									
										
										
										
										MyLog.myLog("->fuj:"+3.4);
									}
									
									
									
									MyLog.myLog("->fuj:"+4);
								}
								
								if(jsonObject.getInt("err_code")==2){
									
									
									
									MyLog.myLog("data->"+jsonObject.getJSONArray("data").toString());
									
									Gson gson = new Gson();								
									nearList.clear();
									nearList = gson.fromJson(jsonObject.getJSONArray("data").toString(),
											new TypeToken<List<NearOrder>>(){}.getType());
									
									//判断是否和上次id一样
									if(!order_id.equals(""+nearList.get(0).getOrder_id())){
										order_id = ""+nearList.get(0).getOrder_id();
										//开启推送
										CreateInformMy();
										
									}									
									}
								
								jsonObject.getInt("err_code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							
						}
					});
			}
		}
		/**
		 * Replaced on each parsed response. Both Create methods read element 0, so they must run
		 * only after a parse that filled it.
		 */
		List<NearOrder> nearList =new ArrayList<NearOrder>();
		/**
		 * Id of the last order that raised a notification.
		 */
		String order_id="";
		
		/**
		 * Passes the first order's fields as extras to CopyOfIWantOrderActivity. The key order_id
		 * holds the order's sn, and order_id2 holds its id.
		 */
		public void CreateInformMy(){
			
			Intent intent2 = new Intent(getApplicationContext(),CopyOfIWantOrderActivity.class);
			
			MyLog.myLog("nearlist->"+nearList.toString()+"--"+nearList.size()+"--"+nearList.get(0).getOrder_sn());
			
			Bundle bd=new Bundle();
			bd.putString("order_id2", ""+nearList.get(0).getOrder_id());
			bd.putString("order_id", ""+nearList.get(0).getOrder_sn());
			bd.putString("poster",nearList.get(0).getLaunch_name());
			bd.putString("only_code",nearList.get(0).getOnly_code());
			bd.putString("goods_name", nearList.get(0).getGoods_name());
			bd.putString("goods_type",nearList.get(0).getType());
			bd.putString("weight", nearList.get(0).getWeight());
			bd.putString("on_address",nearList.get(0).getLocation());
			bd.putString("to_address",nearList.get(0).getDestination());
			bd.putString("vehicle", nearList.get(0).getVehicle());
			bd.putString("arrive_time",Utils.getStrTime(""+nearList.get(0).getDelivery_times()));
			bd.putString("fee",nearList.get(0).getMoney_reward());

			bd.putString("goods_price", nearList.get(0).getGoods_price());
			
			bd.putString("remarks",nearList.get(0).getComments());
			intent2.putExtras(bd);
			
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// tapping an older alert opens the latest order's details.
			PendingIntent mPendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			// Both Create methods post under id 110, so each new alert replaces whichever one is
			// showing.
			Notification notification2 = new Notification(R.drawable.ic_launcher,
					"有你关注的订单~~",System.currentTimeMillis());
			notification2.setLatestEventInfo(getApplicationContext(), "点击查看", "有你关注的订单", mPendingIntent2);
			// The check1 and check2 preferences add sound and vibration. The flags are ORed into
			// defaults, so both can apply at once.
			if (SharedPreferencesConfig.getBoolConfig2(getApplicationContext(),
					"check1")) {
				notification2.defaults |= Notification.DEFAULT_SOUND;
				notification2.sound = Uri
						.parse("file:///android_asset/shengyin.mp3");
				// After these two assignments, sound holds the entry appended to
				// INTERNAL_CONTENT_URI.
				notification2.sound = Uri.withAppendedPath(
						   android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						   "6");
			}
			if (SharedPreferencesConfig.getBoolConfig2(getApplicationContext(),
					"check2")) {
				notification2.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibreats2 = {0,100,200,300};
				notification2.vibrate=vibreats2;	//设置震动
			}
			NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager2.notify(110, notification2);		
			
		}
		
		/**
		 * Opens MainActivity with a fixed "id" extra and shows the first order's goods name,
		 * reward and destination.
		 */
		public void CreateInform(){
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);		
			
			Bundle bundle = new Bundle();
			bundle.putString("id", "123456");
			intent.putExtras(bundle);
			
			// With request code 0 and flags 0, an existing matching PendingIntent is reused as it
			// is. The extras here are constant, so what is delivered stays the same.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			// The "notion" preference is set true before the alert is posted.
			SharedPreferencesConfig.saveBoolConfig2(getApplicationContext(), "notion", true);
			Notification notification = new Notification(R.drawable.ic_launcher,
					"你的附近有新订单~~",System.currentTimeMillis());
			notification.setLatestEventInfo(getApplicationContext(), "点击查看", "名称："+nearList.get(0).getGoods_name()+
					"|价格"+nearList.get(0).getMoney_reward()+"元| 位置："+nearList.get(0).getDestination(), mPendingIntent);
			if (SharedPreferencesConfig.getBoolConfig2(getApplicationContext(),
					"check1")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.sound = Uri
						.parse("file:///android_asset/shengyin.mp3");
				notification.sound = Uri.withAppendedPath(
                        android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        "6");
			}
			if (SharedPreferencesConfig.getBoolConfig2(getApplicationContext(),
					"check2")) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] vibreats = {0,100,200,300};
				notification.vibrate=vibreats;	//设置震动
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(110, notification);
		}
		
		

		/**
		 * Stops and drops the client first, so later fixes from the 1000 ms scan are not
		 * delivered. A null fix returns without uploading.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mLocClient != null) {
				mLocClient.unRegisterLocationListener(this);
				mLocClient.stop();

			}
			Log.i("tt", "定位");
			mLocClient = null;

			if (location == null) {
				return;
			}
			locationMs(location.getLatitude(),location.getLongitude());
		}
		
		/**
		 * POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}

}
