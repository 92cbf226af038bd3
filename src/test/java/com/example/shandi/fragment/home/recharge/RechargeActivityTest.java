/*
 * Tests recharging through a bound bank card. bankScreen taps 银行卡充值 and builds the JARActivity it
 * starts. That screen loads the member's card, checks the amount and the network, and asks the
 * stub server for a charge. It then hands the charge's tn to the UnionPay PayActivity and reports
 * that screen's result. One test follows a charge up to an unpaid answer; the other covers a
 * member without a card.
 */
package com.example.shandi.fragment.home.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.unionpay.uppay.PayActivity;
import com.unionpay.uppayplugin.demo.JARActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class RechargeActivityTest {

	/** 银行卡充值 on the recharge screen: the bank card screen as the app opens it. */
	static JARActivity bankScreen() {
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.bank).performClick();
		// taken off the for-result list too (every start is logged there), so the plug-in's start is found next
		Intent next = shadowOf(recharge).getNextStartedActivityForResult().intent;
		assertEquals(JARActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(JARActivity.class, next).setup().get();
	}

	@Test
	public void aBoundCardIsChargedThroughUnionPayWhichAnswersUnpaid() throws Exception {
		StubServer.Member me = Members.loggedIn("13900000004", 5);
		StubServer.Account card = new StubServer.Account();
		card.member = me;
		card.number = "6222020200005678";
		// This is the card bound to the member, which the bank screen loads and shows.
		StubServer.state().accounts.add(card);
		JARActivity bank = bankScreen();
		Screens.waitFor(() -> Screens.texts(bank).contains("银行卡：6222020200005678"));
		bank.findViewById(R.id.submit).performClick();
		// Submitting with no amount stops at a toast.
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
		// with no network the wait for the charge ends at once
		ConnectivityManager net = (ConnectivityManager) bank.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		((EditText) bank.findViewById(R.id.price)).setText("1");
		bank.findViewById(R.id.submit).performClick();
		// The wait dialog is already closed when the network check fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// The network is back on, so the next submit reaches the server.
		shadowOf(net).setActiveNetworkInfo(online);

		((EditText) bank.findViewById(R.id.price)).setText("4.99");
		bank.findViewById(R.id.submit).performClick();
		// peek leaves the intent in place; get then takes it.
		Screens.waitFor(() -> shadowOf(bank).peekNextStartedActivityForResult() != null);
		Intent plugin = shadowOf(bank).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
		StubServer.Pay p = StubServer.state().pays.get(0);
		assertEquals("charge", p.kind);
		assertEquals(me, p.member);
		assertEquals(4.99, p.amount, 0); // to the fen
		// The tn the server made for the charge is what the plug-in gets.
		assertEquals(p.tn, plugin.getStringExtra("tn"));

		Activity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		// The plug-in's own result intent is fed back to the bank screen, which reads it as
		// unpaid.
		shadowOf(bank).receiveResult(plugin, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(p.paid);
		// No coins are added, and the charge stays unpaid.
		assertEquals(5, me.sb, 0);
	}

	@Test
	public void withoutABoundCardNoChargeIsAsked() throws Exception {
		Members.loggedIn("13900000005", 5);
		JARActivity bank = bankScreen();
		// Without a card the screen says so on opening.
		Screens.waitFor(() -> "请先去个人中心绑定银行卡！".equals(ShadowToast.getTextOfLatestToast()));
		// Toasts are cleared first, so the check below can only pass if submit shows the toast
		// again.
		ShadowToast.reset();
		((EditText) bank.findViewById(R.id.price)).setText("50");
		bank.findViewById(R.id.submit).performClick();
		assertEquals("请先去个人中心绑定银行卡！", ShadowToast.getTextOfLatestToast());
	}
}
