/*
 * Stand-in for the UnionPay payment plug-in (com.unionpay.uppay.PayActivity). No payment service
 * is reachable, so it answers pay_result "fail". Only a test may set testPays; then it reports the
 * payment of the transaction number tn to the backend stand-in (POST /stub/pay) and answers
 * "success" when it confirms the payment, as the real plug-in would after a paid transaction.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

	/** Set only by a test: the payment then succeeds. */
	public static boolean testPays = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("银联支付：" + getIntent().getStringExtra("tn"));
		setContentView(text);
		if (!testPays) {
			done("fail");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("tn", getIntent().getStringExtra("tn"));
		new AsyncHttpClient().post("http://service.example/stub/pay", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try { // paid only when the backend stand-in confirms it
							done(new JSONObject(new String(responseBody)).getInt("err_code") == 1 ? "success" : "fail");
						} catch (JSONException e) {
							done("fail");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						done("fail");
					}
				});
	}

	private void done(String result) {
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
