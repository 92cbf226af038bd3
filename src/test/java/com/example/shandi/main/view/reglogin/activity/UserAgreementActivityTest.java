/*
 * Follows the agreement link on the register tab: it checks that UserAgreementActivity is the next
 * started activity, that its texts include the title and the consent sentence, and that the back
 * view finishes it.
 */
package com.example.shandi.main.view.reglogin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.example.shandi.AppRunner;
import com.example.shandi.R;
import com.example.shandi.Screens;

@RunWith(AppRunner.class)
public class UserAgreementActivityTest {

	@Test
	public void theRegisterTabsLinkShowsTheAgreementAndBackReturns() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// The link lives on the register tab, so the tab is selected first.
		reg.findViewById(R.id.fast_reg).performClick();
		reg.findViewById(R.id.user_aggr_tv).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started intent, so it receives the extras the link sets.
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
		assertTrue(Screens.texts(agreement).contains("用户协议"));
		assertTrue(Screens.texts(agreement).stream().anyMatch(t -> t.contains("勾选同意并完成注册即表示您接受本协议")));
		agreement.findViewById(R.id.back).performClick();
		assertTrue(agreement.isFinishing());
	}
}
