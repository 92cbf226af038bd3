/*
 * Robolectric tests for the usual-addresses screen, with addresses seeded straight into the stub
 * server's state. One test checks that only the logged-in member's entries reach the list. The
 * other drives pull-down refreshes that fail, first with the server stopped and then with no
 * network, and checks that the header spinner stops and a toast explains each failure.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class UsuallyAddrActivityTest {

	/**
	 * Appends an address owned by m to the server's shared usual list, which holds every member's
	 * entries, so the screen must filter by member when it loads.
	 */
	private static void usual(StubServer.Member m, int id, String location, String destination) {
		StubServer.Addr a = new StubServer.Addr();
		a.id = id;
		a.member = m;
		a.location = location;
		a.destination = destination;
		StubServer.state().usual.add(a);
	}

	/** The member's usual addresses load from the server, another member's don't. */
	@Test
	public void listsUsualAddresses() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000028", 0);
		usual(me, 9101, "北京市天安门", "北京市中关村");
		usual(me, 9102, "北京市王府井", "北京市北京西站");
		// This entry belongs to a freshly added member, so it must stay off the list.
		usual(StubServer.addMember("13800000128", "123456", "别人", 0), 9103, "上海市外滩", "上海市陆家嘴");

		UsuallyAddrActivity activity = Robolectric.buildActivity(UsuallyAddrActivity.class).setup().get();
		// Waiting for the second address means the load is in; the list text is then read once for
		// all the checks.
		Screens.waitFor(() -> Screens.texts(activity.findViewById(R.id.mycares_lv)).contains("所在地：北京市王府井"));
		List<String> shown = Screens.texts(activity.findViewById(R.id.mycares_lv));
		assertTrue(shown.containsAll(List.of("所在地：北京市天安门", "抵达地：北京市中关村", "抵达地：北京市北京西站")));
		assertFalse(shown.contains("所在地：上海市外滩"));
	}

	/** A refresh with the server down, then one offline: each stops the header and says so. */
	@Test
	public void failedRefreshesStopTheHeader() throws Exception {
		Members.loggedIn("13800000028", 0);
		UsuallyAddrActivity activity = Robolectric.buildActivity(UsuallyAddrActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mycares_lv);
		// The spinner lives in the list's refresh header, so it is looked up under the list view.
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		// The first load must finish before the server stops, or that load would be the request
		// that fails.
		Screens.waitFor(() -> list.getAdapter() != null);
		StubServer.stop();
		Screens.pullDown(list, 600);
		// The spinner runs right after the pull and must stop once the timeout toast appears.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Screens.waitFor(() -> "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Screens.pullDown(list, 600);
		// No wait here: with no network the refusal toast is already there when the pull returns.
		assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}
}
