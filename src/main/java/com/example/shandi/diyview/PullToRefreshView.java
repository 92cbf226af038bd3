/*
 * Vertical layout that puts a header above its first XML child and a footer below it, both zero
 * high at rest. Touches go to the child until a drag past the touch slop starts where the child
 * can't scroll any further and that direction has a listener. The layout then takes the gesture
 * and grows that bar. On release it holds the bar at full height and calls the listener, or
 * collapses it if the pull was short. The listener must end the refresh with onRefreshComplete,
 * because touches are ignored meanwhile.
 */
package com.example.shandi.diyview;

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
 * Wraps one scrolling child (a list): pulling down at its top shows a header
 * and calls onHeaderRefresh, pulling up at its bottom shows a footer and
 * calls onFooterRefresh.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeader, mFooter, mContent;
	private ImageView mHeaderImage, mFooterImage;
	private View mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText, mUpdatedAt;
	/**
	 * Full bar height, 60 dp in pixels, so 120 px at density 2; reaching it arms a refresh, and
	 * bars stretch to at most twice it.
	 */
	private int mBarHeight;
	private int mTouchSlop;
	private float mDownY, mLastY;
	private int mPull = PULL_NONE;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 from XML becomes the content; weight 1 over zero height lets it fill whatever
		// space the bars leave.
		mContent = getChildAt(0);
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeader = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooter = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooter.findViewById(R.id.pull_to_load_image);
		mFooterProgress = mFooter.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooter.findViewById(R.id.pull_to_load_text);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mFooterListener = l;
	}

	/** Ends a header or footer refresh and hides both. */
	public void onRefreshComplete() {
		// The update time changes only after a header refresh that ran, not after a short pull or
		// a footer load.
		if (mRefreshing && mPull == PULL_DOWN) {
			mUpdatedAt.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		mRefreshing = false;
		mPull = PULL_NONE;
		setBarHeight(mHeader, 0);
		setBarHeight(mFooter, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts undecided, from this point.
			mDownY = mLastY = ev.getRawY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Direction comes from total travel since the down event; the content must be unable
			// to scroll further that way, so lists scroll normally until they hit an end.
			float dy = ev.getRawY() - mDownY;
			if (dy > mTouchSlop && !mContent.canScrollVertically(-1) && mHeaderListener != null) {
				mPull = PULL_DOWN;
			} else if (dy < -mTouchSlop && !mContent.canScrollVertically(1) && mFooterListener != null) {
				mPull = PULL_UP;
			}
			mLastY = ev.getRawY();
			// True takes the rest of the gesture away from the content.
			return mPull != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mPull == PULL_NONE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the travel since the last event: 40 px of finger movement grows a bar by 20 px.
			int step = (int) ((ev.getRawY() - mLastY) / 2);
			mLastY = ev.getRawY();
			if (mPull == PULL_DOWN) {
				int h = setBarHeight(mHeader, mHeader.getLayoutParams().height + step);
				showState(mHeaderImage, mHeaderProgress, mHeaderText, h >= mBarHeight
						? R.string.kc_pull_to_refresh_release_label
						: R.string.kc_pull_to_refresh_pull_label, h >= mBarHeight, false);
			} else {
				// Pulling up makes the step negative, so it is subtracted to grow the footer.
				int h = setBarHeight(mFooter, mFooter.getLayoutParams().height - step);
				// The footer's up arrow shows until the bar reaches full height; past that it
				// shows the other arrow and the release text.
				showState(mFooterImage, mFooterProgress, mFooterText, h >= mBarHeight
						? R.string.kc_pull_to_refresh_footer_release_label
						: R.string.kc_pull_to_refresh_footer_pull_label, h < mBarHeight, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener called here is non-null, since a direction is only chosen when its
			// listener is set.
			if (mPull == PULL_DOWN && mHeader.getLayoutParams().height >= mBarHeight) {
				mRefreshing = true;
				setBarHeight(mHeader, mBarHeight);
				showState(mHeaderImage, mHeaderProgress, mHeaderText,
						R.string.kc_pull_to_refresh_refreshing_label, false, true);
				mHeaderListener.onHeaderRefresh(this);
			} else if (mPull == PULL_UP && mFooter.getLayoutParams().height >= mBarHeight) {
				mRefreshing = true;
				setBarHeight(mFooter, mBarHeight);
				showState(mFooterImage, mFooterProgress, mFooterText,
						R.string.kc_pull_to_refresh_footer_refreshing_label, false, true);
				mFooterListener.onFooterRefresh(this);
			} else {
				// A short pull collapses both bars without calling a listener.
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}

	private int setBarHeight(View bar, int height) {
		LayoutParams lp = (LayoutParams) bar.getLayoutParams();
		// Clamped to 0 through twice mBarHeight; the height actually set is returned for the
		// threshold checks.
		lp.height = Math.max(0, Math.min(height, mBarHeight * 2));
		bar.setLayoutParams(lp);
		return lp.height;
	}

	private void showState(ImageView image, View progress, TextView text, int textId, boolean up,
			boolean busy) {
		image.setImageResource(up ? R.drawable.kc_ic_pulltorefresh_arrow_up
				: R.drawable.kc_ic_pulltorefresh_arrow);
		image.setVisibility(busy ? View.GONE : View.VISIBLE);
		progress.setVisibility(busy ? View.VISIBLE : View.GONE);
		text.setText(textId);
	}
}
