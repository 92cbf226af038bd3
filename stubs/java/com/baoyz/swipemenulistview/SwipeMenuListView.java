// Stand-in for the SwipeMenuListView library's SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows
// each carry, after the adapter's row view, the buttons of a menu the SwipeMenuCreator made, hidden at first. A
// horizontal drag on a row shows them (to the left) or hides them (to the right); tapping one calls the
// OnMenuItemClickListener and closes the menu unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private float downX;
	private float downY;
	private int touchPosition = INVALID_POSITION;
	private boolean swiping;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			touchPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
			swiping = false;
			View row = getChildAt(touchPosition - getFirstVisiblePosition());
			if (row instanceof Row) {
				((Row) row).menuView.setVisibility(ev.getX() < downX ? View.VISIBLE : View.GONE);
			}
			if (swipeListener != null) {
				swipeListener.onSwipeEnd(touchPosition);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// A move wider than the touch slop and wider than it is high, from a row, starts a swipe: the list's own
	// handling of the gesture (tap, long press) is cancelled.
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (touchPosition == INVALID_POSITION || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (swipeListener != null) {
			swipeListener.onSwipeStart(touchPosition);
		}
		return true;
	}

	// The adapter's row view followed by the row's menu buttons.
	private class Row extends LinearLayout {
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		int position;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			menuView = new LinearLayout(getContext());
			menuView.setVisibility(View.GONE);
			addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setImageResource(item.icon);
				button.setBackground(item.background);
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
							menuView.setVisibility(View.GONE);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}
	}

	// Wraps each row of the app's adapter in a Row; the app's notifyDataSetChanged reaches the list through it.
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter inner;

		RowAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) convertView;
			View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null) {
				row = new Row(content);
			} else if (row.getChildAt(0) != content) {
				row.removeViewAt(0);
				row.addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			row.position = position;
			row.menuView.setVisibility(View.GONE);
			return row;
		}
	}
}
