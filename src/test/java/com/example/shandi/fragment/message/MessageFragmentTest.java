/*
 * Robolectric tests of the messages fragment, hosted in a plain FragmentActivity, while StubServer
 * answers the app's HTTP calls and exposes its state for the tests to read and change. They cover
 * the system-message list's paging and pull-to-refresh, the nearby-orders map page (markers, the
 * order bar, the detail flipper, taking an order through OrderApplayActivity, locating again), and
 * tracking an order by its number. Orders are created by posting the send-goods form to the stub
 * server through send, and the device's position is planted with deviceAt before open builds the
 * fragment. Each open call replaces host, fragment and root.
 */
package com.example.shandi.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.jiedan.MoreListOrderActivity;
import com.example.shandi.fragment.home.jiedan.OrderApplayActivity;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MessageFragmentTest {

	/**
	 * The start address that send puts on every order; the tests look for it in the bar, the
	 * detail page and the tracking result.
	 */
	private static final String WANGFUJING = "北京市东城区王府井大街王府井";

	private FragmentActivity host;
	private MessageFragment fragment;
	private View root;

	/** The messages tab as the main window shows it: the fragment in a FragmentActivity. */
	private void open() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new MessageFragment();
		// Added to android.R.id.content and committed, then executed at once, so getView() already
		// returns the fragment's view on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		root = fragment.getView();
		Screens.waitFor(() -> true);
	}

	/** Whether the location client is started and not stopped. */
	private static boolean locating(LocationClient c) throws Exception {
		// Reads the private boolean field started by reflection; this throws NoSuchFieldException
		// if LocationClient has no such field.
		Field started = LocationClient.class.getDeclaredField("started");
		started.setAccessible(true);
		return started.getBoolean(c);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String pref(String key) {
		return SharedPreferencesConfig.getStringConfig(RuntimeEnvironment.getApplication(), key);
	}

	/** The device's fix, and the address the geocoder gives for it. */
	private static void deviceAt(double lat, double lng, String address) {
		Application app = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// A ten-metre accuracy is set on the fix along with its coordinates.
		l.setAccuracy(10);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality("北京市");
		a.setAddressLine(0, address);
		// The geocoder returns this one address whatever coordinates it is asked about, with
		// locality "北京市".
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Arrays.asList(a));
	}

	/** A member sends goods from a point, paid with coins, with the send-goods screen's parameters. */
	private static StubServer.Order send(StubServer.Member m, String goods, double lng, double lat) throws Exception {
		// Keys and values alternate in this array: even indexes are names, odd indexes their
		// values. xpoint and ypoint take the lng and lat arguments as strings.
		String[] kv = { "token", m.token, "member_id", m.id, "contact", m.contact, "phone", m.phone, "sb", "1",
				"shrphone", "13700000000", "goods_name", goods, "goods_type", "文件", "weight", "1",
				"location", WANGFUJING, "destination", "北京市丰台区莲花池东路北京西站", "vehicle", "不限",
				"arrive_time", "2030年01月02日 10:00", "money_reward", "8", "goods_price", "20", "comments", "轻放",
				"xpoint", "" + lng, "ypoint", "" + lat, "xpoint2", "116.3218", "ypoint2", "39.8946" };
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("https://freight.example/index.php/Api/index/sendgoods")
				.openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST rather than a
		// GET.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
		List<StubServer.Order> orders = StubServer.state().orders;
		// Assumes the post appended exactly one order to the stub server's list, and returns that
		// last entry.
		return orders.get(orders.size() - 1);
	}

	private static int rows(ListView list) {
		// The list wraps its data in a HeaderViewListAdapter because of its header and footer, so
		// only the wrapped adapter's count is the number of message rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The first page of system messages, load more to the last one, then pull to refresh. */
	@Test
	public void systemMessagesLoadMoreAndRefresh() throws Exception {
		Members.loggedIn("13800000001", 0);
		open();
		ListView list = (ListView) root.findViewById(R.id.lv_sys_ms);
		// The first page holds 10 messages.
		Screens.waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		List<String> shown = Screens.texts(list);
		assertTrue(shown.contains("欢迎使用本应用"));
		// The expected time is formatted in the default time zone, matching how the row displays
		// the message's timestamp.
		assertTrue(shown.contains(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1425171600000L))));
		assertTrue(shown.toString().contains("欢迎使用本应用。详情请在应用内查看，如有疑问请联系客服。"));
		// Message bodies are shown with their HTML tags removed.
		assertFalse(shown.toString().contains("<p>"));

		// Clicking the footer loads the next page. It brings 2 more rows, 12 in all, and the
		// "没有更多信息！" toast shows that nothing lies beyond them.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(() -> "没有更多信息！".equals(toast()));
		assertEquals(12, rows(list));
		assertFalse(list.findViewById(R.id.xlistview_footer_content).isShown()); // no 查看更多 left spinning
		Screens.waitFor(() -> Screens.texts(list).contains("春节期间服务安排"));

		// Scrolls up by half the list's height on each try until the first row sits flush at the
		// top, because a pull only refreshes from there.
		Screens.waitFor(() -> { // a finger scrolls back up to the top
			list.scrollListBy(-list.getHeight() / 2);
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
		});
		Screens.pullDown(list, 600);
		// The refresh resets the list to the first page of 10 rows.
		Screens.waitFor(() -> rows(list) == 10);
		assertTrue(Screens.texts(list).contains("欢迎使用本应用"));
		// the refreshed list reaches the older messages again
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitFor(() -> rows(list) == 12);
	}

	/** Another member's order near the device is on the map; bar, detail, 我要接单, and taking it. */
	@Test
	public void nearbyOrderOnTheMapIsTaken() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000001", 100);
		StubServer.Member other = StubServer.addMember("13900000002", "123456", "张三", 50);
		StubServer.Order o = send(other, "一箱书", 116.4108, 39.9149);
		// A second order placed far from the device; the single-marker wait and the unchanged
		// status at the end show it is neither drawn nor touched.
		StubServer.Order far = send(other, "远处的货", 121.4737, 31.2304);
		deviceAt(39.9087, 116.3975, "北京市东城区长安街天安门");
		open();
		root.findViewById(R.id.nearMess).performClick();
		MapView map = (MapView) root.findViewById(R.id.id_bmapView);
		// The map must hold exactly one marker view, and the latest dialog, the loading indicator,
		// must have closed.
		Screens.waitFor(() -> map.getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((ViewPager) root.findViewById(R.id.message_viewpager)).getCurrentItem());
		assertEquals("北京市东城区长安街天安门", text(root, R.id.tv_addr));
		// The device's longitude is stored as the string preference xpoint.
		assertEquals("116.3975", pref("xpoint"));

		map.getChildAt(0).performClick();
		View bar = root.findViewById(R.id.rel_order);
		assertTrue(bar.isShown());
		// A marker click shows the order bar, with the order's start address after "所在地：".
		assertTrue(text(bar, R.id.goods_name).contains("所在地：" + WANGFUJING));
		assertTrue(Screens.texts(map).contains("订单：一箱书"));

		// Tapping the bar swaps it for the order detail in the flipper and brings up the 我要接单
		// button.
		bar.performClick();
		assertTrue(root.findViewById(R.id.want_order).isShown());
		assertFalse(bar.isShown());
		List<String> shown = Screens.texts(((ViewFlipper) root.findViewById(R.id.viewfp)).getCurrentView());
		// Money is shown with two decimals: the reward of 8 appears as "8.00" and the goods value
		// of 20 as "20.00".
		assertTrue(shown.containsAll(Arrays.asList(o.sn, "张三", "一箱书", WANGFUJING, "2030年01月02日 10:00", "8.00", "20.00")));

		root.findViewById(R.id.want_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("20.00元", text(dialog.getWindow().getDecorView(), R.id.txshanbi));
		dialog.findViewById(R.id.enter_applay).performClick();
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(OrderApplayActivity.class.getName(), next.getComponent().getClassName());
		// The amount, the order id and the order number travel together inside a bundle under the
		// extra "mshabi".
		Bundle b = next.getBundleExtra("mshabi");
		assertEquals(Arrays.asList("20.00", o.id, o.sn),
				Arrays.asList(b.getString("mshabi"), b.getString("order_id"), b.getString("order_sn")));

		// the courier pays the amount shown with coins and has the order
		OrderApplayActivity applay = Robolectric.buildActivity(OrderApplayActivity.class, next).setup().get();
		assertEquals("20.00元", text(applay.getWindow().getDecorView(), R.id.shanbi));
		applay.findViewById(R.id.submit).performClick();
		// Item 0 of the payment dialog pays with coins.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> "接单成功！".equals(toast()));
		assertEquals(1, o.status);
		assertSame(me, o.receive);
		// The taker's balance drops from 100 by the 20.00 shown, to 80; the far order stays at
		// status 0.
		assertEquals(80.0, me.sb, 0.001);
		assertEquals(0, far.status);
	}

	/** The nearby-orders map's branches: opened from the notice with none open, several orders at one place, back to the map, 我的位置. */
	@Test
	public void nearbyMapBranches() throws Exception {
		Members.loggedIn("13800000001", 100);
		StubServer.Member other = StubServer.addMember("13900000002", "123456", "张三", 50);
		deviceAt(39.9087, 116.3975, "北京市东城区长安街天安门");

		// opened from the nearby-order notice: straight on the map; no open order
		SharedPreferencesConfig.saveBoolConfig(RuntimeEnvironment.getApplication(), "flocation", true);
		open();
		Screens.waitFor(() -> "没有附近订单。".equals(toast()));
		assertEquals(1, ((ViewPager) root.findViewById(R.id.message_viewpager)).getCurrentItem());
		assertFalse(SharedPreferencesConfig.getBoolConfig(host, "flocation"));

		StubServer.Order a = send(other, "一箱书", 116.4108, 39.9149);
		// Two orders share one point and a third lies elsewhere, so the map gets 2 markers, not 3.
		send(other, "两把椅子", 116.4108, 39.9149);
		StubServer.Order c = send(other, "一把伞", 116.3786, 39.8652);
		open();
		LocationClient first = fragment.mLocClient;
		root.findViewById(R.id.nearMess).performClick();
		MapView map = (MapView) root.findViewById(R.id.id_bmapView);
		Screens.waitFor(() -> map.getChildCount() == 2);
		// Opening the map stops the client the page started, which is why the first one is kept
		// aside here.
		assertFalse(locating(first)); // the map's client takes over from the page's
		View bar = root.findViewById(R.id.rel_order);
		// Marker 0 is the shared point. With several orders there, the bar opens
		// MoreListOrderActivity with that point's xpoint and ypoint instead of a detail.
		map.getChildAt(0).performClick();
		bar.performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(MoreListOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList(a.xpoint, a.ypoint),
				Arrays.asList(next.getStringExtra("xpoint"), next.getStringExtra("ypoint")));
		assertFalse(root.findViewById(R.id.want_order).isShown());

		// the other marker has one order: its detail; another tab and back shows the map again
		map.getChildAt(1).performClick();
		bar.performClick();
		// Marker 1 holds a single order, so the bar shows its detail and starts no activity.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(Screens.texts(((ViewFlipper) root.findViewById(R.id.viewfp)).getCurrentView()).contains(c.sn));
		root.findViewById(R.id.followMess).performClick();
		root.findViewById(R.id.nearMess).performClick();
		assertTrue(map.isShown() && bar.isShown());

		// 我的位置 locates again: the new fix is kept and the map moves to it
		int left = map.getChildAt(0).getLeft();
		deviceAt(39.9837, 116.3164, "北京市海淀区中关村大街中关村");
		LocationClient mapClient = fragment.mLocClient;
		root.findViewById(R.id.rel_mylocation).performClick();
		assertEquals("正在定位", toast());
		// The new fix replaces the stored xpoint and ypoint preferences.
		Screens.waitFor(() -> "116.3164".equals(pref("xpoint")) && map.getChildAt(0).getLeft() > left);
		assertEquals("39.9837", pref("ypoint"));
		// Locating again stops the map's client and leaves fragment.mLocClient pointing at a new
		// client that is running.
		assertFalse(locating(mapClient));
		assertTrue(locating(fragment.mLocClient));
	}

	/** The number of an order another member sent shows its state and fields. */
	@Test
	public void orderIsTrackedByItsNumber() throws Exception {
		Members.loggedIn("13800000001", 0);
		StubServer.Order o = send(StubServer.addMember("13900000002", "123456", "张三", 50), "一箱书", 116.4108, 39.9149);
		open();
		root.findViewById(R.id.followMess).performClick();
		// The tracking page is index 2 of the view pager.
		assertEquals(2, ((ViewPager) root.findViewById(R.id.message_viewpager)).getCurrentItem());
		((TextView) root.findViewById(R.id.et_order_id)).setText(o.sn);
		root.findViewById(R.id.bt_search).performClick();
		View result = root.findViewById(R.id.follow_order_result);
		// Waits for the result to be visible and for the order number to be filled in, since it
		// appears before the reply arrives.
		Screens.waitFor(() -> result.isShown() && text(result, R.id.orderno).length() > 0);
		assertEquals(0, o.status);
		// Status 0 is shown as "【无人接单】".
		assertEquals("【无人接单】", text(result, R.id.process));
		assertTrue(Screens.texts(result).containsAll(Arrays.asList(o.sn, "张三", "一箱书", "文件", WANGFUJING,
				"北京市丰台区莲花池东路北京西站", "不限", "2030年01月02日 10:00", "8.00", "20.00", "轻放")));
	}

	/** Order tracking's rules: empty field, unknown number, each state's label, and a login that has expired. */
	@Test
	public void trackingRules() throws Exception {
		Members.loggedIn("13800000001", 0);
		StubServer.Order o = send(StubServer.addMember("13900000002", "123456", "张三", 50), "一箱书", 116.4108, 39.9149);
		open();
		root.findViewById(R.id.followMess).performClick();
		TextView number = (TextView) root.findViewById(R.id.et_order_id);
		View search = root.findViewById(R.id.bt_search);
		View result = root.findViewById(R.id.follow_order_result);

		search.performClick();
		assertEquals("请填写编号！", toast());

		// Pairs of a status code and the label the result must show for it.
		String[][] labels = { { "1", "【等待取货】" }, { "4", "【发货中】" }, { "2", "【已完成】" }, { "3", "【发货取消】" },
				{ "7", "【支付异常】" } };
		number.setText(o.sn);
		for (String[] l : labels) {
			// Changes the order's status directly on the stub server, so the next search returns
			// the new state without any other call.
			o.status = Integer.parseInt(l[0]);
			search.performClick();
			Screens.waitFor(() -> l[1].equals(text(result, R.id.process)) && result.isShown());
		}

		// A prefix turns the number into one the server does not know, so the result is hidden
		// again.
		number.setText("20150101" + o.sn);
		search.performClick();
		Screens.waitFor(() -> "没有订单消息！".equals(toast()));
		assertFalse(result.isShown());

		number.setText(o.sn);
		// With an expired token the search shows both "没有订单消息！" and "请登录", and RegActivity is
		// started exactly once.
		SharedPreferencesConfig.saveStringConfig(host, "logintoken", "expired");
		search.performClick();
		Screens.waitFor(() -> "没有订单消息！".equals(toast()) && ShadowToast.showedToast("请登录"));
		assertEquals(RegActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertFalse(result.isShown());
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
