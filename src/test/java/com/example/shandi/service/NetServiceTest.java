/*
 * Runs NetService under Robolectric with a fixed device location, the settings switches and orders
 * placed straight into StubServer's state. It checks the notification posted with id 110 and the
 * intent its tap starts. The tests cover the start from MainActivity, the push switch, the hourly
 * alarm, an order not notified twice, and orders on a route the member follows.
 */
package com.example.shandi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.jiedan.CopyOfIWantOrderActivity;
import com.example.shandi.main.view.guidemain.activity.MainActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class NetServiceTest {

	/**
	 * The application context; settings, location and notifications are all read through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** An open order on the server, sent by another member, from the first place to the second (seed places). */
	private static StubServer.Order order(StubServer.Member sender, String id, String goods, String from, double lat,
			double lng, String to) {
		// The sn is "2015010" plus the id, so order "8" gets "20150108"; xpoint holds the
		// longitude and ypoint the latitude.
		StubServer.Order o = new StubServer.Order();
		o.id = id;
		o.sn = "2015010" + id;
		o.launch = sender;
		o.goodsName = goods;
		// A reward of 8 is shown as "价格8.00元" in the notice text.
		o.reward = 8;
		o.location = from;
		o.destination = to;
		o.xpoint = String.valueOf(lng);
		o.ypoint = String.valueOf(lat);
		o.added = new java.util.Date();
		StubServer.state().orders.add(o);
		return o;
	}

	/** The device stands at Tiananmen; the settings' switches as given. */
	private void device(boolean push, boolean sound, boolean vibrate) {
		// A fixed last-known GPS fix; the orders are placed at nearby points.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9090);
		here.setLongitude(116.3970);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Keys: check3 is the push switch, check1 sound and check2 vibration.
		SharedPreferencesConfig.saveBoolConfig2(app, "check3", push);
		SharedPreferencesConfig.saveBoolConfig2(app, "check1", sound);
		SharedPreferencesConfig.saveBoolConfig2(app, "check2", vibrate);
	}

	private Notification posted() throws Exception {
		// Waits until notification 110 is posted, then returns it.
		Screens.waitFor(() -> shadowOf(notices).getNotification(110) != null);
		return shadowOf(notices).getNotification(110);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void nearbyOpenOrderIsNotifiedAndOpensTheMessagesPage() throws Exception {
		Members.loggedIn("13800000001", 0);
		StubServer.Member sender = StubServer.addMember("13800000002", "123456", "发货人", 50);
		order(sender, "7", "一箱书", "天安门", 39.9087, 116.3975, "北京南站");
		device(true, true, false);

		// the main window starts the service
		MainActivity opened = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the service on creation; that intent is used to run it.
		Intent start = shadowOf(opened).getNextStartedService();
		assertEquals(NetService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(NetService.class, start).create().startCommand(0, 1);
		Notification n = posted();
		assertEquals("你的附近有新订单~~", n.tickerText.toString());
		// The text holds the goods name, the price with two decimals and the destination.
		assertEquals("名称：一箱书|价格8.00元| 位置：北京南站", text(n));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertNull(n.vibrate);
		// Notifying an order leaves its status at 0; the order is not taken.
		assertEquals(0, StubServer.order("7").status);

		// the person taps it: the main window opens on the messages page
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertEquals("我的消息", ((TextView) main.findViewById(R.id.head_title)).getText().toString());
		assertTrue(Screens.texts(main).contains("系统消息"));
	}

	@Test
	public void pushSwitchSameOrderAndCaredRoutes() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000001", 0);
		StubServer.Member sender = StubServer.addMember("13800000002", "123456", "发货人", 50);
		order(sender, "7", "一箱书", "天安门", 39.9087, 116.3975, "北京南站");
		device(false, true, true);
		ServiceController<NetService> controller = Robolectric.buildService(NetService.class).create().startCommand(0, 1);
		NetService service = controller.get();
		Screens.waitFor(() -> true);
		// With push off, no location client is made and nothing is posted.
		assertNull(service.mLocClient);
		assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
		// it runs again every hour
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getNextScheduledAlarm();
		// 3600000 ms is one hour; the alarm starts NetService again.
		assertEquals(3600000, hourly.getIntervalMs());
		assertEquals(NetService.class.getName(), shadowOf(hourly.operation).getSavedIntent().getComponent().getClassName());

		// switch on: notified once; the same order again is not notified again
		device(true, false, true);
		controller.startCommand(0, 2);
		Notification n = posted();
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertNotNull(n.vibrate);
		notices.cancelAll();
		// Keeps the current list object; a new one shows that the next poll has finished.
		Object before = service.nearList;
		controller.startCommand(0, 3);
		Screens.waitFor(() -> service.nearList != before);
		// Order 7 was already notified, so the new poll posts nothing.
		assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

		// an order on a route the member cares for opens that order
		StubServer.Addr care = new StubServer.Addr();
		care.member = me;
		care.location = "王府井";
		care.destination = "北京西站";
		StubServer.state().cares.add(care);
		order(sender, "8", "花", "王府井", 39.9149, 116.4108, "北京西站");
		controller.startCommand(0, 4);
		n = posted();
		assertEquals("有你关注的订单~~", n.tickerText.toString());
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CopyOfIWantOrderActivity.class.getName(), tapped.getComponent().getClassName());
		// order_id carries the sn and order_id2 the plain id.
		assertEquals("20150108", tapped.getStringExtra("order_id"));
		assertEquals("8", tapped.getStringExtra("order_id2"));
		assertEquals("花", tapped.getStringExtra("goods_name"));
		assertEquals("北京西站", tapped.getStringExtra("to_address"));

		// a second cared order: its notice opens that order, with its own arrival time
		StubServer.Order then = order(sender, "9", "药", "王府井", 39.9149, 116.4108, "北京西站");
		then.deliveryTimes = "" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse("2015年03月02日 09:30").getTime() / 1000;
		notices.cancelAll();
		controller.startCommand(0, 5);
		tapped = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals("9", tapped.getStringExtra("order_id2"));
		assertEquals("2015年03月02日 09:30", tapped.getStringExtra("arrive_time"));
	}
}
