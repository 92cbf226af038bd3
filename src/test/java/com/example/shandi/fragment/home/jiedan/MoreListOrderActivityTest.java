/*
 * Checks MoreListOrderActivity, which the map opens when two open orders share one place. It lists
 * both orders and opens the detail screen only for an order the member did not send. One of the
 * two orders is the courier's own. Because send leaves its sender logged in, the courier is the
 * member throughout.
 */
package com.example.shandi.fragment.home.jiedan;

import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.fromMap;
import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MoreListOrderActivityTest {

	@Test
	public void ordersAtOnePlaceAreListedAndOnlyOthersOrdersOpen() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Order others = send(StubServer.addMember("13800000002", "123456", "发货人", 100), "书本", "50");
		StubServer.Order mine = send(courier, "衣服", "30");

		// one marker for the place; its bar opens the list of the orders there
		Intent it = fromMap();
		assertEquals(MoreListOrderActivity.class.getName(), it.getComponent().getClassName());
		MoreListOrderActivity a = Robolectric.buildActivity(MoreListOrderActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_more_order);
		Screens.waitFor(() -> list.getChildCount() > 0);
		// The order sent second, the courier's 衣服, is row 0; each row shows goods name, address,
		// reward and the not-taken mark.
		assertEquals(2, list.getChildCount());
		assertEquals(Arrays.asList("货物名称：衣服", "货物地址：长沙市五一广场", "20.00元", "【无人接单】"), Screens.texts(list.getChildAt(0)));
		assertEquals("货物名称：书本", Screens.texts(list.getChildAt(1)).get(0));

		shadowOf(list).performItemClick(0);
		assertEquals("自己不能接自己发的订单", ShadowToast.getTextOfLatestToast());
		// No screen starts for one's own order, only the toast.
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(IWantOrderActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen gets the tapped order's id in the order bundle under order_id2.
		assertEquals(others.id, next.getBundleExtra("order").getString("order_id2"));
		assertEquals(0, others.status);
		// Listing and opening take nothing: both orders stay at status 0.
		assertEquals(0, mine.status);
	}
}
