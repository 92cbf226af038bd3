/*
 * Shows two ranking pages in a swipeable ViewPager and fills them with weekly and monthly figures
 * fetched from a server. onCreate reads the intent extras, then InitViewPager inflates both pages
 * and wires the buttons, then inintView finds the text views inside those inflated pages, then
 * getNetDate posts the login token and member_id and writes the parsed figures into those views.
 * The two buttons and the page-change listener set the same red/white highlight, so tapping a
 * button and swiping stay in step.
 */
package com.example.shandi.fragment.person;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.base.BaseActivity;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.utils.MyLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRanking extends BaseActivity implements View.OnClickListener {
	private List<View> listViews; // Tab页面列表
	private ViewPager viewPager;// viewpage
	private Button getButton;// 接收排行榜
	private Button sendButton;// 发货排行榜
	private View jRankView;
	private View fRankView;
	private TextView tvWtime;
	private TextView tvWFnum;
	private TextView tvWRank;
	private TextView tvWznum;
	private TextView tvWzRank;
	private TextView tvMtime;
	private TextView tvMFnum;
	private TextView tvMRank;
	private TextView tvMznum;
	private TextView tvMzRank;

	private TextView tvJWtime;
	private TextView tvJWFnum;
	private TextView tvWJRank;
	private TextView tvJWznum;
	private TextView tvJWzRank;
	private TextView tvJMtime;
	private TextView tvJMFnum;
	private TextView tvJMRank;
	private TextView tvJMznum;
	private TextView tvJMzRank;
	private ImageView backImageView;
	private TextView head_title;
	MyProgerssDialog myProgerssDialog;

	/**
	 * Sent as member_id in the ranking request; taken from the launching intent.
	 */
	private String usermember_id;// 用户的member_id
	private String flageString;
	private String nameString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ranking);
		// The launching intent must carry extras; each value is cast to String, and flage must be
		// present because inintView calls equals on it.
		usermember_id = (String) getIntent().getExtras().get("member_id");
		flageString = (String) getIntent().getExtras().get("flage");
		nameString = (String) getIntent().getExtras().get("name");
		// Order matters: inintView looks up views inside jRankView and fRankView, which only exist
		// after InitViewPager inflates them, and getNetDate's callback writes to those looked-up
		// views.
		InitViewPager();
		inintView();
		getNetDate();
	}

	/**
	 * 初始化控件
	 */
	private void inintView() {
		head_title = (TextView) findViewById(R.id.head_title);
		// Any flag other than "2" titles the screen with the passed name; "2" uses the fixed
		// own-ranking title.
		if (!flageString.equals("2")) {
			head_title.setText(nameString + "的排行榜");
		}else {
			head_title.setText("我的排行榜");
		}
		// These views belong to page 0 (jRankView) and are filled from the "fahuo" object of the
		// response.
		tvWtime = (TextView) jRankView.findViewById(R.id.wtime);
		tvWFnum = (TextView) jRankView.findViewById(R.id.fnum);
		tvWRank = (TextView) jRankView.findViewById(R.id.franking);
		tvWznum = (TextView) jRankView.findViewById(R.id.znum);
		tvWzRank = (TextView) jRankView.findViewById(R.id.zranking);
		tvMtime = (TextView) jRankView.findViewById(R.id.mtime);
		tvMFnum = (TextView) jRankView.findViewById(R.id.mfnum);
		tvMRank = (TextView) jRankView.findViewById(R.id.mrank);
		tvMznum = (TextView) jRankView.findViewById(R.id.mznum);
		tvMzRank = (TextView) jRankView.findViewById(R.id.mzrank);
		// These views belong to page 1 (fRankView) and are filled from the "jiedan" object of the
		// response.
		tvJWtime = (TextView) fRankView.findViewById(R.id.bjtime);
		tvJWFnum = (TextView) fRankView.findViewById(R.id.bjnum);
		tvWJRank = (TextView) fRankView.findViewById(R.id.bjrank);
		tvJWznum = (TextView) fRankView.findViewById(R.id.bznum);
		tvJWzRank = (TextView) fRankView.findViewById(R.id.bzrank);
		tvJMtime = (TextView) fRankView.findViewById(R.id.bmjtime);
		tvJMFnum = (TextView) fRankView.findViewById(R.id.bmjnum);
		tvJMRank = (TextView) fRankView.findViewById(R.id.bmrank);
		tvJMznum = (TextView) fRankView.findViewById(R.id.bmfnum);

		tvJMzRank = (TextView) fRankView.findViewById(R.id.bmfrank);
	}

	/**
	 * 在网上获取排行榜数据，之后进行解析
	 */
	private void getNetDate() {
		// When offline nothing is requested and no dialog appears, so every view keeps its layout
		// text.
		if (NetworkUtil.isOnline(this)) {
			// A new dialog is made on each call; it is shown in onStart and dismissed in both
			// onSuccess and onFailure.
			myProgerssDialog = new MyProgerssDialog(MyRanking.this);
			myProgerssDialog.SetMessage("加载中...");
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			RequestParams requestParams = new RequestParams();
			// The token is read from shared preferences under "logintoken".
			requestParams.put("token", SharedPreferencesConfig
					.getStringConfig(getApplicationContext(), "logintoken"));
			requestParams.put("member_id", usermember_id);
			asyncHttpClient.post("https://api.example/index.php/Api/person/deliverylist", requestParams,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							myProgerssDialog.showDialog();
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							
							Log.i("jmherat","---"+ new String(arg2));
							myProgerssDialog.dismissDialog();
							// An empty body skips parsing; the dialog has already been dismissed
							// above, so the screen just keeps its layout text.
							if (!(new String(arg2).equals(""))) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(new String(arg2));
									// Both objects must exist: getJSONObject throws JSONException
									// when a key is missing, which jumps to the catch and skips
									// all four sections.
									JSONObject jsonFaHuo = jsonObject.getJSONObject("fahuo");
									JSONObject jsonJieDan = jsonObject.getJSONObject("jiedan");
									// A section given as an empty string is skipped, e.g.
									// {"shangzhou":""} leaves the week views unchanged; a missing
									// key makes getString throw and ends parsing through the
									// catch.
									if (jsonFaHuo.getString("shangzhou")!=null&&!jsonFaHuo.getString("shangzhou").equals("")) {
										JSONObject wjson = jsonFaHuo.getJSONObject("shangzhou");
										tvWFnum.setText(wjson.getString("num")+"");
										// For paiming "3" this shows 排名3位; paiming2 feeds the
										// second rank the same way.
										tvWRank.setText("排名"+wjson.getString("paiming")+"位");
										tvWznum.setText(wjson.getString("sum")+"");
										tvWzRank.setText("排名"+wjson.getString("paiming2")+"位");
										// For week "12" this shows 第12周.
										tvWtime.setText("第"+wjson.getString("week")+"周");
									}
									if (jsonFaHuo.getString("shangyue")!=null&&!jsonFaHuo.getString("shangyue").equals("")) {
										JSONObject mjson = jsonFaHuo.getJSONObject("shangyue");
										tvMFnum.setText(mjson.getString("num")+"");
										tvMRank.setText("排名"+mjson.getString("paiming")+"位");
										tvMznum.setText(mjson.getString("sum")+"");
										tvMzRank.setText("排名"+mjson.getString("paiming2")+"位");
										// For month "5" this shows 第5月.
										tvMtime.setText("第"+mjson.getString("month")+"月");
									}
									
									
									// The same week and month pattern is repeated for "jiedan",
									// writing into page 1.
									if (jsonJieDan.getString("shangzhou")!=null&&!jsonJieDan.getString("shangzhou").equals("")) {
										JSONObject jjson = jsonJieDan.getJSONObject("shangzhou");
										Log.i("tt","---num"+ jjson.getString("num"));
										tvJWFnum.setText(jjson.getString("num")+"");
										tvWJRank.setText("排名"+jjson.getString("paiming")+"位");
										tvJWznum.setText(jjson.getString("sum")+"");
										tvJWzRank.setText("排名"+jjson.getString("paiming2")+"位");
										tvJWtime.setText("第"+jjson.getString("week")+"周");
										
									}
									
									if (jsonJieDan.getString("shangyue")!=null&&!jsonJieDan.getString("shangyue").equals("")) {
										JSONObject mjson = jsonJieDan.getJSONObject("shangyue");
										tvJMFnum.setText(mjson.getString("num")+"");
										tvJMRank.setText("排名"+mjson.getString("paiming")+"位");
										tvJMznum.setText(mjson.getString("sum")+"");
										tvJMzRank.setText("排名"+mjson.getString("paiming2")+"位");
										tvJMtime.setText("第"+mjson.getString("month")+"月");
										
									}
									
								} catch (JSONException e) {
									// A parse error is only printed; any views set before the
									// failing key keep their new values.
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// A failed request only closes the dialog; no message is shown and
							// views keep their layout text.
							myProgerssDialog.dismissDialog();
						}

					});
		}
	}

	/**
	 * Page 0 is jRankView and page 1 is fRankView; both are inflated once and kept for the
	 * activity's life.
	 */
	private void InitViewPager() {
		backImageView = (ImageView) findViewById(R.id.back);
		viewPager = (ViewPager) findViewById(R.id.viewpage_ranking);
		getButton = (Button) findViewById(R.id.get);
		sendButton = (Button) findViewById(R.id.send);
		getButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Inflated with no parent so the adapter can attach them to the pager itself in
		// instantiateItem.
		jRankView = mInflater.inflate(R.layout.activity_out_ranking, null);
		fRankView = mInflater.inflate(R.layout.activity_send_ranking, null);
		listViews.add(jRankView);
		listViews.add(fRankView);
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onClick(View v) {
		// The send button shows page 0 and the get button page 1, and each sets the highlight;
		// onPageSelected sets the same colours when a swipe changes the page.
		switch (v.getId()) {
		case R.id.back:
			MyLog.myLog("onBackPressed()");
			onBackPressed();
			break;
		case R.id.send:
			viewPager.setCurrentItem(0);
			getButton.setBackgroundResource(R.color.white);
			sendButton.setBackgroundResource(R.color.red);
			break;
		case R.id.get:
			viewPager.setCurrentItem(1);
			getButton.setBackgroundResource(R.color.red);
			sendButton.setBackgroundResource(R.color.white);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * PagerAdapter
	 * 
	 * 用户可以通过左右的滑动来实现导航界面切换， 就需要用到PagerAdapter这个数据适配器。
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the activity's list, so the same two View objects are reused every time a page is
		 * attached.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		/**
		 * 销毁arg1位置的界面
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			// Always 2 here, one per inflated page.
			return mListViews.size();
		}

		/**
		 * Adds the stored view to the pager and returns that view itself as the page key, which is
		 * why isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Scroll callbacks only log; the highlight is changed in onPageSelected alone.
			MyLog.myLog("onPageScrollStateChanged");
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			MyLog.myLog("onPageScrolled");
		}

		/**
		 * 
		 * 这个方法有一个参数position，代表哪个页面被选中。 当用手指滑动翻页的时候，如果翻到了第二个页面，则会回调这个方法，参数position就为1。
		 */
		@Override
		public void onPageSelected(int arg0) {
			MyLog.myLog("onPageSelected");
			// Page 1 highlights the get button and any other page the send button, matching the
			// choices in onClick.
			if (arg0 == 1) {
				getButton.setBackgroundResource(R.color.red);
				sendButton.setBackgroundResource(R.color.white);
			} else {
				getButton.setBackgroundResource(R.color.white);
				sendButton.setBackgroundResource(R.color.red);
			}
		}

	}
}
