/*
 * Full-width, focusable popup built from alert_pic_select_dialog: the two picture buttons call the
 * caller's listener, which receives the tapped button, and cancel just dismisses the popup.
 */
package com.example.shandi.fragment.person;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.shandi.R;

/** Popup offering "take a photo", "pick from the album" and "cancel". */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.alert_pic_select_dialog, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setAnimationStyle(R.style.AnimBottom);
		// Half-transparent black background; with outside touches enabled, a tap outside the popup
		// dismisses it.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
	}
}
