/*
 * Robolectric test of the feedback screen: an empty submit is refused with a toast, then a text is
 * submitted. The test checks that the stub server stored exactly that text for the logged-in
 * member, thanked the user and closed the screen.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class AdviceAndFeedBackActivityTest {

	/** An empty text is refused; a text is sent, the server holds it, thanks, and the screen closes. */
	@Test
	public void sendsFeedback() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000032", 0);
		AdviceAndFeedBackActivity activity = Robolectric.buildActivity(AdviceAndFeedBackActivity.class).setup().get();
		activity.findViewById(R.id.submit).performClick();
		// The empty check happens on the device; no feedback reaches the server before the text is
		// typed.
		assertEquals("请您输入意见或反馈信息", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.advice_feedback)).setText("希望增加夜间配送");
		// Moves the shadow clock two seconds ahead so the second click is not close in time to the
		// first.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		activity.findViewById(R.id.submit).performClick();
		Screens.waitFor(activity::isFinishing);
		assertEquals("您的意见已经提交，我们会尽快处理，谢谢！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.state().feedback.size());
		assertEquals("希望增加夜间配送", StubServer.state().feedback.get(0).text);
		// Compared by identity: the server linked the feedback to the same Member object that
		// logged in.
		assertTrue(StubServer.state().feedback.get(0).member == me);
	}
}
