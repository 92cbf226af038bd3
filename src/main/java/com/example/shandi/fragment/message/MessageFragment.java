/*
 * Runs a three-page message screen: a paged list of system messages, a map of nearby orders that
 * flips to an order detail page and a confirm dialog, and a search that tracks one order by its
 * serial number. A RadioGroup and an IndexViewPager mirror each other, and an underline image
 * slides between the three tab slots on each page change. Server replies arrive through async HTTP
 * callbacks and fill the shared fields nearList, followOrderInfo and sysMsList. Marker clicks
 * record an index into nearList, and the detail page and the dialog read that index. The location
 * listener keeps the latest coordinates in fields and preferences for the nearby-order request.
 * onCreateView must bind every view before it wires listeners, and it initialises the map SDK
 * before any MapView is inflated.
 */
package com.example.shandi.fragment.message;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.adapter.MessagerAdapter;
import com.example.shandi.adapter.SysMsLvAdapter;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.entity.NearOrder;
import com.example.shandi.entity.SysMsg;
import com.example.shandi.fragment.home.jiedan.MoreListOrderActivity;
import com.example.shandi.fragment.home.jiedan.OrderApplayActivity;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.shandi.xlistview.XListView;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageFragment extends Fragment {

	/**
	 * Inflated in onCreateView; findViewsByID and the setup methods look up views through it, so
	 * it must be assigned before any of them run.
	 */
	private View rootView;
	private static int refreshCnt = 0;
	/**
	 * Page number most recently requested for system messages; geneItems resets it to 1, and
	 * onLoadMore increments it before calling loadMoreItems.
	 */
	int pagenew = 1;
	/**
	 * Cleared when a page returns fewer than 10 messages, so pull-up stops asking for pages;
	 * geneItems sets it true again.
	 */
	boolean loadmore = true;

	private RadioGroup messGroup;
	private RadioButton rb1, rb2, rb3;

	/**
	 * Created fresh in refreshListView; geneItems clears and refills it, loadMoreItems appends to
	 * it, and each new adapter is built over it.
	 */
	private List<SysMsg> sysMsList;

	private Handler mHandler;
	private ImageView imgLine;// 线条
	private Animation animation;
	/**
	 * Page index follows insertion order (0 system, 1 nearby, 2 tracking), which the radio handler
	 * and the underline animation rely on.
	 */
	private List<View> vlist; // 将要分页显示的View装入数组中

	private IndexViewPager viewPager;// 声明ViewPager
	// 动态改变下划线
	private int currentItem; // 记录当前页卡编号
	/**
	 * Gap on each side of an underline slot: (screen width - 3 * btWidth) / 6. For example, a 1080
	 * px screen with a 200 px line gives 80.
	 */
	private int offset;
	private Matrix matrix = new Matrix();
	private int btWidth;// 按钮宽度
	private Bitmap bt;
	private int start = 0;
	/**
	 * Set to 1 while the flipper shows the order detail page; reselecting the nearby tab then
	 * flips back to the map and clears it.
	 */
	private int backFlag;

	XListView SysMsLv;
	private SysMsLvAdapter sysMsAdapter;
	private View viewSysMe, viewNearOrder, viewFollowOrder;
	
	/**
	 * 1 until the nearby tab is first chosen; that first choice adds the flipper's two pages and
	 * sends the nearby-order request once.
	 */
	private int isFirstCome;
	private ViewFlipper viewfp;
	/**
	 * First flipper child (map page); nearOrderWant, added after it, is the detail page, so
	 * showNext and showPrevious move between them.
	 */
	private View nearOrder;
	private View nearOrderWant;
	ImageView myAddr;
	ImageView toOrder;
	TextView tvGoodsName;
	TextView tvGoodsPrice;
	TextView tvAddr;

	Button btSearch;
	EditText etSearchInfo;
	TextView zhangtai;
	RelativeLayout relMyAddr;
	
	private Button btEnterApplay, btApplayCancel, btWantOrder;
	TextView txshanbi;
	/**
	 * Copied from the selected order in setNearOrderInfo, then packed into a Bundle when the
	 * confirm dialog's enter button is pressed.
	 */
	private String mshabi;
	private String order_id2, order_sn;
	private Dialog dialog;

	MapView mMapView;
	BaiduMap mBaiduMap;
	RelativeLayout rel_order;

	BitmapDescriptor bd_me;
	BitmapDescriptor bdA;
	private InfoWindow mInfoWindow;
	
	MyProgerssDialog proDialog;
	
	String address;

	/**
	 * Parsed from the nearby-order reply; entry i belongs to marker i in markerList, so one index
	 * (order_info_id) addresses both.
	 */
	List<NearOrder> nearList;
	/**
	 * Filled from the tracking reply, which is parsed into the same NearOrder type as nearby
	 * orders.
	 */
	NearOrder followOrderInfo;
	HashMap<String, NearOrder> hashMap;

	// 地图显示
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Re-registered on every new LocationClient, so fixes from any restarted client reach the same
	 * handler.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Only the first fix after a (re)start with this flag true stores coordinates and recentres
	 * the map; later fixes, about once a second, only move the location dot.
	 */
	boolean isFirstLoc = true;

	/**
	 * Index of the last clicked marker into markerList and nearList; it stays 0 until a marker is
	 * clicked.
	 */
	private int order_info_id;

	List<Marker> markerList;

	/**
	 * xpoint holds longitude and ypoint holds latitude, as set by the location listener; both stay
	 * 0 until the first fix.
	 */
	double xpoint, ypoint;

	// 附近订单页面显示
	TextView tvOrderNo, tvPoster, tvGoodsInfoName, tvGoodstype, tvWeight,
			tvOnaddress, tvToaddress, tvVehicle, tvArrivetime, tvFee,
			tvGoodsinfoPrice, tvRemarks;

	// 订单跟踪页面显示
	TextView tvFOrderNo, tvFPoster, tvFGoodsInfoName, tvFGoodstype, tvFWeight,
			tvFOnaddress, tvFToaddress, tvFVehicle, tvFArrivetime, tvFFee,
			tvFGoodsinfoPrice, tvFRemarks;
	LinearLayout linOrderResult;

	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null (which is the
	 * default implementation). This will be called between
	 * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
	 * <p>
	 * If you return a View from here, you will later be called in
	 * {@link #onDestroyView} when the view is being released.
	 * 
	 * @param inflater
	 *            The LayoutInflater object that can be used to inflate any
	 *            views in the fragment,
	 * @param container
	 *            If non-null, this is the parent view that the fragment's UI
	 *            should be attached to. The fragment should not add the view
	 *            itself, but this can be used to generate the LayoutParams of
	 *            the view.
	 * @param savedInstanceState
	 *            If non-null, this fragment is being re-constructed from a
	 *            previous saved state as given here.
	 * 
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The map SDK is initialised before any layout holding a MapView is inflated, which
		// happens inside findViewsByID below.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		
		rootView = inflater.inflate(R.layout.main_page_message, null);

		// Must run first: the next calls use imgLine, vlist, viewPager, messGroup and mMapView,
		// and all are bound here.
		findViewsByID();
		initBt();// 初始化按钮下划线及动画
		myViewPagerListener();// 对viewpager进行改变时
		messGroupListen();// 对切换内容的按钮进行监听
		
		// mMapView was bound in initNearOrder during findViewsByID.
		mBaiduMap = mMapView.getMap();
		mLocClient = new LocationClient(this.getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setAddrType("all");
        // bd09ll coordinates match the map's coordinate system, and a 1000 ms scan span makes the
        // listener fire about once a second.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);// 设置定位参数
        mLocClient.start();// 开始定位
        
        // When the "flocation" flag is set, the screen opens on the nearby page and the flag is
        // cleared so only this creation does so. Changing the page checks rb2, which runs the
        // radio handler's nearby branch and loads the orders. In this branch sysMsList is not
        // created until the system tab is chosen.
        if(SharedPreferencesConfig.getBoolConfig(getActivity(), "flocation")){
        	viewPager.setCurrentItem(1);
        	SharedPreferencesConfig.saveBoolConfig(getActivity(), "flocation", false);
        }else{
			refreshListView();// 系统消息显示
		}
        
		return rootView;
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void findViewsByID() {
		rb1 = (RadioButton) rootView.findViewById(R.id.sysMess);
		rb2 = (RadioButton) rootView.findViewById(R.id.nearMess);
		rb3 = (RadioButton) rootView.findViewById(R.id.followMess);

		messGroup = (RadioGroup) rootView.findViewById(R.id.mess_radio_group);

		viewPager = (IndexViewPager) rootView
				.findViewById(R.id.message_viewpager);
		imgLine = (ImageView) rootView.findViewById(R.id.iv_line);

		vlist = new ArrayList<View>();
		// Each page is inflated with no parent; the pager adapter attaches them later.
		viewSysMe = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_system_ms, null);
		SysMsLv = (XListView) viewSysMe.findViewById(R.id.lv_sys_ms);

		viewNearOrder = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_near_order, null);
		viewfp = (ViewFlipper) viewNearOrder.findViewById(R.id.viewfp);
		initNearOrder();
		initNearOrderInfo();
		// Arms the one-time flipper setup and request done on the first selection of the nearby
		// tab.
		isFirstCome = 1;
		
		viewFollowOrder = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_follow_order, null);
		// Binds views inside viewFollowOrder, so it must come after that layout is inflated.
		followOrderQuery(); // 订单跟踪

		// Insertion order sets page indexes 0, 1 and 2.
		vlist.add(viewSysMe);
		vlist.add(viewNearOrder);
		vlist.add(viewFollowOrder);
		
		proDialog = new MyProgerssDialog(getActivity());
		
	}

	/**
	 * 初始化附近订单页面
	 * 
	 */
	public void initNearOrder() {
		nearOrder = LayoutInflater.from(getActivity()).inflate(
				R.layout.message_add_near_order, null);
		myAddr = (ImageView) nearOrder.findViewById(R.id.iv_myloc);
		relMyAddr = (RelativeLayout) nearOrder.findViewById(R.id.rel_mylocation);
		toOrder = (ImageView) nearOrder.findViewById(R.id.iv_to_near_order);
		tvGoodsName = (TextView) nearOrder.findViewById(R.id.goods_name);
		tvGoodsPrice = (TextView) nearOrder.findViewById(R.id.goods_price);
		tvAddr = (TextView) nearOrder.findViewById(R.id.tv_addr);
		rel_order = (RelativeLayout) nearOrder.findViewById(R.id.rel_order);
		
		// Both views share the fragment's click listener, which dispatches on view id.
		relMyAddr.setOnClickListener(listener);
		rel_order.setOnClickListener(listener);
		
		// The map view lives in the flipper's first page, not in rootView.
		mMapView = (MapView)nearOrder.findViewById(R.id.id_bmapView); 
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.bddingwei);
		
	}

	/**
	 * 初始化附近订单详情的后续页面
	 * 
	 */
	public void initNearOrderInfo() {
		nearOrderWant = getActivity().getLayoutInflater().inflate(
				R.layout.message_add_want_to_order, null);
		// 确认抢单
		dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_want_order, null);
		dialog.setContentView(dialogView);
		
		btEnterApplay = (Button) dialogView.findViewById(R.id.enter_applay);
		btApplayCancel = (Button) dialogView.findViewById(R.id.cancel_applay);
		txshanbi = (TextView) dialogView.findViewById(R.id.txshanbi);
		
		btWantOrder = (Button) nearOrderWant.findViewById(R.id.want_order);
		
		btEnterApplay.setOnClickListener(listener);
		btApplayCancel.setOnClickListener(listener);
		// All three buttons go through the shared listener, which tells them apart by id.
		btWantOrder.setOnClickListener(listener);
		
		// These ids also appear in the tracking layout; the lookups stay separate because each
		// searches a different root view.
		tvOrderNo = (TextView) nearOrderWant.findViewById(R.id.orderno);
		tvPoster = (TextView) nearOrderWant.findViewById(R.id.orderperson);
		tvGoodsInfoName = (TextView) nearOrderWant.findViewById(R.id.ordername);
		tvGoodstype = (TextView) nearOrderWant.findViewById(R.id.ordertype);
		tvWeight = (TextView) nearOrderWant.findViewById(R.id.orderweight);
		tvOnaddress = (TextView) nearOrderWant.findViewById(R.id.orderonaddress);
		tvToaddress = (TextView) nearOrderWant.findViewById(R.id.orderwilladdress);
		tvVehicle = (TextView) nearOrderWant.findViewById(R.id.ordervehicle);
		tvArrivetime = (TextView) nearOrderWant.findViewById(R.id.orderarrivetime);
		tvFee = (TextView) nearOrderWant.findViewById(R.id.order_sendfee);
		tvGoodsinfoPrice = (TextView) nearOrderWant.findViewById(R.id.orderprice);
		tvRemarks = (TextView) nearOrderWant.findViewById(R.id.orderremarks);
	}

	/**
	 * 对详情页面值进行赋值
	 * 
	 */
	public void setNearOrderInfo() {
		// Reads the order at order_info_id, which the marker click set. It is called from the
		// rel_order click, before the flipper moves to this page.
		tvOrderNo.setText("" + nearList.get(order_info_id).getOrder_sn());
		tvPoster.setText(nearList.get(order_info_id).getLaunch_name());
		tvGoodsInfoName.setText(nearList.get(order_info_id).getGoods_name());
		tvGoodstype.setText(nearList.get(order_info_id).getType());
		tvWeight.setText(nearList.get(order_info_id).getWeight());
		tvOnaddress.setText(nearList.get(order_info_id).getLocation());
		tvToaddress.setText(nearList.get(order_info_id).getDestination());
		tvVehicle.setText(nearList.get(order_info_id).getVehicle());
		txshanbi
				.setText(nearList.get(order_info_id).getGoods_price() + "元");
		// Delivery time goes through Utils.getStrTime here, while the tracking page shows the raw
		// value.
		tvArrivetime.setText(""
				+ Utils.getStrTime(""
						+ nearList.get(order_info_id).getDelivery_times()));
		// Kept for the confirm dialog, whose enter button sends these three values on.
		mshabi = nearList.get(order_info_id)
				.getGoods_price();
		order_id2 = nearList.get(order_info_id).getOrder_id()
				+ "";
		order_sn = nearList.get(order_info_id).getOrder_sn()
				+ "";
		tvFee.setText(nearList.get(order_info_id).getMoney_reward());
		tvGoodsinfoPrice.setText(nearList.get(order_info_id).getGoods_price());
		tvRemarks.setText(nearList.get(order_info_id).getComments());
		
	}

	/**
	 * 订单跟踪页面显示
	 * 
	 */
	public void followOrderQuery() {
		etSearchInfo = (EditText) viewFollowOrder.findViewById(R.id.et_order_id);
		btSearch = (Button) viewFollowOrder.findViewById(R.id.bt_search);
		linOrderResult = (LinearLayout) viewFollowOrder
				.findViewById(R.id.follow_order_result);
		// 监听
		btSearch.setOnClickListener(listener);

		tvFOrderNo = (TextView) viewFollowOrder.findViewById(R.id.orderno);
		tvFPoster = (TextView) viewFollowOrder.findViewById(R.id.orderperson);
		zhangtai = (TextView) viewFollowOrder.findViewById(R.id.process);
		tvFGoodsInfoName = (TextView) viewFollowOrder
				.findViewById(R.id.ordername);
		tvFGoodstype = (TextView) viewFollowOrder.findViewById(R.id.ordertype);
		tvFWeight = (TextView) viewFollowOrder.findViewById(R.id.orderweight);
		tvFOnaddress = (TextView) viewFollowOrder
				.findViewById(R.id.orderonaddress);
		tvFToaddress = (TextView) viewFollowOrder
				.findViewById(R.id.orderwilladdress);
		tvFVehicle = (TextView) viewFollowOrder.findViewById(R.id.ordervehicle);
		tvFArrivetime = (TextView) viewFollowOrder
				.findViewById(R.id.orderarrivetime);
		tvFFee = (TextView) viewFollowOrder.findViewById(R.id.order_sendfee);
		tvFGoodsinfoPrice = (TextView) viewFollowOrder
				.findViewById(R.id.orderprice);
		tvFRemarks = (TextView) viewFollowOrder.findViewById(R.id.orderremarks);
	}

	
	public void setFollowOrderInfo(){
		// Status must be non-null. "0" to "3" map to fixed labels and any other code shows the
		// in-delivery label. The checks for "5" and "7" below then overwrite it: "5" first gets
		// 【发货中】 from the else branch, then 【异常订单】.
		if (followOrderInfo.getStatus().equals("0")) {
			zhangtai.setText("【无人接单】");
		} else if (followOrderInfo.getStatus().equals("1")) {
			zhangtai.setText("【等待取货】");
		} else if (followOrderInfo.getStatus().equals("2")) {
			zhangtai.setText("【已完成】");
		} else if (followOrderInfo.getStatus().equals("3")){
			zhangtai.setText("【发货取消】");
		}else{
			zhangtai.setText("【发货中】");
		}
		if (followOrderInfo.getStatus().equals("5")) {
			zhangtai.setText("【异常订单】");
		}
		if (followOrderInfo.getStatus().equals("7")) {
			zhangtai.setText("【支付异常】");
		}
		// Prefixing "" turns the serial into text whatever its type.
		tvFOrderNo.setText(""+followOrderInfo.getOrder_sn());
		tvFPoster.setText(followOrderInfo.getLaunch_name());
		tvFGoodsInfoName.setText(followOrderInfo.getGoods_name());
		tvFGoodstype.setText(followOrderInfo.getGoods_type());
		tvFWeight.setText(followOrderInfo.getWeight());
		tvFOnaddress.setText(followOrderInfo.getLocation());
		tvFToaddress.setText(followOrderInfo.getDestination());
		tvFVehicle.setText(followOrderInfo.getVehicle());
		tvFArrivetime.setText(followOrderInfo.getDelivery_times());
		tvFFee.setText(followOrderInfo.getMoney_reward());
		tvFGoodsinfoPrice.setText(followOrderInfo.getGoods_price());
		tvFRemarks.setText(followOrderInfo.getComments());
	}
	
	/**
	 * 地图页面显示
	 * 
	 */
	public void baiduMap() {
		// Runs after each successful nearby-order reply: it sets zoom 14, turns on the location
		// layer and adds one marker per order.
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);// 设置地图显示zoom
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 覆盖物
		initOverlay();
		// The marker handler finds the clicked marker's index, stores it in order_info_id, shows
		// the summary card and places a popup button above the marker.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				Button bt = new Button(getActivity().getApplicationContext());
				bt.setBackgroundResource(R.drawable.popup);
				for (int i = 0; i < markerList.size(); i++) {
					// Identity comparison works because markerList holds the very objects returned
					// by addOverlay.
					if (marker == markerList.get(i)) {
						order_info_id = i;
						bt.setText("订单："
								+ nearList.get(order_info_id)
										.getGoods_name());
						rel_order.setAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.order_out));
						rel_order.setAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.order_in));
						rel_order.setVisibility(View.VISIBLE);
						Html.fromHtml("");
						tvGoodsName.setText(Html
								.fromHtml("&nbsp;&nbsp;&nbsp;所在地：")
								+ nearList.get(i).getLocation());
						tvGoodsPrice.setText(Html
								.fromHtml("&nbsp;&nbsp;&nbsp;此地点有多个订单，点击进入"));
						// Any earlier popup is hidden before the new one is placed, with a y
						// offset of -47 so it sits above the marker point.
						mBaiduMap.hideInfoWindow();
						LatLng ll = marker.getPosition();
						// 在marker所在的经纬度上方显示弹出按钮
						mInfoWindow = new InfoWindow(bt, ll, -47);
						// 显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);

					}
				}
				// Returning true consumes the click.
				return true;
			}
		});

		// The location client is restarted with the same options. isFirstLoc is not reset here, so
		// the map recentres only if no fix has been taken yet.
		mLocClient.stop();
		mLocClient = new LocationClient(this.getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);// 设置定位参数
		mLocClient.start();// 开始定位
	}

	/**
	 * 获取附近订单列表
	 * 
	 */
	public void getNearOrder() {
		// When offline, only the no-network dialog is shown and no request is sent.
		if (NetworkUtil.isOnline(getActivity())) {
			proDialog = new MyProgerssDialog(getActivity());
			String url = "https://api.example/index.php/Api/message/near_order";

			AsyncHttpClient msgHttp = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// 位置
			if (xpoint == 0
					|| (xpoint + "").equals(null)
					|| (xpoint + "").equals("")) {
				params.put("xpoint", SharedPreferencesConfig.getStringConfig(
						getActivity(), "xpoint"));
				params.put("ypoint", SharedPreferencesConfig.getStringConfig(
						getActivity(), "ypoint"));
			} else {
				params.put("xpoint", xpoint);
				params.put("ypoint", ypoint);
			}
			// address is set only on a first fix, so it stays null until one has arrived.
			tvAddr.setText(address);
			msgHttp.setTimeout(5000);

			Log.i("jmheart", "----" + params.toString());
			msgHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					proDialog.SetMessage("正在加载附近订单信息");
					proDialog.showDialog();
					super.onStart();
				}

				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("jmheart", "--附近订单：" + new String(responseBody));
					proDialog.dismissDialog();// 结束等待框
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						// err_code 1 means "data" holds the order array. It replaces nearList and
						// redraws the map; any other code only shows a toast and leaves the map as
						// it was.
						if (jsonObject.getInt("err_code") == 1) {
							Gson gson = new Gson();
							nearList = gson.fromJson("" + jsonObject.getJSONArray("data"),
									new TypeToken<List<NearOrder>>() {}.getType());
							baiduMap();
						}else{
							ToastManager.getInstance(getActivity())
							.showToast("没有附近订单。");
						}
						
					} catch (JSONException e1) {
						// A malformed reply is only logged; the progress dialog was already
						// dismissed above.
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					proDialog.dismissDialog();// 结束等待框
					ToastManager.getInstance(getActivity()).showToast(
							"网络请求超时");
				}
			});
		} else {
			NetworkUtil.showNoNetDialog(this.getActivity());
		}
	}
	
	/**
	 * 跟踪订单详情
	 * 
	 */
	public void getOrderInfoById() {
		if (NetworkUtil.isOnline(getActivity())) {
			proDialog = new MyProgerssDialog(getActivity());
			String url = "https://api.example/index.php/Api/message/follow_order";

			AsyncHttpClient msgHttp = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			// 设置网络请求超时5秒
			msgHttp.setTimeout(5000);

			// Login token and member id come from preferences; order_sn is the typed serial,
			// already checked as non-empty by the click handler.
			params.put("token", SharedPreferencesConfig.getStringConfig(
					getActivity(), "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					getActivity(), "member_id"));
			params.put("order_sn", etSearchInfo.getText().toString());

			msgHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					proDialog.SetMessage("正在加载订单信息");
					proDialog.showDialog();
					super.onStart();
				}

				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// 结束等待框
					proDialog.dismissDialog();
					Log.i("jmheart", "--" + new String(responseBody));
					// The result area is shown before parsing and hidden again unless err_code is
					// 2.
					linOrderResult.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						// Code 1001 opens the login/registration screen. Because 1001 is not 2,
						// the else branch below also runs, hiding the result and showing a second
						// toast.
						if (jsonObject.getInt("err_code") == 1001) {
							ToastManager.getInstance(getActivity())
							.showToast("请登录");
							Intent intent = new Intent(getActivity(),
									RegActivity.class);
							startActivity(intent);
						}
						if (jsonObject.getInt("err_code") == 2) {
							Gson gson = new Gson();
							// The "data" object is parsed into a NearOrder and written to the
							// tracking page.
							followOrderInfo = gson.fromJson(jsonObject.getJSONObject("data")+"",NearOrder.class);
							
							setFollowOrderInfo();
						} else {
							linOrderResult.setVisibility(View.GONE);
							ToastManager.getInstance(getActivity())
									.showToast("没有订单消息！");
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					proDialog.dismissDialog();// 结束等待框
					ToastManager.getInstance(getActivity()).showToast(
							"网络请求超时");
				}
			});
		} else {
			NetworkUtil.showNoNetDialog(this.getActivity());
		}
	}
	
	/**
	 * 底部
	 * 
	 * @param pagenew
	 */
	private void loadMoreItems(int pagenew) {
		if (NetworkUtil.isOnline(getActivity())) {
			proDialog = new MyProgerssDialog(getActivity());
			String url = "https://api.example/index.php/Api/message/system";

			AsyncHttpClient msgHttp = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(
					getActivity(), "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					getActivity(), "member_id"));
			// pagenew is the page number the caller has already incremented.
			params.put("pagenow", pagenew);
			// 设置网络请求超时5秒
			msgHttp.setTimeout(5000);

			msgHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					proDialog.SetMessage(" 正在加载消息");
					proDialog.showDialog();
					super.onStart();
				}

				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("jmheart", "--" + new String(responseBody) + "--"
							+ responseBody);
					// A body of "false" or "0" means no messages; only a toast is shown and the
					// list is left as it is.
					if (new String(responseBody).equals("false")
							|| new String(responseBody).equals("0")) {
						ToastManager.getInstance(MessageFragment.this
								.getActivity()).showToast("没有系统消息");

					} else {
						try {
							JSONArray jaArray = new JSONArray(new String(
									responseBody));
							for (int i = 0; i < jaArray.length(); i++) {
								JSONObject jaObject = jaArray
										.getJSONObject(i);
								SysMsg sMsg = new SysMsg(jaObject
										.getString("id"), jaObject
										.getString("msg_title"), jaObject
										.getString("date"), jaObject
										.getString("msg_content"));
								sysMsList.add(sMsg);
							}
							// Pages hold 10 rows. A shorter page is taken as the last one: 7 rows
							// stops loading, while 10 rows lets the next pull ask for page pagenew
							// + 1.
							if (jaArray.length() < 10) {
								loadmore = false;
								SysMsLv.setPullLoadEnable(false);
								ToastManager.getInstance(
										MessageFragment.this.getActivity())
										.showToast("没有更多信息！");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The adapter is rebuilt over the whole list, and the selection jumps to
						// the last row so the appended messages are in view.
						sysMsAdapter = new SysMsLvAdapter(
								SysMsLv.getContext(), sysMsList);
						SysMsLv.setAdapter(sysMsAdapter);
						SysMsLv.setSelection(sysMsAdapter.getCount() - 1);
						onLoad();
					}
					proDialog.dismissDialog();// 结束等待框
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					proDialog.dismissDialog();// 结束等待框
					ToastManager.getInstance(
							MessageFragment.this.getActivity()).showToast(
							"网络请求超时");
				}
			});
		} else {
			NetworkUtil.showNoNetDialog(this.getActivity());
		}
	}

	/**
	 * 顶部，进入和下拉刷新
	 */
	private void geneItems() {

		if (NetworkUtil.isOnline(getActivity())) {
			proDialog = new MyProgerssDialog(getActivity());
			String url = "https://api.example/index.php/Api/message/system";

			AsyncHttpClient msgHttp = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", SharedPreferencesConfig.getStringConfig(
					getActivity(), "logintoken"));
			params.put("member_id", SharedPreferencesConfig.getStringConfig(
					getActivity(), "member_id"));
			// Always page 1; this path backs both the first load and pull-down refresh.
			params.put("pagenow", 1);
			// 设置网络请求超时5秒
			msgHttp.setTimeout(5000);

			msgHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					proDialog.SetMessage(" 正在加载消息");
					proDialog.showDialog();
					super.onStart();
				}

				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.i("jmheart", "--" + new String(responseBody) + "--"
							+ responseBody);
					// The list and paging state are reset before parsing, so even an empty reply
					// clears the old messages.
					sysMsList.clear();
					// the list starts over at the first page
					pagenew = 1;
					loadmore = true;
					SysMsLv.setPullLoadEnable(true);
					if (new String(responseBody).equals("false")
							|| new String(responseBody).equals("0")) {
						ToastManager.getInstance(MessageFragment.this.getActivity())
								.showToast("没有系统消息");

					} else {
						try {
							JSONArray jaArray = new JSONArray(new String(
									responseBody));
							for (int i = 0; i < jaArray.length(); i++) {
								JSONObject jaObject = jaArray
										.getJSONObject(i);
								SysMsg sMsg = new SysMsg(jaObject
										.getString("id"), jaObject
										.getString("msg_title"), jaObject
										.getString("date"), jaObject
										.getString("msg_content"));
								sysMsList.add(sMsg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// A fresh adapter over the refilled list replaces the old one.
						sysMsAdapter = new SysMsLvAdapter(
								SysMsLv.getContext(), sysMsList);
						SysMsLv.setAdapter(sysMsAdapter);
						onLoad();
					}
					proDialog.dismissDialog();// 结束等待框
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					proDialog.dismissDialog();// 结束等待框
					ToastManager.getInstance(
							MessageFragment.this.getActivity()).showToast(
							"网络请求超时");
				}
			});
		} else {
			NetworkUtil.showNoNetDialog(this.getActivity());
		}
	}

	/**
	 * 覆盖物初始
	 * 
	 */
	public void initOverlay() {
		// Every order marker uses this icon; it is recycled in onDestroy.
		bdA = BitmapDescriptorFactory.fromResource(R.drawable.kuaidi);
		bd_me = BitmapDescriptorFactory.fromResource(R.drawable.kuaidi);
		
		markerList = new ArrayList<Marker>();
		// nearList must already be set; this runs only after a successful nearby reply.
		Log.i("jmheart", "--nearList" + nearList.size());
		for (int i = 0; i < nearList.size(); i++) {
			// The "0" prefix lets an empty coordinate parse as 0, and "0" + "113.3" gives
			// "0113.3", which parses to 113.3.
			double x = Double.parseDouble("0" + nearList.get(i).getXpoint());
			double y = Double.parseDouble("0" + nearList.get(i).getYpoint());
			// LatLng takes latitude first, so ypoint is latitude and xpoint is longitude, matching
			// the listener.
			LatLng ll = new LatLng(y, x);
			OverlayOptions ooA = new MarkerOptions().position(ll)
					.icon(bdA).zIndex(5).draggable(true);
			// addOverlay returns an Overlay, which is cast to reach the Marker.
			Marker layMarker = (Marker) mBaiduMap.addOverlay(ooA);
			// Marker i is stored at index i, so a marker's index equals its order's index in
			// nearList.
			markerList.add(layMarker);
		}
	}

	/**
	 * 清除覆盖物
	 * 
	 */
	public void clearOverlay(View view) {
		// Removes every overlay on the map, including all order markers.
		mBaiduMap.clear();
	}

	/**
	 * 重置覆盖物
	 * 
	 */
	public void resetOverlay(View view) {
		// Redraws the markers from the current nearList; the View argument is not used, so null is
		// passed.
		clearOverlay(null);
		initOverlay();
	}

	/**
	 * Runs on creation and on every selection of the system tab. Each call creates a new list,
	 * requests page 1 at once and installs a new list listener.
	 */
	public void refreshListView() {
		// 设置是否可以进入时刷新
		SysMsLv.setPullLoadEnable(true);
		SysMsLv.setDivider(null);
		// Dividers are hidden and replaced by a 20 px gap.
		SysMsLv.setDividerHeight(20);

		sysMsList = new ArrayList<SysMsg>();
		geneItems();
		mHandler = new Handler();
		SysMsLv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				geneItems();
			}

			@Override
			public void onLoadMore() {

				// Load more only while more pages may exist. The counter is raised before the
				// request, so it names the page being fetched.
				if (loadmore) {
					pagenew++;
					loadMoreItems(pagenew);
				}
			}
		});
	}

	/**
	 * Stops both pull indicators and stamps the current time as the list's last refresh time.
	 */
	private void onLoad() {
		SysMsLv.stopRefresh();
		SysMsLv.stopLoadMore();
		// Formats the time as year, month, day and then hour and minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String time = sdf.format(new Date());
		SysMsLv.setRefreshTime("" + time);
	}

	public void messGroupListen() {
		messGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.sysMess:
							// 显示系统消息
							
							viewPager.setCurrentItem(0);
							// Every return to the system tab reloads page 1 and resets paging.
							refreshListView();
							break;
						case R.id.nearMess:
							// 显示附近订单！
							if(isFirstCome == 1){
								viewfp.addView(nearOrder);
								viewfp.addView(nearOrderWant);
								getNearOrder();
								isFirstCome = 0;
							}else{
								// Coming back while the detail page is shown flips to the map and
								// shows the summary card again.
								if(backFlag == 1){
									viewfp.showPrevious();
									rel_order.setVisibility(View.VISIBLE);
									backFlag = 0;
								}
							}
													

							// Moving the pager calls onPageSelected, which re-checks rb2; it is
							// already checked, so no second change event follows.
							viewPager.setCurrentItem(1);
							break;
						case R.id.followMess:
							viewPager.setCurrentItem(2);
							break;
						}

					}
				});
	}

	public void myViewPagerListener() {

		// The adapter wraps vlist, so the three pages must already be added, as findViewsByID
		// does.
		MessagerAdapter ma = new MessagerAdapter(vlist);
		viewPager.setAdapter(ma);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Slot x positions are 0, 2*offset+btWidth and 4*offset+2*btWidth. The line animates
			// from the old page's slot to the new one, for example from 360 to 720 with offset 80
			// and btWidth 200.
			public void onPageSelected(int arg0) {
				/** 线条动画 */
				switch (arg0) {
				case 0: // PageOne
					if (currentItem == 1) {
						animation = new TranslateAnimation(offset * 2 + btWidth,
								0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offset * 4 + btWidth
								* 2, 0, 0, 0);
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offset * 2
								+ btWidth, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offset * 4 + btWidth
								* 2, offset * 2 + btWidth, 0, 0);
					}
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offset * 4
								+ btWidth * 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offset * 2 + btWidth,
								offset * 4 + btWidth * 2, 0, 0);
					}
					break;
				}
				/** 按钮选中状态 */
				if (arg0 == 0) {
					rb1.setChecked(true);

				} else if (arg0 == 1) {
					rb2.setChecked(true);
				} else if (arg0 == 2) {
					rb3.setChecked(true);
				}

				// Updated only after the animation is chosen, because the start position depends
				// on the previous page.
				currentItem = arg0;
				// fillAfter keeps the line at its target slot after the 200 ms animation ends.
				animation.setDuration(200);
				animation.setFillAfter(true);
				imgLine.startAnimation(animation);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initBt() {

		bt = BitmapFactory.decodeResource(getResources(), R.drawable.line);
		// The line image's width is the width of each tab slot used by the offset math.
		btWidth = bt.getWidth();

		DisplayMetrics dis = new DisplayMetrics();
		dis = getResources().getDisplayMetrics();
		// Integer division: (1080 - 3*200) / 6 = 80.
		offset = (dis.widthPixels - btWidth * 3) / 6;
		// The starting translation uses four line widths: (1080 - 800) / 6 = 46 px for the same
		// example.
		matrix.setTranslate((dis.widthPixels-btWidth*4)/6, 0);
		imgLine.setImageMatrix(matrix);
		// Page 0 is the starting page for the first animation's from-position.
		currentItem = 0;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.want_order:
				dialog.show();
				break;
			case R.id.rel_order:
				// setNearOrderInfo fills the detail page before the flip, and backFlag lets
				// reselecting the tab return to the map.
				if(nearList.get(order_info_id).getIsmore() == 1){
					// 显示该订单详情
					backFlag = 1;
					rel_order.setVisibility(View.GONE);
					setNearOrderInfo();
					viewfp.showNext();
				}else{
					// 同一地点的多个订单，进入列表选择
					Intent intent = new Intent(getActivity(), MoreListOrderActivity.class);
					// The selected order's raw coordinate strings are passed to the list screen.
					intent.putExtra("xpoint", nearList.get(order_info_id)
							.getXpoint());
					intent.putExtra("ypoint", nearList.get(order_info_id)
							.getYpoint());
					startActivity(intent);
				}
				break;
			case R.id.enter_applay:
				dialog.dismiss();
				// The price, order id and serial travel in one Bundle stored under the "mshabi"
				// extra.
				Bundle bshabi = new Bundle();
				bshabi.putString("mshabi", mshabi);
				bshabi.putString("order_id", order_id2);
				bshabi.putString("order_sn", order_sn);

				Intent it = new Intent(getActivity(), OrderApplayActivity.class);
				it.putExtra("mshabi", bshabi);
				startActivity(it);
				break;
			case R.id.cancel_applay:
				dialog.dismiss();
				break;
			// 我的位置
			case R.id.rel_mylocation:
				Log.i("jmheart", "---定位");
				// Resetting the flag makes the next fix recentre the map and overwrite the saved
				// coordinates; the client then restarts with the same options.
				isFirstLoc = true;
				ToastManager.getInstance(getActivity()).showToast("正在定位");
				mLocClient.stop();
				mLocClient = new LocationClient(getActivity());
		        mLocClient.registerLocationListener(myListener);
		        LocationClientOption option = new LocationClientOption();
		        option.setOpenGps(true);// 打开gps
		        option.setCoorType("bd09ll"); // 设置坐标类型
		        option.setAddrType("all");
		        option.setScanSpan(1000);
		        mLocClient.setLocOption(option);// 设置定位参数
		        mLocClient.start();// 开始定位
				break;
			case R.id.bt_search:
				// An empty serial is rejected here, before any request is sent.
				if(!etSearchInfo.getText().toString().equals("")){
					getOrderInfoById();
				}else{
					ToastManager.getInstance(getActivity()).showToast("请填写编号！");
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// After onDestroy, mMapView is null, so late callbacks are ignored.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			if(locData != null){
				mBaiduMap.setMyLocationData(locData);
			}
			// The first fix is stored in fields and, as strings, in preferences for getNearOrder's
			// fallback, and the map is animated to it.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				ypoint = location.getLatitude();
				xpoint = location.getLongitude();
				address = location.getAddrStr();
				SharedPreferencesConfig.saveStringConfig(getActivity(), "xpoint", xpoint+"");
				SharedPreferencesConfig.saveStringConfig(getActivity(), "ypoint", ypoint+"");
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * Unused callback, left empty.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onPause() {
		// Forwards the pause so the MapView can pause its rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Forwards the resume so the MapView can restart its rendering.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		
		// Destroying the map view and nulling it makes any later location callback return early.
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		// 仅在附近订单加载过覆盖物时存在
		if (bdA != null)
			bdA.recycle();
		// Runs after the map and location resources have been released.
		super.onDestroy();
		
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// The root view is hidden whenever the fragment is marked not visible. getView is null
		// before onCreateView, so that case is skipped.
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
}
