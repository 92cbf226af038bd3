/*
 * Header row for XListView: a container in this layout whose height the list changes while
 * pulling, holding an arrow, a progress bar, a hint and a time text. Starting at height 0 keeps it
 * hidden. setState switches the widgets between the pull, ready and refreshing looks.
 */
package com.example.shandi.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shandi.R;

/** The pull-down header of XListView: only its bottom part shows while pulled. */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private View mContainer;
	private View mArrow;
	private View mProgress;
	private TextView mHint;
	private TextView mTime;
	private int mContentHeight;

	public XListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		View content = mContainer.findViewById(R.id.xlistview_header_content);
		// Read from the layout params, so the layout must give the content a fixed height in
		// pixels; the list compares the visible height with this value to decide when a release
		// refreshes.
		mContentHeight = content.getLayoutParams().height;
		mArrow = findViewById(R.id.xlistview_header_arrow);
		mProgress = findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees when a release would refresh.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	public void setTime(String time) {
		mTime.setText(time);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights become 0.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the container's layout height, not its measured height, so it returns exactly what
		// setVisibleHeight set.
		return mContainer.getLayoutParams().height;
	}

	public int getContentHeight() {
		return mContentHeight;
	}
}
