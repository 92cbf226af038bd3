/*
 * Robolectric tests that drive the send-goods form the way a person would. Before the activity is
 * built, a last-known GPS fix and a geocoder result are planted, so the screen starts with both
 * cities and the start address filled in. Fields are then typed, suggestion lists and dialogs are
 * tapped, and submit is clicked. One test checks the extras of the intent that starts
 * SendLoadActivity. Another walks the validation toasts one by one until an empty login token
 * sends the user to RegActivity. A third works with no active network. Each test calls
 * Members.loggedIn first, and the static helpers share no state.
 */
package com.example.shandi.fragment.home.sendgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.baidu.location.LocationClient;
import com.example.properties.SharedPreferencesConfig;
import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;
import com.example.shandi.main.view.reglogin.activity.RegActivity;

@RunWith(AppRunner.class)
public class SendgoodsActivityTest {

	/** The device stands near 王府井 (a place of the stand-ins' place list). */
	static void locateNearWangfujing() {
		// Both the fix and the address must be in place before the activity is built, because
		// setup() runs the activity's start-up at once.
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9150);
		fix.setLongitude(116.4110);
		// Stored as the GPS provider's last known location, so code that reads the last fix gets
		// these coordinates without waiting for an update.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setLocality("北京市");
		a.setSubLocality("东城区");
		a.setThoroughfare("王府井大街");
		a.setSubThoroughfare("1");
		a.setAddressLine(0, "北京市东城区王府井大街1号");
		// The geocoder answers every lookup with this one address. The first test expects "北京市" in
		// both city fields and "东城区王府井大街1号" as the start address, built from the parts below the
		// locality.
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Arrays.asList(a));
	}

	/** Types the keyword key by key, as a person does, and taps the suggestion offered. */
	static void pick(AutoCompleteTextView field, String keyword, String suggestion) throws Exception {
		// One character per append, so each keystroke fires the field's filtering just as typing
		// does, rather than setting the whole keyword at once.
		for (char c : keyword.toCharArray()) {
			field.append(String.valueOf(c));
			Thread.sleep(200); // the field's own filtering runs on a worker thread: let it end before the suggestions come
			Screens.waitFor(() -> true);
		}
		// Waits until the adapter holds at least one suggestion, then checks that the first row is
		// the expected one before tapping it.
		Screens.waitFor(() -> field.getAdapter().getCount() > 0);
		assertEquals(suggestion, field.getAdapter().getItem(0));
		// Robolectric keeps the window's visibility GONE, so the list a device drops down by itself is opened here.
		field.showDropDown();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Clicks row 0 of the popup list, which writes that suggestion into the field; the
		// assertion after it checks the field now holds exactly that text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(suggestion, field.getText().toString());
	}

	/** A tap on a field: it takes the focus (Robolectric's getCurrentFocus() only knows it when told). */
	static void tap(Activity activity, int id) throws Exception {
		View v = activity.findViewById(id);
		// Set before requestFocus, so any focus handler in the activity that asks
		// getCurrentFocus() gets this view.
		shadowOf(activity).setCurrentFocus(v);
		v.requestFocus();
		Screens.waitFor(() -> true);
	}

	@Test
	public void aNewShipmentIsFilledInAndGoesOnToPayment() throws Exception {
		Members.loggedIn("13900000001", 100);
		locateNearWangfujing();
		SendgoodsActivity activity = Robolectric.buildActivity(SendgoodsActivity.class).setup().get();
		Spinner types = (Spinner) activity.findViewById(R.id.spinner);
		// The spinner is only waited on until enabled; the assertion after it expects the
		// placeholder "请选择" to be selected first.
		Screens.waitFor(() -> types.isEnabled());
		assertEquals("请选择", types.getSelectedItem());
		assertEquals("北京市", ((EditText) activity.findViewById(R.id.oncity)).getText().toString());
		assertEquals("北京市", ((EditText) activity.findViewById(R.id.tocity)).getText().toString());
		AutoCompleteTextView onaddress = (AutoCompleteTextView) activity.findViewById(R.id.onaddress);
		assertEquals("东城区王府井大街1号", onaddress.getText().toString());

		text(activity, R.id.goodsname, "文件袋");
		// Position 1 is the entry that later appears as goods_type "文件" in the extras.
		types.setSelection(1);
		text(activity, R.id.weight, "2");
		tap(activity, R.id.onaddress);
		// The start field was prefilled from the geocoder, so it is emptied before the keyword is
		// typed; otherwise the keystrokes would be appended to the address.
		onaddress.setText("");
		pick(onaddress, "天安", "天安门");
		AutoCompleteTextView toaddress = (AutoCompleteTextView) activity.findViewById(R.id.toaddress);
		tap(activity, R.id.toaddress);
		pick(toaddress, "中关", "中关村");
		EditText vehicle = (EditText) activity.findViewById(R.id.vehicle);
		assertEquals("不限", vehicle.getText().toString());
		vehicle.performClick();
		// Dialog item 2 is "汽车"; the default shown before the click is "不限".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("汽车", vehicle.getText().toString());
		tap(activity, R.id.arrivetime);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2030, 4, 1);
		TimePicker time = (TimePicker) picker.findViewById(R.id.timepicker);
		time.setCurrentHour(14);
		time.setCurrentMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> !picker.isShowing());
		// The getname field holds the receiver's phone number; it travels as shrphone.
		text(activity, R.id.getname, "13800138000");
		text(activity, R.id.sendprice, "20");
		text(activity, R.id.goodsprice, "100");
		text(activity, R.id.remarks, "轻放");
		activity.findViewById(R.id.submit).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendLoadActivity.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getExtras();
		assertEquals("13800138000", b.getString("shrphone"));
		assertEquals("文件袋", b.getString("goods_name"));
		assertEquals("文件", b.getString("goods_type"));
		assertEquals("2", b.getString("weight"));
		assertEquals("北京市天安门", b.getString("location"));
		assertEquals("北京市中关村", b.getString("destination"));
		assertEquals("汽车", b.getString("vehicle"));
		assertEquals("2030年05月01日 14:30", b.getString("delivery_times"));
		assertEquals("20", b.getString("money_reward"));
		assertEquals("100", b.getString("goods_price"));
		assertEquals("轻放", b.getString("comments"));
		// The x/y keys carry the picked start suggestion's longitude and latitude, and the keys
		// ending in 2 carry the destination's. For example, location_x 116.3975 with destination_y
		// 39.9087 is the start, despite the key names.
		assertEquals(116.3975, b.getDouble("location_x"), 1e-9);
		assertEquals(39.9087, b.getDouble("destination_y"), 1e-9);
		assertEquals(116.3164, b.getDouble("location_x2"), 1e-9);
		assertEquals(39.9837, b.getDouble("destination_y2"), 1e-9);
	}

	@Test
	public void eachMissingFieldIsNamedAWrongPhoneClearedAndOnlyMembersGoOn() throws Exception {
		Members.loggedIn("13900000001", 100);
		locateNearWangfujing();
		SendgoodsActivity activity = Robolectric.buildActivity(SendgoodsActivity.class).setup().get();
		Spinner types = (Spinner) activity.findViewById(R.id.spinner);
		Screens.waitFor(() -> types.isEnabled());
		// Moves the shadow clock two seconds ahead before each click, so consecutive submissions
		// are not close together in time, and returns the toast the click produced.
		Callable<String> submit = () -> {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			activity.findViewById(R.id.submit).performClick();
			return ShadowToast.getTextOfLatestToast();
		};
		// Each step fills only the field named by the previous toast, so the sequence pins the
		// order in which the activity validates: name, type, weight, time, reward, goods value,
		// phone, start, destination, login.
		assertEquals("货物名称不能为空", submit.call());
		text(activity, R.id.goodsname, "文件袋");
		assertEquals("请选择货物类型", submit.call());
		types.setSelection(2);
		assertEquals("货物重量不能为空", submit.call());
		text(activity, R.id.weight, "2");
		assertEquals("到达时间不能为空", submit.call());
		// The arrival time is set straight into the field, in the same text format the picker
		// writes.
		text(activity, R.id.arrivetime, "2030年05月01日 14:30");
		assertEquals("运费不能为空", submit.call());
		text(activity, R.id.sendprice, "0");
		// A reward of "0" gets its own message, separate from the empty case.
		assertEquals("运费不能为0", submit.call());
		text(activity, R.id.sendprice, "20");
		assertEquals("物品价值不能为空", submit.call());
		text(activity, R.id.goodsprice, "100");
		assertEquals("请填写正确的电话", submit.call());
		text(activity, R.id.getname, "12800138000");
		// A number beginning with 12 is refused just like an empty one, and the field is emptied
		// so the user types it again.
		assertEquals("请填写正确的电话", submit.call());
		assertEquals("", ((EditText) activity.findViewById(R.id.getname)).getText().toString());
		text(activity, R.id.getname, "13800138000");
		// The start address was prefilled from the geocoder, so it has to be cleared to reach the
		// empty-start check.
		text(activity, R.id.onaddress, "");
		assertEquals("起点地址不能为空", submit.call());
		text(activity, R.id.onaddress, "天安门");
		assertEquals("终点地址不能为空", submit.call());
		// No failed validation started any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		text(activity, R.id.toaddress, "中关村");
		// An empty login token passes every field check but stops at login: a "请登录" toast,
		// RegActivity is started, and the form finishes.
		SharedPreferencesConfig.saveStringConfig(activity, "logintoken", "");
		assertEquals("请登录", submit.call());
		assertEquals(RegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineTheVehicleIsPickedAndTheGoodsTypeAskedFor() throws Exception {
		Members.loggedIn("13900000001", 100);
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info the device counts as offline when the activity is built.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SendgoodsActivity activity = Robolectric.buildActivity(SendgoodsActivity.class).setup().get();
		activity.findViewById(R.id.vehicle).performClick(); // no field has the focus yet
		// Item 1 of the vehicle dialog is "电动车".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("电动车", ((EditText) activity.findViewById(R.id.vehicle)).getText().toString());
		text(activity, R.id.goodsname, "文件袋");
		activity.findViewById(R.id.submit).performClick();
		// The spinner is never changed here, so after the goods name the submit stops at the goods
		// type check.
		assertEquals("请选择货物类型", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the text directly, without focus or keystrokes, so no suggestion filtering or focus
	 * handling is involved.
	 */
	static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
