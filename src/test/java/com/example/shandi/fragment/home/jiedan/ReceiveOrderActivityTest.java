/*
 * Holds the helpers the other order tests import, and tests ReceiveOrderActivity, the screen that
 * finds orders to take. send places an order through SendLoadActivity's coin payment and leaves
 * the sender logged in. nearWuyi fixes the device's position and the reverse-geocoded city. open
 * starts the screen on its map of nearby orders when dan is true, or on its route search when dan
 * is false. fromMap walks from a nearby marker to the screen its bar opens, and click taps with
 * the clock moved on. The tests cover markers and detail, an empty neighbourhood, the route search
 * and its input checks, and the offline form.
 */
package com.example.shandi.fragment.home.jiedan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.sendgoods.SendLoadActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ReceiveOrderActivityTest {

	/** A member's order from 五一广场 to 长沙火车站, paid with coins on the send-goods pay screen. */
	static StubServer.Order send(StubServer.Member sender, String goods, String price) throws Exception {
		Members.logIn(sender);
		Bundle b = new Bundle();
		for (String[] kv : new String[][] { { "shrphone", "13912345678" }, { "goods_name", goods }, { "goods_type", "文件" },
				{ "weight", "2" }, { "location", "长沙市五一广场" }, { "destination", "长沙市长沙火车站" }, { "vehicle", "不限" },
				{ "delivery_times", "2015年03月01日 10:00" }, { "money_reward", "20" }, { "goods_price", price },
				{ "comments", "轻放" } })
			b.putString(kv[0], kv[1]);
		b.putDouble("location_x", 112.977);
		b.putDouble("destination_y", 28.1968);
		b.putDouble("location_x2", 113.013);
		b.putDouble("destination_y2", 28.1942);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SendLoadActivity.class).putExtras(b);
		SendLoadActivity a = Robolectric.buildActivity(SendLoadActivity.class, it).setup().get();
		a.findViewById(R.id.submit).performClick();
		// The order count before paying, so the order this call creates is the one at index n.
		int n = StubServer.state().orders.size();
		// Item 0 pays the 20 reward in coins, which other tests see as the sender's 100 falling to
		// 80.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> a.isFinishing());
		shadowOf(a).getNextStartedActivity(); // the sender's shipment list
		return StubServer.state().orders.get(n);
	}

	/** The device's fix a few hundred metres from 五一广场, in 长沙市. */
	static void nearWuyi() {
		Context c = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(28.1990);
		l.setLongitude(112.9800);
		// The last known GPS fix is the position the screens are given.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLocality("长沙市");
		a.setAddressLine(0, "长沙市芙蓉区五一大道");
		// Any reverse lookup through this geocoder answers with this one address, whose locality
		// 长沙市 is the city the route search preselects.
		shadowOf(LocationClient.getGeocoder(c)).setFromLocation(Arrays.asList(a));
	}

	static ReceiveOrderActivity open(boolean dan) {
		// dan true gives the nearby-orders map, false the route search with city spinner and
		// address fields, as the tests below use them.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ReceiveOrderActivity.class).putExtra("dan", dan);
		return Robolectric.buildActivity(ReceiveOrderActivity.class, it).setup().get();
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.id_bmapView);
	}

	/** Orders nearby: waits for the markers, taps the first and then the order bar; the screen it opens. */
	static Intent fromMap() throws Exception {
		nearWuyi();
		ReceiveOrderActivity a = open(true);
		// Markers are children of the MapView; the first appears once the nearby query has
		// answered.
		Screens.waitFor(() -> map(a).getChildCount() > 0);
		// Tapping the marker shows the order bar rel_order, and tapping the bar starts the next
		// screen, whose intent is popped and returned.
		map(a).getChildAt(0).performClick();
		a.findViewById(R.id.rel_order).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		// Every tap through click comes two seconds later on the shadow clock than whatever came
		// before it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		a.findViewById(id).performClick();
	}

	@Test
	public void nearbyOrderShowsAsMarkerAndOpensItsDetail() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Order o = send(StubServer.addMember("13800000002", "123456", "发货人", 100), "书本", "50");
		Members.logIn(courier);
		nearWuyi();

		// Only created here, so the LocationClient the screen makes in onCreate can be kept before
		// the map's own client replaces it.
		ActivityController<ReceiveOrderActivity> c = Robolectric.buildActivity(ReceiveOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReceiveOrderActivity.class).putExtra("dan", true)).create();
		LocationClient first = c.get().mLocClient;
		ReceiveOrderActivity a = c.start().resume().visible().get();
		// The linfu view is hidden on the nearby map.
		assertEquals(View.GONE, a.findViewById(R.id.linfu).getVisibility());
		Screens.waitFor(() -> map(a).getChildCount() > 0);
		// started is read by reflection from LocationClient to tell which of the two clients still
		// runs.
		Field started = LocationClient.class.getDeclaredField("started");
		started.setAccessible(true);
		assertFalse(started.getBoolean(first)); // the map's client takes over from the screen's
		assertTrue(started.getBoolean(a.mLocClient));
		// One open order, one marker.
		assertEquals(1, map(a).getChildCount());
		map(a).getChildAt(0).performClick();
		assertTrue(a.findViewById(R.id.rel_order).isShown());
		// The bar's text starts with three no-break spaces before the place.
		assertTrue(Screens.texts(a).toString(), Screens.texts(a).contains("\u00a0\u00a0\u00a0所在地：长沙市五一广场"));
		assertTrue(Screens.texts(map(a)).contains("订单：书本"));

		click(a, R.id.iv_to_near_order); // the bar's 详情 button
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(IWantOrderActivity.class.getName(), next.getComponent().getClassName());
		// The detail gets the order in a bundle: order_id2 holds its id, order_id its sn.
		Bundle order = next.getBundleExtra("order");
		assertEquals(o.id, order.getString("order_id2"));
		assertEquals(o.sn, order.getString("order_id"));
		assertEquals("书本", order.getString("goods_name"));
		// Opening the detail takes nothing.
		assertEquals(0, o.status);
	}

	@Test
	public void nearbyWithoutOpenOrdersSaysSo() throws Exception {
		Members.loggedIn("13800000001", 100);
		nearWuyi();
		ReceiveOrderActivity a = open(true);
		Screens.waitFor(() -> "没有附近订单。".equals(ShadowToast.getTextOfLatestToast()));
		// No order was sent, so the map has no markers.
		assertEquals(0, map(a).getChildCount());
	}

	@Test
	public void onlineSearchShowsOrdersOnTheRouteAndTheRoute() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		send(StubServer.addMember("13800000002", "123456", "发货人", 100), "书本", "50");
		Members.logIn(courier);
		nearWuyi();

		ReceiveOrderActivity a = open(false);
		Spinner city = (Spinner) a.findViewById(R.id.spinner);
		// The spinner is enabled once its cities have loaded, with 长沙市 picked from the geocoded
		// locality.
		Screens.waitFor(() -> city.isEnabled());
		assertEquals(3, city.getCount());
		assertEquals("长沙市", city.getSelectedItem());
		AutoCompleteTextView start = (AutoCompleteTextView) a.findViewById(R.id.startaddr);
		// the list filters what the last keystroke's suggestions brought
		start.setText("五");
		// A real pause after the first keystroke, before the second is typed.
		Thread.sleep(300);
		Screens.waitFor(() -> true);
		start.setText("五一");
		Screens.waitFor(() -> start.getAdapter().getCount() > 0);
		assertEquals("五一广场", start.getAdapter().getItem(0));
		// The full name and then the end address are set before the search.
		start.setText("五一广场");
		((TextView) a.findViewById(R.id.endaddr)).setText("长沙火车站");

		click(a, R.id.online_findorder);
		// one order marker, then the driving route's start and end
		Screens.waitFor(() -> map(a).getChildCount() == 3);
		View first = map(a).getChildAt(0);
		// the search again: the first search's marker and route are gone, not shown twice
		click(a, R.id.online_findorder);
		Screens.waitFor(() -> map(a).getChildCount() == 3 && map(a).indexOfChild(first) < 0);
		// a finger on the order, where the route's start stands too
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Screens.waitFor(() -> true);
		View marker = map(a).getChildAt(0);
		// The marker's centre, where a down and an up 50 ms later make a tap on the map.
		float x = marker.getLeft() + marker.getWidth() / 2f, y = marker.getTop() + marker.getHeight() / 2f;
		map(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map(a).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.waitFor(() -> true);
		// The tap brings up the order's text, with product and place joined by three no-break
		// spaces.
		assertTrue(Screens.texts(a).toString(), Screens.texts(a).contains("产品：书本\u00a0\u00a0\u00a0所在地：长沙市五一广场"));
	}

	@Test
	public void onlineSearchNeedsBothAddressesAndSaysWhenNoOrderIsOnTheRoute() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		send(StubServer.addMember("13800000002", "123456", "发货人", 100), "书本", "50");
		Members.logIn(courier);
		nearWuyi();
		ReceiveOrderActivity a = open(false);
		Screens.waitFor(() -> a.findViewById(R.id.spinner).isEnabled());
		TextView start = (TextView) a.findViewById(R.id.startaddr), end = (TextView) a.findViewById(R.id.endaddr);

		click(a, R.id.online_findorder);
		// Each search with an empty field stops at a toast, the start address first, then the end.
		assertEquals("请输入出发地点", ShadowToast.getTextOfLatestToast());
		start.setText("五一广场");
		click(a, R.id.online_findorder);
		assertEquals("请输入抵达地点", ShadowToast.getTextOfLatestToast());

		// an address the geocoder does not know is cleared when the field is left
		end.requestFocus();
		end.setText("火星基地");
		start.requestFocus();
		Screens.waitFor(() -> end.getText().length() == 0);
		assertEquals("你输入的地址无效，请从新输入！", ShadowToast.getTextOfLatestToast());

		// A known address, but no order lies on this route.
		end.setText("湖南大学");
		click(a, R.id.online_findorder);
		Screens.waitFor(() -> "没有找到订单！".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is drawn for an empty result.
		assertEquals(0, map(a).getChildCount());
	}

	@Test
	public void offlineAddressesAreTypedBeforeAnyCityIsListed() throws Exception {
		Members.loggedIn("13800000001", 100);
		nearWuyi();
		Context c = RuntimeEnvironment.getApplication();
		// No active network for the screen to find.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ReceiveOrderActivity a = open(false);
		TextView start = (TextView) a.findViewById(R.id.startaddr), end = (TextView) a.findViewById(R.id.endaddr);
		start.requestFocus();
		start.setText("五一广场");
		end.requestFocus();
		end.setText("湖南大学");
		start.requestFocus();
		// Without network the city spinner stays disabled.
		assertFalse(a.findViewById(R.id.spinner).isEnabled());
		// Unlike the online case, leaving the field keeps the typed address.
		assertEquals("湖南大学", end.getText().toString());
	}
}
