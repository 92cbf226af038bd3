package com.example.shandi;

import java.text.DecimalFormat;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.example.properties.SharedPreferencesConfig;

import stubserver.StubServer;

/** Members on the backend stand-in, logged in on the device the way the login screen leaves them. */
public class Members {

	/** A fresh server with one member, logged in. */
	public static StubServer.Member loggedIn(String phone, double sb) {
		StubServer.start();
		StubServer.reset();
		return logIn(StubServer.addMember(phone, "123456", "会员" + phone.substring(7), sb));
	}

	public static StubServer.Member logIn(StubServer.Member m) {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesConfig.saveStringConfig(c, "username", m.phone);
		SharedPreferencesConfig.saveStringConfig(c, "logintoken", m.token);
		SharedPreferencesConfig.saveStringConfig(c, "member_id", m.id);
		SharedPreferencesConfig.saveStringConfig(c, "member_nick", m.contact);
		SharedPreferencesConfig.saveStringConfig(c, "sb", new DecimalFormat("######0.00").format(m.sb));
		SharedPreferencesConfig.saveStringConfig(c, "head_img", m.head);
		return m;
	}
}
