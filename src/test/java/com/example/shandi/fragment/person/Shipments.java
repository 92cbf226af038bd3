/*
 * Test helpers that create orders on the stub server by posting the same form requests the app's
 * screens post. send posts the sender's form and looks the new order up by the id in the reply;
 * take posts a courier's claim on an existing order. Both go through post, which fails the test
 * unless the reply carries err_code "1".
 */
package com.example.shandi.fragment.person;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import stubserver.StubServer;

/** Orders between two members, made with the server calls the send-goods and take-order screens make. */
class Shipments {

	/** The sender pays the reward in coins (sendgoods, sb=1), as SendLoadActivity posts it. */
	static StubServer.Order send(StubServer.Member sender, String goods, String reward) throws Exception {
		JSONObject r = post("https://freight.example/index.php/Api/index/sendgoods", "shrphone", "13900000009",
				"goods_name", goods, "goods_type", "文件", "weight", "2", "location", "长沙市岳麓区麓山南路",
				"destination", "长沙市芙蓉区五一大道", "vehicle", "不限", "arrive_time", "2015年01月02日 10:00",
				"money_reward", reward, "goods_price", "20", "comments", "轻放", "xpoint", "112.93", "xpoint2",
				"112.99", "ypoint", "28.17", "ypoint2", "28.19", "sb", "1", "contact", sender.contact, "token",
				sender.token, "member_id", sender.id, "phone", sender.phone);
		// The reply's id names the order the server just stored.
		return StubServer.order(r.getString("id"));
	}

	/** The courier takes it paying the goods price in coins (getorderll, sb=1), as OrderApplayActivity posts it. */
	static void take(StubServer.Member courier, StubServer.Order o) throws Exception {
		post("https://service.example/index.php/Api/index/getorderll", "token", courier.token, "member_id", courier.id,
				"member_name", courier.contact, "money_reward", "20.00", "sb", "1", "order_id", o.id);
	}

	/**
	 * kv alternates keys and values, and an odd length throws on the last key's missing value.
	 * Values are URL-encoded as UTF-8 but keys are not, so ("a", "x y", "b", "1") gives a=x+y&b=1.
	 */
	static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Turning on output makes the connection send the form as a POST body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// An HTTP error status makes getInputStream throw, so such replies fail before any
		// parsing.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(b);
		}
		JSONObject r = new JSONObject(b.toString("UTF-8"));
		// Any err_code other than "1" fails the test with the URL and the whole reply; a reply
		// with no err_code throws a JSONException instead.
		if (!"1".equals(r.getString("err_code"))) {
			throw new AssertionError(url + " refused: " + r);
		}
		return r;
	}
}
