/*
 * Robolectric tests for the main window with the stub server. They open the side menu and its rows
 * as a guest and as a logged-in member, checking the header title, which header buttons show and
 * which screens start. They share the app through the system chooser from the personal center and
 * from the sign-in dialog. They also follow a logout made in a second main window back into the
 * first. The login is changed behind the activity, and the activity takes it in when paused and
 * resumed.
 */
package com.example.shandi.main.view.guidemain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.friend.AddFriend;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MainActivityTest {

	/**
	 * The main window under test; each test assigns it, and the logout test switches it between
	 * two windows.
	 */
	private MainActivity main;

	/** A tap as a person makes it (the app drops a second tap on a view within a second), then the replies. */
	private void tap(Activity activity, int id) throws Exception {
		// Moving the clock two seconds ahead keeps each tap clear of the one-second window of the
		// tap before.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		activity.getWindow().getDecorView().findViewById(id).performClick();
		Screens.waitFor(() -> true);
	}

	/**
	 * Opens the side menu, then taps a row in it.
	 */
	private void menu(int id) throws Exception {
		tap(main, R.id.left_menu);
		tap(main, id);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.head_title)).getText().toString();
	}

	/**
	 * Returns the class name of the next started activity, its action when the intent names no
	 * component, or null when nothing was started.
	 */
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	/**
	 * The next start must be a chooser wrapping an ACTION_SEND intent, whose text is returned.
	 */
	private static String sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sideMenuOpensThePagesAndSendsGuestsToLogin() throws Exception {
		// Starting and resetting the server without a login leaves the window in guest state.
		StubServer.start();
		StubServer.reset();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		assertTrue(Screens.texts(main).containsAll(List.of("便立达", "发货", "接单", "签到", "充值", "商城", "帮助")));
		// The login prompt lives in the side menu, so it stays hidden until the menu opens.
		assertFalse(Screens.texts(main).contains("点击登录"));
		tap(main, R.id.left_menu);
		assertTrue(Screens.texts(main).containsAll(List.of("点击登录", "消息", "个人中心", "系统设置", "我的好友")));
		// Each of these three rows refuses a guest with a toast, starts registration and leaves
		// the home title in place.
		for (int id : new int[] { R.id.main_message, R.id.main_mine, R.id.friend }) {
			tap(main, id);
			assertEquals("对不起，您还没有登录，请登录", ShadowToast.getTextOfLatestToast());
			assertEquals(RegActivity.class.getName(), started(main));
			assertEquals("便立达", title());
		}
		// Settings open for a guest, and picking the row closes the menu.
		tap(main, R.id.main_set);
		assertEquals("系统设置", title());
		assertTrue(Screens.texts(main).containsAll(List.of("清除缓存", "声音提醒")));
		assertFalse(Screens.texts(main).contains("点击登录"));

		// logged in (the login screen leaves the member on the device and comes back here)
		StubServer.Member me = Members.loggedIn("13800000001", 12.5);
		StubServer.Member friend = StubServer.addMember("13800000002", "123456", "朋友", 0);
		friend.name = "老朋友";
		StubServer.Friend f = new StubServer.Friend();
		f.member = me;
		f.friend = friend;
		StubServer.state().friends.add(f);
		// Pausing and resuming makes the window pick up the new login.
		c.pause().resume();
		tap(main, R.id.left_menu);
		assertTrue(Screens.texts(main).contains("13800000001"));
		tap(main, R.id.main_message);
		assertEquals("我的消息", title());
		Screens.waitFor(() -> Screens.texts(main).contains("欢迎使用本应用"));
		// The phone in the menu header is no longer visible, so picking a row closed the menu.
		assertFalse(Screens.texts(main).contains("13800000001"));
		menu(R.id.main_mine);
		assertEquals("个人中心", title());
		assertTrue(main.findViewById(R.id.share).isShown());
		// 12.5 coins show as 12.50.
		Screens.waitFor(() -> Screens.texts(main).containsAll(List.of("用户名：会员0001", "12.50闪币")));
		menu(R.id.friend);
		assertEquals("我的好友", title());
		// The share button belongs to the personal center's header and the add-friend button to
		// the friends page header.
		assertFalse(main.findViewById(R.id.share).isShown());
		assertTrue(main.findViewById(R.id.add_friend).isShown());
		Screens.waitFor(() -> Screens.texts(main).contains("老朋友"));
		tap(main, R.id.add_friend);
		assertEquals(AddFriend.class.getName(), started(main));
		menu(R.id.main_page);
		assertFalse(main.findViewById(R.id.add_friend).isShown());
		assertTrue(Screens.texts(main).containsAll(List.of("发货", "帮助")));
		assertFalse(Screens.texts(main).contains("老朋友"));

		// One back press only warns that a second press exits, and the window stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void personalCenterAndSignDialogShareTheAppThroughTheChooser() throws Exception {
		Members.loggedIn("13800000001", 0);
		// Built with the extra id set to login.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", "login")).setup().get();
		menu(R.id.main_mine);
		Screens.waitFor(() -> Screens.texts(main).contains("用户名：会员0001"));
		tap(main, R.id.share);
		assertEquals("便立达APP下载地址:http://zhushou.360.cn/detail/index/soft_id/2987777", sharedText(main));

		menu(R.id.main_page);
		tap(main, R.id.sign);
		// Waits until the newest dialog has the title2 view, which tells the sign dialog apart
		// from any earlier one.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title2) != null);
		Dialog sign = ShadowDialog.getLatestDialog();
		assertTrue(sign.isShowing());
		sign.findViewById(R.id.share).performClick();
		assertTrue(sharedText(main).startsWith("我是分享文本"));
		assertFalse(sign.isShowing());
		// Sharing from the sign dialog closes it and leaves the member with 1 point on the server.
		assertEquals(1, StubServer.member("13800000001").integral);
	}

	@Test
	public void menuHeadLeadsToLoginOrThePersonalCenterAndFollowsLogout() throws Exception {
		StubServer.start();
		StubServer.reset();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		main = first.get();
		tap(main, R.id.left_menu);
		tap(main, R.id.ivLoginHead);
		// A guest who taps the menu header is sent to registration.
		assertEquals(RegActivity.class.getName(), started(main));

		Members.loggedIn("13800000001", 0);
		first.pause().resume();
		// After the resume, the menu header shows the member's phone.
		assertTrue(Screens.texts(main).contains("13800000001"));
		tap(main, R.id.ivLoginHead);
		assertEquals("个人中心", title());
		assertTrue(main.findViewById(R.id.share).isShown());
		assertFalse(Screens.texts(main).contains("13800000001"));
		Screens.waitFor(() -> Screens.texts(main).contains("用户名：会员0001"));

		// log out in the settings of a second main window: back in the first, the head asks to log in
		first.pause();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(R.id.main_set);
		tap(main, R.id.exit);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(RegActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
		first.resume();
		// Back in the first window, the menu header shows the login prompt again instead of the
		// phone.
		main = first.get();
		tap(main, R.id.left_menu);
		assertTrue(Screens.texts(main).contains("点击登录"));
		assertFalse(Screens.texts(main).contains("13800000001"));
	}
}
