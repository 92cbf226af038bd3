/*
 * Robolectric test for the three-page guide. Changing page moves the highlighted dot, and a brief
 * loss of window focus keeps the current page. Back is ignored, and the start button on the last
 * page opens the main window and finishes the guide.
 */
package com.example.shandi.main.view.guidemain.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.shandi.AppRunner;
import com.example.shandi.R;

@RunWith(AppRunner.class)
public class GuideActivityTest {

	/**
	 * Reads which drawable resource the dot's image was created from, so the highlight is checked
	 * by resource id.
	 */
	private static int dot(GuideActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void guidePagesLeadToTheMainWindow() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide_container);
		assertEquals(3, pager.getAdapter().getCount());

		// The current page's dot uses icon_10, and the dot of the page just left returns to
		// icon_07.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.icon_10, dot(activity, R.id.iv_dot_2));
		assertEquals(R.drawable.icon_07, dot(activity, R.id.iv_dot_1));
		pager.setCurrentItem(2);
		assertEquals(R.drawable.icon_10, dot(activity, R.id.iv_dot_3));
		assertEquals(R.drawable.icon_07, dot(activity, R.id.iv_dot_2));
		// a dialog or the notification shade takes the focus for a moment
		activity.onWindowFocusChanged(false);
		// After focus returns, the pager must still be on the last page.
		activity.onWindowFocusChanged(true);
		assertEquals(2, pager.getCurrentItem());

		activity.onBackPressed();
		// Back does not finish the guide.
		assertFalse(activity.isFinishing());

		View start = activity.findViewById(R.id.start_app);
		assertTrue(start.isShown());
		start.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
