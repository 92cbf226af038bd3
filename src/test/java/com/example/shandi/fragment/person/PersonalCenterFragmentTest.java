/*
 * Robolectric tests for PersonalCenterFragment, hosted in a bare FragmentActivity and fed by the
 * stub server's member and order records. One test seeds counts, points, credit and coins and
 * checks that they show. It then changes them on the server, checks that the refresh button and a
 * pull-down gesture each bring the new values, and clicks every row to match the screen it starts.
 * Other tests cover an expired login token and no network, where the loading dialog must end up
 * closed, and a detached, reattached and destroyed fragment, where the count of image-broadcast
 * receivers must follow the view.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.home.recharge.RechargeActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class PersonalCenterFragmentTest {

	/**
	 * Sends one synthetic touch at x = 100 and the given y straight to the view; down time and
	 * event time are both now, and the event goes back to the MotionEvent pool once dispatched.
	 */
	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void showsTheMembersDataReloadsAndOpensEachScreen() throws Exception {
		// The second argument is the starting coin balance, as the 70.00 check below bears out.
		StubServer.Member m = Members.loggedIn("13800000004", 100);
		StubServer.Member other = StubServer.addMember("13800000005", "123456", "发货人", 100);
		// m sends one order and takes one that the other member sent, so both the take count and
		// the send count shown are 1.
		Shipments.send(m, "文件袋", "10");
		Shipments.take(m, Shipments.send(other, "箱子", "10"));
		// Points and credit are set straight on the server's member record, so the fragment can
		// only show them through its load.
		m.integral = 3;
		m.xy = 2;

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalCenterFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Expected coins: 100 at start, less the 10 reward paid on the order m sent, less the
		// 20.00 goods price paid on the order m took, gives 70.00; the expected name ends with the
		// phone's last four digits.
		Screens.waitFor(() -> Screens.texts(host).containsAll(Arrays.asList("用户名：会员0004", "接单量：1", "发货量：1", "3积分",
				"70.00闪币", "2信誉")));

		// The server-side change shows only after the refresh button reloads, with two decimals,
		// so 1000 becomes 1000.00.
		m.sb = 1000;
		host.findViewById(R.id.refresh).performClick();
		Screens.waitFor(() -> Screens.texts(host).contains("1000.00闪币"));

		// The new points are set before the gesture, so only the pull-down reload can make 8
		// appear.
		m.integral = 8;
		View page = host.findViewById(R.id.refresh_root);
		// A down, two moves and an up drag 300 pixels downward on the page root, which is what the
		// pull-to-refresh reacts to.
		touch(page, MotionEvent.ACTION_DOWN, 100);
		touch(page, MotionEvent.ACTION_MOVE, 200);
		touch(page, MotionEvent.ACTION_MOVE, 400);
		touch(page, MotionEvent.ACTION_UP, 400);
		// Runs main-looper work posted up to two seconds ahead, so delayed work started by the
		// gesture gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> Screens.texts(host).contains("8积分"));

		// rows and screens pair up by index, so clicking rows[i] must start screens[i]; both
		// arrays must keep the same length and order.
		int[] rows = { R.id.ivLoginHead, R.id.my_ranking, R.id.mycares, R.id.usuall_addr, R.id.history_dileviver,
				R.id.history_order, R.id.want_cash, R.id.rel_advice_feedback, R.id.to_charge, R.id.to_buss };
		Class<?>[] screens = { MyPerson.class, MyRanking.class, MyCareActivity.class, UsuallyAddrActivity.class,
				HistoDelivActivity.class, HistoryOrderActivity.class, WantCashActivity.class,
				AdviceAndFeedBackActivity.class, RechargeActivity.class, BussCityActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.findViewById(rows[i]).performClick();
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the ranking row is checked for extras: the member's id and the value "2" under
			// flage.
			if (rows[i] == R.id.my_ranking) {
				assertEquals(Arrays.asList(m.id, "2"), Arrays.asList(next.getStringExtra("member_id"), next.getStringExtra("flage")));
			}
		}
		// Each click started exactly one activity, so nothing else is left queued.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Adds a new fragment to the content area and runs the transaction now, so its view exists on
	 * return; the fragment is returned so tests can reach its dialog field.
	 */
	static PersonalCenterFragment show(FragmentActivity host) {
		PersonalCenterFragment f = new PersonalCenterFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/**
	 * Counts the application's receivers registered for the imagebroadcast action; the fragment's
	 * receiver is counted here while its view lives.
	 */
	static int receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("imagebroadcast")).size();
	}

	/** An expired login gets an error reply, and offline no request goes: either way the dialog closes. */
	@Test
	public void expiredLoginAndNoNetworkCloseTheDialog() throws Exception {
		Members.loggedIn("13800000014", 100);
		// Overwrites the stored login token so the server rejects the load.
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "logintoken", "expired");
		PersonalCenterFragment expired = show(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		Screens.waitFor(() -> shadowOf(expired.dialog).hasBeenDismissed());
		// The failed reply must not be written into the name line as a null value.
		assertFalse(Screens.texts(expired.getView()).contains("用户名：null"));

		// With no active network the dialog is checked at once, without waiting, and must not be
		// showing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		PersonalCenterFragment offline = show(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		assertFalse(offline.dialog.isShowing());
	}

	/** The receiver goes with the view; replies that come after the screen is gone change nothing. */
	@Test
	public void leavingBeforeTheDataArrives() throws Exception {
		Members.loggedIn("13800000024", 100);
		ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
		PersonalCenterFragment f = show(left.get());
		// Detaching and reattaching destroys and recreates the view; afterwards exactly one
		// receiver may be registered, so the old view's receiver must be gone and the new one
		// added once.
		left.get().getSupportFragmentManager().beginTransaction().detach(f).commit();
		left.get().getSupportFragmentManager().executePendingTransactions();
		left.get().getSupportFragmentManager().beginTransaction().attach(f).commit();
		left.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals(1, receivers());
		// Destroying the host activity must leave no receiver registered.
		left.pause().stop().destroy();
		assertEquals(0, receivers());

		// A second host loads normally; waiting until its data shows, then half a second more,
		// gives any late reply meant for the destroyed fragment time to arrive while the test
		// still runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		show(host);
		Screens.waitFor(() -> Screens.texts(host).contains("用户名：会员0024"));
		long until = System.currentTimeMillis() + 500;
		Screens.waitFor(() -> System.currentTimeMillis() > until);
	}
}
