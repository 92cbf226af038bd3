/*
 * ListView that adds an XListViewHeader as its first row and an XListViewFooter as its last.
 * onTouchEvent grows the header's visible height or the footer's bottom margin while the list sits
 * at its top or bottom. On release it starts a refresh or load-more and tells the listener.
 * Callers end them with stopRefresh and stopLoadMore; until then a touch does not start a second
 * one.
 */
package com.example.shandi.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with a pull-down-to-refresh header (always the first row) and a
 * load-more footer (shown while pull-load is enabled).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so 90 px of movement moves the header or footer 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Footer margin in pixels beyond which a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	private XListViewHeader mHeader;
	private XListViewFooter mFooter;
	/**
	 * -1 means no touch point since the last release, so the first move measures from its own
	 * position.
	 */
	private float mLastY = -1;
	private boolean mPulled;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new XListViewHeader(context);
		mFooter = new XListViewFooter(context);
		mFooter.getContent().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				startLoadMore();
			}
		});
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		// The footer starts hidden, so load-more stays off until a caller enables it.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mLoading = false;
		mFooter.setState(XListViewFooter.STATE_NORMAL);
		mFooter.show(enable);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setState(XListViewHeader.STATE_NORMAL);
			mHeader.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeader.setTime(time);
	}

	private void startLoadMore() {
		if (mLoading || !mPullLoadEnable) {
			return;
		}
		mLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			// The header is handled first: only while not refreshing, with the first row visible,
			// and either already pulled open or moving down. setSelection(0) keeps the list pinned
			// to the top while the header grows.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || dy > 0)) {
				mPulled = true;
				mHeader.setVisibleHeight((int) (mHeader.getVisibleHeight() + dy));
				mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				setSelection(0);
				return true;
			}
			// getCount includes the header and footer rows, so this checks that the footer row is
			// on screen.
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || dy < 0)) {
				mPulled = true;
				mFooter.setBottomMargin((int) (mFooter.getBottomMargin() - dy));
				mFooter.setState(mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mPulled) {
				break;
			}
			mPulled = false;
			if (!mRefreshing && mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
				mRefreshing = true;
				mHeader.setState(XListViewHeader.STATE_REFRESHING);
				mHeader.setVisibleHeight(mHeader.getContentHeight());
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				mHeader.setVisibleHeight(0);
			}
			if (mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooter.setBottomMargin(0);
			// Turned into a cancel so the list doesn't treat the release as a tap or fling.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
