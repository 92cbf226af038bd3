/*
 * Displays an order passed in as a nested order bundle and lets only a logged-in user open the
 * confirmation dialog that leads to OrderApplayActivity. initIvew inflates the dialog, finds the
 * views and fills them from the bundle; viewListener then hooks the shared click listener onto the
 * page and dialog buttons. The bundle's order_id2 value is kept as the order id and its order_id
 * value as the order number, and on confirmation both are forwarded together with the goods price.
 * A user who is not logged in is sent to RegActivity, and this page closes.
 */
package com.example.shandi.fragment.home.jiedan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.application.GlobalMethod;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.entity.NearOrder;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.utils.ToastManager;

import java.util.List;

public class IWantOrderActivity extends BaseActivity {

	//title 标题栏返回
	private ImageView back;

	private Dialog dialog; // 弹窗
	private Button enterApplay, applayCancel; // 弹窗上的确认取消按钮
	private TextView mTxShanBi; //订单闪币显示
	private Button wantOrder; //我要接单按钮
	/**
	 * Taken from order_id2, which MoreListOrderActivity fills with the order's id.
	 */
	private String order_id ; //订单id
	/**
	 * Taken from order_id, which MoreListOrderActivity fills with the order's sn; the same value
	 * is shown as the order number.
	 */
	private String order_sn; //订单号
	/**
	 * Holds goods_price, not fee, and is forwarded under mshabi; a missing price becomes the text
	 * null.
	 */
	private String mmshabi; //订单闪币数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iwant_order);
		initIvew();
		viewListener();
	}
	public void initIvew() {
		back = (ImageView) findViewById(R.id.back);


		//弹窗中的按钮
		dialog = new Dialog(this, R.style.Theme_Dialog);
		// The dialog content comes from its own inflated view, so its label and buttons are
		// searched for in dialogView.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_want_order, null);
		dialog.setContentView(dialogView);
		// 确认取消按钮是dialog上的;
		mTxShanBi = (TextView) dialogView.findViewById(R.id.txshanbi);
		enterApplay = (Button) dialogView.findViewById(R.id.enter_applay);
		applayCancel = (Button) dialogView.findViewById(R.id.cancel_applay);
		//点击我要接单弹出buttonDialog
		wantOrder = (Button) findViewById(R.id.want_order);

		initNearOrderInfo();
		setNearOrderInfo();
	}
	TextView tvOrderNo;//订单号
	TextView tvPoster;//发送人
	TextView tvGoodsInfoName;// 获取货物名称；
	TextView tvGoodstype; //货物类型
	TextView tvWeight; //货物重量
	TextView tvOnaddress; //起运地
	TextView tvToaddress; //目的地
	TextView tvVehicle; //配送车型
	TextView tvArrivetime; //期望送达时间
	TextView tvFee; //配送费
	TextView tvGoodsinfoPrice; // 货物价值
	TextView tvRemarks; //备注

	List<NearOrder> nearList;

	/**
	 * 初始化订单显示的页面元素.
	 *
	 */
	public void	initNearOrderInfo() {
		tvOrderNo = (TextView) findViewById(R.id.orderno);
		tvPoster = (TextView) findViewById(R.id.orderperson);
		tvGoodsInfoName = (TextView) findViewById(R.id.ordername);
		tvGoodstype = (TextView) findViewById(R.id.ordertype);
		tvWeight = (TextView) findViewById(R.id.orderweight);
		tvOnaddress = (TextView) findViewById(R.id.orderonaddress);
		tvToaddress = (TextView) findViewById(R.id.orderwilladdress);
		tvVehicle = (TextView) findViewById(R.id.ordervehicle);
		tvArrivetime = (TextView) findViewById(R.id.orderarrivetime);
		tvFee = (TextView) findViewById(R.id.order_sendfee);
		tvGoodsinfoPrice = (TextView) findViewById(R.id.orderprice);
		tvRemarks = (TextView) findViewById(R.id.orderremarks);

	}

	/**
	 * 设置订单页面显示的元素信息
	 *
	 */
	public void setNearOrderInfo() {
		//通过getBundleExtra("order")获取bundle对象
		Bundle bd = getIntent().getBundleExtra("order");
		// The launching intent must carry a Bundle under order; otherwise bd is null and the reads
		// below throw a NullPointerException.
		order_id = bd.getString("order_id2") + "" ;
		mmshabi = bd.get("goods_price") + "";
		order_sn = bd.getString("order_id")+"";
		// The dialog repeats the goods price with 元. For example, goods_price 200 shows 200元 both
		// here and in the price field.
		mTxShanBi.setText(bd.get("goods_price") == null ? "" : (bd.get("goods_price") + "元"));
		tvOrderNo.setText(bd.get("order_id") == null ? "" : ("" + bd.get("order_id")));
		// Poster and phone are joined as name(phone); poster A with phone 123 shows A(123). A
		// missing phone prints null inside the brackets, while a missing poster blanks the whole
		// field.
		tvPoster.setText(bd.get("poster") == null ? "" : (bd.get("poster")+"("+bd.get("phone")+")"));
		tvGoodsInfoName.setText(bd.get("goods_name") == null ? "" : ("" + bd.get("goods_name")));
		tvGoodstype.setText(bd.get("goods_type") + "");
		tvWeight.setText(bd.get("weight") == null ? "" : (bd.get("weight") + "KG"));
		tvOnaddress.setText(bd.get("on_address") == null ? "" : ("" + bd.get("on_address")));
		tvToaddress.setText(bd.get("to_address") == null ? "" : ("" + bd.get("to_address")));
		tvVehicle.setText(bd.get("vehicle") == null ? "" : ("" + bd.get("vehicle")));
		tvArrivetime.setText(bd.get("arrive_time") == null ? "" : ("" + bd.get("arrive_time")));
		tvFee.setText(bd.get("fee") == null ? "" : (bd.get("fee") + "元"));
		tvGoodsinfoPrice.setText(bd.get("goods_price") == null ? "" : (bd.get("goods_price") + "元"));
		tvRemarks.setText(bd.get("remarks") == null ? "" : ("" + bd.get("remarks")));
	}


	//	接单页面点击时间监听
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
				case R.id.back: // 结束本页，返回上一页
					IWantOrderActivity.this.onBackPressed();
					break;

				//未登录时跳转登录页，否则显示dialog
				case R.id.want_order:
					// Login is checked when the button is tapped, not when the page opens, so the
					// order details stay viewable without logging in.
					if(!GlobalMethod.isLogin()){
						ToastManager.getInstance(IWantOrderActivity.this).showToast("请登录");
						Intent intent = new Intent(IWantOrderActivity.this,RegActivity.class);
						startActivity(intent);
						// This page is finished after RegActivity starts, so going back from that
						// screen lands on the previous page instead of here.
						IWantOrderActivity.this.finish();
					}else {
						dialog.show();
					}
					break;
				case R.id.enter_applay: // 这个是在接单申请中的弹窗的确认按钮，不是主页面的
					dialog.dismiss(); // 关闭dialog

					//跳转订单申请页
                    Bundle bshabi = new Bundle();
                    bshabi.putString("mshabi",mmshabi);
                    bshabi.putString("order_id",order_id);
					// The receiver gets the order id, the order number and the price-based amount
					// together inside the mshabi bundle.
					bshabi.putString("order_sn", order_sn);
					Intent it = new Intent(IWantOrderActivity.this,OrderApplayActivity.class);
                    it.putExtra("mshabi",bshabi);
					startActivity(it);
					break;
				case R.id.cancel_applay: // 这个是在接单申请中的弹窗的取消按钮，不是主页面的
					dialog.dismiss();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * 订单页面事件监听函数的绑定
	 *
	 */
	public void viewListener() {
		// Must be called after initIvew, which creates the dialog buttons; the listener only
		// reacts to these four view ids and ignores any other.
		back.setOnClickListener(listener);
		//dialog 上的两个按钮
		enterApplay.setOnClickListener(listener);
		applayCancel.setOnClickListener(listener);
		wantOrder.setOnClickListener(listener);
	}
}
