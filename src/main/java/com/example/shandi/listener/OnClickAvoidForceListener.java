/*
 * One instance remembers a single last view and time, so it can be shared by several views.
 */
package com.example.shandi.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：同一个控件距上一次点击不到1秒的点击被忽略
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	private View lastView;
	private long lastClick;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// Ignored clicks don't reset the timer: clicks at 0, 600 and 1100 ms on one view pass the
		// first and the third.
		if (v == lastView && now - lastClick < 1000) {
			return;
		}
		lastView = v;
		lastClick = now;
		onClickAvoidForce(v);
	}

	public abstract void onClickAvoidForce(View v);
}
