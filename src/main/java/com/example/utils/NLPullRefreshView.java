/*
 * A vertical LinearLayout whose first child is a header held at zero height. Once a downward drag
 * passes the touch slop while no content child can scroll up, it is intercepted and grows the
 * header. A release at or past the threshold keeps the header open, calls the listener, and sets a
 * flag that makes both touch handlers ignore input; finishRefresh clears it and collapses the
 * header.
 */
package com.example.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shandi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps a page: pulling down while the page is at its top shows a header;
 * releasing it far enough calls onRefresh until finishRefresh hides it.
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private View mHeader;
	private ImageView mIndicator;
	private View mProgress;
	private TextView mHint, mTime;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY, mLastY;
	private boolean mPulling, mRefreshing;
	private RefreshListener mListener;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60 dp in pixels, for example 120 px at density 2; the header may
		// stretch to twice that.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		mIndicator = (ImageView) mHeader.findViewById(R.id.indicator);
		mProgress = mHeader.findViewById(R.id.progress);
		mHint = (TextView) mHeader.findViewById(R.id.refresh_hint);
		mTime = (TextView) mHeader.findViewById(R.id.refresh_time);
		// The header is added at index 0 with height 0, which is why atTop starts at index 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener l) {
		mListener = l;
	}

	public void finishRefresh() {
		mRefreshing = false;
		mTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setHeaderHeight(0);
	}

	private boolean atTop() {
		// True when no content child can scroll further up, and also when there are none.
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is both the start for the slop test and the base for the first growth
			// of the header.
			mDownY = mLastY = ev.getRawY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mPulling = ev.getRawY() - mDownY > mTouchSlop && atTop();
			mLastY = ev.getRawY();
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		if (!mPulling) {
			// the page itself took no touch: watch for a pull here
			onInterceptTouchEvent(ev);
			// Returning true keeps the rest of this gesture coming here, so a pull that begins
			// where no child takes the touch is still seen.
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The header grows by half the finger's travel since the last event: a 100 px move
			// adds 50 px, then setHeaderHeight clamps the result.
			int h = setHeaderHeight(mHeader.getLayoutParams().height + (int) ((ev.getRawY() - mLastY) / 2));
			mLastY = ev.getRawY();
			mIndicator.setImageResource(h >= mHeaderHeight ? R.drawable.refresh_arrow_up
					: R.drawable.refresh_arrow_down);
			mHint.setText(h >= mHeaderHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			// At or past the threshold the header snaps to exactly the threshold and the listener
			// runs once; a shorter pull collapses.
			if (mHeader.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mIndicator.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mHint.setText(R.string.pull_to_refresh_tap_label);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
		}
		return true;
	}

	private int setHeaderHeight(int height) {
		// Collapsing always brings back the arrow and hides the progress, so finishRefresh needs
		// no view reset of its own.
		if (height == 0) {
			mIndicator.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// Clamped to 0 to 2 × threshold; the clamped value is returned, so callers compare against
		// what is actually shown.
		lp.height = Math.max(0, Math.min(height, mHeaderHeight * 2));
		mHeader.setLayoutParams(lp);
		return lp.height;
	}
}
