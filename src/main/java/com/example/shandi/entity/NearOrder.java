/*
 * Plain data holder for one order, with read-only getters and no setters or constructor arguments,
 * so its values can only be set by reflection.
 */
package com.example.shandi.entity;

/**
 * 一个订单（near_order / out_order / follow_order 返回的数据，由Gson按字段名填充）
 */
public class NearOrder {

	/**
	 * Every field but ismore is a String, so values such as weight, money_reward, goods_price,
	 * xpoint and ypoint arrive as text and need parsing before any arithmetic.
	 */
	private String order_id;
	private String order_sn;
	private String launch_id;
	private String launch_name;
	private String phone;
	private String only_code;
	private String goods_name;
	private String type;
	private String goods_type;
	private String weight;
	private String location;
	private String destination;
	private String vehicle;
	private String delivery_times;
	private String money_reward;
	private String goods_price;
	private String comments;
	private String xpoint;
	private String ypoint;
	/**
	 * An int, so it reads 0 when the key is missing, where the String fields read null.
	 */
	private int ismore;
	private String status;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getLaunch_id() {
		return launch_id;
	}

	public String getLaunch_name() {
		return launch_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getOnly_code() {
		return only_code;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getType() {
		return type;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getWeight() {
		return weight;
	}

	public String getLocation() {
		return location;
	}

	public String getDestination() {
		return destination;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getDelivery_times() {
		return delivery_times;
	}

	public String getMoney_reward() {
		return money_reward;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getComments() {
		return comments;
	}

	public String getXpoint() {
		return xpoint;
	}

	public String getYpoint() {
		return ypoint;
	}

	public int getIsmore() {
		return ismore;
	}

	public String getStatus() {
		return status;
	}
}
