/*
 * Shows a swipeable guide of three full-screen images with a row of three indicator dots, all
 * built once in onCreate. Each page View is inflated up front and kept in pageViews, and
 * ShowImagePagerAdapter adds and removes those same instances as the pager asks for them.
 * MyOnPageChangeListener records the selected page in currentItem and highlights the matching dot.
 * Only the last page shows a button, which opens MainActivity and finishes this activity; the back
 * key is ignored.
 */
package com.example.shandi.main.view.guidemain.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;

import java.util.ArrayList;

/**
 * 实现APP启动向导界面
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Its length sets the page count, while dotArray always holds three dots, so adding an image
	 * here needs a matching dot view as well.
	 */
	private Integer[] iamgeResArray = { R.drawable.guideone,
			R.drawable.guidetwo, R.drawable.guidethree, };
	private ArrayList<View> pageViews;
	private ImageView[] dotArray;
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Must come before setContentView below, because the platform rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_first_run_layout);
		viewPager = (ViewPager) findViewById(R.id.vp_guide_container);

		// iv first holds the first dot, then is reused for each page's image view inside the loop;
		// dotArray keeps its own reference to the dot.
		ImageView iv = null;
		Button btnNext = null;

		iv = (ImageView) findViewById(R.id.iv_dot_1);
		ImageView iv2 = (ImageView) findViewById(R.id.iv_dot_2);
		ImageView iv3 = (ImageView) findViewById(R.id.iv_dot_3);
		dotArray = new ImageView[] { iv, iv2, iv3 };

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();

		for (int i = 0; i < iamgeResArray.length; i++) {
			View view = inflater.inflate(R.layout.guide_view_pager_item, null);
			iv = (ImageView) view.findViewById(R.id.iv_show_image);
			iv.setBackgroundResource(iamgeResArray[i]);
			
			// Only the final page, index 2 with three images, reveals its start button; the other
			// pages leave it untouched.
			if (i == iamgeResArray.length - 1) {
				btnNext = (Button) view.findViewById(R.id.start_app);
				btnNext.setVisibility(View.VISIBLE);
				btnNext.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(GuideActivity.this, MainActivity.class);
						startActivity(intent);
						// Finishing takes the guide off the back stack, so pressing back in
						// MainActivity does not return here.
						finish();
					}
				});
			}

			pageViews.add(view);
		}

		viewPager.setAdapter(new ShowImagePagerAdapter());
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Whenever the window regains focus, the pager shows the page last selected.
		viewPager.setCurrentItem(currentItem);
	}
	
	/**
	 * Left empty so the back key does nothing; the guide can only be left through the last page's
	 * button.
	 */
	@Override
	public void onBackPressed() {
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Example: swiping to the second page gives index 1, so dot 1 gets icon_10 and dots 0 and
		 * 2 get icon_07.
		 */
		public void onPageSelected(int index) {
			currentItem = index;
			for (int i = 0; i < dotArray.length; i++) {
				if (index == i) {
					dotArray[i].setImageResource(R.drawable.icon_10);
				} else {
					dotArray[i].setImageResource(R.drawable.icon_07);
				}
			}
		}
	}

	private class ShowImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page View itself is the key returned by instantiateItem, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View instances are added again each time, so destroyItem has to detach a
			// page first, because a View can have only one parent.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}
}
