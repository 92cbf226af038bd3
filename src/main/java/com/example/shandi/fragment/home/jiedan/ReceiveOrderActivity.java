/*
 * Shows a Baidu map on which a courier finds orders to take, in one of two modes set by the
 * boolean intent extra "dan". With the extra set, the first location fix stores the device's
 * coordinates and fetches orders near them, and initOverlay turns those orders into markers.
 * Without it, a city list fills the spinner, the start and end fields get suggestions and
 * geocoding, and the search button fetches orders between the two places and asks RoutePlanSearch
 * for a driving route. Both modes fill nearList and markerList in the same order, so a tapped
 * marker's index picks its order and is kept in order_info_id for the panel click handler.
 */
package com.example.shandi.fragment.home.jiedan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.net.NetworkUtil;
import com.example.shandi.R;
import com.example.shandi.adapter.SpAdapter;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.entity.NearOrder;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.utils.MyLog;
import com.example.utils.ToastManager;
import com.example.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both the suggestion search and the route-plan search registered in
 * onCreate, so their replies arrive in onGetSuggestionResult and onGetDrivingRouteResult.
 */
public class ReceiveOrderActivity extends BaseActivity implements OnGetSuggestionResultListener, OnGetRoutePlanResultListener{

    // 当前定位
    MapView mMapView;
    BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker, bd_me, bdA;
    private InfoWindow mInfoWindow;
    /**
     * Cleared by the first location callback, so the order fetch, the city preselection and the
     * map recentre happen once per activity, although the location client reports about every
     * second.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Index into nearList of the last tapped marker; it stays 0 until a marker is tapped and is
     * read by the order panel click handler.
     */
    private int order_info_id;
    /**
     * dialog is built once in initview and reused by getNearOrder; proDialog and dialog2 are built
     * anew in each request's onStart and dismissed in that request's success or failure callback.
     */
    MyProgerssDialog proDialog, dialog, dialog2;
    Spinner spCity;

    private LinearLayout linFuLayout;
    private ImageView back;
    ImageView toOrder;
    private Button btnFuJin;// 附近快递
    Button ivOnlineFindOrder;
    AutoCompleteTextView onaddress, toaddress;// 起始地址和终点地址
    RelativeLayout rel_order;
    /**
     * cityList holds the names from the city request in spinner row order; nearList holds the
     * orders parsed by either order request and is replaced whole on each success.
     */
    List<String> cityList;
    List<NearOrder> nearList;
    /**
     * Filled by initOverlay in the same order as nearList, so position i in both lists refers to
     * the same order.
     */
    List<Marker> markerList;
    TextView tvGoodsName, tvGoodsPrice, tvAddr;
    SpAdapter sp;
    /**
     * xpoint and ypoint are the longitude and latitude of the first location fix; lng/lat and
     * lng2/lat2 receive the geocoded coordinates of the start and destination addresses.
     */
    double xpoint, ypoint, lng, lat, lng2, lat2;
    /**
     * tye is set to "on" or "to" just before a geocoding request and tells its callback which
     * field it resolved; cityAddr follows the spinner selection and is sent as the region in
     * getNearOrder.
     */
    String tye = "", cityAddr = "", strtoaddress = "", stronaddress = "";
    private ArrayAdapter<String> sugAdapter = null;
    private ArrayAdapter<String> sugaAdapter2 = null;
    private SuggestionSearch mSuggestionSearch = null;
    RoutePlanSearch mSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());

        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 初始化路径搜索模块，也可去掉地图模块独立使用
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        setContentView(R.layout.activity_receive_order);
        linFuLayout = (LinearLayout) findViewById(R.id.linfu);

        // initview must run first, because initListener attaches click listeners to views that
        // initview finds.
        initview();
        initListener();
    }

    private void initview() {
        //附近快递，点击接单按钮，开始搜索按钮
        btnFuJin = (Button) findViewById(R.id.btnFuJin);
        back = (ImageView) findViewById(R.id.back);
        toOrder = (ImageView) findViewById(R.id.iv_to_near_order);
        tvGoodsName = (TextView) findViewById(R.id.goods_name);
        tvGoodsPrice = (TextView) findViewById(R.id.goods_price);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        rel_order = (RelativeLayout) findViewById(R.id.rel_order);
        // initBaiduMap assigns mMapView, which the getMap call further down needs.
        initBaiduMap();
        dialog = new MyProgerssDialog(this);
        ivOnlineFindOrder = (Button) findViewById(R.id.online_findorder);
        spCity = (Spinner) findViewById(R.id.spinner);
        // In "dan" mode the address search bar is hidden and no city list is requested; orders
        // then come from the first location fix instead.
        if (getIntent().getBooleanExtra("dan", false)) {
            linFuLayout.setVisibility(View.GONE);
        } else {
            getCitySpiner();//获取城市列表
            linFuLayout.setVisibility(View.VISIBLE);
        }
        // 开启地图定位图层
        mBaiduMap = mMapView.getMap();
        // 设置地图缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll is the coordinate system the map draws in, and a scan span of 1000 ms makes the
        // client deliver a fix to myListener about every second.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setAddrType("all");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Until the city list is parsed the spinner has no adapter, so getSelectedItem returns
        // null and the focus and text listeners below do nothing.
        spCity.setEnabled(false);
        //自动补全提示
        onaddress = (AutoCompleteTextView) findViewById(R.id.startaddr);
        toaddress = (AutoCompleteTextView) findViewById(R.id.endaddr);
        sugAdapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete);
        sugaAdapter2 = new ArrayAdapter<String>(this, R.layout.activity_auto_complete);
        onaddress.setAdapter(sugAdapter);
        toaddress.setAdapter(sugaAdapter2);

        // 给地址添加焦点监听
        onaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Runs only when the start field loses focus with a city selected: tye marks the
                // start field as the target, then its text is geocoded within that city.
                if (!onaddress.hasFocus() && spCity.getSelectedItem() != null) {
                    MyLog.myLog("onaddress失去光标");
                    tye = "on";
                    initLocation(onaddress.getText().toString(), spCity.getSelectedItem().toString());
                }
            }
        });
        // 给地址添加焦点监听
        toaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Same as the start field, but tye is set to "to" so the reply fills lng2/lat2.
                if (!toaddress.hasFocus() && spCity.getSelectedItem() != null) {
                    MyLog.myLog("toaddress失去光标");
                    tye = "to";
                    initLocation(toaddress.getText().toString(), spCity.getSelectedItem().toString());
                }
            }
        });

        //给出发地点输入框添加监听
        onaddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Every non-empty edit sends a new suggestion request limited to the selected
                // city; replies land in onGetSuggestionResult, which refills the lists of both
                // fields.
                if (arg0.length() > 0 && spCity.getSelectedItem() != null) {
                    MyLog.myLog("" + arg0.toString());
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(arg0.toString()).city(spCity.getSelectedItem().toString()));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {


            }
        });
        //给到达地点输入框添加监听
        toaddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (cs.length() > 0 && spCity.getSelectedItem() != null) {
                    MyLog.myLog("" + cs.toString());
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(cs.toString()).city(spCity.getSelectedItem().toString()));

                }

            }
        });

    }

    /**
     * 根据地址和城市解析经纬度
     *
     * @param address
     * @param city
     */
    public void initLocation(String address, String city) {


        // When offline nothing happens: no request is sent and no message is shown.
        if (NetworkUtil.isOnline(this)) {
            String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&output=json";
            RequestParams params = new RequestParams();
            params.put("address", address);
            params.put("city", city);
            AsyncHttpClient sendLocation = new AsyncHttpClient();
            // With a 5000 ms timeout; the failure callback is empty, so the coordinates keep their
            // previous values.
            sendLocation.setTimeout(5000);
            sendLocation.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    MyLog.myLog("" + new String(responseBody));
                    // 去掉回调函数的包裹，取出其中的JSON
                    String strJsonString = new String(responseBody).substring(27, new String(responseBody).length() - 1);
                    MyLog.myLog("->" + strJsonString);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(strJsonString);
                        // A status of 1 counts as an unknown address: the field that tye points at
                        // is cleared and a toast asks for new input. Any other status is read as
                        // success, and result.location is parsed.
                        if (jsonObject.getInt("status") == 1) {
                            if (tye.equals("to")) {
                                toaddress.setText("");
                            } else {
                                onaddress.setText("");
                            }
                            ToastManager.getInstance(ReceiveOrderActivity.this).showToast("你输入的地址无效，请从新输入！");
                        } else {
                            // "to" stores into lng2/lat2; any other tye value, including the
                            // initial empty string, stores into lng/lat.
                            if (tye.equals("to")) {
                                lng2 = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lng");
                                lat2 = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lat");
                            } else {
                                lng = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lng");
                                lat = jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lat");
                            }
                            MyLog.myLog("lng:" + lng + "lat" + lat);
                            MyLog.myLog("lng2:" + lng2 + "lat2" + lat2);
                        }
                        MyLog.myLog("-->" + jsonObject.getInt("status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }


    }

    private void initListener() {

        // All clickable views share one listener, which dispatches on the view id.
        btnFuJin.setOnClickListener(listener);
        back.setOnClickListener(listener);
        toOrder.setOnClickListener(listener);
        rel_order.setOnClickListener(listener);
        // 在线接单功能
        ivOnlineFindOrder.setOnClickListener(listener);

    }

    // 初始化地图
    public void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        // 当前模式:普通模式  前跟随  罗盘
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.bddingwei);

    }

    /**
     * 加载城市列表
     */
    public void getCitySpiner() {
        if (NetworkUtil.isOnline(this)) {
            String url = "https://shandi.example/index.php/Api/index/orderaddress";// 接口名称
            AsyncHttpClient msgHttp = new AsyncHttpClient();

            msgHttp.setTimeout(5 * 1000);
            msgHttp.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // A fresh dialog is created for each request, so each call's onStart shows its
                    // own dialog.
                    dialog2 = new MyProgerssDialog(ReceiveOrderActivity.this);
                    dialog2.SetMessage("正在加载城市");
                    dialog2.showDialog();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dialog2.dismissDialog();
                    if (new String(responseBody) != null || new String(responseBody) != "") {
                        JSONArray jarray = null;
                        try {
                            // Expects a JSON array of objects that each have a "name" field; each
                            // name becomes a spinner row in response order.
                            jarray = new JSONArray(new String(responseBody));
                            cityList = new ArrayList<>();
                            for (int i = 0; i < jarray.length(); i++) {
                                cityList.add(jarray.getJSONObject(i).getString("name"));
                            }
                            spCity.setEnabled(true);
                            sp = new SpAdapter(ReceiveOrderActivity.this, cityList);
                            spCity.setAdapter(sp);
                            // Preselects a fixed default city if the list contains it; the first
                            // location fix later tries to select the device's own city.
                            setSpinnerItemSelectedByValue(spCity, "长沙市");
                            spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // cityAddr changes only through this callback, so it stays ""
                                    // until the spinner reports a selection.
                                    cityAddr = cityList.get(arg2);//获取城市名称
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dialog2.dismissDialog();
                    ToastManager.getInstance(ReceiveOrderActivity.this).showToast("网络请求超时");
                }
            });
        } else {
            ToastManager.getInstance(this).showNoNetToast();
        }
    }

    // 按出发地和抵达地查找订单
    public void getNearOrder() {
        if (NetworkUtil.isOnline(this)) {
            String url = "https://shandi.example/index.php/Api/message/near_order";// 接口名称
            AsyncHttpClient msgHttp = new AsyncHttpClient();

            RequestParams params = new RequestParams();
            // Sends the region from cityAddr and the raw text of both fields, not the geocoded
            // coordinates.
            params.put("region", cityAddr);
            params.put("origin", onaddress.getText());
            params.put("destination", toaddress.getText());
            msgHttp.setTimeout(5 * 1000);
            msgHttp.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    dialog.SetMessage("正在加载订单");
                    dialog.showDialog();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    dialog.dismissDialog();
                    Log.i("jmheart", "--在线找单" + new String(responseBody));
                    // An empty body is ignored. Otherwise err_code 1 means a "data" array, which
                    // is turned back into a string and mapped by Gson into NearOrder objects.
                    if (!new String(responseBody).equals("")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            if (jsonObject.getInt("err_code") == 1) {
                                String jsString = "" + jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                nearList = gson.fromJson(jsString, new TypeToken<List<NearOrder>>() {
                                }.getType());
                                // Draws the markers and starts the driving route search between
                                // the two typed addresses.
                                isbaiduMap();// 百度地图显示订单地址
                            } else {
                                ToastManager.getInstance(ReceiveOrderActivity.this).showToast("没有找到订单！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dialog.dismissDialog();
                    ToastManager.getInstance(ReceiveOrderActivity.this).showToast("网络请求超时");
                }
            });
        } else {
            // Unlike getCitySpiner, which shows a toast, this shows a no-network dialog when
            // offline.
            NetworkUtil.showNoNetDialog(this);
        }
    }

    // 根据当前位置获取附近的订单
    public void getfujNearOrder() {
        if (NetworkUtil.isOnline(this)) {

            String url = "https://shandi.example/index.php/Api/message/near_order";// 接口名称
            AsyncHttpClient msgHttp = new AsyncHttpClient();

            RequestParams params = new RequestParams();
            // Posts to the same endpoint as getNearOrder, but sends the first fix's coordinates
            // instead of a region and addresses.
            params.put("xpoint", xpoint);
            params.put("ypoint", ypoint);
            msgHttp.setTimeout(5 * 1000);
            Log.i("jmheart", "---" + "附近订单：：" + params.toString());
            msgHttp.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    proDialog = new MyProgerssDialog(ReceiveOrderActivity.this);
                    proDialog.SetMessage("正在加载附近订单信息");
                    proDialog.showDialog();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    proDialog.dismissDialog();
                    Log.i("jmheart", "--附近订单：" + new String(responseBody));
                    // A body reading "null" counts as no orders; an err_code other than 1 shows a
                    // separate toast saying there are no nearby orders.
                    if (new String(responseBody) != null && !new String(responseBody).equals("null")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            if (jsonObject.getInt("err_code") == 1) {
                                Gson gson = new Gson();
                                nearList = gson.fromJson("" + jsonObject.getJSONArray("data"), new TypeToken<List<NearOrder>>() {
                                }.getType());
                                // Adds the markers and restarts location tracking.
                                baiduMap();//显示百度地图
                            } else {
                                ToastManager.getInstance(ReceiveOrderActivity.this).showToast("没有附近订单。");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastManager.getInstance(ReceiveOrderActivity.this).showToast("没有订单");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    proDialog.dismissDialog();
                    ToastManager.getInstance(ReceiveOrderActivity.this).showToast("网络请求超时");
                }
            });
        } else {
            NetworkUtil.showNoNetDialog(this);
        }
    }

    /**
     * 在线接单功能查询
     */
    public void checkSearchInfo() {
        String startAddr = onaddress.getText().toString();
        String endAddr = toaddress.getText().toString();
        // The placeholder texts count as empty. The start field is checked before the destination,
        // so only one toast appears at a time.
        if (startAddr.equals("请填写出发地点") || startAddr.equals("")) {
            ToastManager.getInstance(this).showToast("请输入出发地点");
        } else if (endAddr.equals("请填写抵达地点") || endAddr.equals("")) {
            ToastManager.getInstance(this).showToast("请输入抵达地点");
        } else {
            if (!startAddr.equals("请填写出发地点") && !startAddr.equals("")
                    && !endAddr.equals("请填写抵达地点") && !endAddr.equals("")) {
                getNearOrder();//获取订单
            }
        }
    }


    // 加载订单百度地图
    public void baiduMap() {

        // 地图实例化
        mBaiduMap = mMapView.getMap();
        // 设置地图缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        //加载订单覆盖物
        initOverlay();
        //为mark设置监听器
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                Button bt = new Button(getApplicationContext());
                bt.setBackgroundResource(R.drawable.popup);
                // Finds the tapped marker by reference; because initOverlay appends markers in
                // nearList order, i also indexes the matching order. For example, tapping the
                // third marker sets order_info_id to 2 and shows nearList.get(2)'s location.
                for (int i = 0; i < markerList.size(); i++) {
                    if (arg0 == markerList.get(i)) {
                        order_info_id = i;
                        bt.setText("订单：" + nearList.get(i).getGoods_name());

                        rel_order.setAnimation(AnimationUtils.loadAnimation(ReceiveOrderActivity.this, R.anim.order_out));
                        rel_order.setAnimation(AnimationUtils.loadAnimation(ReceiveOrderActivity.this, R.anim.order_in));
                        rel_order.setVisibility(View.VISIBLE);

                        Html.fromHtml("");
                        tvGoodsName.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;所在地：") + nearList.get(i).getLocation());
                        tvGoodsPrice.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;此地点有多个订单，点击进入"));

                        // Hides any earlier bubble before showing a new one at the tapped marker's
                        // position, with a y offset of -47.
                        mBaiduMap.hideInfoWindow();

                        LatLng ll = arg0.getPosition();
                        //创建 InfoWindow ， 传入 view， 地理坐标， y 轴偏移量
                        mInfoWindow = new InfoWindow(bt, ll, -47);
                        //显示 InfoWindow
                        mBaiduMap.showInfoWindow(mInfoWindow);

                    }
                }

                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });

        // 定位初始化
        mLocClient.stop();
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setAddrType("all");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /*
     * 在线接单功能百度地图，并规划驾车线路
     */
    public void isbaiduMap() {
        mBaiduMap = mMapView.getMap();

        // Clearing first removes the markers and any route left by an earlier search before the
        // new markers are added.
        resetOverlay(null);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                Button bt = new Button(getApplicationContext());
                bt.setBackgroundResource(R.drawable.popup);
                for (int i = 0; i < markerList.size(); i++) {
                    if (arg0 == markerList.get(i)) {
                        order_info_id = i;
                        bt.setText("订单：" + nearList.get(i).getGoods_name());

                        rel_order.setAnimation(AnimationUtils.loadAnimation(ReceiveOrderActivity.this, R.anim.order_out));
                        rel_order.setAnimation(AnimationUtils.loadAnimation(ReceiveOrderActivity.this, R.anim.order_in));
                        rel_order.setVisibility(View.VISIBLE);

                        Html.fromHtml("");
                        // Unlike the nearby mode, the panel shows the product name as well as the
                        // location.
                        tvGoodsName.setText(Html.fromHtml("产品：") + nearList.get(i).getGoods_name() + Html.fromHtml("&nbsp;&nbsp;&nbsp;所在地：") + nearList.get(i).getLocation());
                        tvGoodsPrice.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;此地点有多个订单，点击进入"));

                        mBaiduMap.hideInfoWindow();
                        LatLng ll = arg0.getPosition();
                        //创建 InfoWindow ， 传入 view， 地理坐标， y 轴偏移量
                        mInfoWindow = new InfoWindow(bt, ll, -47);
                        //显示 InfoWindow
                        mBaiduMap.showInfoWindow(mInfoWindow);

                    }
                }

                return true;
            }
        });
        // The route is planned from the typed addresses by city and place name, not from the
        // geocoded coordinates; the result arrives in onGetDrivingRouteResult.
        PlanNode stNode = PlanNode.withCityNameAndPlaceName(spCity.getSelectedItem().toString(), onaddress.getText().toString());
        PlanNode enNode = PlanNode.withCityNameAndPlaceName(spCity.getSelectedItem().toString(), toaddress.getText().toString());
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));

    }


    // 初始化覆盖物
    public void initOverlay() {
        // 订单位置
        bdA = BitmapDescriptorFactory.fromResource(R.drawable.kuaidi);
        bd_me = BitmapDescriptorFactory.fromResource(R.drawable.kuaidi);
        markerList = new ArrayList<Marker>();
        for (int i = 0; i < nearList.size(); i++) {//订单覆盖物
            // Prefixing "0" lets an empty coordinate parse as 0.0 and turns "112.9" into "0112.9",
            // which is still 112.9. ypoint becomes the latitude and xpoint the longitude, matching
            // how onReceiveLocation fills them.
            double x = Double.parseDouble("0" + nearList.get(i).getXpoint());
            double y = Double.parseDouble("0" + nearList.get(i).getYpoint());
            LatLng ll = new LatLng(y, x);

            //构建MarkerOption ，用于在地图上添加 Marker
            OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA).zIndex(5).draggable(true);
            //在地图上添加 Marker，并显示
            Marker layMarker = (Marker) mBaiduMap.addOverlay(ooA);

            markerList.add(layMarker);
        }

    }

    /**
     * 清除所有Overlay
     *
     * @param view
     */
    public void clearOverlay(View view) {

        // Removes every overlay, route lines included; markerList keeps the old references until
        // initOverlay replaces the list.
        mBaiduMap.clear();
    }

    /**
     * 重新添加Overlay
     *
     * @param view
     */
    public void resetOverlay(View view) {
        clearOverlay(null);
        initOverlay();
    }

    /**
     * 根据值, 设置spinner默认选中:
     *
     * @param spinner
     * @param value
     */
    public static void setSpinnerItemSelectedByValue(Spinner spinner,
                                                     String value) {
        // Compares each item's toString with value and selects the first match. Nothing changes if
        // there is no adapter or no match, as in "dan" mode or before the city list has loaded.
        SpinnerAdapter apsAdapter = spinner.getAdapter();
        if (apsAdapter != null) {
            int k = apsAdapter.getCount();
            for (int i = 0; i < k; i++) {
                if (apsAdapter.getItem(i).toString().equals(value)) {
                    spinner.setSelection(i, true);// 默认选中项
                    break;
                }
            }
        }
    }

    // 定位SDK核心类
    LocationClient mLocClient;
    // 监听事件，接收定位结果
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null || mBaiduMap == null)
                return;
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            if (locData != null) {
                Log.i("jmheart", "---" + locData);
                // Runs on every fix, about once a second, moving the location dot.
                mBaiduMap.setMyLocationData(locData);// 视图
            }
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                ypoint = location.getLatitude();
                xpoint = location.getLongitude();
                // In "dan" mode the first fix starts the nearby-order fetch, using the coordinates
                // just stored.
                if (getIntent().getBooleanExtra("dan", false)) {
                    getfujNearOrder();
                }
                // Tries to select the device's city; this only works if the city list has already
                // filled the spinner.
                setSpinnerItemSelectedByValue(spCity, location.getCity());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    @Override
    public void onPause() {

        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            // Location updates are stopped and the location layer is turned off before the map
            // view is destroyed below.
            mLocClient.stop();
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
        }
        // Releases the two search objects created in onCreate.
        mSuggestionSearch.destroy();
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onGetSuggestionResult(SuggestionResult arg0) {
        MyLog.myLog("arg0:" + arg0);
        // A null result, or one without suggestions, leaves both lists unchanged.
        if (arg0 == null || arg0.getAllSuggestions() == null) {
            return;
        }
        // The reply does not say which field asked, so both adapters are cleared and refilled with
        // the same keys, skipping entries whose key is null.
        sugAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : arg0.getAllSuggestions()) {
            if (info.key != null) {
                sugAdapter.add(info.key);
            }
        }

        sugAdapter.notifyDataSetChanged();

        sugaAdapter2.clear();
        for (SuggestionResult.SuggestionInfo info : arg0.getAllSuggestions()) {
            if (info.key != null) {
                sugaAdapter2.add(info.key);
            }
        }
        sugaAdapter2.notifyDataSetChanged();

    }

    OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.iv_to_near_order:
                case R.id.rel_order://点击订单信息栏
                    // Uses nearList and the order_info_id set by the last marker tap. An ismore of
                    // 1 opens IWantOrderActivity with the order's fields in a bundle under
                    // "order"; any other value opens MoreListOrderActivity with that location's
                    // coordinates.
                    if (nearList.get(order_info_id).getIsmore() == 1) {
                        Intent it = new Intent(ReceiveOrderActivity.this, IWantOrderActivity.class);
                        Bundle bd = new Bundle();
                        bd.putString("order_id2", nearList.get(order_info_id).getOrder_id() + "");
                        bd.putString("order_id", nearList.get(order_info_id).getOrder_sn() + "");
                        bd.putString("poster", nearList.get(order_info_id).getLaunch_name());
                        bd.putString("only_code", nearList.get(order_info_id).getOnly_code());
                        bd.putString("goods_name", nearList.get(order_info_id).getGoods_name());
                        bd.putString("goods_type", nearList.get(order_info_id).getType());
                        bd.putString("weight", nearList.get(order_info_id).getWeight());
                        bd.putString("on_address", nearList.get(order_info_id).getLocation());
                        bd.putString("to_address", nearList.get(order_info_id).getDestination());
                        bd.putString("vehicle", nearList.get(order_info_id).getVehicle());
                        // The delivery time is turned into a display string by Utils.getStrTime
                        // before it is passed on.
                        bd.putString("arrive_time", Utils.getStrTime("" + nearList.get(order_info_id).getDelivery_times()));
                        bd.putString("fee", nearList.get(order_info_id).getMoney_reward());
                        bd.putString("goods_price", nearList.get(order_info_id).getGoods_price());
                        bd.putString("remarks", nearList.get(order_info_id).getComments());
                        bd.putString("phone", nearList.get(order_info_id).getPhone());
                        it.putExtra("order", bd);
                        startActivity(it);//跳转到订单详情
                    } else {//同一地点有多个订单
                        Intent intent = new Intent(ReceiveOrderActivity.this, MoreListOrderActivity.class);
                        intent.putExtra("xpoint", nearList.get(order_info_id).getXpoint());
                        intent.putExtra("ypoint", nearList.get(order_info_id).getYpoint());
                        startActivity(intent);//跳到同一地方下的多个订单界面
                    }

                    break;

                case R.id.online_findorder://在线搜索按钮，搜索接单的地址
                    checkSearchInfo();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any error, or a null result, shows a toast with the error code. A null result or
        // ambiguous addresses stop here; other errors continue but draw nothing, because only
        // NO_ERROR draws.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能规划线路" + (result == null ? "" : result.error), Toast.LENGTH_SHORT).show();
        }
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 没有结果，或起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            final List<DrivingRouteLine> routeLines = result.getRouteLines();
            // Only the first route line is drawn, and zoomToSpan fits the map to it.
            overlay.setData(routeLines.get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Only driving searches are issued here, so the transit and walking callbacks are left empty.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    /**
     * Draws the driving route and returns null from both marker hooks instead of supplying its own
     * start and end icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }
}
