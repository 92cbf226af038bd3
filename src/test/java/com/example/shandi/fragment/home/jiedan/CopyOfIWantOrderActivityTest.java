/*
 * Checks that an open order matching a courier's saved route reaches him as a notification from
 * NetService. The notification's intent opens CopyOfIWantOrderActivity with the order's details,
 * and from there the shared take and coin-pay steps succeed. The order and the location fix come
 * from ReceiveOrderActivityTest's send and nearWuyi, and the take steps from
 * IWantOrderActivityTest's confirm and pay. Every result is read back from the stub server's state
 * after paying.
 */
package com.example.shandi.fragment.home.jiedan;

import static com.example.shandi.fragment.home.jiedan.IWantOrderActivityTest.confirm;
import static com.example.shandi.fragment.home.jiedan.IWantOrderActivityTest.pay;
import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.nearWuyi;
import static com.example.shandi.fragment.home.jiedan.ReceiveOrderActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.service.NetService;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class CopyOfIWantOrderActivityTest {

	@Test
	public void notifiedCaredOrderShowsWithItsCodeAndIsTaken() throws Exception {
		StubServer.Member courier = Members.loggedIn("13800000001", 100);
		StubServer.Order o = send(StubServer.addMember("13800000002", "123456", "发货人", 100), "书本", "50");
		// send leaves the sender logged in, so the courier has to be logged in again before the
		// service runs.
		Members.logIn(courier);
		// The care holds the same start and end strings that send gives the order.
		StubServer.Addr care = new StubServer.Addr();
		care.member = courier;
		care.location = "长沙市五一广场";
		care.destination = "长沙市长沙火车站";
		StubServer.state().cares.add(care);

		// the push switch on and the device near the order: the service's notice of the cared order
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesConfig.saveBoolConfig2(c, "check3", true);
		nearWuyi();
		// One start command runs the service; the wait then polls until notification id 110 is
		// posted.
		Robolectric.buildService(NetService.class).create().startCommand(0, 1);
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		Screens.waitFor(() -> nm.getNotification(110) != null);
		// This is the intent saved in the notice's PendingIntent, so the screen gets exactly what
		// a tap on the notice would give it.
		Intent it = shadowOf(nm.getNotification(110).contentIntent).getSavedIntent();

		CopyOfIWantOrderActivity d = Robolectric.buildActivity(CopyOfIWantOrderActivity.class, it).setup().get();
		List<String> shown = Screens.texts(d);
		for (String s : new String[] { o.sn, "发货人", o.onlyCode, "书本", "2kg", "长沙市五一广场", "长沙市长沙火车站", "20.00元", "50.00元" })
			assertTrue(s + " in " + shown, shown.contains(s));

		OrderApplayActivity a = confirm(d);
		// The dialog that confirm opened is still the latest one, and its coin line shows the
		// 20.00 taken.
		assertEquals("20.00闪币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txshanbi)).getText().toString());
		assertTrue(Screens.texts(a).contains("20.00元"));
		pay(a, 0);
		assertEquals("接单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, o.status);
		assertEquals(courier, o.receive);
		// 100 coins less the 20 shown in the dialog leaves 80.
		assertEquals(80, courier.sb, 0.001);
	}
}
