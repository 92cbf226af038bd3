/*
 * Acts as a person would: typing, tapping with enough clock time between taps, and pulling a list.
 * It then reads back the screen, either as the texts of visible TextViews or as a PNG drawn from
 * the decor view. waitFor ties all of this to replies that arrive later.
 */
package com.example.shandi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/** What a person sees: the shown texts of a screen, its screenshot, and waiting for the app's replies. */
public class Screens {

	/** Runs the main looper until the condition holds (loopj posts its replies there), or fails. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is real wall-clock time, 10 s from the call; the looper is drained before
		// each check, so a condition that is already true costs no sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The 20 ms sleep lets other threads deliver replies between passes.
			Thread.sleep(20);
		}
	}

	/** A finger pulls the list down by dy pixels and lets go. */
	public static void pullDown(View list, int dy) {
		// All events share one down time; the finger goes from y = 100 to 100 + dy/2 and then to
		// 100 + dy before lifting, so dy = 300 gives moves to 250 and 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap 2 s after the last one, so OnClickAvoidForceListener (1 s) lets it through. */
	public static void click(Activity a, int id) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		a.findViewById(id).performClick();
	}

	public static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so the walk stops there; the texts come out in
		// depth-first child order.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews, including blank EditTexts, add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the activity must already have been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
