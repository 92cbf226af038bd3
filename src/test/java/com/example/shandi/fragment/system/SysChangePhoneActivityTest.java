/*
 * Robolectric tests for the change-phone screen against the stub server. Before each test, open
 * logs in a fresh member and opens the screen. enter then asks for a verification code for the
 * current phone, types it key by key and submits a new phone. With the right code the server's
 * member moves to the new phone, the stored login is wiped and logging in with the new phone
 * works. With a wrong code or a malformed phone nothing changes and the screen stays open.
 */
package com.example.shandi.fragment.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.shandi.Screens.click;
import static com.example.shandi.Screens.toast;
import static com.example.shandi.Screens.type;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.main.view.guidemain.activity.MainActivity;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SysChangePhoneActivityTest {

	/**
	 * Both fields are rebuilt by open before every test, so no state carries from one test to the
	 * next.
	 */
	private StubServer.Member m;
	private SysChangePhoneActivity change;

	@Before
	public void open() {
		m = Members.loggedIn("13700008888", 0);
		change = Robolectric.buildActivity(SysChangePhoneActivity.class).setup().get();
	}

	/** Asks a code for the current phone and types the given one key by key, then the new phone. */
	private void enter(boolean rightCode, String newPhone) throws Exception {
		assertTrue(Screens.texts(change).contains("当前手机号码：13700008888"));
		click(change, R.id.get_check_code);
		toast("验证码已经发送");
		// The code is read from what the stub server issued for the current phone.
		String code = StubServer.lastCode("13700008888");
		// A wrong code must differ from the issued one: six zeros, or six ones when six zeros was
		// issued.
		if (!rightCode) {
			code = code.equals("000000") ? "111111" : "000000";
		}
		EditText field = (EditText) change.findViewById(R.id.yanzhengcode);
		View newPhoneField = change.findViewById(R.id.newPhoneNum);
		// The check runs before each append, so the new-phone field must stay hidden until the
		// last character of the code is typed.
		for (char c : code.toCharArray()) {
			assertEquals(View.GONE, newPhoneField.getVisibility());
			field.append(String.valueOf(c));
		}
		assertEquals(View.VISIBLE, newPhoneField.getVisibility());
		type(change, R.id.newPhoneNum, newPhone);
		click(change, R.id.change);
	}

	@Test
	public void aCodeToTheCurrentPhoneMovesTheAccountToTheNewOne() throws Exception {
		enter(true, "15800009999");
		toast("更换成功");
		// The phone changes on the server's member record itself.
		assertEquals("15800009999", m.phone);
		// Both stored login values are emptied, which forces a new login.
		assertEquals("", SharedPreferencesConfig.getStringConfig(change, "logintoken"));
		assertEquals("", SharedPreferencesConfig.getStringConfig(change, "member_id"));
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(change.isFinishing());

		// The login screen is built from the very intent the change screen started; logging in
		// with the new phone must store the same member id.
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, next).setup().get();
		type(reg, R.id.user_phone_name, "15800009999");
		type(reg, R.id.user_pwd, "123456");
		click(reg, R.id.login);
		toast("登陆成功");
		assertEquals(m.id, SharedPreferencesConfig.getStringConfig(reg, "member_id"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongCodeKeepsThePhoneAndTheLogin() throws Exception {
		// The new number has ten digits, one short of 15800009999, so the format check fires: an
		// error toast and the marker next to the field.
		enter(false, "1580000999");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, change.findViewById(R.id.phone_img).getVisibility());

		// A well-formed phone now reaches the server, which refuses the wrong code.
		type(change, R.id.newPhoneNum, "15800009999");
		click(change, R.id.change);
		toast("更换失败");
		// On failure the dialog closes, and the phone, the stored token and the screen all stay as
		// they were.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("13700008888", m.phone);
		assertEquals(m.token, SharedPreferencesConfig.getStringConfig(change, "logintoken"));
		assertNull(shadowOf(change).getNextStartedActivity());
		assertFalse(change.isFinishing());

		// the right code pasted over the wrong one keeps the new phone in sight
		type(change, R.id.yanzhengcode, StubServer.lastCode("13700008888"));
		assertEquals(View.VISIBLE, change.findViewById(R.id.newPhoneNum).getVisibility());
	}
}
