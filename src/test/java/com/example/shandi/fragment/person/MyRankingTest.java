/*
 * Tests the ranking screen: counts and ranks of finished orders for last week, last month and in
 * total, both for the logged-in member and for a friend. finished() puts status-2 orders straight
 * into the stub server's state with a chosen time. open passes member_id, flage and name as extras
 * and waits until a given text view has been filled.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MyRankingTest {

	/**
	 * The counter is static, so order ids stay unique across every call in the JVM, including
	 * other tests.
	 */
	private static int n;

	/** A finished order sent by launch and taken by receive. */
	private static void finished(StubServer.Member launch, StubServer.Member receive, Calendar when) {
		StubServer.Order o = new StubServer.Order();
		// Id and order number share one value, such as R1 or R2.
		o.id = o.sn = "R" + (++n);
		o.launch = launch;
		o.receive = receive;
		o.status = 2;
		o.added = o.finished = when.getTime();
		StubServer.state().orders.add(o);
	}

	private static Calendar ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over fields, so one month back from January gives December of the
		// previous year.
		c.add(field, -amount);
		return c;
	}

	private static MyRanking open(String memberId, String flage, String name, int filled) throws Exception {
		Intent intent = new Intent().putExtra("member_id", memberId).putExtra("flage", flage).putExtra("name", name);
		MyRanking activity = Robolectric.buildActivity(MyRanking.class, intent).setup().get();
		Screens.waitFor(() -> text(activity, filled).length() > 0);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Own ranking of last week and last month from finished orders; a friend's ranking by name. */
	@Test
	public void showsOwnAndFriendsRanking() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000026", 0);
		StubServer.Member friend = StubServer.addMember("13800000126", "123456", "老李", 0);
		StubServer.Member other = StubServer.addMember("13800000226", "123456", "老赵", 0);
		Calendar weekAgo = ago(Calendar.DAY_OF_MONTH, 7), monthAgo = ago(Calendar.MONTH, 1);
		finished(me, friend, weekAgo);
		finished(me, friend, monthAgo);
		// The logged-in member sent three orders in all: one a week ago, one a month ago and one
		// now, all taken by the friend.
		finished(me, friend, Calendar.getInstance()); // this week: only in the totals
		// The other member's two orders from last week outrank the logged-in member's one.
		finished(other, friend, weekAgo);
		finished(other, friend, weekAgo);

		MyRanking mine = open(me.id, "2", "用户名：" + me.contact, R.id.fnum);
		assertEquals("我的排行榜", text(mine, R.id.head_title));
		// The week label is the week of the year of the date one week ago.
		assertEquals("第" + weekAgo.get(Calendar.WEEK_OF_YEAR) + "周", text(mine, R.id.wtime));
		assertEquals("1", text(mine, R.id.fnum));
		assertEquals("排名2位", text(mine, R.id.franking)); // the other member sent two last week
		assertEquals("3", text(mine, R.id.znum));
		// With three orders in total, the logged-in member ranks first.
		assertEquals("排名1位", text(mine, R.id.zranking));
		int lastMonth = monthAgo.get(Calendar.MONTH);
		assertEquals("第" + (lastMonth + 1) + "月", text(mine, R.id.mtime));
		// If the date a week ago also falls in last month, two orders count there; on the 3rd of a
		// month, for example, it does, so the count is 2.
		assertEquals(weekAgo.get(Calendar.MONTH) == lastMonth ? "2" : "1", text(mine, R.id.mfnum));
		assertEquals("", text(mine, R.id.bjnum)); // took nothing

		// flage 1 and the bare name give the friend's view; the wait is on the taken-count field
		// instead.
		MyRanking friends = open(friend.id, "1", "老李", R.id.bjnum);
		assertEquals("老李的排行榜", text(friends, R.id.head_title));
		friends.findViewById(R.id.get).performClick();
		// The get button switches the pager to its second page.
		assertEquals(1, ((ViewPager) friends.findViewById(R.id.viewpage_ranking)).getCurrentItem());
		assertEquals("3", text(friends, R.id.bjnum));
		assertEquals("排名1位", text(friends, R.id.bjrank));
		// The friend took three orders last week (one from the logged-in member and two from the
		// other member) and five in all.
		assertEquals("5", text(friends, R.id.bznum));
		assertEquals("", text(friends, R.id.fnum)); // sent nothing
	}
}
