/*
 * Shows the signed-in user's personal center: name, order and shipment counts, points, coin
 * balance, credit and avatar, fetched as JSON from the person API and bound to the views in
 * getPersonData. It also opens the other account screens from a single click listener, and a
 * pull-to-refresh that triggers a silent reload through a delayed Handler message. An avatar
 * change runs through startActivityForResult: gallery pick or camera capture, then a square crop,
 * then getHeadImageFromLoc, which shows the cropped file and passes it to uploadImage. A receiver
 * registered in onCreateView and unregistered in onDestroyView reloads the avatar from a stored
 * path when another screen broadcasts "imagebroadcast".
 */
package com.example.shandi.fragment.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.application.GlobalMethod;
import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.entity.UserInfo;
import com.example.shandi.fragment.home.recharge.RechargeActivity;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.utils.CheckSDcard;
import com.example.utils.CircleImageView;
import com.example.utils.NLPullRefreshView;
import com.example.utils.ToastManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;

public class PersonalCenterFragment extends Fragment {
	/**
	 * These three codes route results in onActivityResult: gallery pick, camera capture, then the
	 * crop that both of those lead to.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera writes its photo under this name in the external storage root, and the
	 * CAMERA_REQUEST_CODE branch reads it back from the same path.
	 */
	private static final String IMAGE_NAME = "headimg.jpg";
	private TextView tvJiFen,tvJiFen2,tvJiFen3;
	 private RelativeLayout myRanking;
	private RelativeLayout usuallAddr;
	//常用地址
	private RelativeLayout myCares;
	//我的关注
	private RelativeLayout histoDlive;
	//历史发货
	private RelativeLayout hisOrder;
	//历史订单
	private RelativeLayout toBePoster;
	private RelativeLayout to_charge;
	//去充值
	private RelativeLayout to_buss;
	//去商务
	private TextView tvName;
	//用户姓名
	private RelativeLayout adviceFeedback;
	//意见反馈
	private TextView tvReceiveAmmount,tvSendAmmount;
	//收件数，发件数
	private ImageView share;
	//分享
	private ImageView ivLoginHead;
	//登录头像
	private RelativeLayout want_cash;
	private ImageView image_rerfreshImageView;
	View rootView,headView;
	SelectPicPopupWindow selectPicPopupWindow;
	/**
	 * Set by startPhotoZoom as the crop output file and read by getHeadImageFromLoc, so the crop
	 * must be started before the crop result is handled.
	 */
	File tempFile;
	/**
	 * Replaced on every getPersonData call, so the response callbacks always dismiss the dialog
	 * from the most recent call.
	 */
	MyProgerssDialog dialog;
	NLPullRefreshView mRefreshableView;
	Broadcast broadcast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.main_page_pc, null);
		 mRefreshableView =  (NLPullRefreshView) rootView.findViewById(R.id.refresh_root);
		 mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {
			
			@Override
			public void onRefresh(NLPullRefreshView view) {
				// Pull-to-refresh does not fetch here. It posts message 1 after 2000 ms, and the
				// handler then ends the refresh animation and runs a silent reload.
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		});
		initView();
		initLisne();
		
		inintBroad();
		// A flag of 0 shows the progress dialog for this first load.
		getPersonData(0);
		return rootView;
	}
	/**
	 * The receiver is registered on the host activity, not the fragment, so it must be
	 * unregistered in onDestroyView or it would outlive the view it updates.
	 */
	private void inintBroad(){
		broadcast = new Broadcast();
		// 创建IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		intentFilter.addAction("imagebroadcast");
		// 注册BroadcastReceiver
		getActivity().registerReceiver(broadcast , intentFilter);
	}
	public void initView() {
		ivLoginHead = (ImageView)rootView.findViewById(R.id.ivLoginHead);
		myRanking = (RelativeLayout)rootView.findViewById(R.id.my_ranking);
		want_cash=(RelativeLayout)rootView.findViewById(R.id.want_cash);
		myCares=(RelativeLayout) rootView.findViewById(R.id.mycares);
		usuallAddr=(RelativeLayout) rootView.findViewById(R.id.usuall_addr);
		histoDlive=(RelativeLayout) rootView.findViewById(R.id.history_dileviver);
		adviceFeedback=(RelativeLayout)rootView.findViewById(R.id.rel_advice_feedback);
		hisOrder=(RelativeLayout) rootView.findViewById(R.id.history_order);
		toBePoster=(RelativeLayout)rootView.findViewById(R.id.to_beposter);
		to_charge=(RelativeLayout)rootView.findViewById(R.id.to_charge);
		to_buss=(RelativeLayout)rootView.findViewById(R.id.to_buss);
		tvName=(TextView)rootView.findViewById(R.id.tv_username);
		tvReceiveAmmount=(TextView)rootView.findViewById(R.id.recieve_ammount);
		tvSendAmmount=(TextView)rootView.findViewById(R.id.send_ammount);
		tvJiFen=(TextView)rootView.findViewById(R.id.jifen_buss);
		tvJiFen2=(TextView)rootView.findViewById(R.id.jifen_buss2);
		tvJiFen3=(TextView)rootView.findViewById(R.id.jifen_buss3);
		image_rerfreshImageView = (ImageView)rootView.findViewById(R.id.refresh);
		
	}
	/**
	 * All twelve clickable views share one listener, which dispatches on the view id. A view not
	 * wired here never reaches that switch.
	 */
	public void initLisne() {
		histoDlive.setOnClickListener(listener);
		want_cash.setOnClickListener(listener);
		adviceFeedback.setOnClickListener(listener);
		hisOrder.setOnClickListener(listener);
		toBePoster.setOnClickListener(listener);
		to_charge.setOnClickListener(listener);
		to_buss.setOnClickListener(listener);
		myCares.setOnClickListener(listener);
		usuallAddr.setOnClickListener(listener);
		ivLoginHead.setOnClickListener(listener);
		myRanking.setOnClickListener(listener);
		image_rerfreshImageView.setOnClickListener(listener);
		
	}
	
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener(){

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.refresh://刷新
				// The refresh icon reloads silently with flag 1, so no dialog covers the screen.
				getPersonData(1);
				break;
			
			case R.id.ivLoginHead://个人信息
				startActivity(new Intent(getActivity(),MyPerson.class));
				break;
				
			case R.id.to_buss://加载商务
				startActivity(new Intent(getActivity(),BussCityActivity.class));
				break;
			
			case R.id.to_charge://加载充值
				startActivity(new Intent(getActivity(),RechargeActivity.class));
				break;
				
			case R.id.my_ranking:
				// The ranking screen gets member_id from preferences, a fixed flage of "2", and
				// the current name label text. After a load, that text includes the "用户名：" prefix
				// set in getPersonData.
				Intent intent = new Intent(getActivity(),MyRanking.class);
				Log.i("--->", "intent:"+intent);
				Bundle bundle = new Bundle();
				bundle.putString("member_id", SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
				bundle.putString("flage", "2");
				bundle.putString("name", tvName.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				Log.i("jmheart", "--我的排行榜"+intent);
				break;//我的排行
				
			case R.id.mycares://我的关注
				startActivity(new Intent(getActivity(),MyCareActivity.class));
				break;
			
			case R.id.usuall_addr://加载常用地址
				startActivity(new Intent(getActivity(),UsuallyAddrActivity.class));
				break;
				
			case R.id.history_dileviver://历史发货
				startActivity(new Intent(getActivity(),HistoDelivActivity.class));
				break;
				
			case R.id.history_order://历史订单
				startActivity(new Intent(getActivity(),HistoryOrderActivity.class));
				break;
				
			case R.id.want_cash: //我要提现
				startActivity(new Intent(getActivity(),WantCashActivity.class));
				break;
				
			case R.id.rel_advice_feedback://意见反馈
				startActivity(new Intent (getActivity(),AdviceAndFeedBackActivity.class));
				break;

			case R.id.to_beposter://成为快递员
				startActivity(new Intent(getActivity(),IdCheckActivity.class));
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Sends the bitmap to the upload endpoint as a Base64 JPEG string in the "photo" form field,
	 * together with the stored login token and member_id. Any exception while encoding or building
	 * the request is printed and otherwise ignored.
	 */
	@SuppressLint("SdCardPath") private void uploadImage(Bitmap bitmap){
		
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			// Quality 100 is the least lossy JPEG setting, so the full 320x320 crop is kept at the
			// cost of a larger request.
			bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
			out.flush();
			out.close();
			byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			String photo = new String(encode);
			RequestParams params = new RequestParams();
			params.put("photo", photo);
			params.put("token",  SharedPreferencesConfig.getStringConfig(getActivity(), "logintoken"));
			params.put("member_id",  SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
			String url = "https://api.courier.example/index.php/Api/person/upload_img";
			AsyncHttpClient uploadAHClient = new AsyncHttpClient();			
			uploadAHClient.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try{
					// Only 200 counts as success here. Another success-range code, such as 204,
					// shows the error toast with that code.
					if(statusCode==200){
					Log.i("jmhear","--数据打印："+new String(responseBody));
					ToastManager.getInstance(getActivity()).showToast("头像上传成功！");
					}else{
						ToastManager.getInstance(getActivity()).showToast("网络访问异常，错误码："+statusCode);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// The fragment may be detached when the response arrives, and the toast needs
					// a Context, so nothing is shown in that case.
					if(getActivity()==null){
						return;
					}
					ToastManager.getInstance(getActivity()).showToast("上传头像失败！");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A flag of 1 is a silent refresh with no progress dialog, used by the refresh icon and
	 * pull-to-refresh. Any other value shows the dialog, as on first load. A new dialog is created
	 * on every call and dismissed in success, failure and offline.
	 */
	public void getPersonData(int flag){
		 // The dialog is always created, but it is shown only when flag is not 1. Dismissing it on
		 // a silent call is then harmless.
		 dialog = new MyProgerssDialog(getActivity());
		 dialog.SetMessage("正在加载个人信息");
		if(flag!=1){
			 dialog.showDialog();
		}
		// When offline, no request is made. The dialog is closed at once and the no-network toast
		// is shown.
		if(NetworkUtil.isOnline(getActivity())){
			final AsyncHttpClient dataHttp = new AsyncHttpClient();
			String url = "https://api.courier.example/index.php/Api/person";
			RequestParams params = new RequestParams();
			params.put("token",  SharedPreferencesConfig.getStringConfig(getActivity(), "logintoken"));
			params.put("member_id",  SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
			// A 5000 ms timeout ends in onFailure. Every failure, timeout or not, shows the same
			// timeout toast.
			dataHttp.setTimeout(5000);
			Log.i("shandi", "--member_id:"+ SharedPreferencesConfig.getStringConfig(getActivity(), "member_id"));
			dataHttp.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// This returns before touching the views or dialog if the fragment was
					// detached while the request ran.
					if(getActivity()==null){
						return;
					}
						dialog.dismissDialog();
					Log.i("shandi", "--个人中心数据"+new String(responseBody));
					Gson gson = new Gson();
					UserInfo info = gson.fromJson(new String(responseBody),UserInfo.class);
					// The coin balance is required because it is parsed as a double below. On an
					// early return, the labels keep their previous text.
					if(info==null||info.getSb()==null){
						return;
					}
					tvName.setText("用户名："+info.getContact());
					tvReceiveAmmount.setText("接单量："+info.getOrder_number());
					Log.i("shandi", "--"+info.getShipments());
					tvSendAmmount.setText("发货量："+info.getShipments());
					tvJiFen.setText(info.getIntegral()+"积分");
					// This formats the balance with at least one integer digit and exactly two
					// decimals, so "12.5" shows as "12.50" and "0.3" as "0.30".
					DecimalFormat fnum = new DecimalFormat("######0.00");
					tvJiFen2.setText(fnum.format(Double.parseDouble(info.getSb()))+"闪币");
					tvJiFen3.setText(info.getXy()+"信誉");
						// The avatar URL is loaded through the application's shared image loader
						// and saved under "imghead2". Then "imagebroadcast2" is sent, which is a
						// different action from the one this fragment's receiver listens for, so
						// no reload loop starts.
						ShanDiApplication.imageLoader.displayImage(info.getHead_img(), ivLoginHead);
						SharedPreferencesConfig.saveStringConfig(getActivity(), "imghead2", info.getHead_img());
						Intent intent = new Intent();
						intent.setAction("imagebroadcast2");
						getActivity().sendBroadcast(intent);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(getActivity()==null){
						return;
					}
					dialog.dismissDialog();
					ToastManager.getInstance(getActivity()).showToast("网络连接超时");
				}
			});
		}else{
			dialog.dismissDialog();
			ToastManager.getInstance(getActivity()).showNoNetToast();
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// 取消时不处理
		if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled picker, camera or crop returns here without starting the next step.
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// A gallery pick returns a content Uri, which goes straight to the crop.
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			// The camera was given an output file only when the SD card existed, so the photo is
			// read back from that same fixed path under the same check.
			if(CheckSDcard.SDcardisExist()){
				File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			}else{
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case RESULT_REQUEST_CODE:{
			// This is the crop result. It leads to getImageToView, which reads the file rather
			// than the returned data.
			if(data!=null){
				getImageToView(data);
			}
			break;
		}
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 320x320, written to tempFile. Because
	 * mkdir creates only the last directory level, /sdcard/image is made here when it is missing.
	 */
	public void startPhotoZoom(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		tempFile = new File("/sdcard/image/"+".jpg");
		File temp  = new File ("/sdcard/image/");
		if(!temp.exists()){
			temp.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	 /**
	  * When "imagebroadcast" arrives and a user is logged in, the avatar is reloaded from the file
	  * path stored under the "imhead" preference.
	  */
	 class Broadcast extends BroadcastReceiver{
	         @Override
	         public void onReceive(Context arg0, Intent arg1) {
	        	 if(GlobalMethod.isLogin()){
	        		 Drawable locImg = Drawable.createFromPath(SharedPreferencesConfig.getStringConfig(getActivity(), "imhead"));
					 ivLoginHead.setImageDrawable(locImg);
	        	 }
	         }
	             
	     }
	/**
	 * The extras only act as a signal that the crop returned something. The image itself is read
	 * from tempFile in getHeadImageFromLoc.
	 */
	private void getImageToView(Intent data){
		Bundle extras = data.getExtras();
		if(extras!=null){
			getHeadImageFromLoc();
		}
	}
	/**
	 * Reads the file the crop activity wrote to tempFile, so startPhotoZoom must have run first to
	 * set it. If /sdcard/image/ or that file does not exist, the default head drawable is shown and
	 * nothing is uploaded.
	 */
	@SuppressLint("SdCardPath") public void getHeadImageFromLoc(){
	
		File temp  = new File ("/sdcard/image/");
		if(!temp.exists()||!tempFile.exists()){
			ivLoginHead.setImageResource(R.drawable.shandi_08_2);
		}else{
		//取出保存的路径
		Drawable locImg = Drawable.createFromPath(tempFile.getAbsolutePath());
		// The cast assumes a bitmap file was decoded. The round copy is what is displayed, while
		// the square bitmap is what gets uploaded.
		BitmapDrawable bd = (BitmapDrawable) locImg;
		Bitmap toRoundBitmap = CircleImageView.toRoundBitmap(bd.getBitmap());
		 ivLoginHead.setImageDrawable(new BitmapDrawable(toRoundBitmap));
		uploadImage(bd.getBitmap());
		}
	}
	/**
	 * Handles the photo-source popup. It closes the popup first, then starts the camera or the
	 * gallery with the request code that onActivityResult expects.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(android.view.View v) {
			selectPicPopupWindow.dismiss();
			switch (v.getId()){
			case R.id.btn_take_photo:
				Intent intentFromCapture=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an SD card, the capture intent has no EXTRA_OUTPUT, and the camera
				// result branch will only show a toast.
				if(CheckSDcard.SDcardisExist()){
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_NAME)));
				}
				startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
				break;
				
			case R.id.btn_pick_photo:
				Intent intentFromGallery=new Intent();
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
		
	};


	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null){
			this.getView().setVisibility(menuVisible? View.VISIBLE : View.GONE);
		}
		if(menuVisible){
			Log.i("jmheart", "-->+personanl frament");
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This balances the registration in inintBroad. It also drops any pending refresh message,
		// so the handler cannot call finishRefresh or getPersonData after the view is gone.
		getActivity().unregisterReceiver(broadcast);
		handler.removeMessages(1);
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("jmheart", "-->+onResume()");
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Log.i("jmheart", "-->+startActivityForResult()");
	}
	
	/**
	 * Handles only message 1, posted by pull-to-refresh. It ends the pull animation before
	 * starting the silent reload.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
			getPersonData(1);
		}
	};
}
