/*
 * Robolectric tests for the settings fragment, which open hosts in a bare FragmentActivity. They
 * cover the cache size and its clearing, and check boxes whose state must survive building a new
 * page. They also cover the version check with its download and install intent, leaving the page
 * while the check or the download is still under way, logout, and the rows a logged-out user sees.
 */
package com.example.shandi.fragment.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SystemFragmentTest {

	/** The settings page as the main window shows it: the fragment in a FragmentActivity. */
	static FragmentActivity open() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SystemFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		// Runs work the fragment posted to the main looper, so the cache size and the switches are
		// filled in before any check.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Writes the given number of zero bytes, creating parent folders first, so the file's size is
	 * exact.
	 */
	static void write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	/** Taps the dialog's positive button, which must read text. */
	static void confirm(AlertDialog dialog, String text) {
		// The button text is checked before the tap, so a wrong dialog fails the test instead of
		// being confirmed.
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text, ok.getText().toString());
		ok.performClick();
		// Idling lets the work posted by the tap finish before the caller checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		Members.loggedIn("13800000001", 0);
		// Marks external storage as mounted so the external cache folder is counted and cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		File internal = new File(app.getCacheDir(), "img/a.jpg");
		File external = new File(app.getExternalCacheDir(), "b.jpg");
		// 3 KB in a subfolder of the internal cache plus 2 KB in the external cache give the 5 KB
		// shown, so both folders and nested files must be counted.
		write(internal, 3 * 1024);
		write(external, 2 * 1024);

		FragmentActivity a = open();
		TextView size = (TextView) a.findViewById(R.id.sys_caches);
		assertEquals("5 KB", size.getText().toString());

		a.findViewById(R.id.sys_relative1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清除后，图片、视频等多媒体消息需要重新下载查看，确定清除？", shadowOf(dialog).getMessage().toString());
		confirm(dialog, "确定");
		// After the tap both files are gone and the size reads 0 KB.
		assertFalse(internal.exists());
		assertFalse(external.exists());
		assertEquals("0 KB", size.getText().toString());
		assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchesKeepTheirStateAcrossReopening() {
		Members.loggedIn("13800000001", 0);
		FragmentActivity a = open();
		((CheckBox) a.findViewById(R.id.syscheckbox1)).performClick();
		((CheckBox) a.findViewById(R.id.syscheckbox3)).performClick();

		// Each open builds a new activity and fragment, so the states seen here must come from
		// storage: boxes 1 and 3 on, 2 off.
		FragmentActivity b = open();
		assertTrue(((CheckBox) b.findViewById(R.id.syscheckbox1)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.syscheckbox2)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.syscheckbox3)).isChecked());
		((CheckBox) b.findViewById(R.id.syscheckbox3)).performClick();
		((CheckBox) b.findViewById(R.id.syscheckbox2)).performClick();

		// After turning 3 off and 2 on, a third page shows 1 and 2 on and 3 off.
		FragmentActivity c = open();
		assertTrue(((CheckBox) c.findViewById(R.id.syscheckbox1)).isChecked());
		assertTrue(((CheckBox) c.findViewById(R.id.syscheckbox2)).isChecked());
		assertFalse(((CheckBox) c.findViewById(R.id.syscheckbox3)).isChecked());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Members.loggedIn("13800000001", 0);
		FragmentActivity a = open();
		a.findViewById(R.id.re_vesion).performClick();
		// The version reply arrives through the server, so the test waits for the dialog to
		// appear.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本2.0：优化接单地图，修复已知问题。", shadowOf(dialog).getMessage().toString());

		confirm(dialog, "确定更新");
		assertEquals("新版本正在下载请稍候！", ShadowToast.getTextOfLatestToast());
		// A one-element array lets the lambda store the intent it found.
		Intent[] install = new Intent[1];
		Screens.waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded file, which must hold exactly the expected
		// bytes.
		File apk = new File(install[0].getData().getPath());
		assertArrayEquals("stand-in update package for version 2 (not a real APK)\n".getBytes("UTF-8"),
				Files.readAllBytes(apk.toPath()));
	}

	/** The page is gone before the server answers the version check, and before the download ends. */
	@Test
	public void pageLeftWhileCheckingOrDownloading() throws Exception {
		Members.loggedIn("13800000001", 0);
		FragmentActivity a = open();
		synchronized (StubServer.class) { // the stand-in answers only after this block
			// The click and the removal both happen while the lock is held, so the page is gone
			// before the version check can be answered.
			a.findViewById(R.id.re_vesion).performClick();
			leave(a);
		}
		// A dialog must exist and be closed: the one the click opened is dismissed even though the
		// page is gone.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// No new-version alert may appear for a page that was removed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		FragmentActivity b = open();
		b.findViewById(R.id.re_vesion).performClick();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming and then removing the page under the lock means the download is requested
		// while the page exists and answered after it is gone.
		synchronized (StubServer.class) {
			confirm(ShadowAlertDialog.getLatestAlertDialog(), "确定更新");
			leave(b);
		}
		Intent[] install = new Intent[1];
		// With the page removed, the install intent is looked for on the application, not on b.
		Screens.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	/**
	 * Removes whatever fragment sits in the content area and runs the removal now.
	 */
	static void leave(FragmentActivity a) {
		a.getSupportFragmentManager().beginTransaction()
				.remove(a.getSupportFragmentManager().findFragmentById(android.R.id.content)).commit();
		a.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void logOutWipesTheLoginAndOpensRegistration() {
		Members.loggedIn("13800000001", 0);
		FragmentActivity a = open();
		View exit = a.findViewById(R.id.exit);
		// The exit row shows for a logged-in member, while the last test finds it hidden when no
		// one is logged in.
		assertTrue(exit.isShown());
		exit.performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		// Token, member id and user name are all stored as empty strings.
		assertEquals("", SharedPreferencesConfig.getStringConfig(a, "logintoken"));
		assertEquals("", SharedPreferencesConfig.getStringConfig(a, "member_id"));
		assertEquals("", SharedPreferencesConfig.getStringConfig(a, "username"));
		assertTrue(a.isFinishing());
		assertEquals(RegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sameVersionAndLoggedOutRows() throws Exception {
		// A reset server with no login call leaves the user logged out.
		StubServer.start();
		StubServer.reset();
		FragmentActivity a = open();
		// Sets the installed version code to 2, matching the version the server offers, so the
		// check must report the app as current.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		a.findViewById(R.id.re_vesion).performClick();
		Screens.waitFor(() -> "已经是最新版本了.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// When logged out, the exit row is hidden, and the change-phone row sends the user to
		// registration with a toast.
		assertFalse(a.findViewById(R.id.exit).isShown());
		a.findViewById(R.id.rel_change_phonenum).performClick();
		assertEquals("对不起，您还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(RegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
