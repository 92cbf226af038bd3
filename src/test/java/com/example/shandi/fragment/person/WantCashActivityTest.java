/*
 * Robolectric tests for the withdrawal screen against the stub server. They add accounts of both
 * kinds through the add dialog, withdraw coins to one account, delete another, and check that
 * incomplete accounts and bad amounts are refused. Each step is checked on screen and in the
 * server's accounts, withdrawals and member balance; a successful withdrawal lowers the balance by
 * its amount.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.shandi.Screens.toast;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class WantCashActivityTest {

	/** + opens the add dialog; the number (and name) typed, 添加. */
	static Dialog add(WantCashActivity cash, int kind, String number) {
		// The add button opens the dialog, and the newest dialog is taken as the one just opened.
		cash.findViewById(R.id.add_account_iv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// kind is the id of the radio button that picks the account type.
		d.findViewById(kind).performClick();
		((EditText) d.findViewById(R.id.edCa)).setText(number);
		((EditText) d.findViewById(R.id.edname)).setText("张三");
		d.findViewById(R.id.add_account_bt).performClick();
		// The dialog is returned so callers can check whether the submit closed it.
		return d;
	}

	@Test
	public void addsAccountsWithdrawsAndDeletes() throws Exception {
		StubServer.Member m = Members.loggedIn("13800000003", 500);
		WantCashActivity cash = Robolectric.buildActivity(WantCashActivity.class).setup().get();
		// A member with no accounts gets the empty-data toast on the first load.
		toast("暂无数据");

		Dialog d = add(cash, R.id.radio_yhk, "6222000011112222");
		toast("添加成功！");
		assertFalse(d.isShowing());
		Screens.waitFor(() -> Screens.texts(cash).contains("银行卡：6222000011112222"));
		// Clears the earlier success toast so the next check can only match a new one.
		ShadowToast.reset();
		add(cash, R.id.radio_zfb, "pay@example.com");
		toast("添加成功！");
		Screens.waitFor(() -> Screens.texts(cash).contains("支付宝：pay@example.com"));
		assertEquals(2, StubServer.state().accounts.size());
		// The server keeps accounts in the order they were added, and the second one carries the
		// alipay flag.
		assertTrue(StubServer.state().accounts.get(1).alipay);

		// Picks the second account as the target and asks for 200 out of the 500 balance.
		cash.findViewById(R.id.radzhifubao2).performClick();
		((EditText) cash.findViewById(R.id.acc_money2)).setText("200");
		cash.findViewById(R.id.submit).performClick();
		toast("提现申请成功！");
		// 500 less the 200 withdrawn leaves 300 on the server.
		assertEquals(300.0, m.sb, 0);
		StubServer.Note w = StubServer.state().withdrawals.get(0);
		// The withdrawal note records the amount and the account's label as the screen shows it.
		assertEquals(Arrays.asList(200.0, "支付宝：pay@example.com"), Arrays.asList(w.amount, w.text));

		// The delete toggle shows a delete button per row; sc1 belongs to the first row, the bank
		// card.
		cash.findViewById(R.id.im_sc).performClick();
		assertTrue(cash.findViewById(R.id.sc1).isShown() && cash.findViewById(R.id.sc2).isShown());
		cash.findViewById(R.id.sc1).performClick();
		toast("删除成功！");
		assertFalse(Screens.texts(cash).contains("银行卡：6222000011112222"));
		assertEquals(1, StubServer.state().accounts.size());
		assertTrue(StubServer.state().accounts.get(0).alipay);
	}

	@Test
	public void refusesIncompleteAccountAndWrongAmounts() throws Exception {
		StubServer.Member m = Members.loggedIn("13800000003", 500);
		// Binds a bank card through the server API before the screen opens, so the first load
		// already finds it.
		Shipments.post("https://server.example/index.php/Api/user/bangding", "yinhangk_name", "张三", "zhifubao_name", "张三",
				"yinhangk", "6222000011112222", "token", m.token, "member_id", m.id);
		WantCashActivity cash = Robolectric.buildActivity(WantCashActivity.class).setup().get();
		Screens.waitFor(() -> Screens.texts(cash).contains("银行卡：6222000011112222"));

		// An empty number is refused with the fill-in-everything toast; the dialog stays open and
		// no account is added.
		Dialog d = add(cash, R.id.radio_yhk, "");
		assertEquals("信息请填写完整！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(1, StubServer.state().accounts.size());

		EditText amount = (EditText) cash.findViewById(R.id.acc_money2);
		cash.findViewById(R.id.submit).performClick();
		assertEquals("请输入提现的金额！", ShadowToast.getTextOfLatestToast());
		// 150 and 150.5 both break the multiple-of-100 rule; the value doubles as the assertion
		// message, naming whichever one failed.
		for (String bad : new String[] { "150", "150.5" }) {
			amount.setText(bad);
			cash.findViewById(R.id.submit).performClick();
			assertEquals(bad, "提现金额必须为100的倍数！", ShadowToast.getTextOfLatestToast());
		}
		// 600 is a multiple of 100 but above the 500 balance, so it is refused and the balance and
		// withdrawals stay unchanged.
		amount.setText("600");
		cash.findViewById(R.id.submit).performClick();
		toast("提现余额不足！");
		assertEquals(500.0, m.sb, 0);
		assertTrue(StubServer.state().withdrawals.isEmpty());
		ShadowToast.reset();
		// Ten billion lies beyond the int range, yet it must still get the insufficient-balance
		// toast.
		amount.setText("10000000000");
		cash.findViewById(R.id.submit).performClick();
		toast("提现余额不足！");
		// The smallest allowed amount goes through, and 500 less 100 leaves 400.
		amount.setText("100");
		cash.findViewById(R.id.submit).performClick();
		toast("提现申请成功！");
		assertEquals(400.0, m.sb, 0);
	}

	/** With no network at start no accounts are loaded, and the delete toggle shows no delete buttons. */
	@Test
	public void deleteToggleWithNoAccountsLoaded() throws Exception {
		Members.loggedIn("13800000103", 500);
		// The network is cut before the screen is built, so its first load never runs.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		WantCashActivity cash = Robolectric.buildActivity(WantCashActivity.class).setup().get();
		cash.findViewById(R.id.im_sc).performClick();
		assertFalse(cash.findViewById(R.id.sc1).isShown());
	}
}
