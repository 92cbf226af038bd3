/*
 * Drives the password-recovery screen under Robolectric against StubServer. A member is seeded,
 * and the login screen's link opens the recovery screen. Each test fills the form, then checks the
 * toasts, the member's stored password and the next started activity. One test resets the password
 * and then logs in on the login screen, which stays open; the other walks the form's checks in
 * order and ends with a wrong code.
 */
package com.example.shandi.main.view.reglogin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;

import com.example.shandi.AppRunner;
import com.example.shandi.R;
import com.example.shandi.main.view.guidemain.activity.MainActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class FindpasswordTest {

	private RegActivity reg;
	private Findpassword find;
	private StubServer.Member m;

	/**
	 * Runs before each test: reset clears what earlier tests left on the server, so the seeded
	 * member with "oldpass" is the only one.
	 */
	@Before
	public void open() {
		StubServer.start();
		StubServer.reset();
		m = StubServer.addMember("13600007777", "oldpass", "孙七", 0);
		reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		reg.findViewById(R.id.findpassword).performClick();
		// The recovery screen is built from the intent the login link started, so it gets whatever
		// extras that link passes.
		Intent next = shadowOf(reg).getNextStartedActivity();
		find = Robolectric.buildActivity(Findpassword.class, next).setup().get();
	}

	@Test
	public void aCodeToThePhoneSetsANewPassword() throws Exception {
		type(find, R.id.user_phone, "13600007777");
		click(find, R.id.get_check_code);
		toast("验证码已经发送");
		type(find, R.id.newpassword, "newpass");
		type(find, R.id.checkpassword, "newpass");
		// The code typed is the one the server last issued for this phone, so the reset must
		// succeed.
		type(find, R.id.yanzhengcode, StubServer.lastCode("13600007777"));
		click(find, R.id.confirm);
		toast("密码修改成功");
		assertTrue(find.isFinishing());
		// The member object is the server's own record, so the new password shows here without
		// another request.
		assertEquals("newpass", m.pswd);

		// The login screen built in open() is still usable, so the old password is refused and the
		// new one is accepted.
		type(reg, R.id.user_phone_name, "13600007777");
		type(reg, R.id.user_pwd, "oldpass");
		click(reg, R.id.login);
		toast("登陆失败，用户名或者密码错误");
		type(reg, R.id.user_pwd, "newpass");
		click(reg, R.id.login);
		toast("登陆成功");
		assertEquals(MainActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFormIsCheckedAndAWrongCodeRefused() throws Exception {
		click(find, R.id.get_check_code);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(find, R.id.user_phone, "1360000777");
		click(find, R.id.get_check_code);
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, find.findViewById(R.id.userphone_img).getVisibility());
		// A number refused on the device never reaches the server, so no code exists for it.
		assertNull(StubServer.lastCode("1360000777"));
		// Eleven characters with a non-digit, so the input is refused even though the length is
		// right.
		type(find, R.id.user_phone, "1|600007777");
		click(find, R.id.get_check_code);
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		// This number has no member, yet a code is still sent for it.
		type(find, R.id.user_phone, "19900007777");
		click(find, R.id.get_check_code);
		toast("验证码已经发送");
		assertNotNull(StubServer.lastCode("19900007777"));

		type(find, R.id.user_phone, "13600007777");
		ShadowToast.reset(); // the last code's toast said the same
		click(find, R.id.get_check_code);
		toast("验证码已经发送");
		click(find, R.id.confirm);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.newpassword, "short");
		click(find, R.id.confirm);
		assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
		type(find, R.id.newpassword, "newpass");
		type(find, R.id.checkpassword, "newpas");
		click(find, R.id.confirm);
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(find, R.id.checkpassword, "newpass");
		click(find, R.id.confirm);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = StubServer.lastCode("13600007777");
		// Chooses a code that cannot match: if the real code is "000000" it types "111111",
		// otherwise "000000".
		type(find, R.id.yanzhengcode, code.equals("000000") ? "111111" : "000000");
		click(find, R.id.confirm);
		toast("修改失败");
		// A refused code leaves the screen open and the stored password unchanged.
		assertFalse(find.isFinishing());
		assertEquals("oldpass", m.pswd);
	}
}
