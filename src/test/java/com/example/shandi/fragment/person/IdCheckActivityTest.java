/*
 * Tests for the identity check screen: reaching it from the personal center's row, the checks made
 * before sending, and the pending state the screen reads back from the stub server when it opens.
 * open waits until the loading dialog shown for that first request is dismissed. submit fills both
 * fields and clicks after moving the clock forward, so repeated submits within one test each count
 * as a new click.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class IdCheckActivityTest {

	/** Opens the screen and waits for the state it asks the server for on opening. */
	private static IdCheckActivity open(Intent intent) throws Exception {
		IdCheckActivity activity = Robolectric.buildActivity(IdCheckActivity.class, intent).setup().get();
		// The activity's dialog is dismissed when the opening request returns, so fields are read
		// only after the server state has been applied.
		Screens.waitFor(() -> shadowOf(activity.dialog).hasBeenDismissed());
		return activity;
	}

	/** Types name and number and submits, a second later than any click before. */
	private static void submit(IdCheckActivity activity, String name, String card) {
		((EditText) activity.findViewById(R.id.realname)).setText(name);
		((EditText) activity.findViewById(R.id.idcard)).setText(card);
		// Robolectric's clock does not move on its own, so it is moved forward here to keep each
		// click a second later than the one before.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		activity.findViewById(R.id.submit).performClick();
	}

	/** The personal center's courier row opens the ID check; a valid ID is submitted and then pending. */
	@Test
	public void becomesCourierCandidate() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000033", 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment goes into a bare FragmentActivity's content view; executing pending
		// transactions at once makes its views findable right away.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalCenterFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.findViewById(R.id.to_beposter).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(IdCheckActivity.class.getName(), next.getComponent().getClassName());

		IdCheckActivity activity = open(next);
		// A fresh member has idState 0, so the state line is hidden and the fields stay editable.
		assertFalse(activity.findViewById(R.id.shengke).isShown());
		assertTrue(activity.findViewById(R.id.idcard).isEnabled());
		submit(activity, "张三", "43010219900101123x");
		// The number field being disabled is the sign that the server accepted the submit.
		Screens.waitFor(() -> !activity.findViewById(R.id.idcard).isEnabled());
		assertEquals("身份信息已提交，等待审核！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.realname).isEnabled());
		// idState 2 is the pending state set by the stub server when the check is submitted.
		assertEquals(2, me.idState);
		assertEquals("张三", me.realName);
		assertEquals("43010219900101123x", me.card);

		// A second instance loads the stored state, which shows the pending text and the saved
		// name and number locked.
		IdCheckActivity again = open(new Intent());
		TextView state = (TextView) again.findViewById(R.id.shengke);
		assertTrue(state.isShown());
		assertEquals("信息已提交，等待管理员审核！", state.getText().toString());
		assertFalse(again.findViewById(R.id.realname).isEnabled());
		assertEquals("张三", ((EditText) again.findViewById(R.id.realname)).getText().toString());
		assertEquals("43010219900101123x", ((EditText) again.findViewById(R.id.idcard)).getText().toString());
	}

	/** The checks before sending: name, number, and the number's pattern (15 digits, or 17 and a digit, x or X). */
	@Test
	public void idNumberRules() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000133", 0);
		IdCheckActivity activity = open(new Intent());
		View clear = activity.findViewById(R.id.idcardimg);
		// The name is checked first, so an empty name is reported even with a valid number.
		submit(activity, "", "430102199001011234");
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		submit(activity, "李四", "");
		assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
		// The rejected cases are 17 digits, 19 digits, a letter other than x at the end, an x
		// ending a 15-character number, and an x in the middle.
		for (String bad : new String[] { "43010219900101123", "4301021990010112345", "43010219900101123a",
				"43010219900101x", "4301029001011x3" }) {
			// After a reset the latest toast is null, so each pass proves that its own submit
			// showed the message.
			ShadowToast.reset();
			submit(activity, "李四", bad);
			assertEquals(bad, "身份证信息输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		}
		// The clear icon is shown while the number field holds text.
		assertTrue(clear.isShown());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		clear.performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.idcard)).getText().toString());
		// No invalid submit reached the server, so idState is still 0.
		assertEquals(0, me.idState);

		ShadowToast.reset(); // each submit waits for its own reply, so none lands in a later test
		submit(activity, "李四", "430102900101123");
		Screens.toast("身份信息已提交，等待审核！");
		assertEquals(2, me.idState);
		assertEquals("430102900101123", me.card);
		// After an accepted submit the clear icon is hidden.
		assertFalse(clear.isShown());
		// Setting idState back to the not-submitted value lets the uppercase X number go through
		// the same path as a first submit.
		me.idState = 0;
		ShadowToast.reset();
		submit(activity, "李四", "43010219900101123X");
		Screens.toast("身份信息已提交，等待审核！");
		assertEquals("43010219900101123X", me.card);
	}
}
