/*
 * Drives the order-detail and take-order screens end to end against the stub server. detail builds
 * IWantOrderActivity from the intent the nearby map yields. confirm taps 我要接单 and the dialog's 确定,
 * then builds the OrderApplayActivity that starts. pay picks a pay mode there and waits for the
 * screen to close, so confirm must come before pay; the notification test reuses both. The tests
 * cover a coin deposit, refusals for one's own order, an order already taken and a logged-out
 * member, then a deposit-free order and the Alipay mode.
 */
package com.example.shandi.fragment.home.jiedan;

import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.click;
import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.fromMap;
import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.person.HistoryOrderActivity;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class IWantOrderActivityTest {

	/** 我要接单 and the dialog's 确定 on an order's detail: the take-order screen it opens. */
	static OrderApplayActivity confirm(Activity detail) {
		click(detail, R.id.want_order);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.enter_applay).performClick();
		assertTrue(!d.isShowing());
		// getNextStartedActivity also removes the intent, so a later call sees only screens
		// started after this one.
		Intent next = shadowOf(detail).getNextStartedActivity();
		return Robolectric.buildActivity(OrderApplayActivity.class, next).setup().get();
	}

	/** 确认支付 and a pay mode; waits for the server's reply. */
	static void pay(OrderApplayActivity a, int item) throws Exception {
		click(a, R.id.submit);
		// The latest alert dialog is the list of pay modes; the tests use index 0 for coins and 1
		// for Alipay.
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(modes).clickOnItem(item);
		// pay returns only once the take screen finishes, and the second test shows this happens
		// on a refused take as well.
		Screens.waitFor(() -> a.isFinishing());
	}

	static IWantOrderActivity detail(Intent fromMap) {
		return Robolectric.buildActivity(IWantOrderActivity.class, fromMap).setup().get();
	}

	@Test
	public void courierTakesAnOrderPayingTheDepositInCoins() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Member sender = StubServer.addMember("13800000002", "123456", "发货人", 100);
		StubServer.Order o = send(sender, "书本", "50");
		Members.logIn(courier);

		// With one open order at 五一广场, the intent from the map's bar is handed to the detail
		// screen.
		IWantOrderActivity d = detail(fromMap());
		List<String> shown = Screens.texts(d);
		// The sender's name with phone, the goods type, weight, vehicle and delivery time come
		// from the bundle send posts; 20.00元 is the reward and 50.00元 the goods price.
		for (String s : new String[] { o.sn, "发货人(13800000002)", "书本", "文件", "2KG", "长沙市五一广场", "长沙市长沙火车站", "不限",
				"2015年03月01日 10:00", "20.00元", "50.00元", "轻放" })
			assertTrue(s + " in " + shown, shown.contains(s));

		OrderApplayActivity a = confirm(d);
		assertTrue(Screens.texts(a).contains("当前的手机号码为：13800000001"));
		// The take screen shows the goods price, 50.00元, as the deposit to pay.
		assertTrue(Screens.texts(a).contains("50.00元"));
		pay(a, 0);
		assertEquals("接单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(HistoryOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, o.status);
		assertEquals(courier, o.receive);
		// 100 coins less the 50 deposit.
		assertEquals(50, courier.sb, 0.001);
	}

	@Test
	public void takingNeedsLoginAndIsRefusedForOnesOwnOrAnAlreadyTakenOrder() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Member sender = StubServer.addMember("13800000002", "123456", "发货人", 100);
		StubServer.Order o = send(sender, "书本", "50");
		// Taken while the sender, whom send leaves logged in, is still the member; the same intent
		// opens every detail screen below.
		Intent own = fromMap();

		// the sender, logged in, reaches the pay step for the order he sent
		pay(confirm(detail(own)), 0);
		assertEquals("不能接自己的单！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, o.status);
		// Only the 20 reward paid when sending is gone; the refused take costs nothing.
		assertEquals(80, sender.sb, 0.001);

		// another courier takes it while this one is on the pay step
		Members.logIn(courier);
		// The courier's take screen is held open, unpaid, while another member takes the order.
		OrderApplayActivity late = confirm(detail(own));
		StubServer.Member other = StubServer.addMember("13800000003", "123456", "快递员", 100);
		Members.logIn(other);
		pay(confirm(detail(own)), 0);
		assertEquals(other, o.receive);
		Members.logIn(courier);
		pay(late, 0);
		assertEquals("该订单已被接", ShadowToast.getTextOfLatestToast());
		assertEquals(other, o.receive);
		// The late, refused take leaves the courier's 100 coins untouched.
		assertEquals(100, courier.sb, 0.001);

		// logged out: 请登录 and the login screen instead of the dialog
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "logintoken", "");
		IWantOrderActivity d = detail(own);
		click(d, R.id.want_order);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(RegActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The detail screen closes itself as it sends the member to RegActivity.
		assertTrue(d.isFinishing());
	}

	@Test
	public void aDepositFreeOrderHasOneModeAndAlipayWaitsForThePayment() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Member sender = StubServer.addMember("13800000002", "123456", "发货人", 100);
		StubServer.Order free = send(sender, "信件", "0");
		Members.logIn(courier);
		OrderApplayActivity a = confirm(detail(fromMap()));
		click(a, R.id.submit);
		// With a goods price of 0 the mode list has just this one entry.
		assertEquals(Arrays.asList("直接申请接单"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> a.isFinishing());
		assertEquals(1, free.status);
		// No deposit, so the courier's coins stay at 100.
		assertEquals(100, courier.sb, 0.001);

		StubServer.Order o = send(sender, "书本", "50");
		// send logged the sender in again; the free order is taken by now, and the pay record
		// below is asserted to be for o.
		Members.logIn(courier);
		OrderApplayActivity b = confirm(detail(fromMap()));
		pay(b, 1);
		Intent alipay = shadowOf(b).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), alipay.getComponent().getClassName());
		assertEquals("3", alipay.getStringExtra("order_state"));
		// Coin payments and the free take add no pay record, so the Alipay one is the first.
		StubServer.Pay p = StubServer.state().pays.get(0);
		assertEquals(p.id, alipay.getIntExtra("id", 0));
		assertEquals(o, p.order);
		assertEquals(50, p.amount, 0.001);
		assertEquals(0, o.status);
		// Until Alipay reports the payment, the order stays open and no coins are taken.
		assertEquals(100, courier.sb, 0.001);
	}
}
