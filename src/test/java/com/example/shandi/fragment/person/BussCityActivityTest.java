/*
 * Robolectric test that the business mall screen opens with "商城" among its texts and that its back
 * button finishes it.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.example.shandi.AppRunner;
import com.example.shandi.R;
import com.example.shandi.Screens;

@RunWith(AppRunner.class)
public class BussCityActivityTest {

	/** The business mall screen opens and its back button closes it. */
	@Test
	public void opensAndGoesBack() {
		BussCityActivity activity = Robolectric.buildActivity(BussCityActivity.class).setup().get();
		assertTrue(Screens.texts(activity).contains("商城"));
		assertFalse(activity.isFinishing());
		// Before the click the activity is not finishing, so the finish comes from the back button
		// alone.
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
