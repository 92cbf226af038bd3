/*
 * Follows a coin top-up through Alipay. The recharge screen's alpay button opens AlpayActivity,
 * and an amount of 30 there creates an unpaid charge record on the stub server and opens
 * PayDemoActivity. Only paying there raises the member's coins from 5 to 35.
 */
package com.example.shandi.fragment.home.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class AlpayActivityTest {

	@Test
	public void anAlipayRechargeRaisesTheCoinsOncePaid() throws Exception {
		StubServer.Member me = Members.loggedIn("13900000006", 5);
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.alpay).performClick();
		Intent next = shadowOf(recharge).getNextStartedActivity();
		assertEquals(AlpayActivity.class.getName(), next.getComponent().getClassName());
		AlpayActivity alpay = Robolectric.buildActivity(AlpayActivity.class, next).setup().get();
		((EditText) alpay.findViewById(R.id.price)).setText("30");
		alpay.findViewById(R.id.paymoney).performClick();
		Screens.waitFor(() -> alpay.isFinishing());
		Intent payIntent = shadowOf(alpay).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), payIntent.getComponent().getClassName());
		StubServer.Pay p = StubServer.state().pays.get(0);
		assertEquals("charge", p.kind);
		assertEquals(30, p.amount, 0);
		assertFalse(p.paid);
		// Creating the charge alone adds no coins.
		assertEquals(5, me.sb, 0);

		// testPays makes PayDemoActivity's pay succeed. It is reset in finally, because
		// SendLoadActivityTest needs it off, where paying ends in 支付失败.
		PayDemoActivity.testPays = true;
		try {
			Activity pay = Robolectric.buildActivity(PayDemoActivity.class, payIntent).setup().get();
			assertTrue(Screens.texts(pay).contains("30元"));
			pay.findViewById(R.id.pay).performClick();
			Screens.waitFor(() -> pay.isFinishing());
		} finally {
			PayDemoActivity.testPays = false;
		}
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(p.paid);
		// 5 plus the 30 paid.
		assertEquals(35, me.sb, 0);
	}
}
