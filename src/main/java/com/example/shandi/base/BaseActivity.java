/*
 * Gives this app's activities a common setup and common helpers. On creation it hides the title
 * bar, locks portrait orientation and registers each instance with the application object.
 * Subclasses get typed view lookup, toast and log helpers, keyboard hiding and a phone-number
 * pattern check. The XListView refresh and load-more callbacks are empty, for subclasses to
 * override.
 */
package com.example.shandi.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.application.ShanDiApplication;
import com.example.shandi.xlistview.XListView;
import com.example.utils.ToastManager;

public class BaseActivity extends Activity implements XListView.IXListViewListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any subclass runs setContentView after super.onCreate, which
		// requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ShanDiApplication.getInstance().addActivity(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Returns the found view as whatever type the caller asks for; a ClassCastException raised
	 * here is logged before being rethrown.
	 */
	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id) {
		try {
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			Log.e("FUBAO", "Can't cast the View.", ex);
			throw ex;
		}
	}

	public void showToast(String msg) {
		ToastManager.getInstance(this).showToast(msg);
	}
	
	public static void showLog(String msg){
		Log.i("fuBaoHealth", msg);
	}
	
	/**
	 * Hides the soft keyboard from v's window, then, if any view has focus, again from the focused
	 * view's window with HIDE_NOT_ALWAYS.
	 */
	public void hiedInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * String.matches needs the whole text to match: exactly 11 digits, a 1, then one of
	 * 3,4,5,7,8,9. So 13812345678 passes, while 12812345678 or a 10-digit number fails.
	 */
	public static boolean CheckPhone(EditText ed) {
		String phone = ed.getText().toString();
		String reg = "[1][345789]\\d{9}";
		if (phone.matches(reg)) {
			return true;
		} else {
			return false;
		}
	}

}
