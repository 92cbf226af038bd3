/*
 * Builds MainActivity against the stub server and taps home tiles, each after moving the clock on
 * 2 s; a tap returns the activity it started, or null. Logged out, sign-in, recharge and
 * send-goods lead to RegActivity. Signing in once a day raises the points and shows the server's
 * message in a dialog. The order tile's dialog opens ReceiveOrderActivity with the choice passed
 * as an extra.
 */
package com.example.shandi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.hlep.HelpActivity;
import com.example.shandi.fragment.home.jiedan.ReceiveOrderActivity;
import com.example.shandi.fragment.home.recharge.RechargeActivity;
import com.example.shandi.fragment.home.sendgoods.SendgoodsActivity;
import com.example.shandi.main.view.guidemain.activity.MainActivity;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

/** The home page's tiles, as MainActivity shows them. */
@RunWith(AppRunner.class)
public class HomeFragmentTest {

	/**
	 * Set by each test before its first tap.
	 */
	private MainActivity main;

	private Intent tap(int id) throws Exception {
		// The same 2 s step as Screens.click, so no tap follows too soon after the previous one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		main.findViewById(id).performClick();
		// Drains the main looper so anything the click posted runs before the started activity is
		// read.
		Screens.waitFor(() -> true);
		return shadowOf(main).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void signInOncePerDayShowsTheServersMessage() throws Exception {
		StubServer.start();
		StubServer.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(RegActivity.class.getName(), screen(tap(R.id.sign)));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());

		StubServer.Member me = Members.loggedIn("13800000001", 0);
		// Logged in, the sign tile starts nothing; the dialog appears only after the server
		// replies, hence the wait for its title2 view.
		assertEquals(null, tap(R.id.sign));
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title2) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("签到成功，积分+1，当前积分1"));
		assertEquals(1, me.integral);
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());

		// A second sign-in on the same day gets a toast instead; the closed dialog stays closed
		// and the points stay at 1.
		tap(R.id.sign);
		Screens.waitFor(() -> "您今天已经签到了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertEquals(1, me.integral);
	}

	@Test
	public void tilesOpenHelpRechargeSendGoodsAndTakeOrders() throws Exception {
		StubServer.start();
		StubServer.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent help = tap(R.id.help);
		assertEquals(HelpActivity.class.getName(), screen(help));
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals(8, ((ListView) helpScreen.findViewById(R.id.list)).getCount());
		assertTrue(Screens.texts(helpScreen).containsAll(List.of("帮助", "如何发货？", "如何接单？")));
		helpScreen.findViewById(R.id.back).performClick();
		assertTrue(helpScreen.isFinishing());

		// Logged out, both tiles lead to RegActivity with the login toast.
		for (int id : new int[] { R.id.recharge, R.id.sendgoods }) {
			assertEquals(RegActivity.class.getName(), screen(tap(id)));
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		}
		Members.loggedIn("13800000001", 0);
		assertEquals(RechargeActivity.class.getName(), screen(tap(R.id.recharge)));
		assertEquals(SendgoodsActivity.class.getName(), screen(tap(R.id.sendgoods)));

		// Runs once for each button: the positive choice must pass dan = true and the negative one
		// dan = false, and both must open ReceiveOrderActivity.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			assertEquals(null, tap(R.id.jiedan));
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Screens.texts(choose.getWindow().getDecorView()).containsAll(List.of("附近订单", "在线找单")));
			choose.getButton(button).performClick();
			Screens.waitFor(() -> true);
			Intent orders = shadowOf(main).getNextStartedActivity();
			assertEquals(ReceiveOrderActivity.class.getName(), screen(orders));
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, orders.getBooleanExtra("dan", false));
		}
	}
}
