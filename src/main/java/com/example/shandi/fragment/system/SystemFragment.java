/*
 * A settings page fragment. It shows the app's cache size and keeps three checkbox preferences in
 * SharedPreferences. It also offers cache clearing, a phone-number change, a version check and
 * logout. The cache size arrives later through the Handler built in getCaches. The version check
 * compares the server version with the installed one and, if the server's is newer, offers a
 * download. The download runs on a background thread and hands the file to hd to open. isLogin is
 * refreshed on each onResume and decides where the phone-change row leads.
 */
package com.example.shandi.fragment.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.application.GlobalMethod;
import com.example.application.ShanDiApplication;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.R;
import com.example.shandi.dialog.MyProgerssDialog;
import com.example.shandi.listener.OnClickAvoidForceListener;
import com.example.shandi.main.view.reglogin.activity.RegActivity;
import com.example.shandi.update.UpDate;
import com.example.utils.DataCleanManager;
import com.example.utils.GetAppInfos;
import com.example.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemFragment extends Fragment {

	private View SysView;
	private TextView sys_caches;// 缓存大小
	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private CheckBox checkbox3;
	private boolean ischecked1;
	private boolean ischecked2;
	private boolean ischecked3;
	private RelativeLayout changePhone;// 更换手机号码
	private RelativeLayout sysRlative1;// 清除缓存
	private Button exitButton;// 注销按钮
	// 判断是否登录
	private boolean isLogin;
	// 提示对话框
	private AlertDialog.Builder sysdialog;
	// 缓存大小
	private Handler handler;
	MyProgerssDialog myProgerssDialog;
	/**
	 * Written by the download thread and read by hd once the download message arrives; null means
	 * there is nothing to open.
	 */
	private File file;
	private String urlString;
	private RelativeLayout reVesion;

	private String message = "清除后，图片、视频等多媒体消息需要重新下载查看，确定清除？";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SysView = inflater.inflate(R.layout.main_page_system, null);
		initView();
		initLis();
		// Listeners are attached before the stored states are restored, so restoring fires them
		// and they write the same value back, e.g. stored true gives setChecked(true), which saves
		// true for "check1".
		checkboxListn();
		return SysView;
	}

	private void initView() {
		sys_caches = (TextView) SysView.findViewById(R.id.sys_caches);
		checkbox1 = (CheckBox) SysView.findViewById(R.id.syscheckbox1);
		checkbox2 = (CheckBox) SysView.findViewById(R.id.syscheckbox2);
		checkbox3 = (CheckBox) SysView.findViewById(R.id.syscheckbox3);
		changePhone = (RelativeLayout) SysView
				.findViewById(R.id.rel_change_phonenum);
		sysRlative1 = (RelativeLayout) SysView
				.findViewById(R.id.sys_relative1);
		exitButton = (Button) SysView.findViewById(R.id.exit);
		reVesion = (RelativeLayout) SysView.findViewById(R.id.re_vesion);
		reVesion.setOnClickListener(listener);
		getCaches();
		// The logout button is visible only if the user was logged in when the view was created.
		if (GlobalMethod.isLogin()) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
	}

	// 获取缓存大小
	public void getCaches() {
		// A Handler is bound to the thread that creates it, the main thread here, so the TextView
		// update runs there; the size is read from the "cacheSize" entry of the message's Bundle.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String cacheSize = msg.getData().getString("cacheSize");
				sys_caches.setText(cacheSize + "");
			}
		};
		GetAppInfos getsize;
		try {
			getsize = new GetAppInfos(handler);
			// getPkgSize declares these reflection exceptions; they are only logged, and the label
			// then keeps its layout text.
			getsize.getPkgSize(
					SystemFragment.this.getActivity(),
					SystemFragment.this.getActivity().getPackageName()
							.toString());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 监听器
	private void initLis() {
		sysRlative1.setOnClickListener(listener);
		changePhone.setOnClickListener(listener);
		exitButton.setOnClickListener(listener);
	}

	// checkbox监听器
	private void checkboxListn() {

		checkbox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesConfig.saveBoolConfig(
								SystemFragment.this.getActivity(), "check1",
								isChecked);
					}
				});
		checkbox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesConfig.saveBoolConfig(
								SystemFragment.this.getActivity(), "check2",
								isChecked);
					}
				});
		checkbox3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesConfig.saveBoolConfig(
								SystemFragment.this.getActivity(), "check3",
								isChecked);
					}

				});
		checkbox1.setChecked(SharedPreferencesConfig.getBoolConfig(
				getActivity(), "check1"));
		checkbox2.setChecked(SharedPreferencesConfig.getBoolConfig(
				getActivity(), "check2"));
		checkbox3.setChecked(SharedPreferencesConfig.getBoolConfig(
				getActivity(), "check3"));
	}

	OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.sys_relative1:
				// Only the 确定 button deletes anything; it clears internal and external cache and
				// sets the label to 0 KB without measuring again.
				sysdialog = new AlertDialog.Builder(getActivity());
				sysdialog.setTitle("清除缓存");
				sysdialog.setMessage(message);
				sysdialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								DataCleanManager
										.cleanExternalCache(getActivity());
								DataCleanManager
										.cleanInternalCache(getActivity());
								sys_caches.setText("0 KB");
								Toast.makeText(getActivity(), "缓存清理成功",
										2000).show();
							}
						});
				sysdialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				sysdialog.show();
				break;
			case R.id.rel_change_phonenum:
				// Uses the login state captured at the last onResume.
				if (isLogin) {
					Intent it = new Intent(getActivity(),
							SysChangePhoneActivity.class);
					startActivity(it);
				} else {
					ToastManager.getInstance(getActivity()).showToast(
							"对不起，您还没有登录");
					Intent it = new Intent(getActivity(), RegActivity.class);
					startActivity(it);
				}
				break;
			case R.id.re_vesion:
				getNewVersion();
				break;
			case R.id.syscheckbox1:
				SharedPreferencesConfig.saveBoolConfig2(getActivity(),
						"check1", checkbox1.isChecked());
				break;
			case R.id.syscheckbox2:
				SharedPreferencesConfig.saveBoolConfig2(getActivity(),
						"check2", checkbox2.isChecked());
				break;
			case R.id.syscheckbox3:
				SharedPreferencesConfig.saveBoolConfig2(getActivity(),
						"check3", checkbox3.isChecked());
				break;
			// Clears the token and all shared preferences, then finishes the host activity before
			// starting RegActivity.
			case R.id.exit:
				SharedPreferencesConfig.saveStringConfig(getActivity(),
						"logintoken", null);
				ToastManager.getInstance(getActivity()).showToast("注销成功");
				DataCleanManager.cleanSharedPreference(ShanDiApplication
						.getInstance());
				Intent it = new Intent();
				it.setClass(getActivity(), RegActivity.class);
				getActivity().finish();
				startActivity(it);
				break;
			}
		}
	};

	// 获取最新版本
	public void getNewVersion() {
		AsyncHttpClient versionHttp = new AsyncHttpClient();
		myProgerssDialog = new MyProgerssDialog(getActivity());
		myProgerssDialog.SetMessage("操作中...");
		versionHttp.post("https://api.example//index.php/Api/User/vers",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						myProgerssDialog.showDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						myProgerssDialog.dismissDialog();
						// When the fragment is detached, getActivity() is null, so the handler
						// stops before any toast or dialog needs a context.
						if (getActivity() == null)
							return;
						String result = new String(responseBody);
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// Only err_code 1 is handled, and any other code shows nothing.
								if (jsonObject.getInt("err_code") == 1) {
									JSONObject jObject = jsonObject
											.getJSONArray("data").getJSONObject(0);
									// Both versions are compared as doubles, e.g. server "1.2"
									// against installed "1.1" opens the update dialog, while an
									// equal or lower value shows 已经是最新版本了.
									if (Double.parseDouble(jObject
											.getString("version")) > Double
											.parseDouble(ShanDiApplication
													.getInstance()
													.getVersionCode(
															getActivity()))) {
										// The download URL is the server host followed by the
										// returned "download" path.
										makeAlert(getActivity(),
												jObject.getString("msg"),
												"https://api.example"
														+ jObject
																.getString("download"));
									} else {
										ToastManager.getInstance(getActivity())
												.showToast("已经是最新版本了.");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						myProgerssDialog.dismissDialog();
						if (getActivity() == null)
							return;
						ToastManager.getInstance(getActivity())
								.showNoNetToast();
					}
				});
	}

	/**
	 * Confirming starts a new thread, which downloads into file and then sends an empty message to
	 * hd, so the file is opened back on hd's thread; cancelling does nothing.
	 */
	public void makeAlert(Context context, String msg, final String url) {
		new AlertDialog.Builder(context).setTitle("系统提示").setMessage(msg)
				.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ToastManager.getInstance(getActivity()).showToast(
								"新版本正在下载请稍候！");
						new Thread(new Runnable() {

							@Override
							public void run() {
								file = new UpDate().downLoadFile(url,
										getActivity());
								Message mgMessage = new Message();
								hd.sendMessage(mgMessage);
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	// 下载完成后打开安装文件
	Handler hd = new Handler() {
		// Opens the downloaded file only when the download returned a non-null file.
		public void handleMessage(Message mg) {
			if (file != null) {
				new UpDate().openFile(file, ShanDiApplication.getInstance());
			}
		}

	};

	@Override
	public void onResume() {
		// Recomputed each time the fragment resumes, so coming back from login updates the
		// phone-change row's behaviour.
		isLogin = GlobalMethod.isLogin();
		super.onResume();
	}

	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Before onCreateView, getView() is null and nothing happens; after it, the root view is
		// shown or hidden to follow the menu visibility.
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
}
