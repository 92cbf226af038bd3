/*
 * Stand-in for the Alipay demo payment screen (com.alipay.sdk.pay.demo.PayDemoActivity and the
 * Alipay SDK behind it). It shows what is to be paid and answers "unpaid": no payment service is
 * reachable. Only a test may set testPays; then the pay button reports the payment to the backend
 * stand-in (POST /stub/pay with kind and id), as the payment service's notification would, and
 * says 支付成功 only when it confirms the payment.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shandi.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDemoActivity extends Activity {

	/** Set only by a test: the payment then succeeds. */
	public static boolean testPays = false;

	// order_state: 1 充值, 2 发货, 3 接单
	private static final String[] KINDS = { "", "charge", "order", "take" };
	private static final String[] SUBJECTS = { "", "闪币充值", "发货赏金", "接单押金" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		final Bundle bundle = getIntent().getExtras();
		final int state = Integer.parseInt(bundle.getString("order_state"));
		String subject = SUBJECTS[state] + "（编号" + bundle.getInt("id") + "）";
		if (bundle.getString("order_id") != null) {
			subject += " 订单：" + bundle.getString("order_id");
		}
		((TextView) findViewById(R.id.product_subject)).setText(subject);
		((TextView) findViewById(R.id.product_price)).setText(bundle.getString("shanbi") + "元");
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!testPays) {
					done("支付失败");
					return;
				}
				RequestParams params = new RequestParams();
				params.put("kind", KINDS[state]);
				params.put("id", "" + bundle.getInt("id"));
				new AsyncHttpClient().post("http://service.example/stub/pay", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try { // paid only when the backend stand-in confirms it
									done(new JSONObject(new String(responseBody)).getInt("err_code") == 1 ? "支付成功" : "支付失败");
								} catch (JSONException e) {
									done("支付失败");
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								done("支付失败");
							}
						});
			}
		});
	}

	private void done(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}
}
