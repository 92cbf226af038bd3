/*
 * Dialog in the loading_dialog style whose image spins while it is shown; callers use showDialog
 * and dismissDialog, which start and stop the animation around show and dismiss.
 */
package com.example.shandi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shandi.R;

/** A "please wait" dialog: a spinning image and a message. */
public class MyProgerssDialog extends Dialog {

	private ImageView mImg;
	private TextView mText;

	public MyProgerssDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.my_dialog);
		// Touches outside don't close it; the back key still follows the Dialog default.
		setCanceledOnTouchOutside(false);
		mImg = (ImageView) findViewById(R.id.img);
		mText = (TextView) findViewById(R.id.text);
	}

	public void SetMessage(String msg) {
		mText.setText(msg);
	}

	public void showDialog() {
		mImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.load_animation));
		show();
	}

	public void dismissDialog() {
		mImg.clearAnimation();
		dismiss();
	}
}
