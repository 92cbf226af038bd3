/*
 * Immutable pair of a contact's display name and phone number, built once and read through
 * getters.
 */
package com.example.shandi.fragment.friend.phone;

/**
 * 手机通讯录中的一个联系人
 */
public class ContactMember {

	private String contact_name;
	private String contact_phone;

	public ContactMember(String contact_name, String contact_phone) {
		this.contact_name = contact_name;
		this.contact_phone = contact_phone;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}
}
