/*
 * Immutable message record set once through the constructor; title, date and content are readable
 * through getters, id has no getter.
 */
package com.example.shandi.entity;

/**
 * 一条系统消息
 */
public class SysMsg {

	private String id;
	private String msg_title;
	private String date;
	private String msg_content;

	public SysMsg(String id, String msg_title, String date, String msg_content) {
		this.id = id;
		this.msg_title = msg_title;
		this.date = date;
		this.msg_content = msg_content;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public String getDate() {
		return date;
	}

	public String getMsg_content() {
		return msg_content;
	}
}
