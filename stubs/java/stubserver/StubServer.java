/*
 * Stand-in for the app's PHP backend (every index.php/Api/... path the app posts to) and for
 * Baidu's geocoder web API (api.map.baidu.com/geocoder/v2/).
 * An in-memory server on the JDK's com.sun.net.httpserver: HTTP on ${stub.ip}:${stub.httpPort},
 * HTTPS on ${stub.ip}:${stub.httpsPort} with the PKCS12 key ${stub.keystore}/${stub.storepass}.
 * Seed lists (goods types, cities, system messages, app version, places) come from /stubdata.json.
 * JDK + gson only: it runs on a plain JVM (main) and inside Robolectric's sandbox.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubServer implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final double NEAR_KM = 20, SAME_PLACE_KM = 3;
	static final Random RND = new Random();
	static final Map<String, Object> DENIED = m("err_code", "1001", "err_msg", "请登录");

	// ---- state, all public so tests can read it back ----

	public static class Member {
		public String id, phone, pswd, contact, name, intro = "", head = "", recname, token, realName, card;
		public double sb;
		public int integral, xy, idState; // idState: 0 none, 2 submitted and waiting, 1 approved
	}

	public static class Order {
		public String id, sn, onlyCode, shrphone, goodsName, type, weight, location, destination, vehicle,
				deliveryTimes, comments, xpoint, ypoint, xpoint2, ypoint2;
		public double reward, price, deposit;
		public int status; // 7 waiting for payment, 0 open, 1 taken, 4 picked up, 2 done, 3 cancelled
		public Member launch, receive;
		public Date added, finished;
	}

	/** A payment the payment service may confirm through /stub/pay: kind "charge", "order" or "take". */
	public static class Pay {
		public String kind, tn;
		public int id;
		public Member member;
		public Order order;
		public double amount;
		public boolean paid;
	}

	/** A care (关注) or a usual address. */
	public static class Addr {
		public int id;
		public Member member;
		public String location, destination;
		public double lng, lat, lng2, lat2;
	}

	public static class Account {
		public int id;
		public Member member;
		public boolean alipay;
		public String number, name;
	}

	public static class Friend {
		public int id;
		public Member member, friend;
	}

	/** A feedback text or a withdrawal request. */
	public static class Note {
		public Member member;
		public String text;
		public double amount;
		public Date time = new Date();
	}

	public static class Place {
		public String name, city, district, street, address;
		public double lat, lng;
	}

	public static class State {
		public final List<Member> members = new ArrayList<Member>();
		public final List<Order> orders = new ArrayList<Order>();
		public final List<Pay> pays = new ArrayList<Pay>();
		public final List<Addr> cares = new ArrayList<Addr>(), usual = new ArrayList<Addr>();
		public final List<Account> accounts = new ArrayList<Account>();
		public final List<Friend> friends = new ArrayList<Friend>();
		public final List<Note> feedback = new ArrayList<Note>(), withdrawals = new ArrayList<Note>();
		public final Map<String, String> codes = new HashMap<String, String>();
		public final Set<String> signs = new HashSet<String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** API requests that came in over plain http. */
		public final List<String> plain = new ArrayList<String>();
		int seq;
	}

	static State st;
	static JsonObject seed;
	static Place[] places;
	static HttpServer http, https;

	// ---- static API for the start and for tests ----

	public static synchronized void start() {
		if (http != null) return;
		if (st == null) reset();
		final Exception[] failed = new Exception[1];
		// servers made on a daemon thread get daemon dispatcher threads
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					bind();
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failed[0] != null) throw new RuntimeException(failed[0]);
	}

	static void bind() throws Exception {
		InetAddress ip = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
		StubServer handler = new StubServer();
		http = HttpServer.create(new InetSocketAddress(ip, Integer.getInteger("stub.httpPort", 80)), 50);
		http.createContext("/", handler);
		http.start();
		String ks = System.getProperty("stub.keystore");
		if (ks == null || !new File(ks).isFile()) return;
		char[] pw = System.getProperty("stub.storepass", "").toCharArray();
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, pw);
		}
		KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		f.init(k, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(f.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(ip, Integer.getInteger("stub.httpsPort", 443)), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(c));
		s.createContext("/", handler);
		s.start();
		https = s;
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = https = null;
	}

	/** Fresh empty state; the seed lists are read from stubdata.json. */
	public static synchronized void reset() {
		st = new State();
		if (seed != null) return;
		InputStream in = StubServer.class.getResourceAsStream("/stubdata.json");
		try {
			if (in == null) in = new FileInputStream("stubs/data/stubdata.json");
			seed = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		places = GSON.fromJson(seed.get("places"), Place[].class);
	}

	public static synchronized State state() {
		if (st == null) reset();
		return st;
	}

	public static synchronized String lastCode(String phone) {
		return state().codes.get(phone);
	}

	public static synchronized Member member(String phone) {
		state();
		return byPhone(phone);
	}

	/** An order by its order_id or its order number order_sn. */
	public static synchronized Order order(String idOrSn) {
		for (Order o : state().orders)
			if (o.id.equals(idOrSn) || o.sn.equals(idOrSn)) return o;
		return null;
	}

	/** A registered member with a login token already issued, for tests that skip registering. */
	public static synchronized Member addMember(String phone, String password, String contact, double sb) {
		state();
		Member u = newMember(phone, password, contact);
		u.sb = sb;
		u.token = token();
		return u;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server: http " + http.getAddress() + (https != null ? ", https " + https.getAddress() : ""));
		Thread.currentThread().join();
	}

	// ---- HTTP plumbing ----

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().toString(); // not getPath(): "//index.php/..." would parse as a host
		path = (path.startsWith("/") ? path.replaceAll("[?#].*", "") : ex.getRequestURI().getRawPath())
				.replaceAll("/+", "/").toLowerCase(Locale.ROOT);
		if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
		Object out;
		int status = 200;
		try {
			Req r = new Req(ex);
			synchronized (StubServer.class) {
				state();
				if (!(ex instanceof HttpsExchange) && path.startsWith("/index.php")) st.plain.add(path);
				out = route(path, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = "error: " + e;
			status = 500;
		}
		byte[] b;
		String type = "application/json; charset=utf-8";
		if (out == null) {
			status = 404;
			b = "not found".getBytes(UTF8);
		} else if (out instanceof byte[]) {
			b = (byte[]) out;
			type = "application/octet-stream";
		} else {
			b = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(UTF8);
			if (path.startsWith("/geocoder")) type = "text/javascript; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** The request's parameters: query string, url-encoded form or multipart (one file part). */
	static class Req {
		final Map<String, List<String>> p = new HashMap<String, List<String>>();
		byte[] file;

		Req(HttpExchange ex) throws IOException {
			if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
			byte[] body = bo.toByteArray();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			} else if (body.length > 0) form(new String(body, UTF8));
		}

		void add(String k, String v) {
			k = k.replaceAll("\\[\\d*\\]$", ""); // phone[], phone[0] -> phone
			if (!p.containsKey(k)) p.put(k, new ArrayList<String>());
			p.get(k).add(v);
		}

		void form(String s) {
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int e = kv.indexOf('=');
				add(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
			}
		}

		static String dec(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(UTF8);
			int i = find(b, sep, 0);
			while (i >= 0 && i + sep.length + 2 <= b.length && b[i + sep.length] != '-') {
				int start = i + sep.length + 2, next = find(b, sep, start), h = find(b, "\r\n\r\n".getBytes(UTF8), start);
				if (next < 0 || h < 0) return;
				String head = new String(b, start, h - start, UTF8);
				byte[] data = Arrays.copyOfRange(b, h + 4, next - 2);
				Matcher mn = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename=")) file = data;
				else if (mn.find()) add(mn.group(1), new String(data, UTF8));
				i = next;
			}
		}

		static int find(byte[] b, byte[] s, int from) {
			outer: for (int i = from; i <= b.length - s.length; i++) {
				for (int j = 0; j < s.length; j++)
					if (b[i + j] != s[j]) continue outer;
				return i;
			}
			return -1;
		}

		String get(String k) {
			return p.containsKey(k) ? p.get(k).get(0) : null;
		}

		/** The value, or "" when not sent. */
		String s(String k) {
			String v = get(k);
			return v == null ? "" : v.trim();
		}

		/** The first of two names that was sent (the same value sent under other names). */
		String s(String k, String k2) {
			return get(k) != null ? s(k) : s(k2);
		}

		List<String> list(String k) {
			return p.containsKey(k) ? p.get(k) : new ArrayList<String>();
		}
	}

	// ---- the endpoints ----

	static Object route(String path, Req r) {
		if (path.startsWith("/geocoder/v2")) return geocode(r);
		if (path.equals("/stub/pay")) return stubPay(r);
		if (st.files.containsKey(path)) return st.files.get(path);
		JsonObject ver = seed.getAsJsonObject("version");
		if (path.equals(ver.get("download").getAsString().toLowerCase(Locale.ROOT))) return ver.get("file").getAsString().getBytes(UTF8);
		if (!path.startsWith("/index.php/api/")) return null;
		String a = path.substring("/index.php/api/".length());
		Member me = byId(r.get("member_id"));
		if (me != null && !eq(me.token, r.get("token"))) me = null; // me: the member when the token matches
		switch (a) {
		// A. account
		case "user/getyzm": {
			String phone = r.s("phone");
			String code = String.format("%06d", RND.nextInt(1000000));
			st.codes.put(phone, code);
			System.out.println("code for " + phone + ": " + code);
			return ok("验证码已发送");
		}
		case "user/regsave": {
			String phone = r.s("phone");
			if (!codeOk(phone, r.s("code"))) return m("err_code", "0", "err_msg", "验证码错误");
			if (byPhone(phone) != null) return m("err_code", "3", "err_msg", "该号码已注册");
			newMember(phone, r.s("member_pswd"), r.s("contact")).recname = r.s("recname");
			return ok("注册成功");
		}
		case "user/login": {
			Member u = byPhone(r.s("phone"));
			if (u == null || !eq(u.pswd, r.get("member_pswd"))) return m("err_code", "0", "err_msg", "用户名或者密码错误");
			if (u.token == null) u.token = token();
			return m("err_code", "1", "err_msg", "登陆成功", "token", u.token, "data", m("member_id", u.id, "contact", u.contact,
					"member_name", u.name, "phone", u.phone, "sb", money(u.sb), "head_img", u.head, "token", u.token));
		}
		case "user/resetpwd": {
			Member u = byPhone(r.s("phone"));
			if (u == null || !codeOk(u.phone, r.s("code")) || r.s("member_pswd").isEmpty()) return fail("修改失败");
			u.pswd = r.s("member_pswd");
			return ok("密码修改成功");
		}
		case "person/updatenum": {
			if (me == null) return DENIED;
			String np = r.s("newphone");
			if (!me.phone.equals(r.s("phone")) || !codeOk(me.phone, r.s("code")) || np.isEmpty() || byPhone(np) != null)
				return fail("更换失败");
			me.phone = np;
			return ok("更换成功");
		}
		// B. profile and personal center
		case "person":
			if (me == null) return DENIED;
			return m("contact", me.contact, "member_name", me.name, "phone", me.phone, "order_number", String.valueOf(taken(me)),
					"shipments", String.valueOf(sent(me)), "integral", String.valueOf(me.integral), "sb", money(me.sb),
					"xy", String.valueOf(me.xy), "head_img", me.head);
		case "person/myziliao":
			if (me == null) return DENIED;
			return m("member_name", me.name, "gerenjieshao", me.intro, "head_img", me.head);
		case "person/updatename":
			if (me == null) return DENIED;
			me.name = r.s(r.get("member name") != null ? "member name" : "member_name");
			return m("err_code", "1", "err_msg", "修改成功", "member_name", me.name);
		case "person/updatejieshao":
			if (me == null) return DENIED;
			me.intro = r.s("gerenjieshao");
			return m("err_code", "1", "err_msg", "修改成功", "gerenjieshao", me.intro);
		case "person/upload_img": {
			if (me == null) return DENIED;
			// a multipart file part (MyPerson) or Base64 text (PersonalCenterFragment)
			byte[] img = r.file != null ? r.file : Base64.getMimeDecoder().decode(r.s("photo"));
			if (img.length == 0) return m("err_code", "1", "err_msg", "上传失败");
			String p = "/upload/head_" + me.id + "_" + next() + ".jpg";
			st.files.put(p, img);
			me.head = base() + p;
			return m("err_code", "0", "err_msg", "上传成功", "head_img", me.head);
		}
		case "person/courier":
			if (me == null) return DENIED;
			if (me.idState == 0 && !r.s("real_name").isEmpty() && !r.s("card").isEmpty()) {
				me.realName = r.s("real_name");
				me.card = r.s("card");
				me.idState = 2;
				return m("err_code", "4", "err_msg", "身份信息已提交");
			}
			if (me.idState == 0) return m("err_code", "0", "err_msg", "未提交");
			return m("err_code", String.valueOf(me.idState), "data", m("contact", me.realName, "id_card", me.card));
		case "person/deliverylist": {
			if (tokenOwner(r.get("token")) == null) return DENIED; // the member asked for may be a friend
			Member u = byId(r.get("member_id"));
			if (u == null) return fail("没有该会员");
			return m("fahuo", ranking(u, true), "jiedan", ranking(u, false));
		}
		case "person/feedback": {
			if (me == null) return DENIED;
			Note n = new Note();
			n.member = me;
			n.text = r.s("content");
			st.feedback.add(n);
			return ok("提交成功");
		}
		// C. sending goods and UnionPay
		case "index/goodstype":
			return seedList("goodstypes", "goodstype");
		case "index/sendgoods": {
			if (me == null) return DENIED;
			Order o = newOrder(me, r);
			if (o == null) return fail("发货失败");
			if (r.s("sb").equals("1")) {
				if (me.sb < o.reward) return m("err_code", "2", "err_msg", "闪币余额不足");
				me.sb = round(me.sb - o.reward);
				o.status = 0;
			} else o.status = 7; // Alipay: waits for the payment service (/stub/pay kind=order)
			addOrder(o);
			return m("err_code", "1", "err_msg", "发货成功", "id", o.id);
		}
		case "user/yinlianzhifu": {
			Member u = byId(r.get("member_id"));
			if (u == null) return fail("没有该会员");
			Pay p = new Pay();
			p.member = u;
			p.amount = round(num(r.s("money"), 0) / 100);
			String recode = r.s("recode");
			if (recode.equals("银联发货")) {
				p.kind = "order";
				p.order = newOrder(u, r);
				if (p.order == null) return fail("发货失败");
				p.order.status = 7;
				addOrder(p.order);
			} else if (recode.equals("银联接单")) {
				p.kind = "take";
				p.order = orderById(r.get("order_id"));
				if (p.order == null) return fail("订单不存在");
				if (p.order.launch == u) return m("err_code", "2", "err_msg", "不能接自己的单");
			} else p.kind = "charge";
			p.id = next();
			p.tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", p.id);
			st.pays.add(p);
			return m("err_code", "1", "tn", p.tn, "order_id", p.order != null ? p.order.id : String.valueOf(p.id));
		}
		// D. finding and taking orders
		case "index/orderaddress":
			return seedList("cities", "name");
		case "message/near_order":
			return nearOrder(r);
		case "message/out_order":
			return outOrder(byId(r.get("member_id")), num(r.s("xpoint"), 0), num(r.s("ypoint"), 0));
		case "index/getorderll": {
			if (me == null) return DENIED;
			Order o = orderById(r.get("order_id"));
			if (o == null) return fail("订单不存在");
			if (o.launch == me) return m("err_code", "2", "err_msg", "不能接自己的单");
			if (o.status != 0) return m("err_code", "3", "err_msg", "该订单已被接");
			double amount = r.get("money_reward") != null ? num(r.s("money_reward"), 0) : o.price;
			if (r.s("sb").equals("1")) {
				if (me.sb < amount) return m("err_code", "3", "err_msg", "闪币余额不足");
				me.sb = round(me.sb - amount);
				take(o, me, amount);
				return m("err_code", "1", "err_msg", "接单成功", "id", o.id);
			}
			Pay p = new Pay(); // Alipay: taken when the payment service confirms (/stub/pay kind=take)
			p.kind = "take";
			p.id = next();
			p.member = me;
			p.order = o;
			p.amount = amount;
			st.pays.add(p);
			return m("err_code", "1", "err_msg", "等待支付", "id", p.id);
		}
		// E. order history and life
		case "person/historyorder":
		case "person/historysend": {
			if (me == null) return DENIED;
			boolean mine = a.endsWith("send");
			List<Object> all = new ArrayList<Object>();
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				Order o = st.orders.get(i);
				if ((mine ? o.launch : o.receive) == me) all.add(orderJson(o, mine));
			}
			int p = Math.max(1, (int) num(r.s("pagenow"), 1));
			return all.subList(Math.min(all.size(), (p - 1) * 10), Math.min(all.size(), p * 10));
		}
		case "user/quhuo": {
			Order o = orderById(r.get("order_id"));
			if (o == null || o.status != 1) return fail("操作失败");
			o.status = 4;
			return ok("操作成功");
		}
		case "person/querenshouhuo": {
			Order o = orderById(r.get("order_id"));
			if (o == null || o.status != 4 || !o.onlyCode.equals(r.s("only_code"))) return fail("唯一码错误");
			o.status = 2;
			o.finished = new Date();
			o.receive.sb = round(o.receive.sb + o.reward + o.deposit); // the reward, and the deposit back
			o.receive.xy++;
			return ok("提交成功");
		}
		case "person/quxiaoorder": {
			Order o = orderById(r.get("order_id"));
			if (o == null || o.status != 0) return refused(o);
			o.status = 3;
			o.launch.sb = round(o.launch.sb + o.reward);
			return ok("撤销成功");
		}
		case "person/cancelord": {
			Order o = orderById(r.get("order_id"));
			Member u = byId(r.get("member_id"));
			if (o == null || o.status != 1 || u == null || (u != o.receive && u != o.launch)) return refused(o);
			o.receive.sb = round(o.receive.sb + o.deposit);
			o.deposit = 0;
			if (u == o.receive) { // the courier gives the order back
				o.receive = null;
				o.status = 0;
			} else { // the sender cancels it
				o.launch.sb = round(o.launch.sb + o.reward);
				o.status = 3;
			}
			return ok("撤销成功");
		}
		case "person/yanzhengshijian": {
			Order o = orderById(r.get("order_id"));
			return o != null && o.status == 0 ? ok("可以修改赏金") : fail("不能修改赏金");
		}
		case "person/updateshangjin": {
			Order o = orderById(r.get("order_id"));
			double add = num(r.s("jinge"), 0);
			if (o == null || o.status != 0 || add <= 0 || o.launch.sb < add) return fail("修改失败");
			o.launch.sb = round(o.launch.sb - add);
			o.reward = round(o.reward + add);
			return ok("修改成功");
		}
		case "message/follow_order": {
			if (me == null) return DENIED;
			Order o = order(r.s("order_sn"));
			if (o == null) return fail("没有该订单");
			Map<String, Object> d = orderJson(o, false);
			try { // this screen shows delivery_times as it comes: the server gives it as text
				d.put("delivery_times", new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(Long.parseLong(o.deliveryTimes) * 1000)));
			} catch (NumberFormatException e) {
				// a time that was not a picker's text stays as sent
			}
			return m("err_code", "2", "err_msg", "查询成功", "data", d);
		}
		// F. money
		case "user/addcharge": {
			Member u = byId(r.get("member_id"));
			double amount = num(r.s("shanbizhi"), 0);
			if (u == null || amount <= 0) return fail("充值失败");
			Pay p = new Pay(); // credited when the payment service confirms (/stub/pay kind=charge)
			p.kind = "charge";
			p.id = next();
			p.member = u;
			p.amount = round(amount);
			st.pays.add(p);
			return m("err_code", "1", "err_msg", "等待支付", "id", p.id);
		}
		case "user/get_zfn": {
			if (me == null) return DENIED;
			List<Object> yhk = new ArrayList<Object>(), zfb = new ArrayList<Object>();
			for (Account c : st.accounts)
				if (c.member == me) {
					if (c.alipay) zfb.add(m("id", String.valueOf(c.id), "zhifubao", c.number, "zhifubao_name", c.name));
					else yhk.add(m("id", String.valueOf(c.id), "yinhangk", c.number, "yinhangk_name", c.name));
				}
			if (yhk.isEmpty() && zfb.isEmpty()) return fail("暂无数据");
			return m("err_code", "1", "yhk", yhk.isEmpty() ? null : yhk, "zfb", zfb.isEmpty() ? null : zfb);
		}
		case "user/bangding": {
			if (me == null) return DENIED;
			int n = 0;
			for (Account c : st.accounts)
				if (c.member == me) n++;
			Account c = new Account();
			c.alipay = !r.s("zhifubao").isEmpty();
			c.number = r.s(c.alipay ? "zhifubao" : "yinhangk");
			c.name = r.s(c.alipay ? "zhifubao_name" : "yinhangk_name");
			if (n >= 5 || c.number.isEmpty()) return fail("添加失败");
			c.id = next();
			c.member = me;
			st.accounts.add(c);
			return ok("添加成功");
		}
		case "user/del_zf": {
			if (me == null) return DENIED;
			for (Iterator<Account> it = st.accounts.iterator(); it.hasNext();) {
				Account c = it.next();
				if (c.member == me && String.valueOf(c.id).equals(r.s("id"))) {
					it.remove();
					return ok("删除成功");
				}
			}
			return fail("删除失败");
		}
		case "user/tixian": {
			if (me == null) return DENIED;
			double amount = num(r.s("jinge"), 0);
			if (amount <= 0) return fail("提现失败");
			if (amount > me.sb) return m("err_code", "2", "err_msg", "提现余额不足");
			me.sb = round(me.sb - amount);
			Note n = new Note();
			n.member = me;
			n.text = r.s("yinhangk");
			n.amount = amount;
			st.withdrawals.add(n);
			return ok("提现申请成功");
		}
		// G. cares and usual addresses
		case "person/common":
			if (me == null) return DENIED;
			return m("err_code", "1", "data", addrs(st.cares, me));
		case "person/myfoucsadd": {
			if (me == null) return DENIED;
			Addr c = new Addr();
			c.id = next();
			c.member = me;
			c.location = r.s("location");
			c.destination = r.s("destination");
			c.lng = num(r.s("lng_location"), 0);
			c.lat = num(r.s("lat_location"), 0);
			c.lng2 = num(r.s("lng_destination"), 0);
			c.lat2 = num(r.s("lat_destination"), 0);
			st.cares.add(c);
			return addrs(st.cares, me);
		}
		case "person/changyongdi":
			if (me == null) return DENIED;
			return addrs(st.usual, me);
		case "person/desccommon":
			for (List<Addr> l : Arrays.asList(st.cares, st.usual))
				for (Iterator<Addr> it = l.iterator(); it.hasNext();)
					if (String.valueOf(it.next().id).equals(r.s("id"))) {
						it.remove();
						return ok("删除成功");
					}
			return fail("删除失败");
		// H. friends
		case "user/friendslist": {
			List<Object> l = new ArrayList<Object>();
			for (Friend f : st.friends)
				if (f.member.id.equals(r.s("member_id")))
					l.add(m("id", f.id, "hymember_id", f.friend.id, "member_name", f.friend.name, "gerenjieshao", f.friend.intro,
							"head_img", f.friend.head, "phone", f.friend.phone));
			return l;
		}
		case "user/shanchuhaoyou":
			for (Iterator<Friend> it = st.friends.iterator(); it.hasNext();)
				if (String.valueOf(it.next().id).equals(r.s("id"))) {
					it.remove();
					return ok("删除好友成功");
				}
			return fail("删除好友失败");
		case "user/findfriends": {
			Member u = byId(r.get("member_id")), f = byPhone(r.s("phone"));
			if (f == null) return fail("该手机号码没有注册会员");
			return m("err_code", "1", "code", f == u || isFriend(u, f) ? 2 : 1, "data", m("member_id", f.id, "member_name", f.name,
					"gerenjieshao", f.intro, "head_img", f.head, "phone", f.phone));
		}
		case "user/addfriends": {
			Member u = byId(r.get("memember_id")), f = byId(r.get("hymember_id"));
			if (u == null || f == null || u == f || isFriend(u, f)) return fail("添加失败");
			Friend fr = new Friend();
			fr.id = next();
			fr.member = u;
			fr.friend = f;
			st.friends.add(fr);
			return ok("添加成功");
		}
		case "user/maillist": {
			Member u = byId(r.get("member_id"));
			List<Object> l = new ArrayList<Object>();
			for (String phone : r.list("phone")) {
				String d = phone.replaceAll("[^0-9]", "");
				Member f = byPhone(d.length() == 13 && d.startsWith("86") ? d.substring(2) : d);
				if (f != u || f == null) // 1 add, 2 already a friend, 4 no member: invite by SMS
					l.add(m("phone", phone, "member_id", f == null ? "" : f.id, "code", f == null ? 4 : isFriend(u, f) ? 2 : 1));
			}
			return l;
		}
		// I. miscellaneous
		case "index/sign": {
			if (me == null) return DENIED;
			if (!st.signs.add(me.id + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
				return m("err_code", "2", "err_msg", "您今天已经签到了");
			me.integral++;
			return ok("签到成功，积分+1，当前积分" + me.integral);
		}
		case "message/system": {
			if (me == null) return DENIED;
			List<?> all = GSON.fromJson(seed.get("messages"), List.class);
			int p = Math.max(1, (int) num(r.s("pagenow"), 1));
			if (all.isEmpty()) return "false";
			return all.subList(Math.min(all.size(), (p - 1) * 10), Math.min(all.size(), p * 10));
		}
		case "user/vers":
			return m("err_code", "1", "data", Arrays.asList(m("version", ver.get("version").getAsString(), "msg",
					ver.get("msg").getAsString(), "download", ver.get("download").getAsString())));
		default:
			return null;
		}
	}

	/**
	 * Stands for the payment service's notification to the backend (Alipay's notify_url, UnionPay's
	 * backUrl): the payment stand-ins call it when a test has made them pay. POST kind = "charge" (an
	 * addcharge record: the member's coins rise by its amount), "order" (an order waiting for payment
	 * becomes open, status 7 -> 0) or "take" (a take-order payment: the courier takes the order), with
	 * id = the id the app got from addcharge / sendgoods / getorderll; or tn = a UnionPay transaction
	 * number from yinlianzhifu, which says itself what it pays for. {"err_code":"1"} when paid.
	 */
	static Object stubPay(Req r) {
		Pay p = null;
		for (Pay q : st.pays)
			if (r.get("tn") != null ? r.s("tn").equals(q.tn) : q.tn == null && q.kind.equals(r.s("kind")) && r.s("id").equals(String.valueOf(q.id)))
				p = q;
		if (p == null && r.get("tn") == null && r.s("kind").equals("order")) { // a sendgoods order paid by Alipay
			p = new Pay();
			p.kind = "order";
			p.order = orderById(r.get("id"));
		}
		boolean done = false;
		if (p != null && !p.paid) {
			if (p.kind.equals("charge")) {
				p.member.sb = round(p.member.sb + p.amount);
				done = true;
			} else if (p.kind.equals("order") && p.order != null && p.order.status == 7) {
				p.order.status = 0;
				done = true;
			} else if (p.kind.equals("take") && p.order.status == 0 && p.order.launch != p.member) {
				take(p.order, p.member, p.amount);
				done = true;
			}
			p.paid = done;
		}
		return m("err_code", done ? "1" : "0");
	}

	/** Baidu geocoder: JSONP, status 0 with result.location for a known place, 1 otherwise. */
	static Object geocode(Req r) {
		Place p = place(r.s("address"), r.s("city"));
		// Only an address that matches one of the places seeded from stubdata.json is found here,
		// and a found place always gets the same fixed precise, confidence and level values.
		// Baidu's geocoder resolves any address it knows and works out those values for each
		// result.
		Object o = p == null ? m("status", 1, "msg", "无相关结果", "results", new ArrayList<Object>())
				: m("status", 0, "result", m("location", m("lng", p.lng, "lat", p.lat), "precise", 1, "confidence", 80, "level", "地产小区"));
		// The reply is always wrapped in renderOption, and the request's callback and ak
		// parameters are never read. Baidu's geocoder names the wrapper after the request's
		// callback parameter and turns away a request that has no valid ak.
		return "renderOption&&renderOption(" + GSON.toJson(o) + ")";
	}

	/** near_order: (d) state=1 at one point; (c) region+origin+destination; (a)(b) around a point. */
	static Object nearOrder(Req r) {
		List<Order> open = new ArrayList<Order>();
		for (int i = st.orders.size() - 1; i >= 0; i--)
			if (st.orders.get(i).status == 0) open.add(st.orders.get(i));
		if (r.get("state") != null) { // every open order at exactly this point; always err_code 1
			List<Object> l = new ArrayList<Object>();
			for (Order o : open)
				if (o.xpoint.equals(r.s("xpoint")) && o.ypoint.equals(r.s("ypoint"))) l.add(orderJson(o, false));
			return m("err_code", "1", "data", l);
		}
		List<Order> found = new ArrayList<Order>();
		final double x = num(r.s("xpoint"), 0), y = num(r.s("ypoint"), 0);
		if (r.get("region") != null) {
			for (Order o : open)
				if ((r.s("region").isEmpty() || like(o.location, r.s("region")))
						&& same(r.s("origin"), 0, 0, o.location, num(o.xpoint, 0), num(o.ypoint, 0))
						&& same(r.s("destination"), 0, 0, o.destination, num(o.xpoint2, 0), num(o.ypoint2, 0)))
					found.add(o);
		} else {
			for (Order o : open)
				if (x == 0 && y == 0 || km(x, y, num(o.xpoint, 0), num(o.ypoint, 0)) <= NEAR_KM) found.add(o);
			Collections.sort(found, new Comparator<Order>() {
				public int compare(Order a, Order b) {
					return Double.compare(km(x, y, num(a.xpoint, 0), num(a.ypoint, 0)), km(x, y, num(b.xpoint, 0), num(b.ypoint, 0)));
				}
			});
		}
		// one element per start point: ismore 1 = the order itself, more = how many orders are there
		Map<String, List<Order>> at = new LinkedHashMap<String, List<Order>>();
		for (Order o : found) {
			if (!at.containsKey(o.xpoint + "," + o.ypoint)) at.put(o.xpoint + "," + o.ypoint, new ArrayList<Order>());
			at.get(o.xpoint + "," + o.ypoint).add(o);
		}
		List<Object> l = new ArrayList<Object>();
		for (List<Order> g : at.values()) {
			Map<String, Object> e = orderJson(g.get(0), false);
			e.put("ismore", g.size());
			l.add(e);
		}
		return l.isEmpty() ? fail("没有订单") : m("err_code", "1", "data", l);
	}

	/**
	 * out_order: 2 with open orders matching one of the member's cares (with only_code, which the screen the notice
	 * opens shows), else 1 with orders nearby, else 0.
	 */
	static Object outOrder(Member u, double x, double y) {
		List<Object> cared = new ArrayList<Object>(), near = new ArrayList<Object>();
		for (int i = st.orders.size() - 1; i >= 0; i--) {
			Order o = st.orders.get(i);
			if (o.status != 0 || o.launch == u) continue;
			double ox = num(o.xpoint, 0), oy = num(o.ypoint, 0);
			for (Addr c : st.cares)
				if (c.member == u && same(c.location, c.lng, c.lat, o.location, ox, oy)
						&& same(c.destination, c.lng2, c.lat2, o.destination, num(o.xpoint2, 0), num(o.ypoint2, 0))) {
					cared.add(orderJson(o, true));
					break;
				}
			if ((x != 0 || y != 0) && km(x, y, ox, oy) <= NEAR_KM) near.add(orderJson(o, false));
		}
		if (!cared.isEmpty()) return m("err_code", "2", "data", cared);
		return near.isEmpty() ? fail("没有新订单") : m("err_code", "1", "data", near);
	}

	// ---- helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Map<String, Object> ok(String msg) {
		return m("err_code", "1", "err_msg", msg);
	}

	static Map<String, Object> fail(String msg) {
		return m("err_code", "0", "err_msg", msg);
	}

	/** A refused cancel: the sender's screen shows the order's status and err_msg. */
	static Map<String, Object> refused(Order o) {
		return m("err_code", "0", "err_msg", "撤销失败", "status", o == null ? "" : String.valueOf(o.status));
	}

	static List<Object> seedList(String list, String key) {
		List<Object> l = new ArrayList<Object>();
		for (Object s : GSON.fromJson(seed.get(list), List.class)) l.add(m(key, s));
		return l;
	}

	static boolean eq(String a, String b) {
		return a != null && a.equals(b);
	}

	/** Either text contains the other. */
	static boolean like(String a, String b) {
		return !a.isEmpty() && !b.isEmpty() && (a.contains(b) || b.contains(a));
	}

	/** The same place: the texts are alike, or their points (given or geocoded) are close. */
	static boolean same(String text, double lng, double lat, String other, double olng, double olat) {
		if (like(text, other)) return true;
		Place p = lng == 0 && lat == 0 ? place(text, "") : null;
		if (p != null) {
			lng = p.lng;
			lat = p.lat;
		}
		return (lng != 0 || lat != 0) && (olng != 0 || olat != 0) && km(lng, lat, olng, olat) <= SAME_PLACE_KM;
	}

	static Place place(String address, String city) {
		for (Place p : places)
			if (!address.isEmpty() && (city.isEmpty() || like(p.city, city)) && (like(address, p.name) || like(address, p.address)))
				return p;
		return null;
	}

	static double km(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
	}

	static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static int next() {
		return ++st.seq;
	}

	static String token() {
		return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
	}

	/** This server's http address on one of the app's host names (for image URLs). */
	static String base() {
		int port = http != null ? http.getAddress().getPort() : 80;
		return "http://api.example" + (port == 80 ? "" : ":" + port);
	}

	static boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(st.codes.get(phone));
	}

	static Member newMember(String phone, String pswd, String contact) {
		Member u = new Member();
		u.id = String.valueOf(next());
		u.phone = phone;
		u.pswd = pswd;
		u.contact = contact;
		u.name = phone;
		st.members.add(u);
		return u;
	}

	static Member byPhone(String phone) {
		for (Member u : st.members)
			if (u.phone.equals(phone)) return u;
		return null;
	}

	static Member byId(String id) {
		for (Member u : st.members)
			if (u.id.equals(id)) return u;
		return null;
	}

	static Member tokenOwner(String token) {
		for (Member u : st.members)
			if (eq(u.token, token)) return u;
		return null;
	}

	static Order orderById(String id) {
		for (Order o : st.orders)
			if (o.id.equals(id)) return o;
		return null;
	}

	static boolean isFriend(Member u, Member f) {
		for (Friend fr : st.friends)
			if (fr.member == u && fr.friend == f) return true;
		return false;
	}

	static int sent(Member u) {
		int n = 0;
		for (Order o : st.orders)
			if (o.launch == u && o.status != 7) n++;
		return n;
	}

	static int taken(Member u) {
		int n = 0;
		for (Order o : st.orders)
			if (o.receive == u) n++;
		return n;
	}

	/** An order from sendgoods or yinlianzhifu (which names the date and the points differently). */
	static Order newOrder(Member u, Req r) {
		Order o = new Order();
		o.reward = round(num(r.s("money_reward"), -1));
		if (o.reward <= 0) return null;
		o.price = round(num(r.s("goods_price"), 0));
		o.id = String.valueOf(next());
		o.added = new Date();
		o.sn = new SimpleDateFormat("yyyyMMdd").format(o.added) + String.format("%04d", Integer.parseInt(o.id));
		o.onlyCode = String.format("%06d", RND.nextInt(1000000));
		o.launch = u;
		o.shrphone = r.s("shrphone");
		o.goodsName = r.s("goods_name");
		o.type = r.s("goods_type");
		o.weight = r.s("weight");
		o.location = r.s("location");
		o.destination = r.s("destination");
		o.vehicle = r.s("vehicle");
		o.comments = r.s("comments");
		String t = r.s("arrive_time", "delivery_times");
		try { // the picker's text becomes Unix seconds, which the app's Utils.getStrTime formats
			o.deliveryTimes = String.valueOf(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(t).getTime() / 1000);
		} catch (Exception e) {
			o.deliveryTimes = t;
		}
		o.xpoint = r.s("xpoint", "location_x");
		o.ypoint = r.s("ypoint", "destination_y");
		o.xpoint2 = r.s("xpoint2", "location_x2");
		o.ypoint2 = r.s("ypoint2", "destination_y2");
		return o;
	}

	/** Adds the order, and its start and destination to the sender's usual addresses. */
	static void addOrder(Order o) {
		st.orders.add(o);
		for (Addr a : st.usual)
			if (a.member == o.launch && a.location.equals(o.location) && a.destination.equals(o.destination)) return;
		Addr a = new Addr();
		a.id = next();
		a.member = o.launch;
		a.location = o.location;
		a.destination = o.destination;
		a.lng = num(o.xpoint, 0);
		a.lat = num(o.ypoint, 0);
		a.lng2 = num(o.xpoint2, 0);
		a.lat2 = num(o.ypoint2, 0);
		st.usual.add(a);
	}

	static void take(Order o, Member courier, double deposit) {
		o.receive = courier;
		o.deposit = round(deposit);
		o.status = 1;
	}

	static List<Object> addrs(List<Addr> l, Member u) {
		List<Object> out = new ArrayList<Object>();
		for (Addr a : l)
			if (a.member == u) out.add(m("id", String.valueOf(a.id), "location", a.location, "destination", a.destination));
		return out;
	}

	/** One order as the lists read it; the receiver's code only_code only in the sender's own list and the cared-order notice. */
	static Map<String, Object> orderJson(Order o, boolean withCode) {
		Member c = o.receive;
		return m("order_id", o.id, "order_sn", o.sn, "status", String.valueOf(o.status), "launch_id", o.launch.id,
				"launch_name", o.launch.contact, "phone", o.launch.phone, "receive_id", c == null ? null : c.id,
				"receive_name", c == null ? null : c.contact, "m_phone", c == null ? null : c.phone, "only_code",
				withCode ? o.onlyCode : "", "shrphone", o.shrphone, "goods_name", o.goodsName, "type", o.type, "goods_type",
				o.type, "weight", o.weight, "location", o.location, "destination", o.destination, "vehicle", o.vehicle,
				"delivery_times", o.deliveryTimes, "money_reward", money(o.reward), "goods_price", money(o.price), "deposit",
				money(o.deposit), "comments", o.comments, "xpoint", o.xpoint, "ypoint", o.ypoint, "xpoint2", o.xpoint2,
				"ypoint2", o.ypoint2, "addtime", String.valueOf(o.added.getTime() / 1000), "finish_times",
				o.finished == null ? "" : String.valueOf(o.finished.getTime() / 1000));
	}

	/** deliverylist: completed orders sent (fahuo) or taken (jiedan) last week and last month, with ranks. */
	static Map<String, Object> ranking(Member u, boolean sent) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int field : new int[] { Calendar.WEEK_OF_YEAR, Calendar.MONTH }) {
			String period = field == Calendar.MONTH ? "shangyue" : "shangzhou";
			int num = done(u, sent, field), sum = done(u, sent, -1), rank = 1, rank2 = 1;
			if (num == 0 && sum == 0) {
				out.put(period, "");
				continue;
			}
			for (Member o : st.members) {
				if (done(o, sent, field) > num) rank++;
				if (done(o, sent, -1) > sum) rank2++;
			}
			Calendar now = Calendar.getInstance();
			now.add(field, -1);
			out.put(period, m("num", num, "paiming", rank, "sum", sum, "paiming2", rank2, field == Calendar.MONTH ? "month" : "week",
					field == Calendar.MONTH ? now.get(Calendar.MONTH) + 1 : now.get(Calendar.WEEK_OF_YEAR)));
		}
		return out;
	}

	/** Completed orders of a member, in the last week or month (field) or all (-1). */
	static int done(Member u, boolean sent, int field) {
		Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
		if (field >= 0) now.add(field, -1);
		int n = 0;
		for (Order o : st.orders) {
			if (o.status != 2 || (sent ? o.launch : o.receive) != u) continue;
			c.setTime(o.finished);
			if (field < 0 || c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(field) == now.get(field)) n++;
		}
		return n;
	}
}
