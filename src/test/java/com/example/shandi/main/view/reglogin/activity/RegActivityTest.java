/*
 * Exercises the login and register tabs of RegActivity against StubServer. Local helpers type into
 * fields and click with the clock moved forward. fillRegister runs the register tab up to the
 * point of submitting. The tests cover the code countdown, a successful registration that returns
 * to the login tab, a login that stores member data in SharedPreferencesConfig and opens
 * MainActivity, and the checks each form makes, in the order it makes them.
 */
package com.example.shandi.main.view.reglogin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.shandi.Screens.toast;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.main.view.guidemain.activity.MainActivity;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class RegActivityTest {

	private RegActivity reg;

	@Before
	public void open() {
		StubServer.start();
		StubServer.reset();
		reg = Robolectric.buildActivity(RegActivity.class).setup().get();
	}

	/**
	 * Sets the field's text directly; no key events are sent.
	 */
	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Clicks a view the way a person does, a while after the last click. */
	private void click(int id) {
		// Moves Robolectric's clock two seconds forward before each click, so code that reads the
		// time sees a gap between clicks.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		reg.findViewById(id).performClick();
	}

	/** Fills the register tab; the code is the one the server printed for the phone. */
	private void fillRegister(String phone, String pwd, String pwd2) throws Exception {
		// Switches to the register tab; the fields typed next belong to it.
		click(R.id.fast_reg);
		type(R.id.user_phone, phone);
		click(R.id.get_check_code);
		toast("验证码已经发送");
		type(R.id.user_name, "张三");
		type(R.id.user_password, pwd);
		type(R.id.user_password_check, pwd2);
		// The code is read back from the server for this phone, so it is always the valid one.
		type(R.id.yanzhengcode, StubServer.lastCode(phone));
		((CheckBox) reg.findViewById(R.id.getCheckBox)).setChecked(true);
	}

	@Test
	public void registerAsksACodeAndLeadsToTheLoginTab() throws Exception {
		ViewPager pager = (ViewPager) reg.findViewById(R.id.reg_login_page);
		fillRegister("13800001111", "secret1", "secret1");
		// Item 1 is the register tab, the one fillRegister switched to.
		assertEquals(1, pager.getCurrentItem());
		RadioButton getCode = (RadioButton) reg.findViewById(R.id.get_check_code);
		// Accepts 60 or 59 because the countdown may already have ticked once.
		assertTrue(getCode.getText().toString().matches("请等待(60|59)秒"));
		assertFalse(getCode.isClickable());
		// Sixty-one seconds is past a 60-second countdown, so the button should read 重新验证 and be
		// clickable again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		Screens.waitFor(() -> "重新验证".equals(getCode.getText().toString()));
		assertTrue(getCode.isClickable());

		click(R.id.submit);
		toast("注册成功");
		// After a registration succeeds, the pager returns to item 0, the login tab.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) reg.findViewById(R.id.user_login)).isChecked());
		StubServer.Member m = StubServer.member("13800001111");
		assertEquals("secret1", m.pswd);
		assertEquals("张三", m.contact);
	}

	@Test
	public void logInStoresTheMemberAndOpensTheMainWindow() throws Exception {
		StubServer.Member m = StubServer.addMember("13900002222", "secret2", "李四", 12.5);
		type(R.id.user_phone_name, "13900002222");
		type(R.id.user_pwd, "secret2");
		click(R.id.login);
		toast("登陆成功");
		assertEquals(m.token, SharedPreferencesConfig.getStringConfig(reg, "logintoken"));
		assertEquals(m.id, SharedPreferencesConfig.getStringConfig(reg, "member_id"));
		assertEquals("李四", SharedPreferencesConfig.getStringConfig(reg, "member_nick"));
		assertEquals("12.50", SharedPreferencesConfig.getStringConfig(reg, "sb"));
		assertEquals(m.head, SharedPreferencesConfig.getStringConfig(reg, "head_img"));
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity receives "login" in the "id" extra, and the login screen finishes.
		assertEquals("login", next.getStringExtra("id"));
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerChecksTheFormBeforeAskingTheServer() throws Exception {
		click(R.id.fast_reg);
		View phoneMark = reg.findViewById(R.id.phone_img);
		// These are refused in turn: a 128 prefix, 10 digits and 12 digits. Each one shows the
		// phone mark and gets no code.
		for (String bad : new String[] { "12800001111", "1380000111", "138000011112" }) {
			type(R.id.user_phone, bad);
			click(R.id.get_check_code);
			assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, phoneMark.getVisibility());
			assertNull(StubServer.lastCode(bad));
		}
		type(R.id.user_phone, "17700003333");
		click(R.id.submit);
		// A valid phone hides the mark again; the checks then run as name, password, length,
		// match, code and agreement.
		assertEquals(View.GONE, phoneMark.getVisibility());
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(R.id.user_name, "王五");
		click(R.id.submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Five characters, one short of the six-character minimum.
		type(R.id.user_password, "12345");
		type(R.id.user_password_check, "12345");
		click(R.id.submit);
		assertEquals("密码至少为6位！", ShadowToast.getTextOfLatestToast());
		type(R.id.user_password, "123456");
		click(R.id.submit);
		assertEquals("密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.passcheked_img).getVisibility());
		type(R.id.user_password_check, "123456");
		click(R.id.submit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Any six digits get past the empty check; the unchecked agreement box is what stops the
		// submit.
		type(R.id.yanzhengcode, "123456");
		click(R.id.submit);
		assertEquals("请选择注册协议", ShadowToast.getTextOfLatestToast());
		// None of the refused submits created a member.
		assertTrue(StubServer.state().members.isEmpty());
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenPhone() throws Exception {
		fillRegister("15000004444", "secret4", "secret4");
		String code = StubServer.lastCode("15000004444");
		type(R.id.yanzhengcode, code.equals("000000") ? "111111" : "000000");
		click(R.id.submit);
		toast("注册失败");
		assertNull(StubServer.member("15000004444"));

		// The same code still works after a wrong attempt, so a failed try does not spend it.
		type(R.id.yanzhengcode, code);
		click(R.id.submit);
		toast("注册成功");
		// Returns to the register tab with the fields still filled, so the same phone is submitted
		// a second time.
		click(R.id.fast_reg);
		click(R.id.submit);
		toast("该号码已注册");
		// The second submit added no member.
		assertEquals(1, StubServer.state().members.size());
	}

	@Test
	public void logInChecksItsFieldsAndThePassword() throws Exception {
		StubServer.addMember("13900005555", "secret5", "赵六", 0);
		// Both fields are empty; the phone is checked first.
		click(R.id.login);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.user_phone_name, "13900005555");
		click(R.id.login);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Ten digits, so the login is refused before any request is made.
		type(R.id.user_phone_name, "1390000555");
		type(R.id.user_pwd, "secret5");
		click(R.id.login);
		assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
		type(R.id.user_phone_name, "13900005555");
		type(R.id.user_pwd, "secret6");
		click(R.id.login);
		toast("登陆失败，用户名或者密码错误");
		// A failed login stores no token (the stored value reads as an empty string), starts
		// nothing and keeps the screen open.
		assertEquals("", SharedPreferencesConfig.getStringConfig(reg, "logintoken"));
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(reg.isFinishing());
	}
}
