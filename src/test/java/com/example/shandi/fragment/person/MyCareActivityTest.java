/*
 * Tests the screen listing a member's saved start and destination pairs against the stub server.
 * Covered are loading, adding through a dialog whose city fields are filled from the location,
 * place suggestions, coordinates found for typed places, swipe-to-delete, and refreshes that fail.
 * Setup seeds the stub server's cares list, the shadow LocationManager's last GPS fix, and the
 * address returned by the geocoder from LocationClient.getGeocoder. The activity's private lng and
 * lng2 fields are read by reflection to know when a place's coordinates have arrived. The
 * coordinates the server stored are then checked.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MyCareActivityTest {

	/** The list row showing this start address, or null. */
	private static View row(ListView list, String location) {
		// Only rows currently laid out are children, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.mycares_locaddr);
			if (t != null && t.getText().toString().equals("所在地：" + location)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static double field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared on
		// the activity itself, not inherited.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getDouble(o);
	}

	/** The list loads; + opens the dialog with the city; checks; suggestions, geocoding, add; delete. */
	@Test
	public void listsAddsAndDeletesCares() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000027", 0);
		StubServer.Addr old = new StubServer.Addr();
		old.id = 9001;
		old.member = me;
		old.location = "长沙市湖南大学";
		old.destination = "长沙市岳麓山";
		// The seeded entry gives the first load one row owned by the logged-in member.
		StubServer.state().cares.add(old);
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.1968);
		fix.setLongitude(112.977);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address here = new Address(Locale.CHINA);
		here.setLocality("长沙市");
		// The geocoder reports the locality 长沙市 for the fix, which is what the dialog's city
		// fields show.
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Arrays.asList(here));

		MyCareActivity activity = Robolectric.buildActivity(MyCareActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mycares_lv);
		Screens.waitFor(() -> row(list, "长沙市湖南大学") != null);
		assertTrue(Screens.texts(list).contains("抵达地：长沙市岳麓山"));
		assertFalse(Screens.texts(list).contains("终点：")); // the row's own text is its label

		activity.findViewById(R.id.cares).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText onCity = (EditText) dialog.findViewById(R.id.oncity);
		AutoCompleteTextView on = (AutoCompleteTextView) dialog.findViewById(R.id.edon);
		AutoCompleteTextView to = (AutoCompleteTextView) dialog.findViewById(R.id.edto);
		assertEquals("长沙市", onCity.getText().toString());
		assertEquals("长沙市", ((EditText) dialog.findViewById(R.id.tocity)).getText().toString());
		View add = dialog.findViewById(R.id.add_addr_bt);
		// With every field empty, add only warns and sends nothing.
		add.performClick();
		assertEquals("信息请填写完整！", ShadowToast.getTextOfLatestToast());
		on.requestFocus();
		on.setText("五一");
		Screens.waitFor(() -> true); // the suggestions for what was typed arrive
		on.setText("五一广"); // and the next letter shows those that match
		Screens.waitFor(() -> on.getAdapter().getCount() > 0);
		assertEquals("五一广场", on.getAdapter().getItem(0));
		on.setText(on.getAdapter().getItem(0).toString());
		add.performClick(); // the destination is still empty
		// Two toasts in all means this add warned again, and the dialog stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(dialog.isShowing());
		to.requestFocus(); // leaving the start field geocodes it
		// lng stays 0 until the start place's coordinates arrive.
		Screens.waitFor(() -> field(activity, "lng") != 0);
		to.setText("橘子洲");
		on.requestFocus();
		// Focus leaving the destination field looks up its place the same way, filling lng2.
		Screens.waitFor(() -> field(activity, "lng2") != 0);
		add.performClick();
		assertFalse(dialog.isShowing());
		Screens.waitFor(() -> row(list, "长沙市五一广场") != null);
		assertEquals(2, StubServer.state().cares.size());
		StubServer.Addr added = StubServer.state().cares.get(1);
		assertEquals("长沙市橘子洲", added.destination);
		assertEquals(112.977, added.lng, 1e-6);
		// The stored pair carries the start's longitude and the destination's latitude found by
		// those lookups.
		assertEquals(28.176, added.lat2, 1e-6);

		// a swipe to the left shows the row's delete button
		View row = row(list, "长沙市五一广场");
		long t = SystemClock.uptimeMillis();
		// A down event at x 200 followed by a move to x 100 is a 100-pixel drag to the left.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
		View delete = row.findViewById(R.id.buttonBg);
		assertTrue(delete.isShown());
		delete.performClick();
		Screens.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// List equality shows that only the seeded entry is left on the server.
		assertEquals(Arrays.asList(old), StubServer.state().cares);
		assertEquals(null, row(list, "长沙市五一广场"));
	}

	/** A refresh with an expired login, then one with the server down: each stops the header, the second says so. */
	@Test
	public void failedRefreshesStopTheHeader() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000027", 0);
		MyCareActivity activity = Robolectric.buildActivity(MyCareActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mycares_lv);
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		// A set adapter marks the end of the first load.
		Screens.waitFor(() -> list.getAdapter() != null);
		// Changing the token on the server makes the app's stored login stale, so the next refresh
		// is refused.
		me.token = "another phone's";
		Screens.pullDown(list, 600);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The refused refresh still stops the header spinner, and no toast is asserted for it.
		Screens.waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
		StubServer.stop();
		Screens.pullDown(list, 600);
		Screens.waitFor(() -> "网络请求超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	/** Add is pressed in the destination field before any place came: it waits; a new destination is placed again. */
	@Test
	public void anEarlyAddSendsThePlacesOfWhatWasTyped() throws Exception {
		Members.loggedIn("13800000027", 0);
		MyCareActivity activity = Robolectric.buildActivity(MyCareActivity.class).setup().get();
		Screens.waitFor(() -> ((ListView) activity.findViewById(R.id.mycares_lv)).getAdapter() != null);
		activity.findViewById(R.id.cares).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.oncity)).setText("长沙市");
		((EditText) dialog.findViewById(R.id.tocity)).setText("长沙市");
		AutoCompleteTextView on = (AutoCompleteTextView) dialog.findViewById(R.id.edon);
		AutoCompleteTextView to = (AutoCompleteTextView) dialog.findViewById(R.id.edto);
		// Focus moves from start to destination, but add is pressed while still in the destination
		// field, before its place is found.
		on.requestFocus();
		on.setText("五一广场");
		to.requestFocus();
		to.setText("橘子洲");
		dialog.findViewById(R.id.add_addr_bt).performClick();
		ListView list = (ListView) activity.findViewById(R.id.mycares_lv);
		Screens.waitFor(() -> Screens.texts(list).contains("抵达地：长沙市橘子洲"));
		StubServer.Addr a = StubServer.state().cares.get(0);
		// All four coordinates reached the server even though add was pressed before the lookups
		// finished.
		assertEquals(Arrays.asList(112.977, 28.1968, 112.961, 28.176), Arrays.asList(a.lng, a.lat, a.lng2, a.lat2));
		assertFalse(dialog.isShowing());

		// The test keeps the earlier dialog and field references, so it relies on + showing that
		// same dialog again with the start place kept.
		activity.findViewById(R.id.cares).performClick();
		to.setText("岳麓山");
		dialog.findViewById(R.id.add_addr_bt).performClick();
		Screens.waitFor(() -> Screens.texts(list).contains("抵达地：长沙市岳麓山"));
		// Only the destination changed, and its latitude is looked up again for the new place.
		assertEquals(28.187, StubServer.state().cares.get(1).lat2, 1e-6);
	}
}
