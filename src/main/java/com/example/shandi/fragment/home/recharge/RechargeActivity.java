/*
 * A menu screen that turns taps on back, bank and alpay into leaving the screen, opening
 * JARActivity or opening AlpayActivity.
 */
package com.example.shandi.fragment.home.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.unionpay.uppayplugin.demo.JARActivity;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private LinearLayout bank,alpay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_home_recharge);
		initView();
		initListn();
		
	}
	private void initView() {
		back=(ImageView) findViewById(R.id.back);
		bank=(LinearLayout) findViewById(R.id.bank);
		alpay=(LinearLayout) findViewById(R.id.alpay);
	}
	private void initListn() {
		back.setOnClickListener(this);
		bank.setOnClickListener(this);
		alpay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
			//银行卡
		case R.id.bank:
			Intent intent = new Intent(this,JARActivity.class);
			Bundle bundle = new Bundle();
			// zhuangtai is stored as a String, so the receiver must read it with getString to get
			// "3". Bundle.getInt on this key returns 0.
			bundle.putString("zhuangtai", "3");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			//支付宝
		case R.id.alpay:
			startActivity(new Intent(RechargeActivity.this,AlpayActivity.class));
			break;

		default:
			break;
		}
		
	}

}
