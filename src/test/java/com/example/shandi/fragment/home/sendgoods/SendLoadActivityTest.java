/*
 * Tests the send-goods pay screen with its three pay modes. opened builds SendLoadActivity with
 * the extras the send-goods form passes: a 天安门 to 中关村 shipment with a reward of 60. pay taps 付款
 * and picks a mode by index, 0 for coins, 1 for Alipay and 2 for a bank card through
 * ZbankActivity. Coins pay the reward at once and create an open order. Alipay and the bank card
 * create the order first with status 7, and it stays at 7 unless a payment succeeds.
 */
package com.example.shandi.fragment.home.sendgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.recharge.ZbankActivity;
import com.example.shandi.fragment.person.HistoDelivActivity;
import com.unionpay.uppay.PayActivity;
import com.unionpay.uppayplugin.demo.JARActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SendLoadActivityTest {

	/** The payment screen as the send-goods form opens it: 天安门 to 中关村, reward 60. */
	static SendLoadActivity opened() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SendLoadActivity.class)
				.putExtra("shrphone", "13800138000").putExtra("goods_name", "文件袋").putExtra("goods_type", "文件")
				.putExtra("weight", "2").putExtra("location", "北京市天安门").putExtra("destination", "北京市中关村")
				.putExtra("vehicle", "汽车").putExtra("delivery_times", "2030年05月01日 14:30")
				.putExtra("money_reward", "60").putExtra("goods_price", "100").putExtra("comments", "轻放")
				.putExtra("location_x", 116.3975).putExtra("destination_y", 39.9087)
				.putExtra("location_x2", 116.3164).putExtra("destination_y2", 39.9837);
		return Robolectric.buildActivity(SendLoadActivity.class, i).setup().get();
	}

	/** Taps 付款 and the given way to pay in the dialog. */
	static void pay(SendLoadActivity activity, int way) {
		activity.findViewById(R.id.submit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
	}

	@Test
	public void coinsPayTheShipmentOrNotEnoughAreRefused() throws Exception {
		StubServer.Member me = Members.loggedIn("13900000002", 100);
		SendLoadActivity activity = opened();
		assertTrue(Screens.texts(activity).contains("当前的手机号码为：13900000002"));
		assertTrue(Screens.texts(activity).contains("60元"));
		// Coins: 100 is enough for the 60 reward.
		pay(activity, 0);
		Screens.waitFor(() -> activity.isFinishing());
		assertEquals("发货成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(HistoDelivActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, StubServer.state().orders.size());
		// The order keeps the extras as sent; xpoint2 holds location_x2 as a string.
		StubServer.Order o = StubServer.state().orders.get(0);
		assertEquals(0, o.status);
		assertEquals(60, o.reward, 0);
		assertEquals(me, o.launch);
		assertEquals("北京市天安门", o.location);
		assertEquals("北京市中关村", o.destination);
		assertEquals("116.3164", o.xpoint2);
		// 100 less the 60 reward.
		assertEquals(40, me.sb, 0);

		// 40 coins now, short of the 60 reward.
		SendLoadActivity again = opened();
		pay(again, 0);
		Screens.waitFor(() -> "发货失败！-闪币余额不足！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send keeps the screen open and creates no order.
		assertFalse(again.isFinishing());
		assertEquals(1, StubServer.state().orders.size());
		assertEquals(40, me.sb, 0);
	}

	@Test
	public void alipayAndUnionPayLeaveTheShipmentUnpaid() throws Exception {
		// 10 coins could not pay the reward, and the bound card is what the bank screen will show.
		StubServer.Member me = Members.loggedIn("13900000003", 10);
		StubServer.Account card = new StubServer.Account();
		card.member = me;
		card.number = "6222020200001234";
		card.name = "张三";
		StubServer.state().accounts.add(card);
		SendLoadActivity activity = opened();

		pay(activity, 1);
		// The Alipay start follows the server's answer, so the test waits for it.
		Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent alipay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), alipay.getComponent().getClassName());
		StubServer.Order o = StubServer.state().orders.get(0);
		// The order exists before any payment, with status 7; its id is compared as a string with
		// the int extra.
		assertEquals(7, o.status);
		assertEquals(o.id, "" + alipay.getExtras().getInt("id"));
		Activity payDemo = Robolectric.buildActivity(PayDemoActivity.class, alipay).setup().get();
		payDemo.findViewById(R.id.pay).performClick();
		// testPays is off here, so PayDemoActivity's pay fails and the order stays at 7.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(7, o.status);

		// The same SendLoadActivity is asked again, now for the bank card.
		pay(activity, 2);
		Intent zbank = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZbankActivity.class.getName(), zbank.getComponent().getClassName());
		ZbankActivity bank = Robolectric.buildActivity(ZbankActivity.class, zbank).setup().get();
		Screens.waitFor(() -> Screens.texts(bank).contains("银行卡：6222020200001234"));
		((RadioButton) bank.findViewById(R.id.rad_yl)).setChecked(true);
		bank.findViewById(R.id.submit).performClick();
		Screens.waitFor(() -> bank.isFinishing());
		Intent jar = shadowOf(bank).getNextStartedActivity();
		assertEquals(JARActivity.class.getName(), jar.getComponent().getClassName());
		// The bank path created a second order.
		assertEquals(2, StubServer.state().orders.size());
		StubServer.Order o2 = StubServer.state().orders.get(1);
		// The newest pay record belongs to that order, for the 60 reward.
		StubServer.Pay p = StubServer.state().pays.get(StubServer.state().pays.size() - 1);
		assertEquals(o2, p.order);
		assertEquals(60, p.amount, 0);
		assertEquals(p.tn, jar.getStringExtra("tn"));

		JARActivity plugin = Robolectric.buildActivity(JARActivity.class, jar).setup().get();
		// JARActivity starts PayActivity for a result as soon as it is set up, with no tap.
		Intent started = shadowOf(plugin).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		Activity payActivity = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		shadowOf(plugin).receiveResult(started, Activity.RESULT_OK, shadowOf(payActivity).getResultIntent());
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(7, o2.status);
		assertFalse(p.paid);
		// Neither failed payment touched the 10 coins.
		assertEquals(10, me.sb, 0);
	}
}
