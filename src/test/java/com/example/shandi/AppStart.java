/*
 * Starts the stub server and builds whatever activity the launcher intent names, recording it as a
 * numbered screen. When that screen has a start button, it jumps the guide pager to its last page,
 * records it again, taps the button and builds the activity that was started.
 */
package com.example.shandi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import stubserver.StubServer;

/**
 * The README's start (not part of the test run): the backend stand-in, then the launcher activity as a
 * person starts it; each screen's texts are printed and a screenshot written to target/start-N.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Counts the screens shown so far, giving each screenshot file its own number.
	 */
	private int screen;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.shandi");
		Activity activity = launch(intent);
		View start = activity.findViewById(R.id.start_app);
		// Without the start button the launcher is not the guide, so the run ends after one
		// screen.
		if (start == null) {
			return;
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide_container);
		// Jumps straight to the final guide page, with no scroll animation, before the screenshot
		// and the tap.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Screens.waitFor(() -> true);
		show(activity);
		activity.findViewById(R.id.start_app).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			launch(next);
		}
	}

	private Activity launch(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so any activity the intent targets
		// can be built.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// A one-second pause before idling the main looper gives work on other threads time to
		// post its results.
		Thread.sleep(1000);
		Screens.waitFor(() -> true);
		show(activity);
		return activity;
	}

	private void show(Activity activity) throws Exception {
		screen++;
		File file = new File("target/start-" + screen + ".png");
		Screens.screenshot(activity, file);
		System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + file + ")");
		for (String text : Screens.texts(activity)) {
			System.out.println("  " + text);
		}
	}
}
