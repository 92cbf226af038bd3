/*
 * Shows one order's details from the launching intent's top-level extras and lets the user confirm
 * taking it through a dialog. initIvew inflates the dialog, finds the views and fills them from
 * the extras. viewListener then attaches one shared listener to the back button, the take-order
 * button and both dialog buttons, so it must run after the fields are set. Confirming packs the
 * stored fee and order id into a nested bundle and opens OrderApplayActivity.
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

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.entity.NearOrder;
import com.example.shandi.listener.OnClickAvoidForceListener;

import java.util.List;

public class CopyOfIWantOrderActivity extends BaseActivity {

	//title 标题栏返回
	private ImageView back;

	private Dialog dialog; // 弹窗
	private Button enterApplay, applayCancel; // 弹窗上的确认取消按钮
	private TextView mTxShanBi;
	private Button wantOrder;

	/**
	 * Raw order id read from the order_id2 extra; the string concatenation turns an absent extra
	 * into the text null.
	 */
	private String order_id ;
	/**
	 * Fee extra as text, later passed on under mshabi; an absent fee likewise becomes the text
	 * null.
	 */
	private String mmshabi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iwant_order);

		// initIvew must run before viewListener, because the listener is attached to the buttons
		// it looks up.
		initIvew();
		viewListener();
	}

	public void initIvew() {
		back = (ImageView) findViewById(R.id.back);


		//弹窗中的按钮
		dialog = new Dialog(CopyOfIWantOrderActivity.this, R.style.Theme_Dialog);
		// The dialog layout is inflated on its own, so its label and buttons are found through
		// dialogView rather than through the activity's content view.
		View dialogView = LayoutInflater.from(CopyOfIWantOrderActivity.this).inflate(R.layout.dialog_want_order, null);
		dialog.setContentView(dialogView);
		// 确认取消按钮是dialog上的;
		mTxShanBi = (TextView) dialogView.findViewById(R.id.txshanbi);
		enterApplay = (Button) dialogView.findViewById(R.id.enter_applay);
		applayCancel = (Button) dialogView.findViewById(R.id.cancel_applay);
		//点击我要接单弹出buttonDialog
		wantOrder = (Button) findViewById(R.id.want_order);


		// Views are looked up before they are filled; swapping these two calls would leave the
		// text views null when setText runs.
		initNearOrderInfo();
		setNearOrderInfo();
	}
	TextView tvOrderNo;//订单号
	TextView tvPoster;//发送人
	TextView tvOnlycode; //唯一码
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
		tvOnlycode = (TextView) findViewById(R.id.ordercode);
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
		//通过getExtras()获取bundle对象
		Bundle bd = getIntent().getExtras();
		// getExtras() must return a bundle here, since this page reads the order fields as
		// top-level extras rather than as a nested bundle.
		order_id = bd.getString("order_id2") + "" ;
		mmshabi = bd.get("fee") + "";
		// The same fee appears twice: in the dialog with the 闪币 suffix and in the fee field with
		// 元. For example, fee 15 shows 15闪币 and 15元.
		mTxShanBi.setText(bd.get("fee") == null ? "" : (bd.get("fee") + "闪币"));
		tvOrderNo.setText(bd.get("order_id") == null ? "" : ("" + bd.get("order_id")));
		tvPoster.setText(bd.get("poster") == null ? "" : ("" + bd.get("poster")));
		tvOnlycode.setText(bd.get("only_code") == null ? "" : ("" + bd.get("only_code")));
		tvGoodsInfoName.setText(bd.get("goods_name") == null ? "" : ("" + bd.get("goods_name")));
		// goods_type has no null check, so a missing type is shown as the text null.
		tvGoodstype.setText(bd.get("goods_type") + "");
		tvWeight.setText(bd.get("weight") == null ? "" : (bd.get("weight") + "kg"));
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
			// One listener serves both the page buttons and the dialog buttons, which are told
			// apart by view id.
			switch (v.getId()) {
				case R.id.back: // 结束本页，返回上一页
					CopyOfIWantOrderActivity.this.onBackPressed();
					break;

				//显示dialog
				case R.id.want_order:
					dialog.show();
					break;
				case R.id.enter_applay: // 这个是在接单申请中的弹窗的确认按钮，不是主页面的
					// The dialog is closed before leaving, so it is not still showing when the
					// user comes back to this page.
					dialog.dismiss(); // 关闭dialog

					//跳转订单申请页
                    Bundle bshabi = new Bundle();
                    bshabi.putString("mshabi",mmshabi);
                    bshabi.putString("order_id",order_id);
					Intent it = new Intent(CopyOfIWantOrderActivity.this,
							OrderApplayActivity.class);
                    // The values travel as a Bundle nested under the mshabi extra, so the receiver
                    // has to read them with getBundleExtra and not as top-level string extras.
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
		// The dialog buttons get the same listener; their ids can only reach the switch once the
		// dialog has been shown.
		back.setOnClickListener(listener);

		//dialog 上的两个按钮
		enterApplay.setOnClickListener(listener);
		applayCancel.setOnClickListener(listener);
		wantOrder.setOnClickListener(listener);
	}
}
