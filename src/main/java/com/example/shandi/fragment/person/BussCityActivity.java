/*
 * Shows a fixed layout whose only wired control is the back image. A click on it goes through an
 * OnClickAvoidForceListener and finishes the activity.
 */
package com.example.shandi.fragment.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.listener.OnClickAvoidForceListener;

public class BussCityActivity extends BaseActivity{
	
	private ImageView back ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buss_city);
		
		initview();
		
		initListener();
		
	}

	private void initview() {
	     back = (ImageView) findViewById(R.id.back);
	}

	private void initListener() {
		 back.setOnClickListener(listener);
	}
	/**
	 * The switch keeps a case per view id, so more views can share this listener; today only back
	 * is registered.
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View view) {
			switch (view.getId()) {
			case R.id.back:
				BussCityActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
