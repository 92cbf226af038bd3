/*
 * Hosts the main screen: a left SlidingMenu whose entries swap one of five fragments into the
 * f_main_page container, plus a header title and share and add-friend icons that are shown per
 * page. Every page switch runs the same three steps on fragmentAadpter (instantiateItem at the
 * shared index field, setPrimaryItem, finishUpdate). These steps are run from onCreate, the menu
 * listeners, onWindowFocusChanged and onResume. Launch extras, SharedPreferencesConfig flags and
 * broadcasts decide the starting page and refresh the login avatar and name in the menu. onCreate
 * must build the views before the menu and the listeners, and the receiver it registers is
 * released in onDestroy.
 */
package com.example.shandi.main.view.guidemain.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.application.GlobalMethod;
import com.example.application.ShanDiApplication;
import com.example.net.NetworkUtil;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.fragment.friend.AddFriend;
import com.example.shandi.fragment.friend.FriendFragment;
import com.example.shandi.fragment.home.HomeFragment;
import com.example.shandi.fragment.message.MessageFragment;
import com.example.shandi.fragment.person.PersonalCenterFragment;
import com.example.shandi.fragment.system.SystemFragment;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.shandi.service.NetService;
import com.example.utils.ToastManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 实现实现APP的主窗体,在这里主要实现切换界面,初始化侧边栏
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Target ViewGroup for every fragment transaction run through fragmentAadpter.
	 */
	private FrameLayout container = null;
	/**
	 * 用于切换
	 */
	Fragment fragment = null; 
	/**
	 * Adapter position of the page to show: 1 home, 2 messages, 3 personal center, 4 settings, 5
	 * friends.
	 */
	int index = 1;
	/**
	 * Holds the "id" launch extra and is never null after onCreate; onResume compares it with
	 * "login" to choose where the avatar is loaded from.
	 */
	String mid = "";
	// SlidingMenu加载布局的视图
	private View sMenuView;
	
	/**
	 * 左侧菜单
	 */
	private SlidingMenu sMenu;
	private RelativeLayout homeRel;
	private RelativeLayout messageRel;
	private RelativeLayout pcenterRel;
	private RelativeLayout setRel;
	private RelativeLayout backLogin;
	// 菜单中的按钮
	private ImageView ivLoginHead;
	private TextView tvClickLogin;
	private ImageView leftMenuIv;
	// 分享
	private ImageView share;
	// 添加好友
	private ImageView addFriend;
	// 判断是否为推送消息
	boolean ismessagepush;
	/*
	 * 加载不同的fragment 
	 * 
	 */
	HomeFragment homeFragment;
	MessageFragment messageFragment;
	PersonalCenterFragment personalCenterFragment;
	SystemFragment systemFragment;
	FriendFragment friendFragment;
	
	// 广播
	Broadcast broadcast;
	// 4.由消息页面回的判断
	String seviceMsg;
	// 标题
	private TextView tvHeadTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShanDiApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_main);
		
		//接收绑定的传递来的值
		Intent intent = getIntent();	
		// Extras are optional; without them mid stays empty and the app opens on home (index 1).
		Bundle data = intent.getExtras();
		if(data!=null){			
			mid = data.getString("id");
			seviceMsg = data.getString("sysMsg");
			// A missing "id" becomes an empty string, so the equals calls here and in onResume
			// cannot throw.
			if(mid == null){
				mid = "";
			}
			// A matching id starts the app on the messages page (index 2) and stores the
			// "flocation" flag as true.
			if(mid.equals("123456")){
				index = 2;
				SharedPreferencesConfig.saveBoolConfig(MainActivity.this, "flocation", true);
			}
			
		}
		//开启service
		startService(new Intent(this,NetService.class));			
		//注册广播接收者
		inintBroad();		
		// 初始化view
		initView();
		// 初始化侧边栏
		initSlideMenu();
        //初始化监听器	
		initListener();				
		//设置左侧获取监听器
		leftRadioButListener();
		//检测网络
		checkNetWork();
		
		// Shows the starting page, which is position 1, or 2 when the "id" extra matched
		// above. finishUpdate commits the transaction that instantiateItem queued. setPrimaryItem is
		// always given 0 rather than the position.
		fragment = (Fragment) fragmentAadpter.instantiateItem(container, index);
		fragmentAadpter.setPrimaryItem(container, 0, fragment);
		fragmentAadpter.finishUpdate(container);		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {
			int p = getResources().getConfiguration().orientation;

		}
	}
	/**
	 * 初始化SlideMenu属性
	 */
	public void initSlideMenu() {
		// Uses sMenuView, so initView must run first; attachToActivity with SLIDING_CONTENT places
		// the menu beside the activity's content.
		sMenu = new SlidingMenu(this);
		sMenu.setMode(SlidingMenu.LEFT);
		// 滑动模式
		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置SlidingMenu自所在Activity的左边沿的滑动偏移量
		sMenu.setBehindOffset(100);
		// 渐变程度 0-1.0
		sMenu.setFadeDegree(1.0f);
		// 作用于
		sMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置侧滑的itemview --将会显示的视图
		sMenu.setMenu(sMenuView);

	}
	/*
	 *初始化左侧view 
	 *将页面加在fraglayout中
	 */
	public void initView()
	{	/*
		 * 中心界面的内容
		 */
		container = (FrameLayout) findViewById(R.id.f_main_page); 		
		tvHeadTitle = (TextView) findViewById(R.id.head_title);
		/*
		 * 左侧菜单内容
		 * 
		 */
		sMenuView = LayoutInflater.from(this).inflate(
				R.layout.left_layout_menu, null);
		homeRel =  (RelativeLayout) sMenuView.findViewById(R.id.main_page);
		messageRel = (RelativeLayout) sMenuView.findViewById(R.id.main_message);
		pcenterRel = (RelativeLayout) sMenuView.findViewById(R.id.main_mine);
		setRel = (RelativeLayout) sMenuView.findViewById(R.id.main_set);
		backLogin = (RelativeLayout) sMenuView.findViewById(R.id.friend);
		ivLoginHead = (ImageView) sMenuView.findViewById(R.id.ivLoginHead);
		tvClickLogin = (TextView) sMenuView.findViewById(R.id.reset_login);	
		// Sets the starting avatar and name for a logged-in user; onResume refreshes both each
		// time the activity comes to the front.
		if(GlobalMethod.isLogin()){
			ivLoginHead.setImageResource(R.drawable.shandi_08_2);    
			tvClickLogin.setText(SharedPreferencesConfig.getStringConfig(this, "username"));
		}
		leftMenuIv = (ImageView) findViewById(R.id.left_menu);
		leftMenuIv.setVisibility(View.VISIBLE);
		// 分享
		share = (ImageView) findViewById(R.id.share); 
		//添加
		addFriend = (ImageView) findViewById(R.id.add_friend);
	}
	/*
	 * 初始化点击监听器
	 */
	public void initListener() {
		// The five menu rows share one listener, which tells them apart by view id.
		homeRel.setOnClickListener(listener);
		messageRel.setOnClickListener(listener);
		pcenterRel.setOnClickListener(listener);
		setRel.setOnClickListener(listener);
		backLogin.setOnClickListener(listener);
		addFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this,AddFriend.class));	
			}
		});		
	}
	// 检测网络
	public void checkNetWork()
	{		
		// Only warns through a dialog; startup carries on whether or not a connection exists.
		if(!NetworkUtil.isOnline(this))
			NetworkUtil.showNoNetDialog(this);	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
			//4.判断是否是从消息页面传递过来的值
			if(seviceMsg!=null && seviceMsg.equals("sysMsg")){								
				locationMessage();
				// Clearing the value makes the jump to messages happen only on the first focus
				// change after a "sysMsg" launch.
				seviceMsg=null;
			}	
		
	}	
	OnClickAvoidForceListener leftListener = new OnClickAvoidForceListener()
	{
		@Override
		public void onClickAvoidForce(View v) {		
			// Handles the title-bar menu icon and the avatar; any other id falls through to
			// default and does nothing.
			switch (v.getId()) {
			
			case R.id.left_menu:
				sMenu.toggle();				
				break;
			case R.id.ivLoginHead:	
				if(GlobalMethod.isLogin()){
					//登陆界面
					sMenu.toggle();
					tvHeadTitle.setText("个人中心");	
					share.setVisibility(View.VISIBLE);
					addFriend.setVisibility(View.GONE);
					// Gives the same result as the personal center menu entry, but the page is
					// loaded here because this listener has no shared load step after its switch.
					index = 3;
					// 设置分享
					shareListener();
					fragment = (Fragment) fragmentAadpter.instantiateItem(container, index);
					fragmentAadpter.setPrimaryItem(container, 0, fragment);
					fragmentAadpter.finishUpdate(container);
				}else{	
					// A logged-out avatar tap opens RegActivity and leaves the current page as it
					// is.
					Intent it = new Intent();
					it.setClass(MainActivity.this, RegActivity.class);
					startActivity(it);
				}
				break;
			default:
				break;
			}
			
		}			
	};

	public void leftRadioButListener() {
		ivLoginHead.setOnClickListener(leftListener);
		leftMenuIv.setOnClickListener(leftListener);
	}

	// 设置好友分享
	public void shareListener()
	{  	
		// Called on every switch to the personal center; each call replaces the previous click
		// listener instead of adding another.
		share.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 设置Content: 传入上下文
				ShareSDK.initSDK(fragment.getActivity());
				OnekeyShare oks = new OnekeyShare();
				
				// 关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				
				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				// title标题
				oks.setTitle("便立达");
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://zhushou.360.cn/detail/index/soft_id/2987777");
				// text是分享文本
				oks.setText("便立达APP下载地址:http://zhushou.360.cn/detail/index/soft_id/2987777");
				// url
				oks.setUrl("http://zhushou.360.cn/detail/index/soft_id/2987777");   
				// imageUrl是图片的网络路径
				oks.setImageUrl("http://p19.qhimg.com/dm/168_300_/t018efcff74f00b9c25.png");
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://zhushou.360.cn/detail/index/soft_id/2987777");

				// 启动分享GUI
				oks.show(fragment.getActivity());		
			}
		});
	}
	/**
	 * 提供界面间的快速切换
	 */
	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			// Each case sets the header, the icons and index; pages that need login leave index
			// unchanged when the user is logged out.
			switch (v.getId()) {
			case R.id.main_page:// 首页
				sMenu.toggle();
				tvHeadTitle.setText("便立达");
				addFriend.setVisibility(View.GONE);
				share.setVisibility(View.GONE);
				index = 1;
				break;
			case R.id.main_message:// 消息
				if (GlobalMethod.isLogin()) {
					sMenu.toggle();
					share.setVisibility(View.GONE);
					addFriend.setVisibility(View.GONE);
					tvHeadTitle.setText("我的消息");
					index = 2;
				} else {
					ToastManager.getInstance(MainActivity.this).showToast(
							"对不起，您还没有登录，请登录");
					Intent it = new Intent(MainActivity.this, RegActivity.class);
					startActivity(it);
				}
				break;
			case R.id.main_mine:// 我的
				addFriend.setVisibility(View.GONE);
				if (GlobalMethod.isLogin()) {
					sMenu.toggle();
					tvHeadTitle.setText("个人中心");	
					share.setVisibility(View.VISIBLE);
					index = 3;		
					// 分享监听
					shareListener();					
				} else {
					ToastManager.getInstance(MainActivity.this).showToast(
							"对不起，您还没有登录，请登录");
					Intent it = new Intent(MainActivity.this, RegActivity.class);
					startActivity(it);
				}
				break;
			case R.id.main_set:// 设置
				sMenu.toggle();
				share.setVisibility(View.GONE);
				addFriend.setVisibility(View.GONE);
				tvHeadTitle.setText("系统设置");
				index = 4;
				break;
			case R.id.friend:// 好友
				if (GlobalMethod.isLogin()) {
					sMenu.toggle();
					share.setVisibility(View.GONE);
					addFriend.setVisibility(View.VISIBLE);
					tvHeadTitle.setText("我的好友");
					index = 5;
				} else {
					ToastManager.getInstance(MainActivity.this).showToast(
							"对不起，您还没有登录，请登录");
					Intent it = new Intent(MainActivity.this, RegActivity.class);
					startActivity(it);
				}
				break;
			default:
				break;
			}

			// Runs after every case, including logged-out ones and default, so a tap without login
			// reloads the current page while RegActivity opens. Example: on home (index 1),
			// tapping messages while logged out shows a toast, starts RegActivity and shows
			// position 1 again.
			fragment = (Fragment) fragmentAadpter.instantiateItem(container,
					index);
			fragmentAadpter.setPrimaryItem(container, 0, fragment);
			fragmentAadpter.finishUpdate(container);
		}
	};
    
	/*
	 * 按位置提供各界面的fragment
	 */
	FragmentStatePagerAdapter fragmentAadpter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ToastManager.getInstance(getApplicationContext()).showToast(
					position + "");
		}

		@Override
		public Fragment getItem(int arg0) {
			// instantiateItem calls this only when the adapter holds no fragment for the position;
			// each case drops the cached fields of the other four pages, then reuses or creates
			// its own.
			Fragment fragment = null;
			switch (arg0) { 
			case 1: 
				messageFragment = null;
				personalCenterFragment = null;
				systemFragment = null;
				friendFragment = null;
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
				}
				fragment = homeFragment;
				break;
			case 2:				
				homeFragment = null;
				personalCenterFragment = null;
				systemFragment = null;
				friendFragment = null;
				if (messageFragment == null) {
					messageFragment = new MessageFragment();
				}
				fragment = messageFragment;
				break;
			case 3:
				homeFragment = null;
				messageFragment = null;
				systemFragment = null;
				friendFragment = null;
				if (personalCenterFragment == null) {
					personalCenterFragment = new PersonalCenterFragment();
				}
				fragment = personalCenterFragment;
				break;
			case 4:
				homeFragment = null;
				messageFragment = null;
				personalCenterFragment = null;
				friendFragment = null;
				if (systemFragment == null) {
					systemFragment = new SystemFragment();
				}
				fragment = systemFragment;
				break;
			case 5:
				homeFragment = null;
				messageFragment = null;
				personalCenterFragment = null;
				systemFragment = null;
				if (friendFragment == null) {
					friendFragment = new FriendFragment();
				}
				fragment = friendFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	};
	// 按两次
	private boolean isExit;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super.onKeyDown; exit() decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {
		// Two presses within 2000 ms leave the app: the first press sets isExit and schedules its
		// reset. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show
		// the hint twice.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再点击一次退出程序", 2000).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// On the second press, the home screen is brought forward and then the process ends.
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_HOME);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			System.exit(0); 
		}
	}
	/*
	 * 收到消息点击通知转到消息页面
	 */
	private void locationMessage()
	{
		tvHeadTitle.setText("我的消息");
		// Runs the same load steps as the menu, fixed to the messages page; callers set or clear
		// their own trigger flags.
		index = 2;
		fragment = (Fragment) fragmentAadpter.instantiateItem(container,
				index);
		fragmentAadpter.setPrimaryItem(container, 0, fragment);
		fragmentAadpter.finishUpdate(container);
	}
	   
	/*
	 * 1:注册广播组件
	 */
	private void inintBroad() {
		// 创建广播
		broadcast = new Broadcast();
		// 注册
		IntentFilter intentFilter = new IntentFilter();
		// Both actions reach Broadcast, which loads the imghead2 image as well only for
		// imagebroadcast2.
		intentFilter.addAction("imagebroadcast");
		intentFilter.addAction("imagebroadcast2");
		registerReceiver(broadcast, intentFilter);
	}	 	
	@Override
	protected void onDestroy() {	
		// Pairs with the registerReceiver call that inintBroad makes during onCreate.
		super.onDestroy();
		//解注册
		unregisterReceiver(broadcast);
	}	
	@Override
	protected  void onResume() {
		super.onResume();
		// 显示消息通知转到消息页面
		if(SharedPreferencesConfig.getBoolConfig2(getApplicationContext(), "notion"))
		{
			// The "notion" flag triggers one jump to messages: it is set to false right after, and
			// "flocation" is stored as true, as in onCreate's id case.
			locationMessage();
			SharedPreferencesConfig.saveBoolConfig(MainActivity.this, "flocation", true);
	    	SharedPreferencesConfig.saveBoolConfig2(getApplicationContext(), "notion", false);
			
		}	
		// 判断是否登陆
		if(GlobalMethod.isLogin()){	
			// When mid is "login" the avatar comes from the stored head_img address through the
			// image loader, otherwise from the local file path stored as imhead; a non-empty
			// imghead2 then replaces either one.
			if("login".equals(mid))
				ShanDiApplication.imageLoader.displayImage(SharedPreferencesConfig.getStringConfig(this, "head_img"), ivLoginHead);
			else{
				Drawable locImg = Drawable.createFromPath(SharedPreferencesConfig
						.getStringConfig(this, "imhead"));
				ivLoginHead.setImageDrawable(locImg);			
			}		
			// 判断imghead2是否等于空
			if (!SharedPreferencesConfig.getStringConfig(this, "imghead2").equals("")) {
				ShanDiApplication.imageLoader.displayImage(SharedPreferencesConfig.getStringConfig(this, "imghead2"),ivLoginHead);
			}
			tvClickLogin.setText(SharedPreferencesConfig.getStringConfig(this, "username"));
		}
		else{
			ivLoginHead.setImageResource(R.drawable.shandi_08); 
			tvClickLogin.setText("点击登录");
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("devlog", "---onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("devlog", "---onStop");
	}	
	// 广播
	class Broadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the menu avatar and name when either registered action arrives: first from
			// the local imhead file, then from the imghead2 address only for imagebroadcast2; when
			// logged out it restores the default icon and the login prompt.
			if(GlobalMethod.isLogin()){	
				Drawable locImg = Drawable.createFromPath(SharedPreferencesConfig
						.getStringConfig(MainActivity.this, "imhead"));
				ivLoginHead.setImageDrawable(locImg);			
			
			if (intent.getAction().equals("imagebroadcast2")) {
				ShanDiApplication.imageLoader.displayImage(
						SharedPreferencesConfig.getStringConfig(MainActivity.this,
								"imghead2"), ivLoginHead);
			}
			tvClickLogin.setText(SharedPreferencesConfig.getStringConfig(context, "username"));
			}else{
				ivLoginHead.setImageResource(R.drawable.shandi_08); 
				tvClickLogin.setText("点击登录");
			}
		}		
	 }
}
