/*
 * Read-only holder for the person-centre values; every field, counts and points included, is a
 * String and reads null when it is absent from the data.
 */
package com.example.shandi.entity;

/**
 * 个人中心数据（/Api/person 返回的数据，由Gson按字段名填充）
 */
public class UserInfo {

	private String contact;
	private String order_number;
	private String shipments;
	private String integral;
	private String sb;
	private String xy;
	private String head_img;

	public String getContact() {
		return contact;
	}

	public String getOrder_number() {
		return order_number;
	}

	public String getShipments() {
		return shipments;
	}

	public String getIntegral() {
		return integral;
	}

	public String getSb() {
		return sb;
	}

	public String getXy() {
		return xy;
	}

	public String getHead_img() {
		return head_img;
	}
}
