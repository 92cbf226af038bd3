/*
 * Static phone helpers: getContact reads every name and number row of the device contacts into a
 * list, and sendMS sends one text message.
 */
package com.example.shandi.fragment.friend.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

public class GetPhoneNum {

	// 读取手机通讯录（姓名、号码）
	public static List<ContactMember> getContact(Context context, Cursor cursor) {
		List<ContactMember> list = new ArrayList<ContactMember>();
		cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			// Spaces and hyphens are removed first, then a leading +86, so "+86 12-34" becomes
			// "1234"; a contact with two numbers yields two entries.
			String number = cursor.getString(1).replaceAll("[\\s-]", "");
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			list.add(new ContactMember(cursor.getString(0), number));
		}
		cursor.close();
		return list;
	}

	// 发送短信
	public static void sendMS(String phone, String text) {
		// No sent or delivery intents are passed, so the result isn't reported back.
		SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
	}
}
