/*
 * Stand-in for the UnionPay plug-in demo activity (com.unionpay.uppayplugin.demo.JARActivity):
 * the app's BankActivity does the screen; this starts the plug-in stand-in
 * com.unionpay.uppay.PayActivity for result, whose pay_result BankActivity.onActivityResult reads.
 */
package com.unionpay.uppayplugin.demo;

import android.app.Activity;
import android.content.Intent;

import com.example.shandi.fragment.home.recharge.BankActivity;
import com.unionpay.uppay.PayActivity;

public class JARActivity extends BankActivity {

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
