/*
 * Collects endpoint URLs built by appending paths to one host string, plus two plain names that
 * carry no host.
 */
package com.example.properties;

public final class ConfigUrl {
	
	/**
	 * Same value as Constant.HOST_STRING but a separate constant; each is copied into its readers
	 * at compile time.
	 */
	public static final String host = "https://api.example";
	
	public static  final String find_Friend = host+"/index.php/Api/user/findfriends";
	public static final String add_friend =host+"/index.php/Api/user/addfriends";
	public static final String all_friend =host+"/index.php/Api/user/friendslist";
	public static final String dele_friend =host+"/index.php/Api/user/shanchuhaoyou";
	/**
	 * Same URL as Constant.NEARORDER.
	 */
	public static final String more_order_list=host+"/index.php/Api/message/near_order";
	public static final String sureHuo =host+"/index.php/Api/user/quhuo";
	
	//版本检测接口
	public static final String banben = host+"/index.php/Api/User/vers";
	public static final String receimage = "imagebroadcast";
	public static final String receimage2 = "imagebroadcast2";
	
	
	public static final String checkphone = host+"/index.php/Api/user/maillist";

}
