/*
 * Robolectric tests that drive a courier's order history list and its detail screen against the
 * stub server. Orders are created and taken on the stub server through the Shipments helpers. The
 * list activity is then built and the test waits for its texts. A row is opened by simulating the
 * list's click and building the detail activity from the captured intent. When the detail
 * finishes, its result is fed back so the list reloads. Assertions read the screen's texts and
 * toasts, and also the stub server's order and member objects that the app's requests change.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.content.Intent;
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
public class HistoryOrderActivityTest {

	/** Opens the row at a list position (the pull header is position 0) as the list's row click does. */
	static HistoGetMessActivity open(HistoryOrderActivity list, int position) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		// performItemClick needs a row view, so the adapter's getView builds one even if the row
		// was never laid out; position also serves as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// The list must have started the detail screen; building it from that same intent gives it
		// whatever extras the list attached for the row.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(HistoGetMessActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HistoGetMessActivity.class, next).setup().get();
	}

	/** The detail closed with its result: the list reloads. */
	static void back(HistoryOrderActivity list, HistoGetMessActivity detail) {
		assertTrue(detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultCode());
		// receiveResult matches the intent the list started for a result, so the list's
		// onActivityResult gets its own request code with result 1 and no data.
		shadowOf(list).receiveResult(detail.getIntent(), 1, null);
	}

	/** n orders from another member, each taken by the courier. */
	static StubServer.Order[] taken(StubServer.Member courier, int n) throws Exception {
		// The sender starts with a balance of 200; orders are returned in creation order, so index
		// 0 is the oldest.
		StubServer.Member sender = StubServer.addMember("13800000001", "123456", "发货人", 200);
		StubServer.Order[] o = new StubServer.Order[n];
		for (int i = 0; i < o.length; i++) {
			// Each order costs the courier a 20.00 deposit when taken, as the later balance checks
			// show: 300 less 11 times 20 after one of twelve is given back.
			o[i] = Shipments.send(sender, "货物" + i, "10");
			Shipments.take(courier, o[i]);
		}
		return o;
	}

	@Test
	public void courierPicksUpAndDeliversWithTheReceiversCode() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000002", 100);
		StubServer.Member sender = StubServer.addMember("17700000001", "123456", "发货人", 100);
		StubServer.Order o = Shipments.send(sender, "文件袋", "10");
		Shipments.take(courier, o);

		HistoryOrderActivity list = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
		// The list row shows the 20.00 amount, while the detail shows both the 10.00 given when
		// sending and the 20.00.
		Screens.waitFor(() -> Screens.texts(list).containsAll(Arrays.asList("订单编号：" + o.sn, "货物名称：文件袋", "20.00元",
				"【等待取货】")));
		// Position 1 is the first real row, because the pull header takes position 0.
		HistoGetMessActivity detail = open(list, 1);
		List<String> shown = Screens.texts(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("【等待取货】", o.sn, "发货人(17700000001)", "13900000009",
				"文件袋", "文件", "2", "长沙市岳麓区麓山南路", "长沙市芙蓉区五一大道", "不限", "2015年01月02日 10:00", "10.00元", "20.00元",
				"轻放", "拿货", "取消订单")));
		detail.findViewById(R.id.tv_send_call_phone).performClick();
		// In this dialog the negative button is the one that dials.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted, so the dial intent exists before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:17700000001", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btnnahuo).performClick();
		Screens.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Status 4 is the picked-up state that the list then labels 【发货中】.
		assertEquals(4, o.status);

		back(list, detail);
		Screens.waitFor(() -> Screens.texts(list).contains("【发货中】"));
		HistoGetMessActivity detail2 = open(list, 1);
		// The code entry section is shown only once the order is picked up.
		assertTrue(detail2.findViewById(R.id.fahuo).isShown());
		((EditText) detail2.findViewById(R.id.edweiyi_code)).setText(o.onlyCode);
		detail2.findViewById(R.id.subit_code).performClick();
		Screens.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, o.status);
		// Balance trace: 100 at login, minus 20 when taken, then plus 20 and 10 on delivery, gives
		// 110.
		assertEquals(110.0, courier.sb, 0); // the 20.00 deposit back and the 10.00 reward
		back(list, detail2);
		// The expected label includes the space exactly as the app renders it.
		Screens.waitFor(() -> Screens.texts(list).contains("【已完成 】"));
	}

	@Test
	public void pagesWrongCodeAndCancel() throws Exception {
		// 300 covers twelve deposits of 20, which total 240.
		StubServer.Member courier = Members.loggedIn("13800000002", 300);
		StubServer.Order[] o = taken(courier, 12);
		// Picking up the oldest order directly on the server sets its status to 4 without going
		// through the screen.
		Shipments.post("https://api.delivery.example//index.php/Api/user/quhuo", "order_id", o[0].id);

		HistoryOrderActivity list = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		// The first page holds ten orders, so 12 orders give 10 rows plus the header and footer.
		Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12); // header, 10 rows, footer
		// The footer click asks for the next page; the two remaining orders come back with this
		// toast.
		lv.getAdapter().getView(11, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitFor(() -> Screens.texts(list).containsAll(Arrays.asList("订单编号：" + o[0].sn, "【发货中】")));

		// the oldest, picked up: a wrong code is refused
		HistoGetMessActivity picked = open(list, 12);
		((EditText) picked.findViewById(R.id.edweiyi_code)).setText("000000".equals(o[0].onlyCode) ? "111111" : "000000");
		picked.findViewById(R.id.subit_code).performClick();
		Screens.waitFor(() -> "唯一码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, o[0].status);
		// A refused code leaves the detail open, and the status stays at picked up.
		assertFalse(picked.isFinishing());

		// the next one, not picked up yet: the courier gives it back (cancelord), the deposit returns
		HistoGetMessActivity taken = open(list, 11);
		taken.findViewById(R.id.bt_chexiao).performClick();
		Screens.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, o[1].status);
		assertNull(o[1].receive);
		// Twelve deposits of 20 were taken from 300 and one came back: 300 − 240 + 20 = 80.
		assertEquals(300.0 - 11 * 20, courier.sb, 0);

		// the list starts over at its first page, and the rest can be loaded again
		ShadowToast.reset();
		back(list, taken);
		Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		lv.getAdapter().getView(11, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Eleven orders remain taken: header, 11 rows and footer make 13.
		assertEquals(13, lv.getAdapter().getCount());

		// the header's trash icon asks first; its 确定 gives the order back too
		HistoGetMessActivity trash = open(list, 1);
		trash.findViewById(R.id.delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要取消该订单？取消订单后，将不能恢复。", shadowOf(ask).getMessage());
		// The dialog's negative button carries 确定 and confirms the cancel.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor(() -> trash.isFinishing());
		assertEquals(0, o[11].status);
		assertNull(o[11].receive);
	}

	/** The server is down: the first page, a refresh and the next page fail and say so; up again, page 2 comes. */
	@Test
	public void failedLoadsStopTheirSpinnersAndKeepThePage() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000002", 300);
		// Eleven orders make a second page that holds only the oldest one.
		StubServer.Order[] o = taken(courier, 11);
		// Stopping the server before the activity is built makes the very first load fail.
		StubServer.stop();
		HistoryOrderActivity list = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ordermessage);
		Screens.waitFor(() -> "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));
		View header = lv.findViewById(R.id.xlistview_header_progressbar);
		View footer = lv.findViewById(R.id.xlistview_footer_progressbar);
		// Each reset makes the next wait prove that a fresh timeout toast was shown.
		ShadowToast.reset();
		Screens.pullDown(lv, 600);
		assertEquals(View.VISIBLE, header.getVisibility());
		// After a failure the header spinner goes back to INVISIBLE, while the footer spinner
		// below goes to GONE.
		Screens.waitFor(() -> header.getVisibility() == View.INVISIBLE && "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.VISIBLE, footer.getVisibility());
		Screens.waitFor(() -> footer.getVisibility() == View.GONE && "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));

		StubServer.start();
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		// With the server back, the footer asks for the second page, whose only order is o[0], so
		// a failed load left the page to ask for unchanged.
		Screens.waitFor(() -> Screens.texts(list).contains("订单编号：" + o[0].sn));
	}
}
