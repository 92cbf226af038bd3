/*
 * Screen that shows the activity_user_agreement layout and closes when its back button is tapped;
 * it holds no other logic.
 */
package com.example.shandi.main.view.reglogin.activity;

import android.os.Bundle;
import android.view.View;

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
