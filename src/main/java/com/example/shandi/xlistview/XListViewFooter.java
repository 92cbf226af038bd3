/*
 * Footer row for XListView: one inflated content view whose bottom margin stretches as the user
 * pulls up, with a hint and a progress bar switched by setState.
 */
package com.example.shandi.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shandi.R;

/** The load-more footer of XListView; pulling up raises it by a bottom margin. */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View mContent;
	private View mProgress;
	private TextView mHint;

	public XListViewFooter(Context context) {
		super(context);
		addView(LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false));
		mContent = findViewById(R.id.xlistview_footer_content);
		mProgress = findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public View getContent() {
		return mContent;
	}

	public void show(boolean show) {
		// GONE frees the content's space while load-more is off.
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loading shows only the progress bar; normal and ready show only the hint, ready with its own
	 * text.
	 */
	public void setState(int state) {
		mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int margin) {
		MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
		// Negative margins become 0, so the footer never sinks below its resting place.
		lp.bottomMargin = Math.max(margin, 0);
		mContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((MarginLayoutParams) mContent.getLayoutParams()).bottomMargin;
	}
}
