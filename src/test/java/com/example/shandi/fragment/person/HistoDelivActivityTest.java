/*
 * Robolectric tests of the sender's order history list and its detail screen. They are seeded
 * through Shipments.send and Shipments.take against StubServer, whose order fields and member
 * balances are asserted directly. openFirst and open click a row by its list position and build
 * the detail activity from the intent the list started. The tests cover raising a reward and
 * cancelling, paging with a taken order (calling the courier, cancelling, the courier's refund),
 * refusals, and loads that fail with the server down or offline.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class HistoDelivActivityTest {

	/** Opens the sender's list and its first row, as the list's row click opens the detail. */
	static HisoDelivMessActivity openFirst(HistoDelivActivity list, String label) throws Exception {
		Screens.waitFor(() -> Screens.texts(list).contains(label));
		return open(list, 1);
	}

	/** Opens the row at a list position (the pull header is position 0). */
	static HisoDelivMessActivity open(HistoDelivActivity list, int position) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		// Builds the row view from the adapter, because the header shifts all positions by one,
		// then fires the list's item click as a tap would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HisoDelivMessActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HisoDelivMessActivity.class, next).setup().get();
	}

	@Test
	public void senderRaisesTheRewardThenCancels() throws Exception {
		StubServer.Member sender = Members.loggedIn("13800000001", 100);
		// The sender starts at 100 and the order's reward of 10 is paid at once, so the list shows
		// "10.00元".
		StubServer.Order o = Shipments.send(sender, "文件袋", "10");
		HistoDelivActivity list = Robolectric.buildActivity(HistoDelivActivity.class).setup().get();
		Screens.waitFor(() -> Screens.texts(list).containsAll(Arrays.asList("订单编号：" + o.sn, "货物名称：文件袋", "10.00元")));
		HisoDelivMessActivity detail = openFirst(list, "【无人接单】");
		Screens.waitFor(() -> detail.findViewById(R.id.xuanshang).isShown());
		List<String> shown = Screens.texts(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("【无人接单】", o.sn, o.onlyCode, "文件袋", "文件", "2",
				"长沙市岳麓区麓山南路", "长沙市芙蓉区五一大道", "不限", "2015年01月02日 10:00", "10.00元", "20.00元", "轻放")));

		((EditText) detail.findViewById(R.id.edweiyi_code)).setText("5");
		detail.findViewById(R.id.subit_code).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The reward becomes 10 + 5 = 15, and the sender's balance becomes 100 − 10 − 5 = 85.
		assertEquals(15.0, o.reward, 0);
		assertEquals(85.0, sender.sb, 0);

		// After the change the detail starts the list again, and that new list is built from its
		// intent.
		Intent again = shadowOf(detail).getNextStartedActivity();
		HistoDelivActivity list2 = Robolectric.buildActivity(HistoDelivActivity.class, again).setup().get();
		Screens.waitFor(() -> Screens.texts(list2).contains("15.00元"));
		HisoDelivMessActivity detail2 = openFirst(list2, "【无人接单】");
		detail2.findViewById(R.id.btnchexiao).performClick();
		Screens.waitFor(() -> "撤销成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, o.status);
		// Cancelling an order nobody has taken returns the whole 15, bringing the sender back to
		// 85 + 15 = 100.
		assertEquals(100.0, sender.sb, 0);
	}

	@Test
	public void pagesCallsCancelsTakenOrderRefusesEmptyRaise() throws Exception {
		StubServer.Member sender = Members.loggedIn("13800000001", 200);
		StubServer.Member courier = StubServer.addMember("17800000002", "123456", "快递员", 100);
		StubServer.Order taken = Shipments.send(sender, "货物0", "10");
		Shipments.take(courier, taken);
		StubServer.Order open = Shipments.send(sender, "货物1", "10");
		for (int i = 2; i <= 10; i++) {
			Shipments.send(sender, "货物" + i, "10");
		}
		HistoDelivActivity list = Robolectric.buildActivity(HistoDelivActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12); // header, 10 rows, footer
		// Position 11 is the footer: header 0, rows 1 to 10, footer 11.
		lv.getAdapter().getView(11, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitFor(() -> Screens.texts(list).containsAll(Arrays.asList("订单编号：" + taken.sn, "【等待取货】")));
		// 13 = header + 11 orders + footer, once the second page has brought the oldest order.
		assertEquals(13, lv.getAdapter().getCount());

		// a taken order: no raise, and 撤销 goes through cancelord (the courier's deposit back)
		HisoDelivMessActivity detail = open(list, 11);
		List<String> courierShown = Screens.texts(detail);
		// The courier's name and phone come right after the "接单人" label.
		assertEquals("接单人", courierShown.get(courierShown.indexOf("快递员(17800000002)") - 1));
		detail.findViewById(R.id.tv_call_phone).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's queued work so the call started by the dialog is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Arrays.asList(Intent.ACTION_CALL, "tel:17800000002"), Arrays.asList(call.getAction(), call.getDataString()));
		detail.findViewById(R.id.btnchexiao).performClick();
		Screens.waitFor(() -> "撤销成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, taken.status);
		// The courier ends at the 100 it was created with.
		assertEquals(100.0, courier.sb, 0);
		assertEquals(200.0 - 10 * 10, sender.sb, 0); // 11 rewards paid, one back
		assertFalse(detail.findViewById(R.id.xuanshang).isShown());

		// an open order: an empty raise is refused on the device; taken meanwhile, 撤销 is refused
		HisoDelivMessActivity detail2 = open(list, 10);
		Screens.waitFor(() -> detail2.findViewById(R.id.xuanshang).isShown());
		detail2.findViewById(R.id.subit_code).performClick();
		// The empty raise is refused on the device, before any request is sent.
		assertEquals("请输入提高的赏金金额!", ShadowToast.getTextOfLatestToast());
		Shipments.take(courier, open);
		// The order is taken on the server after the detail was shown; cancelling is then refused,
		// the screen switches to "【等待取货】", and the reward stays at 10.
		detail2.findViewById(R.id.btnchexiao).performClick();
		Screens.waitFor(() -> "撤销失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.texts(detail2).contains("【等待取货】"));
		assertEquals(1, open.status);
		assertEquals(10.0, open.reward, 0);
	}

	/** The next page fails with the server down and again offline; each stops its spinner and page 2 comes after. */
	@Test
	public void failedLoadsStopTheirSpinnersAndKeepThePage() throws Exception {
		StubServer.Member sender = Members.loggedIn("13800000001", 200);
		StubServer.Order oldest = Shipments.send(sender, "货物0", "10");
		for (int i = 1; i <= 10; i++) {
			Shipments.send(sender, "货物" + i, "10");
		}
		// The server is stopped before the list opens, so the first load fails with "网络请求超时".
		StubServer.stop();
		HistoDelivActivity list = Robolectric.buildActivity(HistoDelivActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		Screens.waitFor(() -> "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));
		View footer = lv.findViewById(R.id.xlistview_footer_progressbar);
		// Clears earlier toasts, so the next "网络请求超时" can only come from the footer click.
		ShadowToast.reset();
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		// The spinner appears at once on the click and must be hidden again once the request
		// fails.
		assertEquals(View.VISIBLE, footer.getVisibility());
		Screens.waitFor(() -> footer.getVisibility() == View.GONE && "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));

		StubServer.start();
		ConnectivityManager net = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the connection can be restored after the offline check.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		// Offline, the click is refused at once with "请检查网络！" and the spinner never shows.
		assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page holds the oldest order, since 11 orders fill more than one page of 10.
		Screens.waitFor(() -> Screens.texts(list).contains("订单编号：" + oldest.sn));
	}
}
