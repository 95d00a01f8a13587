/*
 * Stand-in for the app's server: the HTTP API the client calls under ApiUrls.apiBase
 * ("/api:<name>", POST, the envelope built by net/RequestManager). Written from the client's calls
 * only; in memory, on the JDK's com.sun.net.httpserver, with org.json.
 *
 * Reply: always {status, code, msg, timestamp, value}; "200" = success, lists are [].
 * Codes it keeps: user type 1 lawyer / 2 personal / 3 company / 4 visitor; auth 4 not submitted,
 * 2 verified (this stand-in has no reviewer, so a submitted verification is accepted at once);
 * level 1 normal / 2 verified; pay_status 1 no pay password / 2 set; finish_flg 0 open / 1 done;
 * debt_status 1 open / 2 taken / 3 finished / 4 cancelled; clue record_status 1 terms open ->
 * 4 provider made the contract -> 2 publisher signed, executing -> 3 done. Times are epoch ms
 * strings (also the paging cursors last_time / update_time).
 */
package server;

import com.app.rrzclient.utils.PasswordUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

	static final int PAGE = 10;
	static final String OSS_KEY_ID = "standin", OSS_KEY_SECRET = "standin-oss-secret";
	static final String[] USER_KEYS = {"id", "token", "type", "auth", "level", "nick", "face_uri", "pay_status", "im_usr", "im_pwd",
			"phone", "email", "name", "gender", "nation", "id_number", "lawyer_firm", "lawyer_num", "lawyer_firm_leader",
			"lawyer_firm_province", "lawyer_firm_city", "lawyer_firm_district", "lawyer_firm_province_code", "lawyer_firm_city_code",
			"lawyer_firm_district_code", "lawyer_detail_address", "corporation_organization_num", "corporation_real_name",
			"corporation_identify_num", "failure_reason", "evaluation", "update_time", "finder_phone", "attention_area", "attention_debt_type"};
	static final String[] DEBT_KEYS = {"debt_id", "debt_type", "user_id", "debtee_name", "debter_name", "debt_price", "debt_principal",
			"debt_derivative", "debt_commission_ratio", "debt_bond", "debt_category", "debt_category_extra", "debt_time",
			"judgment_court", "judgment_number", "claim", "appoint_lawyer", "fulfil_term", "debt_province", "debt_city",
			"debt_destrict", "debt_create_time", "level", "finish_flg", "debt_status", "order_user_id", "record_id"};

	/** id -> user; keys starting with "_" (password, pay password, balance, ...) never leave the server. */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** id -> debt */
	public final Map<String, JSONObject> debts = new LinkedHashMap<String, JSONObject>();
	/** lawyer bids (LawyerInfo rows), reward clues (DebtRecordBean rows), transfer intents (TransferBean rows) */
	public final List<JSONObject> bids = new ArrayList<JSONObject>(), clues = new ArrayList<JSONObject>(),
			intents = new ArrayList<JSONObject>(), payments = new ArrayList<JSONObject>(), evaluations = new ArrayList<JSONObject>(),
			reports = new ArrayList<JSONObject>(), messages = new ArrayList<JSONObject>(),
			banners = new ArrayList<JSONObject>();
	/** "userId#debtId" */
	public final Set<String> favourites = new LinkedHashSet<String>();
	/** "terminal#category" -> last code sent */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();

	private HttpServer http;
	private int nextId = 1000;
	private long clock;
	private JSONObject me;
	private final SecureRandom random = new SecureRandom();

	static class Fail extends RuntimeException {
		final String status, code;

		Fail(String status, String code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	static Fail fail(String msg) {
		return new Fail("400", "SYS00400", msg);
	}

	public static ApiServer start(int port) {
		ApiServer s = new ApiServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::exchange);
		s.http.start();
		String base = "http://127.0.0.1:" + s.port() + "/";
		s.banners.add(new JSONObject(map("path", base + "banner/1.png", "uri", base + "banner/1.html?id=1")));
		s.banners.add(new JSONObject(map("path", base + "banner/2.png", "uri", base + "banner/2.html?id=2")));
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("apiBase=http://127.0.0.1:" + s.port() + "/api:");
	}

	// ---- small queries for tests ----

	public JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values())
			if (phone.equals(u.optString("phone"))) return u;
		return null;
	}

	public String lastCode(String terminal) {
		String last = null;
		for (Map.Entry<String, String> e : codes.entrySet())
			if (e.getKey().startsWith(terminal + "#")) last = e.getValue();
		return last;
	}

	public List<JSONObject> debtsOf(String userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject d : debts.values())
			if (userId.equals(d.optString("user_id"))) l.add(d);
		return l;
	}

	/** A registered user with this phone and (already encrypted) password; its public fields. */
	public synchronized JSONObject signUp(String type, String phone, String password) {
		JSONObject u = newUser(type);
		put(u, "phone", phone);
		put(u, "nick", phone);
		put(u, "_password", password);
		return pub(u);
	}

	/** A debt of this type ("1" entrust, "2" reward, "3" transfer) published by that user with these fields; its public fields. */
	public synchronized JSONObject publishDebt(String userId, String type, JSONObject fields) {
		try {
			me = users.get(userId);
			return publish(type, fields);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds money to a wallet (the platform's side of a bank transfer). */
	public synchronized void deposit(String userId, String amount) {
		JSONObject u = users.get(userId);
		put(u, "_balance", num(u.optString("_balance")).add(num(amount)).toPlainString());
	}

	// ---- transport ----

	private void exchange(HttpExchange ex) throws IOException {
		byte[] out;
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/banner/") && path.endsWith(".png")) {
			out = bannerPng(path);
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			String name = path.contains("api:") ? path.substring(path.lastIndexOf("api:") + 4) : path;
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(readAll(ex.getRequestBody()),
					ct != null && ct.toUpperCase().contains("ISO-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			out = handle(name, body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One call: the envelope in, the reply out (also usable without HTTP). */
	public synchronized String handle(String name, String body) {
		JSONObject r = new JSONObject();
		try {
			String status = "200", code = "", msg = "操作成功";
			Object value = new JSONObject();
			try {
				JSONObject env = new JSONObject(body.trim().isEmpty() ? "{}" : body);
				String business = env.optString("business", "{}");
				String digest = PasswordUtils.sign(business + "_" + env.optString("model", "null") + "_"
						+ env.optString("serial", "null") + "_" + env.optString("token", "null") + "_3_"
						+ env.optString("user", "null") + "_" + env.optString("version", "null"));
				if (!digest.equals(env.optString("digest")))
					throw new Fail("401", "SYS00401", "签名校验失败");
				JSONObject t = users.get(env.optString("user"));
				me = t != null && t.optString("token").equals(env.optString("token")) && !"".equals(t.optString("token")) ? t : null;
				Object[] res = call(name, new JSONObject(business.isEmpty() ? "{}" : business));
				value = res[0];
				if (res[1] != null) msg = (String) res[1];
			} catch (Fail f) {
				status = f.status;
				code = f.code;
				msg = f.getMessage();
			} catch (JSONException e) {
				status = "400";
				code = "SYS00400";
				msg = "请求格式错误";
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = "500";
				code = "SYS00500";
				msg = "服务器错误";
			}
			r.put("status", status).put("code", code).put("msg", msg).put("timestamp", "" + System.currentTimeMillis()).put("value", value);
			System.out.println("[server] " + name + " -> " + status + " " + msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r.toString();
	}

	// ---- the endpoints ----

	private Object[] call(String name, JSONObject b) throws JSONException {
		String msg = null;
		Object v = new JSONObject();
		switch (name) {
		// -- account --
		case "system_user_visitor_login": {
			JSONObject u = newUser("4");
			put(u, "nick", "游客");
			v = pub(u);
			msg = "登录成功";
			break;
		}
		case "system_user_login": {
			JSONObject u = userByPhone(b.optString("username"));
			if (u == null || !u.optString("_password").equals(b.optString("password")))
				throw fail("用户名或密码错误");
			put(u, "token", newToken());
			v = pub(u);
			msg = "登录成功";
			break;
		}
		case "system_user_auto_login":
			v = pub(needAny());
			msg = "登录成功";
			break;
		case "system_verify_code": {
			String terminal = b.optString("terminal");
			if (terminal.isEmpty()) throw fail("请输入手机号");
			String c = String.format("%06d", random.nextInt(1000000));
			codes.remove(terminal + "#" + b.optString("category"));
			codes.put(terminal + "#" + b.optString("category"), c);
			System.out.println("[server] verify code for " + terminal + " (category " + b.optString("category") + "): " + c);
			msg = "验证码已发送";
			break;
		}
		case "system_user_register":
		case "system_user_integration": {
			String phone = b.optString("phone");
			if (phone.isEmpty()) throw fail("请输入手机号");
			if (userByPhone(phone) != null) throw fail("该手机号已注册");
			checkCode(phone, "1", b.optString("code"));
			boolean lawyer = name.equals("system_user_integration");
			String type = lawyer ? "1" : "3".equals(b.optString("type")) ? "3" : "2";
			JSONObject u = newUser(type);
			put(u, "phone", phone);
			put(u, "_password", b.optString("password"));
			put(u, "finder_phone", b.optString("finder_phone"));
			if (lawyer) {
				put(u, "name", b.optString("real_name"));
				put(u, "nick", b.optString("real_name"));
				put(u, "lawyer_num", b.optString("lawyer_number"));
			} else {
				put(u, "nick", b.optString("nick"));
				if ("3".equals(type)) put(u, "name", b.optString("nick"));
			}
			v = pub(u);
			msg = "注册成功";
			break;
		}
		case "system_reset_password": {
			JSONObject u = userByPhone(b.optString("username"));
			if (u == null) throw fail("该手机号未注册");
			checkCode(u.optString("phone"), "2", b.optString("code"));
			put(u, "_password", b.optString("password"));
			v = pub(u);
			msg = "密码重置成功";
			break;
		}
		case "system_update_password": {
			JSONObject u = need();
			String old = b.optString("old_password");
			if (old.isEmpty() || !old.equals(u.optString("_password"))) throw fail("原密码错误");
			String pwd = b.optString("new_password");
			if (pwd.isEmpty()) throw fail("请输入新密码");
			put(u, "_password", pwd);
			msg = "密码修改成功";
			break;
		}
		case "user_detail":
			v = pub(needAny());
			break;
		case "user_update": {
			JSONObject u = need();
			String flg = b.optString("update_flg");
			if ("4".equals(flg)) {
				String mobile = b.optString("mobile");
				if (mobile.isEmpty()) throw fail("请输入手机号");
				JSONObject other = userByPhone(mobile);
				if (other != null && other != u) throw fail("该手机号已注册");
				checkCode(mobile, "1", b.optString("code"));
				put(u, "phone", mobile);
			} else if ("5".equals(flg)) {
				checkCode(b.optString("email"), "3", b.optString("code"));
				put(u, "email", b.optString("email"));
			} else {
				for (String k : new String[] {"face_uri", "nick", "gender", "attention_area", "attention_debt_type"})
					if (b.has(k)) put(u, k, b.optString(k));
			}
			put(u, "update_time", now());
			v = pub(u);
			msg = "修改成功";
			break;
		}
		case "system_user_attest": {
			JSONObject u = need();
			String[] names = (b.optString("lawyer_address") + "##").split("#", -1), cs = (b.optString("lawyer_code") + "##").split("#", -1);
			String[] suffix = {"province", "city", "district"};
			for (int i = 0; i < 3; i++) {
				put(u, "lawyer_firm_" + suffix[i], names[i]);
				put(u, "lawyer_firm_" + suffix[i] + "_code", cs[i]);
			}
			put(u, "lawyer_detail_address", b.optString("lawyer_detail_address"));
			put(u, "name", b.optString("real_name"));
			put(u, "email", b.optString("email"));
			put(u, "_identify_front_uri", b.optString("identify_front_uri"));
			if ("3".equals(u.optString("type"))) {
				put(u, "corporation_real_name", b.optString("corporation_real_name"));
				put(u, "corporation_identify_num", b.optString("corporation_identify_number"));
				put(u, "corporation_organization_num", b.optString("identify_number"));
			} else {
				put(u, "gender", b.optString("gender"));
				put(u, "nation", b.optString("nation"));
				put(u, "id_number", b.optString("identify_number"));
				if ("1".equals(u.optString("type"))) {
					put(u, "lawyer_firm", b.optString("lawyer_firm"));
					put(u, "lawyer_num", b.optString("lawyer_number"));
					put(u, "lawyer_firm_leader", b.optString("lawyer_firm_leader"));
				}
			}
			put(u, "auth", "2");
			put(u, "failure_reason", "");
			if ("1".equals(u.optString("level"))) put(u, "level", "2");
			put(u, "update_time", now());
			v = pub(u);
			msg = "认证资料已提交";
			break;
		}
		case "user_huanxin_detail": {
			JSONObject u = users.get(b.optString("user_id"));
			if (u == null) throw fail("用户不存在");
			v = new JSONObject(map("user_id", u.optString("id"), "im_usr", u.optString("im_usr"), "nick", u.optString("nick"),
					"face_uri", u.optString("face_uri")));
			break;
		}
		// -- home --
		case "home":
			v = new JSONObject().put("pic_arr", new JSONArray(banners));
			break;
		case "system_red_get": {
			int rec = 0, app = 0;
			if (me != null) {
				long seen = Long.parseLong("0" + me.optString("_red_recommend"));
				for (JSONObject d : debts.values()) {
					if (!open(d) || d.optString("user_id").equals(me.optString("id"))) continue;
					if (Long.parseLong(d.optString("debt_create_time")) > seen) rec++;
					if (d.optString("appoint_lawyer").equals(me.optString("id")) && "1".equals(d.optString("debt_status"))) app++;
				}
			}
			v = new JSONObject(map("recommend_count", "" + rec, "appoint_count", "" + app));
			break;
		}
		case "system_user_consult_platform": {
			JSONObject m = copy(b);
			put(m, "user_id", me == null ? "" : me.optString("id"));
			put(m, "kind", name);
			put(m, "create_time", now());
			messages.add(m);
			msg = "提交成功";
			break;
		}
		case "system_oss_token": {
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(OSS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
				String sig = Base64.getEncoder().encodeToString(mac.doFinal(b.optString("content").getBytes(StandardCharsets.UTF_8)));
				v = new JSONObject().put("oss_token", "OSS " + OSS_KEY_ID + ":" + sig);
			} catch (Exception e) {
				throw fail("签名失败");
			}
			break;
		}
		// -- debt lists --
		case "recommend_debt": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject d : debts.values())
				if (open(d) && "1".equals(d.optString("debt_status")) && type(d, b)) l.add(d);
			if (me != null && !"2".equals(b.optString("flash_type"))) put(me, "_red_recommend", "" + clock);
			v = page(l, b, "debt_create_time", true);
			break;
		}
		case "public_publish_debt_list":
		case "public_order_debt_list":
		case "system_favorite_list": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			if (me != null) {
				String id = me.optString("id");
				for (JSONObject d : debts.values()) {
					boolean mine;
					if (name.equals("public_publish_debt_list")) mine = id.equals(d.optString("user_id"));
					else if (name.equals("system_favorite_list")) mine = favourites.contains(id + "#" + d.optString("debt_id"));
					else mine = taker(d, id);
					if (mine && type(d, b) && (!b.has("finish_flg") || b.optString("finish_flg").equals(d.optString("finish_flg"))))
						l.add(d);
				}
			}
			v = page(l, b, "debt_create_time", false);
			break;
		}
		case "search_debt":
		case "near_debt_list": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject d : debts.values()) {
				if (!open(d) || !type(d, b)) continue;
				if (!like(d.optString("debt_province"), b.optString("debt_province"))
						|| !like(d.optString("debt_city"), b.optString("debt_city"))
						|| !like(d.optString("debt_destrict"), b.optString("debt_destrict")))
					continue;
				if (!d.optString("debter_name").contains(b.optString("debter_name"))
						|| !d.optString("debtee_name").contains(b.optString("debtee_name")))
					continue;
				BigDecimal price = num(d.optString("debt_price"));
				if (!inRange(price, b.optString("debt_price"))
						|| !inRange(price.multiply(num(d.optString("debt_commission_ratio"))).divide(new BigDecimal(100)),
								b.optString("comission_price")))
					continue;
				l.add(d);
			}
			v = page(l, b, "debt_create_time", false);
			break;
		}
		// -- publish --
		case "custom_debt_entrust_publish":
			v = publish("1", b);
			msg = "发布成功";
			break;
		case "custom_debt_reward_publish":
			v = publish("2", b);
			msg = "发布成功";
			break;
		case "custom_debt_transfer_publish":
			v = publish("3", b);
			msg = "发布成功";
			break;
		// -- favourites --
		case "system_add_favorite":
			favourites.add(need().optString("id") + "#" + debt(b).optString("debt_id"));
			msg = "收藏成功";
			break;
		case "system_remove_favorite":
			favourites.remove(need().optString("id") + "#" + b.optString("debt_id"));
			msg = "已取消收藏";
			break;
		// -- entrust (type 1) --
		case "order_debt": {
			JSONObject u = need(), d = debt(b);
			if (!"1".equals(u.optString("type"))) throw fail("只有律师才能抢单");
			if (!"1".equals(d.optString("debt_status"))) throw fail("该订单已不能抢单");
			if (d.optString("user_id").equals(u.optString("id"))) throw fail("不能抢自己发布的订单");
			for (JSONObject x : bids)
				if (x.optString("debt_id").equals(d.optString("debt_id")) && x.optString("user_id").equals(u.optString("id")))
					throw fail("您已抢过此单");
			JSONObject r = lawyerRow(u);
			put(r, "record_id", newId());
			put(r, "debt_id", d.optString("debt_id"));
			put(r, "lawyer_commission_ratio", b.optString("lawyer_comission_ratio"));
			put(r, "lawyer_bond_ratio", b.optString("lawyer_bond_amount"));
			put(r, "lawyer_reason", b.optString("lawyer_reason"));
			put(r, "record_status", "1");
			put(r, "create_time", now());
			bids.add(r);
			msg = "抢单成功，请等待发单人确认";
			break;
		}
		case "order_entrust_record_list": {
			JSONArray a = new JSONArray();
			for (JSONObject x : bids)
				if (x.optString("debt_id").equals(b.optString("debt_id"))) a.put(withLawyer(x));
			v = a;
			break;
		}
		case "confirm_order_entrust_debt": {
			JSONObject d = myDebt(b), r = find(bids, "record_id", b.optString("debt_record_id"));
			if (r == null || !r.optString("debt_id").equals(d.optString("debt_id"))) throw fail("抢单记录不存在");
			if (!"1".equals(d.optString("debt_status"))) throw fail("该订单已确认律师");
			for (JSONObject x : bids)
				if (x.optString("debt_id").equals(d.optString("debt_id"))) put(x, "record_status", x == r ? "2" : "3");
			put(d, "order_user_id", r.optString("user_id"));
			put(d, "record_id", r.optString("record_id"));
			put(d, "debt_status", "2");
			msg = "已委托该律师";
			break;
		}
		case "add_debt_bond": {
			JSONObject d = myDebt(b);
			String amount = b.optString("debt_bond");
			if (num(amount).signum() <= 0) throw fail("请输入托管金额");
			pay(me, b.optString("pay_password"), amount);
			put(d, "debt_bond", num(d.optString("debt_bond")).add(num(amount)).toPlainString());
			msg = "托管成功";
			break;
		}
		case "require_bond": {
			JSONObject d = debt(b);
			put(d, "deposit_flg", "1");
			put(d, "_deposit_user", need().optString("id"));
			msg = "保证金已缴纳";
			break;
		}
		case "add_debt_comission": {
			JSONObject d = myDebt(b);
			int ratio = Integer.parseInt("0" + b.optString("debt_commission_ratio").replaceAll("\\D", ""));
			if (ratio < 1 || ratio > 100) throw fail("佣金比例须为1-100的整数");
			put(d, "debt_commission_ratio", "" + ratio);
			msg = "佣金比例已修改";
			break;
		}
		case "confirm_entrust_debt_payment": {
			JSONObject d = myDebt(b);
			JSONObject lawyer = users.get(d.optString("order_user_id"));
			if (lawyer == null) throw fail("该订单还没有委托律师");
			checkPayPassword(me, b.optString("pay_password"));
			String bond = d.optString("debt_bond");
			if (num(bond).signum() <= 0) throw fail("没有可支付的托管佣金");
			put(lawyer, "_balance", num(lawyer.optString("_balance")).add(num(bond)).toPlainString());
			put(d, "_paid", num(d.optString("_paid")).add(num(bond)).toPlainString());
			put(d, "debt_bond", "0");
			msg = "佣金已支付";
			break;
		}
		case "confirm_entrust_debt_receivables": {
			JSONObject u = need(), d = debt(b);
			if (!u.optString("id").equals(d.optString("order_user_id"))) throw fail("只有委托律师可以确认收款");
			refund(d);
			close(d, "3");
			msg = "已确认收款";
			break;
		}
		case "cancel_debt": {
			JSONObject d = myDebt(b);
			if (!open(d)) throw fail("该订单已结束");
			refund(d);
			close(d, "4");
			msg = "订单已取消";
			break;
		}
		case "finish_debt": {
			JSONObject d = myDebt(b);
			if (!open(d)) throw fail("该订单已结束");
			refund(d);
			close(d, "3");
			msg = "订单已关闭";
			break;
		}
		case "declare_payment_list": {
			JSONArray a = new JSONArray();
			for (JSONObject x : payments)
				if (x.optString("debt_id").equals(b.optString("debt_id"))) a.put(x);
			v = a;
			break;
		}
		case "add_declare_payment": {
			JSONObject u = need(), d = debt(b);
			if (!u.optString("id").equals(d.optString("order_user_id")) && !u.optString("id").equals(d.optString("user_id")))
				throw fail("您不是该订单的参与人");
			if (num(b.optString("receive_amount")).signum() <= 0) throw fail("请输入回款金额");
			JSONObject p = new JSONObject(map("payment_id", newId(), "debt_id", d.optString("debt_id"), "user_id", u.optString("id"),
					"receive_date", b.optString("receive_date"), "receive_amount", b.optString("receive_amount"),
					"receive_name", b.optString("receive_name"), "pay_name", b.optString("pay_name"), "create_time", now()));
			payments.add(0, p);
			msg = "申报成功";
			break;
		}
		case "report_debter_info": {
			JSONObject d = debt(b);
			if (b.optString("report_content").trim().isEmpty()) throw fail("请输入举报内容");
			reports.add(new JSONObject(map("debt_id", d.optString("debt_id"), "user_id", need().optString("id"),
					"report_content", b.optString("report_content"), "create_time", now())));
			msg = "举报成功";
			break;
		}
		case "debt_evaluation": {
			JSONObject u = need(), d = debt(b);
			String rid = b.optString("record_id");
			JSONObject clue = find(clues, "record_id", rid);
			String target;
			if (clue != null) target = u.optString("id").equals(clue.optString("user_id")) ? d.optString("user_id") : clue.optString("user_id");
			else target = u.optString("id").equals(d.optString("user_id")) ? d.optString("order_user_id") : d.optString("user_id");
			for (JSONObject x : evaluations)
				if (x.optString("debt_id").equals(d.optString("debt_id")) && x.optString("record_id").equals(rid)
						&& x.optString("user_id").equals(u.optString("id")))
					throw fail("您已评价过");
			String score = b.optString("evaluation");
			JSONObject e = copy(b);
			put(e, "user_id", u.optString("id"));
			put(e, "target_id", target);
			put(e, "record_id", rid);
			put(e, "evaluation", score);
			put(e, "create_time", now());
			evaluations.add(e);
			JSONObject t = users.get(target);
			if (t != null) {
				BigDecimal sum = BigDecimal.ZERO;
				int n = 0;
				for (JSONObject x : evaluations)
					if (target.equals(x.optString("target_id")) && !x.optString("evaluation").isEmpty()) {
						sum = sum.add(num(x.optString("evaluation")));
						n++;
					}
				if (n > 0) put(t, "evaluation", sum.divide(new BigDecimal(n), 1, RoundingMode.HALF_UP).toPlainString());
			}
			msg = "评价成功";
			break;
		}
		// -- lawyers --
		case "recommend_lawyer_list":
		case "search_lawyer_user": {
			String key = b.optString("keyword");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : users.values())
				if ("1".equals(u.optString("type")) && (key.isEmpty() || u.optString("name").contains(key) || u.optString("nick").contains(key)
						|| u.optString("phone").equals(key) || u.optString("lawyer_num").equals(key)
						|| u.optString("lawyer_firm").contains(key)))
					l.add(lawyerRow(u));
			v = page(l, b, "update_time", true);
			break;
		}
		// -- reward clues (type 2) --
		case "provide_reward_clue": {
			JSONObject u = need(), d = debt(b);
			if (!"2".equals(d.optString("debt_type")) || !open(d)) throw fail("该订单不能提供线索");
			if (d.optString("user_id").equals(u.optString("id"))) throw fail("不能为自己发布的订单提供线索");
			JSONObject c = copy(b);
			for (String k : new String[] {"clue_type", "property_value", "clue_simple_content", "clue_comission_ratio",
					"clue_bond_amount", "clue_special_agreement"})
				put(c, k, b.optString(k));
			put(c, "record_id", newId());
			put(c, "debt_id", d.optString("debt_id"));
			put(c, "user_id", u.optString("id"));
			put(c, "clue_amount", "0");
			put(c, "clue_pay_amount", "0");
			put(c, "pay_time", "0");
			put(c, "record_status", "1");
			put(c, "last_time", now());
			clues.add(c);
			msg = "线索已提交";
			break;
		}
		case "reward_debt_record_list": {
			JSONObject u = need();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : clues) {
				JSONObject d = debts.get(c.optString("debt_id"));
				boolean publisher = d.optString("user_id").equals(u.optString("id"));
				if (!c.optString("debt_id").equals(b.optString("debt_id")) || !publisher && !c.optString("user_id").equals(u.optString("id")))
					continue;
				// the provider's rows carry the publisher as the contact
				l.add(publisher ? c : put(copy(c), "user_id", d.optString("user_id")));
			}
			v = page(l, b, "last_time", false);
			break;
		}
		case "edit_reward_clue": {
			JSONObject c = clue(b, "record_id");
			clueParty(c);
			if (!"1".equals(c.optString("record_status"))) throw fail("当前状态不能修改");
			if (b.has("clue_bond_amount")) put(c, "clue_bond_amount", b.optString("clue_bond_amount"));
			if (b.has("clue_comission_ratio")) put(c, "clue_comission_ratio", b.optString("clue_comission_ratio"));
			msg = "修改成功";
			break;
		}
		case "reward_debt_record_accept": {
			JSONObject c = clue(b, "record_id"), d = debts.get(c.optString("debt_id"));
			String id = need().optString("id"), st = c.optString("record_status");
			if ("1".equals(st) && id.equals(c.optString("user_id"))) put(c, "record_status", "4");
			else if ("4".equals(st) && id.equals(d.optString("user_id"))) put(c, "record_status", "2");
			else throw fail("当前状态不能确认合同");
			msg = "合同已确认";
			break;
		}
		case "confirm_clue_receivables": {
			JSONObject c = clue(b, "clue_id");
			clueParty(c);
			if (!"2".equals(c.optString("record_status")) || num(c.optString("clue_amount")).signum() <= 0
					|| Long.parseLong("0" + c.optString("pay_time")) <= 0)
				throw fail("当前状态不能确认收款");
			put(c, "record_status", "3");
			msg = "已确认收款";
			break;
		}
		// -- transfer intents (type 3) --
		case "order_transfer_debt": {
			JSONObject u = need(), d = debt(b);
			if (!"3".equals(d.optString("debt_type")) || !open(d)) throw fail("该订单不能提交意向");
			if (d.optString("user_id").equals(u.optString("id"))) throw fail("不能对自己发布的订单提交意向");
			for (Iterator<JSONObject> it = intents.iterator(); it.hasNext();) {
				JSONObject x = it.next();
				if (x.optString("debt_id").equals(d.optString("debt_id")) && x.optString("user_id").equals(u.optString("id"))) it.remove();
			}
			JSONObject t = new JSONObject(map("record_id", newId(), "debt_id", d.optString("debt_id"), "user_id", u.optString("id"),
					"nick", u.optString("nick"), "face_uri", u.optString("face_uri"),
					"transfer_contact", b.optString("transfer_contact"), "transfer_telephone", b.optString("transfer_telephone"),
					"transfer_content", b.optString("transfer_content"), "province", u.optString("lawyer_firm_province"),
					"city", u.optString("lawyer_firm_city"), "district", u.optString("lawyer_firm_district"),
					"create_time", now()));
			intents.add(0, t);
			msg = "意向已提交";
			break;
		}
		case "order_transfer_record_list": {
			JSONArray a = new JSONArray();
			for (JSONObject x : intents)
				if (x.optString("debt_id").equals(b.optString("debt_id"))) a.put(x);
			v = a;
			break;
		}
		// -- wallet --
		case "custom_zhuipay_account": {
			JSONObject u = need();
			v = new JSONObject(map("balance", money(u.optString("_balance")), "frozen", money(frozen(u)),
					"pay_status", u.optString("pay_status"), "user_id", u.optString("id")));
			break;
		}
		case "custom_zhuipay_password_set": {
			JSONObject u = need();
			String pwd = b.optString("pay_password");
			if (pwd.isEmpty()) throw fail("请输入支付密码");
			if (!"1".equals(u.optString("pay_status"))) throw fail("已设置支付密码");
			put(u, "_pay_password", pwd);
			put(u, "pay_status", "2");
			v = pub(u);
			msg = "支付密码设置成功";
			break;
		}
		default:
			throw new Fail("404", "SYS00404", "接口不存在: " + name);
		}
		return new Object[] {v, msg};
	}

	// ---- helpers ----

	private JSONObject publish(String type, JSONObject b) throws JSONException {
		JSONObject u = need(), d = new JSONObject();
		for (String k : DEBT_KEYS) put(d, k, "");
		for (Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("pay_password")) d.put(k, b.get(k));
		}
		String bond = b.optString("debt_bond");
		if (num(bond).signum() > 0) pay(u, b.optString("pay_password"), bond);
		String id = newId();
		put(d, "debt_id", id);
		put(d, "debt_type", type);
		put(d, "user_id", u.optString("id"));
		put(d, "debtee_name", u.optString("name").isEmpty() ? u.optString("nick") : u.optString("name"));
		put(d, "debt_bond", num(bond).toPlainString());
		if (d.optString("debt_province").isEmpty()) {
			String[] p = (b.optString("debter_address_brief_1") + "##").split("#", -1);
			put(d, "debt_province", p[0]);
			put(d, "debt_city", p[1]);
			put(d, "debt_destrict", p[2]);
		}
		put(d, "debt_create_time", now());
		put(d, "level", u.optString("level"));
		put(d, "finish_flg", "0");
		put(d, "debt_status", "1");
		put(d, "order_user_id", "");
		put(d, "record_id", "");
		debts.put(id, d);
		return pub(d);
	}

	/** A page of rows, newest first (level first where asked): flash_type 1 or no cursor = the first page, else the rows after the cursor. */
	private JSONArray page(List<JSONObject> rows, JSONObject b, final String timeKey, final boolean byLevel) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				int c = byLevel ? Integer.compare(lvl(y.optString("level")), lvl(x.optString("level"))) : 0;
				return c != 0 ? c : Long.compare(Long.parseLong("0" + y.optString(timeKey)), Long.parseLong("0" + x.optString(timeKey)));
			}
		});
		String last = b.optString("last_time"), level = b.optString("level");
		JSONArray a = new JSONArray();
		boolean first = "1".equals(b.optString("flash_type")) || last.isEmpty();
		for (JSONObject r : l) {
			if (!first) {
				long t = Long.parseLong("0" + r.optString(timeKey)), lt = Long.parseLong("0" + last.replaceAll("\\D", ""));
				boolean after = byLevel && !level.isEmpty() ? lvl(r.optString("level")) < lvl(level) || lvl(r.optString("level")) == lvl(level) && t < lt : t < lt;
				if (!after) continue;
			}
			if (a.length() == PAGE) break;
			a.put(pub(r));
		}
		return a;
	}

	static int lvl(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JSONObject newUser(String type) {
		JSONObject u = new JSONObject();
		for (String k : USER_KEYS) put(u, k, "");
		for (String k : new String[] {"province", "city", "district"}) put(u, "lawyer_firm_" + k + "_code", "0");
		String id = newId();
		put(u, "id", id);
		put(u, "token", newToken());
		put(u, "type", type);
		put(u, "auth", "4");
		put(u, "level", "1");
		put(u, "pay_status", "1");
		put(u, "evaluation", "0");
		put(u, "im_usr", "im" + id);
		put(u, "im_pwd", Long.toHexString(random.nextLong()));
		put(u, "update_time", now());
		put(u, "_balance", "0");
		users.put(id, u);
		return u;
	}

	/** The LawyerInfo fields of a lawyer. */
	private JSONObject lawyerRow(JSONObject u) {
		return new JSONObject(map("user_id", u.optString("id"), "user_name", u.optString("name").isEmpty() ? u.optString("nick") : u.optString("name"),
				"evaluation", u.optString("evaluation").isEmpty() ? "0" : u.optString("evaluation"), "law_firm", u.optString("lawyer_firm"),
				"province", u.optString("lawyer_firm_province"), "city", u.optString("lawyer_firm_city"),
				"district", u.optString("lawyer_firm_district"), "face_uri", u.optString("face_uri"),
				"update_time", u.optString("update_time"), "level", u.optString("level"), "lawyer_num", u.optString("lawyer_num")));
	}

	/** A bid row with the bidder's current profile. */
	private JSONObject withLawyer(JSONObject bid) throws JSONException {
		JSONObject r = copy(bid), u = users.get(bid.optString("user_id"));
		if (u != null) {
			JSONObject p = lawyerRow(u);
			for (Iterator<String> it = p.keys(); it.hasNext();) {
				String k = it.next();
				r.put(k, p.get(k));
			}
		}
		return r;
	}

	private JSONObject needAny() {
		if (me == null) throw new Fail("300", "SYS00111", "登录已失效，请重新登录");
		return me;
	}

	private JSONObject need() {
		if (needAny().optString("type").equals("4")) throw new Fail("300", "SYS00111", "请先登录");
		return me;
	}

	private JSONObject debt(JSONObject b) {
		JSONObject d = debts.get(b.optString("debt_id"));
		if (d == null) throw fail("订单不存在");
		return d;
	}

	private JSONObject myDebt(JSONObject b) {
		JSONObject d = debt(b);
		if (!need().optString("id").equals(d.optString("user_id"))) throw fail("只有发单人可以操作");
		return d;
	}

	private JSONObject clue(JSONObject b, String key) {
		JSONObject c = find(clues, "record_id", b.optString(key));
		if (c == null) throw fail("线索记录不存在");
		return c;
	}

	/** The caller must be the clue's provider or the debt's publisher. */
	private void clueParty(JSONObject c) {
		String id = need().optString("id");
		if (!id.equals(c.optString("user_id")) && !id.equals(debts.get(c.optString("debt_id")).optString("user_id")))
			throw fail("无权操作");
	}

	private boolean taker(JSONObject d, String id) {
		if (id.equals(d.optString("order_user_id"))) return true;
		for (JSONObject x : "2".equals(d.optString("debt_type")) ? clues : "3".equals(d.optString("debt_type")) ? intents : bids)
			if (x.optString("debt_id").equals(d.optString("debt_id")) && x.optString("user_id").equals(id)) return true;
		return false;
	}

	static boolean open(JSONObject d) {
		return "0".equals(d.optString("finish_flg"));
	}

	static boolean type(JSONObject d, JSONObject b) {
		return b.optString("debt_type").isEmpty() || b.optString("debt_type").equals(d.optString("debt_type"));
	}

	/** Loose place match ("北京" matches "北京市"); an empty or "不限" filter matches all. */
	static boolean like(String have, String want) {
		return want.isEmpty() || want.equals("不限") || !have.isEmpty() && (have.contains(want) || want.contains(have));
	}

	/** A range filter such as "0-10000", "1000000-" or "" (CommonUtils.getDebtPriceRange): from the first number, below the second. */
	static boolean inRange(BigDecimal v, String range) {
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(range);
		List<BigDecimal> n = new ArrayList<BigDecimal>();
		while (m.find()) n.add(new BigDecimal(m.group()));
		if (n.isEmpty()) return true;
		if (v.compareTo(n.get(0)) < 0) return false;
		return n.size() < 2 || v.compareTo(n.get(1)) < 0;
	}

	private void close(JSONObject d, String status) {
		put(d, "finish_flg", "1");
		put(d, "debt_status", status);
	}

	private void refund(JSONObject d) {
		BigDecimal bond = num(d.optString("debt_bond"));
		if (bond.signum() <= 0) return;
		JSONObject u = users.get(d.optString("user_id"));
		put(u, "_balance", num(u.optString("_balance")).add(bond).toPlainString());
		put(d, "debt_bond", "0");
	}

	private void checkPayPassword(JSONObject u, String pwd) {
		if ("1".equals(u.optString("pay_status"))) throw fail("请先设置支付密码");
		if (!pwd.equals(u.optString("_pay_password"))) throw fail("支付密码错误");
	}

	private void pay(JSONObject u, String pwd, String amount) {
		checkPayPassword(u, pwd);
		BigDecimal bal = num(u.optString("_balance"));
		if (bal.compareTo(num(amount)) < 0) throw fail("账户余额不足");
		put(u, "_balance", bal.subtract(num(amount)).toPlainString());
	}

	private String frozen(JSONObject u) {
		BigDecimal f = BigDecimal.ZERO;
		for (JSONObject d : debts.values())
			if (u.optString("id").equals(d.optString("user_id"))) f = f.add(num(d.optString("debt_bond")));
		return f.toPlainString();
	}

	/** Codes are per terminal and category (AppConstants: 1 register / change phone, 2 reset, 3 e-mail); a code works once. */
	private void checkCode(String terminal, String category, String code) {
		if (code.isEmpty() || !code.equals(codes.get(terminal + "#" + category))) throw fail("验证码错误");
		codes.remove(terminal + "#" + category);
	}

	private String newId() {
		return "" + (++nextId);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Epoch ms, strictly increasing, so times work as paging cursors. */
	private String now() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return "" + clock;
	}

	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(String s) {
		return num(s).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static JSONObject find(Iterable<JSONObject> l, String key, String value) {
		for (JSONObject x : l)
			if (!value.isEmpty() && value.equals(x.optString(key))) return x;
		return null;
	}

	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v == null ? "" : v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy without the server-only keys ("_..."). */
	static JSONObject pub(JSONObject o) {
		JSONObject c = copy(o);
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			if (k.startsWith("_")) c.remove(k);
		}
		return c;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		return o.toByteArray();
	}

	/** The banner picture: one solid colour (the slideshow scales it). */
	static byte[] bannerPng(String path) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = path.contains("1") ? 0x3F7FD0 : 0xE08A2E;
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 24; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", o);
		return o.toByteArray();
	}
}
