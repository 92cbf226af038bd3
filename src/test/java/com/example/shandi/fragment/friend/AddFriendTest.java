/*
 * Drives AddFriend against the stub server with the contacts provider replaced. It checks which
 * contact rows offer adding or an SMS invite, and that inviting and adding change the buttons and
 * the server's friend records. It also checks that a phone search shows a member's card and
 * picture, and that a search needs a registered number.
 */
package com.example.shandi.fragment.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class AddFriendTest {

	/** The phone's address book: a member's number as people type it, and a number no member has. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returns the same two rows for every query, whatever the URI or selection, with only name
		 * and number columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			// Written with spaces, yet the test expects this row to match the member 13800000002.
			c.addRow(new Object[] { "李四", "138 0000 0002" });
			// The test expects the invite SMS to go to 13900000009, with the +86 prefix and the
			// dashes gone.
			c.addRow(new Object[] { "王五", "+86 139-0000-0009" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An address book with only the member's own number. */
	public static class OwnNumber extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			c.addRow(new Object[] { "我自己", "13800000001" });
			return c;
		}
	}

	static AddFriend open() throws Exception {
		// The provider is registered before the activity is built, so the contact query reaches
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddFriend a = Robolectric.buildActivity(AddFriend.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Rows appear only once the contacts have loaded, so the first child marks the screen as
		// ready.
		Screens.waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	/** The invite/add button of the contact row showing the name. */
	static Button row(AddFriend a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tvname)).getText().toString().equals(name)) {
				return (Button) list.getChildAt(i).findViewById(R.id.btn);
			}
		}
		// Null when no laid-out row shows the name.
		return null;
	}

	static void search(AddFriend a, String phone) {
		((EditText) a.findViewById(R.id.sosophone)).setText(phone);
		a.findViewById(R.id.btnsoso).performClick();
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactsMatchedInvitedAndAddedAndFoundByPhone() throws Exception {
		StubServer.Member zhang = Members.loggedIn("13800000001", 0);
		StubServer.Member li = StubServer.addMember("13800000002", "123456", "李四", 0);
		zhang.name = "老张";
		zhang.intro = "常跑长沙";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7 × 5 image whose width, 7, later shows that this head picture reached the ImageView.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		StubServer.state().files.put("/head/zhang.png", png.toByteArray());
		zhang.head = "http://api.example/head/zhang.png";

		AddFriend a = open();
		// The SIM is marked ready before the invite tap, whose success toast is checked right
		// after it without waiting.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("添加", row(a, "李四").getText().toString());
		assertEquals("短信邀请", row(a, "王五").getText().toString());
		row(a, "王五").performClick();
		assertTrue(toast("发送短信成功！"));
		assertEquals("13900000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		row(a, "李四").performClick();
		Screens.waitFor(() -> toast("添加成功！"));
		assertEquals("已添加", row(a, "李四").getText().toString());
		assertFalse(row(a, "李四").isEnabled());
		ListView contacts = (ListView) a.findViewById(R.id.list);
		View rebound = contacts.getAdapter().getView(0, null, contacts); // 李四's row drawn afresh
		assertEquals("已添加", ((Button) rebound.findViewById(R.id.btn)).getText().toString());
		// Exactly one friend record is on the server, and it points at li.
		assertEquals(1, StubServer.state().friends.size());
		assertEquals(li, StubServer.state().friends.get(0).friend);

		// Now as li, on a fresh screen, the member is found by zhang's number; the card shows the
		// name and intro set on the server.
		Members.logIn(li);
		AddFriend b = open();
		search(b, "13800000001");
		View card = b.findViewById(R.id.linsoso);
		Screens.waitFor(() -> card.isShown());
		assertTrue(Screens.texts(card).containsAll(Arrays.asList("老张", "常跑长沙", "添加")));
		Screens.waitFor(() -> {
			Drawable d = ((ImageView) b.findViewById(R.id.ivLoginHead)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
		});
		Button add = (Button) b.findViewById(R.id.btnadd);
		// Clears the toast from the earlier add, so the wait below can only pass on this add's
		// toast.
		ShadowToast.reset();
		add.performClick();
		Screens.waitFor(() -> toast("添加成功！"));
		Screens.waitFor(() -> "已添加".equals(add.getText().toString()));
		assertFalse(add.isEnabled());
		// The second record has li as member and zhang as friend.
		assertEquals(zhang, StubServer.state().friends.get(1).friend);
		assertEquals(li, StubServer.state().friends.get(1).member);

		// Reopened as zhang, the 李四 row is already disabled on a newly built screen.
		Members.logIn(zhang);
		Button added = row(open(), "李四");
		assertEquals("已添加", added.getText().toString());
		assertFalse(added.isEnabled());
	}

	@Test
	public void contactsListedWhenNoneIsAnotherMember() throws Exception {
		Members.loggedIn("13800000001", 0);
		// Replaces the two-contact provider with one that holds only the logged-in member's own
		// number.
		Robolectric.setupContentProvider(OwnNumber.class, ContactsContract.AUTHORITY);
		AddFriend a = Robolectric.buildActivity(AddFriend.class).setup().get();
		Screens.waitFor(() -> ((ListView) a.findViewById(R.id.list)).getChildCount() > 0);
		// The member's own number gets an SMS invite, not an add button.
		assertEquals("短信邀请", row(a, "我自己").getText().toString());
	}

	@Test
	public void searchNeedsAPhoneOfAMember() throws Exception {
		Members.loggedIn("13800000001", 0);
		AddFriend a = open();
		search(a, "");
		// Checked without waiting: an empty number is refused at once.
		assertTrue(toast("请输入手机号码！"));
		search(a, "13700000000");
		// An unregistered number needs the server's reply, hence the wait; afterwards the card
		// stays hidden and the contact list stays visible.
		Screens.waitFor(() -> toast("该手机号码没有注册会员！"));
		assertFalse(a.findViewById(R.id.linsoso).isShown());
		assertTrue(a.findViewById(R.id.list).isShown());
	}
}
