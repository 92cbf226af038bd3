/*
 * Hosts FriendFragment in a bare FragmentActivity with one friend record on the stub server. It
 * checks that the list shows the friend's name, intro and picture, and that tapping the row opens
 * MyRanking for that friend. It also checks that drags on the refresh view reload the list, and
 * that swiping a row open and tapping delete removes the friend everywhere.
 */
package com.example.shandi.fragment.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.fragment.person.MyRanking;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class FriendFragmentTest {

	/** A finger put down at (x, y) on the view, moved to (x2, y2) in steps, and lifted. */
	static void drag(View view, float x, float y, float x2, float y2) {
		// Ten moves split the path into equal tenths, 10 ms apart; y from 10 to 400 moves 39 px
		// per step, and the lift comes 20 ms after the last move.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10,
					y + (y2 - y) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		// Draining the main looper runs anything the gesture posted before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendsListedReloadedOpenedAndDeleted() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000001", 0);
		StubServer.Member li = StubServer.addMember("13800000002", "123456", "小李", 0);
		li.name = "小李";
		li.intro = "常跑长沙";
		BufferedImage head = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(head, "png", png);
		StubServer.state().files.put("/head/li.png", png.toByteArray());
		li.head = "http://api.example/head/li.png";
		StubServer.Friend friend = new StubServer.Friend();
		friend.id = 50;
		friend.member = me;
		friend.friend = li;
		StubServer.state().friends.add(friend);

		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendFragment()).commit();
		// Runs the commit now, so the fragment's views can be looked up on the next line.
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) a.findViewById(R.id.all_listview);
		View refresh = a.findViewById(R.id.refresh);
		Screens.waitFor(() -> Screens.texts(a).contains("常跑长沙"));
		assertTrue(Screens.texts(a).contains("小李"));
		// The head PNG is 7 px wide, so a bitmap of width 7 shows the server's picture was drawn.
		Screens.waitFor(() -> {
			Drawable d = ((ImageView) list.getChildAt(0).findViewById(R.id.ivLoginHead)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
		});

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent ranking = shadowOf(a).getNextStartedActivity();
		assertEquals(MyRanking.class.getName(), ranking.getComponent().getClassName());
		assertEquals("1", ranking.getStringExtra("flage"));
		assertEquals(li.id, ranking.getStringExtra("member_id"));
		assertEquals("小李", ranking.getStringExtra("name"));

		// Each intro change on the server appears only after a reload, so seeing the new text
		// proves that the drag refreshed the list.
		li.intro = "也跑株洲";
		drag(refresh, 100, 10, 100, 400);
		Screens.waitFor(() -> Screens.texts(a).contains("也跑株洲"));
		li.intro = "只跑湘潭";
		// The reverse drag, from y 400 up to 10, is expected to bring the new intro as well.
		drag(refresh, 100, 400, 100, 10);
		Screens.waitFor(() -> Screens.texts(a).contains("只跑湘潭"));
		synchronized (StubServer.class) { // while the reload is on its way, a layout moves the list down a pixel
			drag(refresh, 100, 10, 100, 400);
			list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		}
		// After the reload that overlapped the layout shift, the list must still show the current
		// intro.
		Screens.waitFor(() -> Screens.texts(a).contains("只跑湘潭"));

		// A leftward swipe from x 300 to 40 opens the first row; its delete button is the first
		// child of the row's second child.
		drag(list, 300, 20, 40, 20);
		View delete = ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertTrue(delete.isShown());
		delete.performClick();
		Screens.waitFor(() -> "删除好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Both the adapter and the server's friend records end empty.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(StubServer.state().friends.isEmpty());
	}
}
