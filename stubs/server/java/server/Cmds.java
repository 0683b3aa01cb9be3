/*
 * Part of the stand-in for the app's server: the cmd handlers, each a small lambda over State. Reply
 * field names are the ones the app's models and library/standard parsers read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Fail;
import server.State.Comment;
import server.State.Letter;
import server.State.Post;
import server.State.Remind;
import server.State.User;

final class Cmds {

	private Cmds() {
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("is_success", true);
		return o;
	}

	static JsonObject of(String k, Object v) {
		JsonObject o = new JsonObject();
		put(o, k, v);
		return o;
	}

	static JsonObject put(JsonObject o, String k, Object v) {
		if (v instanceof JsonElement) {
			o.add(k, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(k, (Number) v);
		} else if (v instanceof Boolean) {
			o.addProperty(k, (Boolean) v);
		} else {
			o.addProperty(k, v == null ? "" : String.valueOf(v));
		}
		return o;
	}

	static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	static void register(StandInServer srv) {
		Map<String, StandInServer.Handler> m = srv.cmds;
		State st = srv.state;

		// ------------------------------------------------------------ device, login, register
		m.put("v2_device_active", c -> {
			String dev = c.s("device_identity");
			if (dev.isEmpty()) {
				throw new Fail("device_identity missing");
			}
			boolean fresh = st.devices.add(dev);
			return put(ok(), "is_new", fresh);
		});
		StandInServer.Handler signIn = c -> {
			String name = c.s("username");
			User u = st.userByLogin(name);
			if (u == null) {
				throw new Fail(0, "2", "account does not exist");
			}
			if (!st.passwordMatches(u, c.s("password"), c.b("encrypt"))) {
				throw new Fail(0, "3", "wrong password");
			}
			if (c.b("encrypt")) {
				u.sent = c.s("password");
			}
			return loginReply(st, u);
		};
		m.put("security_login", signIn);
		StandInServer.Handler snsLogin = c -> {
			// Sign-in with a third-party account: the account is found by the network and its id,
			// and a new user is made for an unknown one.
			String ntype = c.any("ntype", "type");
			String account = c.any("username", "uid");
			if (account.isEmpty()) {
				throw new Fail("account missing");
			}
			User u = null;
			for (User x : st.users.values()) {
				JsonObject s = x.sns.get(ntype.isEmpty() ? "sina2" : ntype);
				if (s != null && account.equals(s.get("account").getAsString())) {
					u = x;
				}
			}
			boolean created = u == null;
			String token = c.any("access_token", "password");
			if (created) {
				u = st.newUser();
				u.name = (ntype.isEmpty() ? "sns" : ntype) + "_" + account;
				bindSns(u, ntype.isEmpty() ? "sina2" : ntype, account, token);
			} else if (!token.equals(str(u.sns.get(ntype.isEmpty() ? "sina2" : ntype), "token"))) {
				// A bound account signing in with new credentials: "ntype" and "uid" without a
				// session make the app ask, then security_thirdupdate rebinds and signs in.
				JsonObject r = of("ntype", ntype);
				r.addProperty("uid", u.id);
				return r;
			}
			JsonObject r = loginReply(st, u);
			r.addProperty("is_update_info", !created);
			return r;
		};
		m.put("security_authlogin", snsLogin);
		m.put("security_thirdlogin", snsLogin);
		m.put("security_ssologin", snsLogin);
		m.put("security_thirdupdate", c -> {
			User u = c.user(c.s("uid"));
			if (c.b("act")) {
				bindSns(u, c.s("ntype"), c.s("username"), c.s("password"));
				return loginReply(st, u);
			}
			u.snsChanged |= u.sns.remove(c.s("ntype")) != null;
			return ok();
		});
		m.put("security_improve", c -> {
			// Sign-in carried over from the old version's cached account (LoginVersion8).
			if (c.s("auth").isEmpty()) {
				throw new Fail("auth missing");
			}
			return loginReply(st, c.user(c.s("user_id")));
		});
		m.put("people_sendupgradeweibo", c -> {
			// The upgrade notice goes out as a weibo on each network the user has bound.
			User u = c.user(c.s("user_id"));
			for (Map.Entry<String, JsonObject> e : u.sns.entrySet()) {
				// Nothing is posted to the network, as a real upgrade notice would be: each bound
				// network only adds a line to st.outbox, and "sent" counts bound networks, not
				// delivered posts.
				st.outbox.add("weibo on " + e.getKey() + " from " + str(e.getValue(), "account") + ": " + u.name + " upgraded the app");
			}
			return put(ok(), "sent", u.sns.size());
		});
		m.put("security_terms", c -> of("url", srv.url() + "/terms"));
		m.put("v2_security_getcode", c -> {
			String phone = c.s("phone");
			if (phone.length() < 5) {
				throw new Fail("invalid phone number");
			}
			String code = String.valueOf(100000 + srv.random.nextInt(900000));
			st.codes.put(phone, code);
			// No text message goes to the phone, as a real code request would send: the code is
			// only appended to st.outbox.
			st.outbox.add("sms to " + phone + ": your code is " + code);
			return ok();
		});
		m.put("v2_security_checkcode", c -> {
			if (!c.s("captcha").equals(st.codes.get(c.s("phone")))) {
				throw new Fail("wrong code");
			}
			return ok();
		});
		m.put("v2_user_register", c -> {
			String login = c.s("login_name"), type = c.s("reg_type"), code = c.s("captcha");
			if (login.isEmpty()) {
				throw new Fail("account missing");
			}
			if (st.userByLogin(login) != null) {
				throw new Fail(0, "4", "account already registered");
			}
			boolean codeOk = code.equals(st.codes.get(login)) || srv.checkCaptcha(code);
			if (!codeOk) {
				throw new Fail(0, "5", "wrong verification code");
			}
			User u = st.newUser();
			if ("email".equals(type)) {
				if (!login.contains("@")) {
					throw new Fail("invalid e-mail address");
				}
				u.email = login;
				u.name = login.substring(0, login.indexOf('@'));
			} else {
				u.phone = login;
				u.name = "u" + login;
			}
			st.setPassword(u, c.s("password"));
			st.codes.remove(login);
			JsonObject r = ok();
			r.addProperty("sid", st.newSession(u));
			r.addProperty("user_id", u.id);
			return r;
		});
		m.put("v2_user_setbasicinfo", c -> {
			User u = c.me();
			String name = c.s("display_name");
			if (!name.isEmpty()) {
				User other = st.userByName(name);
				if (other != null && other != u) {
					throw new Fail(0, "6", "display name already taken");
				}
				u.name = name;
			}
			if (!c.s("gender").isEmpty()) {
				u.gender = gender(c.s("gender"));
			}
			if (!c.s("birthday").isEmpty()) {
				u.birthday = c.s("birthday");
			}
			if (!c.s("password").isEmpty()) {
				st.setPassword(u, c.s("password"));
			}
			return ok();
		});
		m.put("security_register", c -> {
			// e-mail registration, or the phone one-click registration that texts the password
			// (also the phone "forgot password" path).
			String regtype = c.s("regtype");
			if ("email".equals(regtype)) {
				if (!srv.checkCaptcha(c.s("authcode"))) {
					throw new Fail("wrong verification code");
				}
				if (st.userByLogin(c.s("email")) != null) {
					throw new Fail("account already registered");
				}
				User u = st.newUser();
				u.email = c.s("email");
				u.name = c.s("dispname").isEmpty() ? u.email : c.s("dispname");
				st.setPassword(u, c.s("pwd"));
				return put(put(ok(), "sid", st.newSession(u)), "user_id", u.id);
			}
			if ("oneclickreg".equals(regtype)) {
				if (!srv.checkCaptcha(c.s("authcode"))) {
					throw new Fail("wrong verification code");
				}
				String phone = c.s("phone");
				User u = st.userByLogin(phone);
				if (u == null) {
					u = st.newUser();
					u.phone = phone;
					u.name = c.s("dispname").isEmpty() ? "u" + phone : c.s("dispname");
				}
				if (u.plain.isEmpty()) {
					st.setPassword(u, String.valueOf(100000 + srv.random.nextInt(900000)));
				}
				// No text message is sent here either: the phone's account and plain password only
				// land in st.outbox.
				st.outbox.add("sms to " + phone + ": account " + phone + " password " + u.plain);
				return put(ok(), "sendsms", "SUCCESS");
			}
			throw new Fail("registration closed");
		});
		m.put("email_remind", c -> {
			User u = st.userByLogin(c.s("email"));
			if (u == null || u.email.isEmpty()) {
				throw new Fail("no account with this e-mail address");
			}
			// No mail is sent: the password reminder is only appended to st.outbox.
			st.outbox.add("mail to " + u.email + ": your password is " + u.plain);
			return of("emailsend", "SUCCESS");
		});
		m.put("v2_user_getinterest", c -> {
			User u = c.me();
			JsonArray a = new JsonArray();
			for (JsonElement e : st.interests) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("is_selected", u.interests.contains(o.get("id").getAsInt()));
				a.add(o);
			}
			return of("interest_list", a);
		});
		m.put("v2_user_setinterest", c -> {
			User u = c.me();
			int id = c.i("interest_id", -1);
			boolean known = false;
			for (JsonElement e : st.interests) {
				known |= e.getAsJsonObject().get("id").getAsInt() == id;
			}
			if (!known) {
				throw new Fail("no such interest");
			}
			u.interests.add(id);
			return ok();
		});

		// ------------------------------------------------------------ settings
		m.put("security_password", c -> {
			User u = c.me();
			if (c.s("password").length() < 6) {
				throw new Fail("password too short");
			}
			st.setPassword(u, c.s("password"));
			return of("password", "SUCCESS");
		});
		m.put("security_getsetting", c -> {
			User viewer = c.me();
			User u = c.s("uid").isEmpty() ? viewer : c.user(c.s("uid"));
			JsonObject o = st.user(u, viewer);
			// library.Setting reads name, and gender as MALE / FEMALE
			o.addProperty("name", u.name);
			o.addProperty("gender", u.gender.equals("F") ? "FEMALE" : "MALE");
			o.addProperty("email", u.email);
			o.addProperty("phone_number", u.phone);
			o.addProperty("country", u.country);
			o.addProperty("province", u.province);
			o.addProperty("city", u.city);
			o.addProperty("relationship", u.relationship);
			for (Map.Entry<String, JsonElement> e : u.settings.entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			return o;
		});
		m.put("security_setting", c -> {
			User u = c.me();
			if (!c.s("displayname").isEmpty()) {
				User other = st.userByName(c.s("displayname"));
				if (other != null && other != u) {
					throw new Fail("display name already taken");
				}
				u.name = c.s("displayname");
			}
			if (!c.s("gender").isEmpty()) {
				u.gender = gender(c.s("gender"));
			}
			if (c.data.has("birthday")) {
				u.birthday = c.s("birthday");
			}
			if (c.data.has("country")) {
				u.country = c.s("country");
			}
			if (c.data.has("province")) {
				u.province = c.s("province");
			}
			if (c.data.has("city")) {
				u.city = c.s("city");
			}
			if (c.data.has("relationship")) {
				u.relationship = c.s("relationship");
			}
			if (c.data.has("phone_number")) {
				u.phone = c.s("phone_number");
			}
			if (c.data.has("about_me")) {
				u.about = c.s("about_me");
			}
			return of("setting", "SUCCESS");
		});
		m.put("security_allpermissions", c -> {
			User u = c.me();
			for (String k : new String[] {"searchable", "permissions", "locpermissions"}) {
				if (c.data.has(k)) {
					u.settings.add(k, c.data.get(k));
				}
			}
			return of("setall", "SUCCESS");
		});
		m.put("security_mode", c -> {
			User u = c.me();
			u.settings.addProperty("view_mode", c.s("view_mode"));
			return of("view_mode", c.s("view_mode"));
		});
		m.put("security_push", c -> {
			User u = c.me();
			for (String k : new String[] {"action", "message_0", "message_1"}) {
				if (c.data.has(k)) {
					u.settings.add("push_" + k, c.data.get(k));
				}
			}
			JsonObject r = ok();
			r.add("message_0", u.settings.get("push_message_0"));
			r.add("message_1", u.settings.get("push_message_1"));
			return r;
		});
		m.put("security_setcamera", c -> {
			c.me().settings.addProperty("camera", c.s("camera"));
			return ok();
		});
		m.put("people_setsendmsgrule", c -> {
			c.me().settings.addProperty("is_sendmsg_limited", c.b("is_sendmsg_limited"));
			return ok();
		});
		m.put("v2_user_setcommentednotice", c -> {
			c.me().settings.addProperty("commented_notice", c.s("notice"));
			return ok();
		});
		m.put("security_sharegood", c -> {
			c.me().settings.addProperty("is_sharegood", c.b("shareable"));
			return ok();
		});
		m.put("security_sharecommon", c -> {
			c.me().settings.addProperty("is_commonsns", c.b("shareable"));
			return ok();
		});
		m.put("support_feedback", c -> {
			User u = c.me();
			if (c.s("backinfo").trim().isEmpty()) {
				throw new Fail("feedback is empty");
			}
			st.feedback.add(put(of("uid", u.id), "text", c.s("backinfo")));
			return of("back", "SUCCESS");
		});
		m.put("support_help", c -> {
			JsonObject r = of("help", srv.url() + "/terms#help");
			r.addProperty("index", srv.url() + "/terms");
			r.addProperty("page", srv.url() + "/terms#faq");
			return r;
		});
		m.put("search_getcountry", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : st.regions) {
				a.add(of("country", e.getAsJsonObject().get("country").getAsString()));
			}
			return of("data", a);
		});
		m.put("search_getprovince", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : st.regions) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("country").getAsString().equals(c.s("country"))) {
					for (Map.Entry<String, JsonElement> p : r.getAsJsonObject("provinces").entrySet()) {
						a.add(of("province", p.getKey()));
					}
				}
			}
			return of("data", a);
		});
		m.put("search_getcity", c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : st.regions) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("country").getAsString().equals(c.s("country")) && r.getAsJsonObject("provinces").has(c.s("province"))) {
					for (JsonElement city : r.getAsJsonObject("provinces").getAsJsonArray(c.s("province"))) {
						a.add(of("city", city.getAsString()));
					}
				}
			}
			return of("data", a);
		});

		// ------------------------------------------------------------ SNS binding
		m.put("people_connectsns", c -> of("data", connectList(st, c.me())));
		StandInServer.Handler setSns = c -> {
			User u = c.me();
			String en = c.s("en"), cmd = c.s("cmd");
			if (en.isEmpty()) {
				throw new Fail("network missing");
			}
			if ("disconnect".equalsIgnoreCase(cmd) || "delete".equalsIgnoreCase(cmd) || "unbind".equalsIgnoreCase(cmd)) {
				u.snsChanged |= u.sns.remove(en) != null;
			} else {
				String account = c.any("username", "sina_uid", "access_token");
				if (account.isEmpty()) {
					throw new Fail("account missing");
				}
				bindSns(u, en, account, c.any("access_token", "password"));
			}
			return put(of("connect", "success"), "en", en);
		};
		m.put("people_setconnectsns", setSns);
		m.put("people_setauthconnectsns", setSns);
		m.put("people_setssoconnect", c -> {
			User u = c.me();
			String en = c.s("en").isEmpty() ? "sina2" : c.s("en");
			if (c.s("sina_uid").isEmpty()) {
				throw new Fail("account missing");
			}
			bindSns(u, en, c.s("sina_uid"), c.s("access_token"));
			return put(of("connect", "success"), "en", en);
		});
		m.put("event_addforward", c -> {
			User u = c.me();
			Post p = c.post(c.s("placeid"));
			List<String> to = c.list("connect_list");
			for (String n : to) {
				if (!u.sns.containsKey(n)) {
					throw new Fail(n + " is not bound");
				}
			}
			p.forwards++;
			for (String n : to) {
				// On Sina and Tencent weibo the bound account's friends (sns.json) answer the forward.
				for (JsonElement f : snsFriends(st, u, n)) {
					if (f.getAsJsonObject().has("reply")) {
						thirdComment(p, n, str(f.getAsJsonObject(), "account"), str(f.getAsJsonObject(), "reply"), "");
					}
				}
			}
			st.remind(p.uid, u.id, "5", p.id, "", c.s("comment"));
			if (c.b("is_comment") && !c.s("comment").isEmpty()) {
				addComment(st, u, p, c.s("comment"), "", 0, 0);
			}
			return of("forward", "SUCCESS");
		});
		m.put("v2_place_weixinforward", c -> {
			c.me();
			Post p = c.post(c.s("place_id"));
			p.forwards++;
			return ok();
		});
		m.put("v2_user_share", c -> {
			c.me();
			st.stats.merge(c.cmd + ":" + c.s("type") + ":" + c.s("from"), 1L, Long::sum);
			return ok();
		});

		// ------------------------------------------------------------ feed, pictures
		m.put("v2_event_list", c -> {
			User u = c.me();
			List<Post> list = new ArrayList<>();
			for (Post p : st.allPosts()) {
				if (p.uid == u.id || u.follows.contains(p.uid)) {
					list.add(p);
				}
			}
			JsonObject r = State.page(st.postsJson(list, u), c.s("since_id"), 0, c.i("num", 20));
			r.addProperty("event_id", list.isEmpty() ? "" : list.get(0).id);
			u.feedSeen = System.currentTimeMillis();
			int news = 0;
			for (Post p : list) {
				if (!c.s("event_id").isEmpty() && Long.parseLong(p.id) > parseLong(c.s("event_id"))) {
					news++;
				}
			}
			r.addProperty("news", news);
			return r;
		});
		StandInServer.Handler advs = c -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : st.advs) {
				a.add(e);
			}
			for (JsonElement e : st.topics) {
				a.add(topicAdv(srv, e.getAsJsonObject()));
			}
			JsonObject r = of("list", a);
			r.addProperty("total", a.size());
			r.addProperty("havenextpage", false);
			return r;
		};
		m.put("adv_list", advs);
		m.put("v2_adv_advlist", advs);
		m.put("v2_adv_click", c -> {
			st.advClicks.merge(c.s("adv_id"), 1L, Long::sum);
			return ok();
		});
		m.put("v2_adv_getflashadv", c -> {
			// The start-up advert: V2FlashAdvDS unpacks the zip into a folder named after it and shows its
			// background_pic file between startdate and enddate (Unix seconds).
			JsonObject f = new JsonObject();
			f.addProperty("version", "1");
			f.addProperty("pic_down_url", srv.url() + "/flash/flash1.zip");
			f.addProperty("background_pic", "background.png");
			f.addProperty("startdate", "946684800");
			f.addProperty("enddate", "4102358400");
			f.addProperty("min_show_time", 1);
			f.addProperty("max_show_time", 3);
			return of("flashadvdata", f);
		});
		m.put("v2_place_detail", c -> {
			User u = c.me();
			Post p = c.post(c.s("id"));
			JsonObject d = st.post(p, u, Math.max(1, c.i("num", 10)));
			JsonObject r = of("placedetail", d);
			r.add("nearbyplace", nearbyPlaces(st, p, u, 4));
			r.add("nearbyuser", nearbyUsers(st, p.lat, p.lon, u, 6));
			return r;
		});
		m.put("v2_place_nearbyinfo", c -> {
			User u = c.me();
			Post p = c.post(c.s("place_id"));
			JsonObject r = new JsonObject();
			r.add("nearbyplace", nearbyPlaces(st, p, u, 5));
			r.add("nearbyuser", nearbyUsers(st, p.lat, p.lon, u, 6));
			return r;
		});
		m.put("place_addgood", c -> {
			User u = c.me();
			Post p = c.post(c.s("placeid"));
			if (p.goods.contains(u.id)) {
				if (!c.b("canreduce")) {
					return of("state", 2);
				}
				p.goods.remove(u.id);
				return of("state", 2);
			}
			p.goods.add(u.id);
			st.remind(p.uid, u.id, "2", p.id, "", "");
			return of("state", 1);
		});
		m.put("v2_place_addfavorite", c -> {
			User u = c.me();
			c.post(c.s("place_id")).favs.add(u.id);
			return ok();
		});
		m.put("v2_place_removefavorite", c -> {
			User u = c.me();
			c.post(c.s("place_id")).favs.remove(u.id);
			return ok();
		});
		m.put("place_addfav", c -> {
			User u = c.me();
			c.post(c.s("id")).favs.add(u.id);
			return ok();
		});
		m.put("web_removefav", c -> {
			User u = c.me();
			for (String id : c.list("placeids")) {
				Post p = st.posts.get(id);
				if (p != null) {
					p.favs.remove(u.id);
				}
			}
			return ok();
		});
		m.put("place_delplace", c -> {
			User u = c.me();
			List<String> ids = c.list("placeids");
			for (String id : ids) {
				Post p = c.post(id);
				if (p.uid != u.id) {
					throw new Fail("not your picture");
				}
			}
			for (String id : ids) {
				st.posts.get(id).deleted = true;
			}
			return of("placedel", "SUCCESS");
		});
		m.put("place_inappropriate", c -> {
			c.me();
			Post p = c.post(c.s("id"));
			p.reports.add(c.s("report_type") + ":" + c.s("report_reason"));
			return ok();
		});
		m.put("place_addrating", c -> {
			User u = c.me();
			Post p = c.post(c.s("id"));
			int rating = c.i("rating", -1);
			if (rating < 0) {
				throw new Fail("rating missing");
			}
			p.ratings.put(u.id, rating);
			JsonObject r = of("data", "SUCCESS");
			r.addProperty("rating", p.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0));
			r.addProperty("rating_count", p.ratings.size());
			return r;
		});
		m.put("v2_place_play", c -> {
			c.me();
			c.post(c.s("place_id")).plays++;
			return ok();
		});
		m.put("v2_device_thirdopen", c -> {
			st.stats.merge(c.cmd + ":" + c.s("effect_id") + ":" + c.s("is_new"), 1L, Long::sum);
			return ok();
		});
		m.put("v2_user_push_statistics", c -> {
			st.stats.merge(c.cmd + ":" + c.s("push_content"), 1L, Long::sum);
			return ok();
		});

		// ------------------------------------------------------------ comments
		m.put("v2_place_commentlist", c -> {
			User u = c.me();
			Post p = c.post(c.s("place_id"));
			return State.page(st.commentsJson(p, u), c.s("since_id"), c.i("offset", 0), c.i("num", 20));
		});
		m.put("v2_place_comment", c -> {
			User u = c.me();
			Post p = c.post(c.s("place_id"));
			String audio = upload(c, "Zalrano0");
			if (c.s("content").trim().isEmpty() && audio.isEmpty()) {
				throw new Fail("comment is empty");
			}
			Comment cm = addComment(st, u, p, c.s("content"), audio, c.i("audio_length", 0), 0);
			return commentReply(st, c, p, u, cm);
		});
		m.put("v2_place_replycomment", c -> {
			User u = c.me();
			Post p = c.post(c.s("place_id"));
			long to = parseLong(c.s("reply_user_id"));
			String audio = upload(c, "Zalrano0");
			if (c.s("content").trim().isEmpty() && audio.isEmpty()) {
				throw new Fail("comment is empty");
			}
			Comment cm = addComment(st, u, p, c.s("content"), audio, c.i("audio_length", 0), to);
			return commentReply(st, c, p, u, cm);
		});
		m.put("place_addcomment", c -> {
			User u = c.me();
			Post p = c.post(c.s("id"));
			if (c.s("comment").trim().isEmpty()) {
				throw new Fail("comment is empty");
			}
			Comment cm = addComment(st, u, p, c.s("comment"), "", 0, 0);
			return commentReply(st, c, p, u, cm);
		});
		m.put("place_replycomment", c -> {
			User u = c.me();
			Post p = c.post(c.s("id"));
			if (c.s("comment").trim().isEmpty()) {
				throw new Fail("comment is empty");
			}
			Comment cm = addComment(st, u, p, c.s("comment"), "", 0, parseLong(c.s("reply_uid")));
			return commentReply(st, c, p, u, cm);
		});
		StandInServer.Handler delComment = c -> {
			User u = c.me();
			String id = c.s("comment_id");
			for (Post p : st.posts.values()) {
				for (Comment cm : p.comments) {
					if (cm.id.equals(id)) {
						if (cm.uid != u.id && p.uid != u.id) {
							throw new Fail("not your comment");
						}
						p.comments.remove(cm);
						return put(ok(), "delete", "SUCCESS");
					}
				}
			}
			throw new Fail("comment not found");
		};
		m.put("place_removecomment", delComment);
		m.put("place_deletecomment", delComment);
		m.put("v2_place_thirdcommentslist", c -> {
			c.me();
			String ntype = c.s("type").equals("qq") ? "qq2" : "sina2";
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : c.post(c.s("place_id")).third) {
				if (t.get("ntype").getAsString().equals(ntype)) {
					l.add(t);
				}
			}
			return State.page(l, "", c.i("offset", 0), c.i("num", 20));
		});
		m.put("v2_place_replythirdcomment", c -> {
			User u = c.me();
			Post p = c.post(c.s("place_id"));
			String ntype = c.s("type").equals("qq") ? "qq2" : "sina2";
			if (!u.sns.containsKey(ntype)) {
				throw new Fail(ntype + " is not bound");
			}
			thirdComment(p, ntype, str(u.sns.get(ntype), "account"), c.s("content"), c.s("weibo_id")).addProperty("is_from_tuding", true);
			addComment(st, u, p, c.s("content"), "", 0, 0);
			return ok();
		});

		// ------------------------------------------------------------ walls, user pages
		m.put("v2_place_hot", c -> {
			User u = c.me();
			List<Post> list = st.allPosts();
			list.sort((a, b) -> (b.goods.size() + b.comments.size()) - (a.goods.size() + a.comments.size()));
			return State.page(st.postsJson(list, u), c.s("since_id"), 0, c.i("num", 21));
		});
		m.put("v2_user_photos", c -> {
			User u = c.me();
			User who = c.s("user_id").isEmpty() ? u : c.user(c.s("user_id"));
			return State.page(st.postsJson(st.postsOf(who.id), u), c.s("since_id"), c.i("offset", 0), c.i("num", 21));
		});
		m.put("v2_user_photoinsingleday", c -> {
			User u = c.me();
			User who = c.s("user_id").isEmpty() ? u : c.user(c.s("user_id"));
			List<Post> list = new ArrayList<>();
			for (Post p : st.postsOf(who.id)) {
				if (day(p.created).equals(c.s("date").replace('-', '/')) || c.s("date").isEmpty()) {
					list.add(p);
				}
			}
			return State.page(st.postsJson(list, u), c.s("since_id"), 0, c.i("num", 21));
		});
		m.put("v2_user_goodlist", c -> {
			User u = c.me();
			User who = c.s("user_id").isEmpty() ? u : c.user(c.s("user_id"));
			List<Post> list = new ArrayList<>();
			for (Post p : st.allPosts()) {
				if (p.goods.contains(who.id)) {
					list.add(p);
				}
			}
			return State.page(st.postsJson(list, u), c.s("since_id"), c.i("offset", 0), c.i("num", 21));
		});
		m.put("v2_user_getfavorites", c -> {
			User u = c.me();
			User who = c.s("user_id").isEmpty() ? u : c.user(c.s("user_id"));
			List<Post> list = new ArrayList<>();
			for (Post p : st.allPosts()) {
				if (p.favs.contains(who.id)) {
					list.add(p);
				}
			}
			return State.page(st.postsJson(list, u), c.s("since_id"), c.i("offset", 0), c.i("num", 21));
		});
		m.put("v2_user_calendarlist", c -> {
			User u = c.me();
			User who = c.s("id").isEmpty() ? u : c.user(c.s("id"));
			return calendar(st, who, u, c.s("since_id"), c.i("num", 10));
		});
		m.put("v2_user_home", c -> {
			User me = c.me();
			User who = null;
			if (!c.s("id").isEmpty() && !c.s("id").equals("0")) {
				who = st.userById(c.s("id"));
			} else if (!c.s("display_name").isEmpty()) {
				who = st.userByName(c.s("display_name"));
			}
			if (who == null) {
				return of("is_find", false);
			}
			if (who != me) {
				who.visitors.removeIf(v -> v[0] == me.id);
				who.visitors.add(0, new long[] {me.id, System.currentTimeMillis()});
				who.newVisitors++;
				if (c.b("auto_follow")) {
					me.follows.add(who.id);
				}
			}
			JsonObject r = of("is_find", true);
			r.add("UserSummary", st.user(who, me));
			r.addProperty("zombie_activity", 0);
			r.add("Visitor", visitors(st, who, me, "", 6));
			r.addProperty("new_visitors_num", who == me ? who.newVisitors : 0);
			r.add("photos", State.page(st.postsJson(st.postsOf(who.id), me), "", 0, 9));
			JsonObject cal = calendar(st, who, me, c.s("since_id"), 10);
			for (Map.Entry<String, JsonElement> e : cal.entrySet()) {
				r.add(e.getKey(), e.getValue());
			}
			return r;
		});
		m.put("v2_user_getuser", c -> {
			User me = c.me();
			User who = c.s("user_id").isEmpty() ? me : c.user(c.s("user_id"));
			return st.user(who, me);
		});
		m.put("people_block", c -> {
			User me = c.me();
			User who = c.user(c.s("userid"));
			String action = c.s("action");
			boolean block = !("0".equals(action) || "unblock".equalsIgnoreCase(action) || "false".equalsIgnoreCase(action) || "remove".equalsIgnoreCase(action));
			if (block) {
				me.blocks.add(who.id);
				me.follows.remove(who.id);
				who.follows.remove(me.id);
			} else {
				me.blocks.remove(who.id);
			}
			return put(ok(), "block", "SUCCESS");
		});
		m.put("v2_user_getsyspreviewbg", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : st.backgrounds) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("id", o.get("number").getAsString());
				o.addProperty("preview_image", srv.url() + "/bg/" + o.get("number").getAsString() + ".png");
				l.add(o);
			}
			return State.page(l, "", 0, 100);
		});
		m.put("v2_user_setsystembgimage", c -> {
			User u = c.me();
			String n = c.s("number");
			for (JsonElement e : st.backgrounds) {
				if (e.getAsJsonObject().get("number").getAsString().equals(n)) {
					u.background = srv.url() + "/bg/" + n + ".png";
					return put(ok(), "background_url", u.background);
				}
			}
			throw new Fail("no such background");
		});

		// ------------------------------------------------------------ square, topics, tags
		m.put("place_customizedsquare", c -> {
			User u = c.me();
			JsonArray a = new JsonArray();
			int i = 0;
			for (JsonElement e : st.squareTypes) {
				// The app's tile indexes in place_updatesquareset start at 1.
				JsonObject set = u.squareSet.get(String.valueOf(++i));
				a.add(set == null ? squareTile(st, u, e.getAsJsonObject().deepCopy()) : squareTile(st, u, set));
			}
			return of("list", a);
		});
		m.put("place_updatesquareset", c -> {
			// Without type and value the tile is deleted (an empty tile); otherwise the user's own
			// tile, which the user may delete (activity 1).
			User u = c.me();
			JsonObject set = new JsonObject();
			if (!c.s("type").isEmpty()) {
				set.addProperty("type", c.s("type"));
				set.addProperty("value", c.s("value"));
				set.addProperty("title", c.s("value"));
				set.addProperty("category", c.s("type"));
				set.addProperty("category_ext", 0);
				set.addProperty("activity", 1);
			}
			u.squareSet.put(String.valueOf(c.i("index", 0)), set);
			return of("data", squareTile(st, u, set));
		});
		m.put("v2_user_getsquaretag", c -> {
			User u = c.me();
			List<JsonObject> l = new ArrayList<>();
			// "system": the recommended tags (the seeded tag tiles and the posts' tags); otherwise the user's own tags.
			List<JsonObject> from = new ArrayList<>();
			Set<String> seen = new LinkedHashSet<>();
			for (JsonElement e : st.squareTypes) {
				if (e.getAsJsonObject().get("type").getAsString().equals("tag") && seen.add(e.getAsJsonObject().get("value").getAsString())) {
					from.add(e.getAsJsonObject());
				}
			}
			for (Post p : st.allPosts()) {
				for (String t : p.tags) {
					if (seen.add(t)) {
						JsonObject o = of("type", "tag");
						o.addProperty("title", t);
						o.addProperty("value", t);
						from.add(o);
					}
				}
			}
			for (JsonObject t : c.s("type").equals("system") ? from : u.squareTags) {
				JsonObject o = t.deepCopy();
				o.addProperty("rss_count", squarePosts(st, u, "tag", o.get("value").getAsString()).size());
				l.add(o);
			}
			return State.page(l, "", 0, 100);
		});
		m.put("v2_user_addsquaretag", c -> {
			User u = c.me();
			String tag = c.s("tag").trim();
			if (tag.isEmpty()) {
				throw new Fail("tag is empty");
			}
			for (JsonObject t : u.squareTags) {
				if (t.get("value").getAsString().equals(tag)) {
					throw new Fail("tag already added");
				}
			}
			JsonObject t = of("type", "tag");
			t.addProperty("title", tag);
			t.addProperty("value", tag);
			t.addProperty("rss_count", squarePosts(st, u, "tag", tag).size());
			List<Post> ps = squarePosts(st, u, "tag", tag);
			t.addProperty("place", ps.isEmpty() ? "" : ps.get(0).file);
			u.squareTags.add(t);
			return t;
		});
		m.put("v2_user_deletesquaretag", c -> {
			User u = c.me();
			if (!u.squareTags.removeIf(t -> t.get("value").getAsString().equals(c.s("tag")))) {
				throw new Fail("no such tag");
			}
			return ok();
		});
		m.put("people_gettags", c -> {
			User u = c.me();
			JsonArray a = new JsonArray();
			for (String t : u.tags) {
				a.add(t);
			}
			return of("user_tag_list", a);
		});
		m.put("people_addtag", c -> {
			User u = c.me();
			String tag = c.s("tag").trim();
			if (tag.isEmpty()) {
				throw new Fail("tag is empty");
			}
			if (!u.tags.contains(tag)) {
				u.tags.add(0, tag);
			}
			return of("success", true);
		});
		m.put("people_deletetag", c -> {
			User u = c.me();
			u.tags.remove(c.s("tag"));
			return of("success", true);
		});
		m.put("v2_event_topicphotos", c -> {
			User u = c.me();
			JsonObject r = new JsonObject();
			for (String t : c.list("topics")) {
				JsonObject q;
				try {
					q = JsonParser.parseString(t).getAsJsonObject();
				} catch (RuntimeException e) {
					continue;
				}
				String type = str(q, "type"), sub = str(q, "sub_type"), adv = str(q, "adv_id");
				r.add(adv, State.page(st.postsJson(squarePosts(st, u, type, sub), u), c.s("since_id"), 0, c.i("num", 21)));
			}
			return r;
		});
		m.put("v2_place_customizedsquaredetail", c -> {
			// The picture walls: type picks posts as a square tile does (sub_type: tag, column or effect);
			// hotest and nearbyplace are the tiles' hot and nearplace, the latter around the sent point.
			User u = c.me();
			String type = c.s("type");
			if (c.data.has("latitude")) {
				u.lat = c.d("latitude");
				u.lon = c.d("longitude");
			}
			if (type.equals("star") || type.equals("hotuser") || type.equals("nearbyuser")) {
				// The people screens (V2SquareStarList): users with their latest photo; star: users who
				// post, most fans first; hotuser: most praise on their posts first; nearbyuser: near the point.
				List<User> l = new ArrayList<>();
				for (User x : st.users.values()) {
					if (x != u && (type.equals("nearbyuser") ? (x.lat != 0 || x.lon != 0) && State.distance(x.lat, x.lon, u.lat, u.lon) < 50000 : !st.postsOf(x.id).isEmpty())) {
						l.add(x);
					}
				}
				boolean hot = type.equals("hotuser");
				java.util.function.ToIntFunction<User> score = x -> hot ? st.postsOf(x.id).stream().mapToInt(p -> p.goods.size()).sum() : st.fans(x).size();
				l.sort((a, b) -> score.applyAsInt(b) - score.applyAsInt(a));
				List<JsonObject> items = st.usersJson(l, u);
				for (int i = 0; i < l.size(); i++) {
					List<Post> ps = st.postsOf(l.get(i).id);
					if (!ps.isEmpty()) {
						items.get(i).add("photo", st.postsJson(ps.subList(0, 1), u).get(0));
					}
				}
				return State.page(items, c.s("since_id"), 0, c.i("num", 21));
			}
			type = type.equals("hotest") ? "hot" : type.equals("nearbyplace") ? "nearplace" : type;
			JsonObject r = State.page(st.postsJson(squarePosts(st, u, type, c.s("sub_type")), u), c.s("since_id"), 0, c.i("num", 21));
			if (type.equals("nearplace")) {
				// The header of the nearby photos: the point's description (no map image here).
				JsonObject near = nearestPlace(st, u.lat, u.lon);
				r.add("mapPoint", of("locdesc", near == null ? String.format("%.4f,%.4f", u.lat, u.lon) : near.get("city").getAsString() + " " + near.get("name").getAsString()));
			}
			return r;
		});
		m.put("v2_place_getbrandlist", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : st.brands) {
				JsonObject b = e.getAsJsonObject();
				if (c.s("search").isEmpty() || b.get("name").getAsString().toLowerCase().contains(c.s("search").toLowerCase())) {
					l.add(b);
				}
			}
			JsonObject r = State.page(l, "", c.i("offset", 0), c.i("num", 100));
			r.add("lists", r.remove("list"));
			r.addProperty("brand_version", String.valueOf(st.brands.size()));
			return r;
		});
		m.put("search_place", c -> {
			User u = c.me();
			List<Post> l = new ArrayList<>();
			for (Post p : st.allPosts()) {
				String k = c.s("searchkey").toLowerCase();
				if (p.title.toLowerCase().contains(k) || p.locDesc.toLowerCase().contains(k) || p.tags.contains(c.s("searchkey"))) {
					l.add(p);
				}
			}
			return State.page(st.postsJson(l, u), "", c.i("offset", 0), c.i("num", 21));
		});

		// ------------------------------------------------------------ people
		StandInServer.Handler follow = c -> {
			User me = c.me();
			User who = c.user(c.s("followid"));
			if (who == me) {
				throw new Fail("cannot follow yourself");
			}
			if (who.blocks.contains(me.id)) {
				throw new Fail("you are blocked by this user");
			}
			if (me.follows.add(who.id)) {
				st.remind(who.id, me.id, "1", "", "", "");
			}
			JsonObject r = of("follow", "SUCCESS");
			r.addProperty("id", who.id);
			r.addProperty("is_two_way", who.follows.contains(me.id));
			return r;
		};
		m.put("people_addfollow", follow);
		m.put("people_addfollowgroup", c -> {
			User me = c.me();
			for (String id : c.list("followid")) {
				User who = st.userById(id);
				if (who != null && who != me && me.follows.add(who.id)) {
					st.remind(who.id, me.id, "1", "", "", "");
				}
			}
			return put(ok(), "follow", "SUCCESS");
		});
		m.put("people_delfollow", c -> {
			User me = c.me();
			User who = c.user(c.s("followid"));
			me.follows.remove(who.id);
			return put(of("follow", "SUCCESS"), "id", who.id);
		});
		m.put("v2_user_deletefollowees", c -> {
			User me = c.me();
			for (String id : c.list("follow_ids")) {
				me.follows.remove(parseLong(id));
			}
			return ok();
		});
		m.put("v2_user_getfollows", c -> {
			User me = c.me();
			User who = c.s("user_id").isEmpty() ? me : c.user(c.s("user_id"));
			List<User> l = new ArrayList<>();
			for (Long id : who.follows) {
				l.add(0, st.users.get(id));
			}
			return State.page(st.usersJson(l, me), c.s("since_id"), c.i("offset", 0), c.i("num", 20));
		});
		m.put("v2_user_getfans", c -> {
			User me = c.me();
			User who = c.s("user_id").isEmpty() ? me : c.user(c.s("user_id"));
			List<User> l = st.fans(who);
			Collections.reverse(l);
			if (who == me) {
				for (Remind r : st.reminds) {
					if (r.to == me.id && "1".equals(r.op)) {
						r.read = true;
					}
				}
			}
			return State.page(st.usersJson(l, me), c.s("since_id"), c.i("offset", 0), c.i("num", 20));
		});
		m.put("v2_user_getvisitors", c -> {
			User me = c.me();
			User who = c.s("user_id").isEmpty() ? me : c.user(c.s("user_id"));
			if (who == me) {
				me.newVisitors = 0;
			}
			return visitors(st, who, me, c.s("since_id"), c.i("num", 20));
		});
		StandInServer.Handler nearby = c -> {
			User me = c.me();
			double lat = c.d(c.data.has("latitude") ? "latitude" : "lat"), lon = c.d(c.data.has("longitude") ? "longitude" : "lon");
			if (lat != 0 || lon != 0) {
				me.lat = lat;
				me.lon = lon;
			}
			JsonArray list = nearbyUsers(st, me.lat, me.lon, me, 1000).getAsJsonArray("list");
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list) {
				JsonObject o = e.getAsJsonObject();
				if (c.b("is_need_photo")) {
					User x = st.userById(o.get("id").getAsString());
					o.add("photos", arr(st.postsJson(st.postsOf(x.id).subList(0, Math.min(3, st.postsOf(x.id).size())), me)));
				}
				l.add(o);
			}
			JsonObject r = State.page(l, c.s("since_id"), c.i("offset", 0), c.i("num", 20));
			r.add("array", r.get("list"));
			r.add("people", r.get("list"));
			return r;
		};
		m.put("v2_user_nearbyuser", nearby);
		m.put("search_nearbyuser", nearby);
		m.put("people_getnearlist", nearby);
		StandInServer.Handler search = c -> {
			User me = c.me();
			String key = c.s("searchkey").toLowerCase();
			List<User> l = new ArrayList<>();
			for (User u : st.users.values()) {
				if (u != me && !key.isEmpty() && (u.name.toLowerCase().contains(key) || u.email.equalsIgnoreCase(key) || u.phone.equals(key))) {
					l.add(u);
				}
			}
			JsonObject r = State.page(st.usersJson(l, me), "", c.i("offset", 0), c.i("num", 20));
			for (JsonElement e : r.getAsJsonArray("list")) { // the fields library.Friend reads
				JsonObject o = e.getAsJsonObject();
				o.add("username", o.get("display_name"));
				o.add("userurl", o.get("thumbnail_url"));
				o.addProperty("isfollow", o.has("is_follow") && o.get("is_follow").getAsBoolean());
				o.add("online", o.get("is_online"));
				o.add("userlat", o.get("latitude"));
				o.add("userlon", o.get("longitude"));
			}
			r.add("peoplearray", r.get("list"));
			return r;
		};
		m.put("search_searchuser", search);
		m.put("search_advusersearch", search);
		m.put("v2_user_comminterest", c -> {
			// People sharing the given interest (or any of mine), not yet followed.
			User me = c.me();
			int want = c.i("interest_id", -1);
			List<User> l = new ArrayList<>();
			for (User u : st.users.values()) {
				if (u == me || me.follows.contains(u.id) || me.ignored.contains(u.id)) {
					continue;
				}
				boolean share = want >= 0 ? u.interests.contains(want) : !Collections.disjoint(u.interests, me.interests);
				if (share) {
					l.add(u);
				}
			}
			JsonObject r = State.page(st.usersJson(l, me), c.s("since_id"), c.i("offset", 0), c.i("num", 20));
			for (JsonElement e : st.interests) {
				JsonObject in = e.getAsJsonObject();
				if (in.get("id").getAsInt() == want) {
					r.addProperty("interest_id", want);
					r.add("interest_desc_cn", in.get("interest_name_cn"));
					r.add("interest_desc_en", in.get("interest_name_en"));
					r.add("search_name", in.get("interest_name_en"));
				}
			}
			return r;
		});
		m.put("v2_relation_followlist", c -> {
			// Suggested users to follow: the most followed ones I do not follow yet.
			User me = c.me();
			List<User> l = new ArrayList<>();
			for (User u : st.users.values()) {
				if (u != me && !me.follows.contains(u.id) && !me.ignored.contains(u.id)) {
					l.add(u);
				}
			}
			l.sort((a, b) -> st.fans(b).size() - st.fans(a).size());
			return State.page(st.usersJson(l, me), "", 0, 30);
		});
		m.put("v2_relation_recommendignore", c -> {
			User me = c.me();
			for (String id : c.list("user_id")) {
				me.ignored.add(parseLong(id));
			}
			return ok();
		});
		m.put("web_searchmy", c -> {
			User me = c.me();
			List<User> l = new ArrayList<>();
			for (Long id : me.follows) {
				l.add(st.users.get(id));
			}
			JsonObject r = of("tuding", of("list", arr(st.usersJson(l, me))));
			r.add("list", arr(st.usersJson(l, me)));
			// AtFollowModel reads the friends on bound Sina and QQ weibo too (seeded in sns.json).
			r.add("sina2", of("list", snsFriends(st, me, "sina2")));
			r.add("qq", of("list", snsFriends(st, me, "qq2")));
			return r;
		});
		StandInServer.Handler snsFriends = c -> {
			// Friends on bound networks (of the given type): users of this server bound to the same
			// network, then the network's other accounts (seeded under "friends" in sns.json) as
			// V2UserThirdParty entries, which carry no "id".
			User me = c.me();
			String type = c.s("type");
			List<User> l = new ArrayList<>();
			if (type.equals("contact") && me.settings.has("contacts")) { // the users found in the uploaded address book
				for (JsonElement e : me.settings.getAsJsonArray("contacts")) {
					l.add(st.userById(str(e.getAsJsonObject(), "id")));
				}
			}
			for (User u : st.users.values()) {
				if (u != me && (type.isEmpty() ? !Collections.disjoint(u.sns.keySet(), me.sns.keySet()) : u.sns.containsKey(type) && me.sns.containsKey(type))) {
					l.add(u);
				}
			}
			List<JsonObject> items = st.usersJson(l, me);
			for (int i = 0; type.equals("contact") && i < items.size(); i++) { // the name the address book gives
				items.get(i).add("real_name", me.settings.getAsJsonArray("contacts").get(i).getAsJsonObject().get("name"));
			}
			for (JsonElement e : st.sns) {
				JsonObject n = e.getAsJsonObject();
				String en = str(n, "en");
				if (!me.sns.containsKey(en) || (!type.isEmpty() && !type.equals(en)) || !n.has("friends")) {
					continue;
				}
				for (JsonElement f : n.getAsJsonArray("friends")) {
					JsonObject a = f.getAsJsonObject();
					boolean isUser = false;
					for (User u : st.users.values()) {
						JsonObject b = u.sns.get(en);
						isUser |= b != null && str(a, "account").equals(str(b, "account"));
					}
					if (isUser) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("user_id", "");
					o.addProperty("pid", str(a, "pid"));
					o.addProperty("account", str(a, "account"));
					o.addProperty("nick", str(a, "nick"));
					o.addProperty("avatar", "");
					o.addProperty("third_link", str(a, "account"));
					o.addProperty("star_type", "0");
					o.addProperty("is_follow", false);
					o.addProperty("has_invited", me.invited.contains(en + ":" + str(a, "account")));
					items.add(o);
				}
			}
			JsonObject r = State.page(items, c.s("since_id"), c.i("offset", 0), c.i("num", 20));
			r.addProperty("sns_type_string", String.join(",", me.sns.keySet()));
			r.add("data", r.get("list")); // the contacts list (V2FakeContactsInTudingListDS) reads "data"
			return r;
		};
		m.put("v2_relation_getcommunityfriends", snsFriends);
		m.put("relation_getrelationfollowee", snsFriends);
		m.put("relation_getnewfriends", c -> {
			User me = c.me();
			List<User> fans = st.fans(me);
			fans.removeIf(u -> me.follows.contains(u.id));
			JsonObject r = of("new_friends", arr(st.usersJson(fans, me)));
			List<User> rec = new ArrayList<>(st.users.values());
			rec.removeIf(u -> u == me || me.follows.contains(u.id));
			r.add("recommend_user", arr(st.usersJson(rec, me)));
			r.addProperty("havenextpage", false);
			return r;
		});
		m.put("relation_loadcontact", c -> {
			// Uploaded address book ("request": items with number / email): entries matching users
			// come back as people to follow. Without "request" it withdraws the upload.
			User me = c.me();
			List<User> l = new ArrayList<>();
			JsonElement req = c.data.get("request");
			JsonArray ids = new JsonArray(); // the users found, with the address book's name for each
			if (req != null && req.isJsonArray()) {
				for (JsonElement e : req.getAsJsonArray()) {
					List<String> keys = new ArrayList<>();
					if (e.isJsonObject()) {
						for (String k : new String[] {"number", "phone", "email"}) {
							keys.add(str(e.getAsJsonObject(), k));
						}
					} else {
						keys.add(e.getAsString());
					}
					for (String k : keys) {
						User u = st.userByLogin(k.replaceAll("[^0-9+@.A-Za-z_-]", ""));
						if (u != null && u != me && !l.contains(u)) {
							l.add(u);
							JsonObject o = of("id", String.valueOf(u.id));
							o.addProperty("name", e.isJsonObject() ? str(e.getAsJsonObject(), "username") : "");
							ids.add(o);
						}
					}
				}
				me.settings.addProperty("contacts_uploaded", true);
				me.settings.add("contacts", ids);
			} else {
				me.settings.addProperty("contacts_uploaded", false);
			}
			JsonObject r = State.page(st.usersJson(l, me), "", 0, 1000);
			r.addProperty("success", true);
			return r;
		});
		StandInServer.Handler invite = c -> {
			User me = c.me();
			List<String> to = new ArrayList<>(c.list("emails"));
			to.addAll(c.list("phone_no"));
			if (!c.s("account").isEmpty()) {
				to.add(c.s("ntype") + ":" + c.s("account"));
				me.invited.add(c.s("ntype") + ":" + c.s("account"));
			}
			if (to.isEmpty()) {
				throw new Fail("no one to invite");
			}
			for (String t : to) {
				// No invitation is delivered by mail, text or weibo: each recipient only gets an
				// st.outbox line, and emailsend and sendsms report SUCCESS whatever the kind of
				// invite.
				st.outbox.add("invite to " + t + " from " + me.name + (c.s("content").isEmpty() ? "" : ": " + c.s("content")));
			}
			JsonObject r = ok();
			r.addProperty("emailsend", "SUCCESS");
			r.addProperty("sendsms", "SUCCESS");
			return r;
		};
		m.put("invite_emailinvite", invite);
		m.put("invite_smsinvite", invite);
		m.put("place_sendsms", invite);
		m.put("v2_user_invite", invite);

		StandInServer.Handler stars = c -> {
			// star_popular: most fans; star_news: newest users; star_live: users signed in now.
			User me = c.me();
			List<User> l = new ArrayList<>(st.users.values());
			l.remove(me);
			if (c.cmd.equals("star_popular")) {
				l.sort((a, b) -> st.fans(b).size() - st.fans(a).size());
			} else if (c.cmd.equals("star_news")) {
				Collections.reverse(l);
			} else {
				l.removeIf(u -> !st.sessions.containsValue(u));
			}
			return State.page(st.usersJson(l, me), "", c.i("offset", 0), c.i("num", 20));
		};
		m.put("star_popular", stars);
		m.put("star_news", stars);
		m.put("star_live", stars);
		m.put("star_apply", c -> {
			User me = c.me();
			if (c.s("real_name").isEmpty()) {
				throw new Fail("real name missing");
			}
			me.settings.addProperty("star_apply", c.s("real_name"));
			return of("data", "SUCCESS");
		});

		// ------------------------------------------------------------ messages
		m.put("v2_message_remindlist", c -> {
			User me = c.me();
			List<String> filt = c.list("is_need_filtrate");
			List<JsonObject> l = new ArrayList<>();
			for (int i = st.reminds.size() - 1; i >= 0; i--) {
				Remind r = st.reminds.get(i);
				int op = parseInt(r.op);
				int idx = op - 2;
				if (r.to != me.id || idx < 0 || (idx < filt.size() && "1".equals(filt.get(idx)))) {
					continue;
				}
				l.add(remind(st, r, me));
			}
			JsonObject page = State.page(l, "", c.i("offset", 0), c.i("num", 20));
			for (JsonElement e : page.getAsJsonArray("list")) {
				for (Remind r : st.reminds) {
					if (r.id.equals(e.getAsJsonObject().get("id").getAsString())) {
						r.read = true;
					}
				}
			}
			return page;
		});
		m.put("message_delete", c -> {
			User me = c.me();
			List<String> ids = c.list("list");
			st.reminds.removeIf(r -> r.to == me.id && ids.contains(r.id));
			for (Letter l : st.letters) {
				if (ids.contains(l.id)) {
					l.deletedFor.add(me.id);
				}
			}
			return put(ok(), "id", String.join(",", ids));
		});
		m.put("v2_message_contactlist", c -> {
			User me = c.me();
			List<JsonObject> l = new ArrayList<>();
			Set<Long> seen = new LinkedHashSet<>();
			for (int i = st.letters.size() - 1; i >= 0; i--) {
				Letter x = st.letters.get(i);
				if (x.deletedFor.contains(me.id) || (x.from != me.id && x.to != me.id)) {
					continue;
				}
				long other = x.from == me.id ? x.to : x.from;
				if (!seen.add(other)) {
					continue;
				}
				int unread = 0;
				for (Letter y : st.letters) {
					if (y.from == other && y.to == me.id && !y.read) {
						unread++;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", String.valueOf(other));
				o.add("contact_summary", st.user(st.users.get(other), me));
				o.addProperty("content", x.audio.isEmpty() ? x.content : "[voice]");
				o.addProperty("last_time", State.time(x.created));
				o.addProperty("create_time", State.time(x.created));
				o.addProperty("unread_count", unread);
				l.add(o);
			}
			return State.page(l, "", c.i("offset", 0), c.i("num", 20));
		});
		m.put("message_deleteall", c -> {
			User me = c.me();
			long other = parseLong(c.s("userid"));
			for (Letter l : st.letters) {
				if ((l.from == me.id && l.to == other) || (l.to == me.id && l.from == other)) {
					l.deletedFor.add(me.id);
				}
			}
			return ok();
		});
		m.put("v2_message_sendletter", c -> {
			User me = c.me();
			return sendLetter(st, c, me, c.s("receive_id"), c.s("content"), "", 0);
		});
		m.put("v2_message_sendconversation", c -> {
			User me = c.me();
			String audio = upload(c, "Zalrano0");
			return sendLetter(st, c, me, c.s("receiver_id"), c.s("content"), audio, c.i("audio_length", 0));
		});
		m.put("v2_message_newconversation", c -> {
			// New letters to me since since_id, grouped by sender; they count as delivered.
			User me = c.me();
			long since = parseLong(c.s("since_id"));
			Map<Long, JsonArray> by = new java.util.LinkedHashMap<>();
			long last = since;
			int total = 0;
			for (Letter x : st.letters) {
				if (x.to == me.id && parseLong(x.id) > since && !x.deletedFor.contains(me.id)) {
					by.computeIfAbsent(x.from, k -> new JsonArray()).add(letter(x));
					last = Math.max(last, parseLong(x.id));
					x.read = true;
					total++;
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<Long, JsonArray> e : by.entrySet()) {
				JsonObject o = of("contact_summary", st.user(st.users.get(e.getKey()), me));
				o.add("messages", e.getValue());
				list.add(o);
			}
			JsonObject r = of("since_id", String.valueOf(last));
			r.addProperty("total", total);
			r.addProperty("havenextpage", false);
			r.add("my_summary", st.user(me, me));
			r.add("list", list);
			return r;
		});
		m.put("message_havenewmsg", c -> {
			User me = c.me();
			int letters = 0, reminds = 0;
			for (Letter x : st.letters) {
				if (x.to == me.id && !x.read && !x.deletedFor.contains(me.id)) {
					letters++;
				}
			}
			for (Remind r : st.reminds) {
				if (r.to == me.id && !r.read) {
					reminds++;
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("new_letter_count", letters);
			r.addProperty("new_remind_count", reminds);
			// ApplicationData.setMessageInfoByJSON: unread reminders per message tab (the ops each
			// tab's filter lets through), unread letters, new fans (op 1) and the latest of them,
			// new visitors.
			r.addProperty("new_at_num", unreadReminds(st, me, "6"));
			r.addProperty("new_praise_num", unreadReminds(st, me, "2"));
			r.addProperty("new_notice_num", unreadReminds(st, me, "3", "5", "7", "9", "10"));
			r.addProperty("new_comment_num", unreadReminds(st, me, "4", "8"));
			r.addProperty("new_private_num", letters);
			r.addProperty("new_fans_num", unreadReminds(st, me, "1"));
			r.addProperty("new_visitors_num", me.newVisitors);
			for (Remind x : st.reminds) {
				User fan = st.users.get(x.from);
				if (x.to == me.id && !x.read && "1".equals(x.op) && fan != null) {
					JsonObject f = of("user_id", String.valueOf(fan.id));
					f.addProperty("display_name", fan.name);
					f.addProperty("thumbnail_url", fan.thumb);
					f.addProperty("type", 1);
					r.add("new_fan", f);
				}
			}
			// New posts in the feed: a followee (or the user) posted since the user last fetched it.
			boolean newEvent = false;
			for (Post p : st.allPosts()) {
				newEvent |= (p.uid == me.id || me.follows.contains(p.uid)) && p.created > me.feedSeen;
			}
			r.addProperty("is_new_event", newEvent);
			r.addProperty("is_connection_changed", me.snsChanged);
			me.snsChanged = false;
			r.addProperty("new_filter", srv.market.version());
			r.addProperty("filter_video", srv.market.version());
			r.addProperty("brand_version", String.valueOf(st.brands.size()));
			r.addProperty("tags_version", String.valueOf(me.tags.size()));
			r.addProperty("new_flash_adv_version", "1");
			r.addProperty("comment_audio_length", 60);
			r.addProperty("photo_audio_length", 60);
			return r;
		});
		m.put("v2_message_newmsg", c -> {
			User me = c.me();
			JsonObject r = of("user", st.user(me, me));
			r.add("visitors", visitors(st, me, me, "", 6));
			r.addProperty("new_visitors_num", me.newVisitors);
			r.add("advs", of("list", st.advs.deepCopy()));
			return r;
		});

		// ------------------------------------------------------------ uploads
		StandInServer.Handler media = c -> {
			User me = c.me();
			JsonObject r = new JsonObject();
			for (StandInServer.Part p : c.files.values()) {
				String url = c.server.store(p);
				st.pendingMedia.put(url, me.id);
				String t = p.type == null ? "" : p.type;
				if (t.startsWith("video") || p.filename.endsWith(".mp4") || p.filename.endsWith(".webm")) {
					r.addProperty("video", url);
				} else if (t.startsWith("audio") || p.filename.endsWith(".mp3") || p.filename.endsWith(".aac")) {
					r.addProperty("audio", url);
				} else {
					r.addProperty("file", url);
				}
			}
			if (r.size() == 0) {
				throw new Fail("no file uploaded");
			}
			return r;
		};
		m.put("v2_place_uploadmedia", media);
		m.put("v2_place_uploadvideo", media);
		m.put("v2_place_addphotodetail", c -> {
			User me = c.me();
			String file = c.s("file"), video = c.any("video", "vedio");
			if (file.isEmpty() && video.isEmpty()) {
				throw new Fail("no picture");
			}
			for (String u : new String[] {file, video, c.s("audio")}) {
				if (!u.isEmpty() && !Long.valueOf(me.id).equals(st.pendingMedia.get(u))) {
					throw new Fail("media not uploaded by this user");
				}
			}
			Post p = new Post();
			p.id = st.newId();
			p.uid = me.id;
			p.file = file;
			p.video = video;
			p.audio = c.s("audio");
			p.audioLen = c.i("audio_length", 0);
			p.videoLen = c.i("video_length", 0);
			p.title = c.any("desc", "title");
			p.locDesc = c.s("loc_desc");
			p.poiid = c.s("poiid");
			p.lat = c.d("lat");
			p.lon = c.d("long");
			p.effect = c.s("effect");
			p.tagPoints = c.s("tag_points");
			p.stickers = c.s("stickers");
			for (String t : c.s("tags").split("[,，]")) {
				if (!t.trim().isEmpty()) {
					p.tags.add(t.trim());
				}
			}
			st.posts.put(p.id, p);
			st.pendingMedia.remove(file);
			st.pendingMedia.remove(video);
			st.pendingMedia.remove(p.audio);
			if (p.lat != 0 || p.lon != 0) {
				me.lat = p.lat;
				me.lon = p.lon;
			}
			for (String name : mentions(p.title)) {
				User u = st.userByName(name);
				if (u != null) {
					st.remind(u.id, me.id, "6", p.id, "", p.title);
				}
			}
			JsonObject r = st.post(p, me, 0);
			r.addProperty("place_id", p.id);
			r.addProperty("is_success", true);
			return r;
		});
		m.put("security_uploadimage", c -> {
			User me = c.me();
			StandInServer.Part p = firstFile(c);
			me.thumb = c.server.store(p);
			JsonObject r = st.user(me, me);
			r.addProperty("is_success", true);
			return r;
		});
		m.put("security_uploadbackgroundimage", c -> {
			User me = c.me();
			StandInServer.Part p = firstFile(c);
			me.background = c.server.store(p);
			JsonObject r = st.user(me, me);
			r.addProperty("is_success", true);
			return r;
		});

		// ------------------------------------------------------------ places, location
		m.put("location_locdesc", c -> {
			JsonObject near = nearestPlace(st, c.d("latitude"), c.d("longitude"));
			return of("locdesc", near == null ? String.format("%.4f,%.4f", c.d("latitude"), c.d("longitude")) : near.get("city").getAsString() + " " + near.get("name").getAsString());
		});
		m.put("v2_location_city", c -> {
			JsonObject near = nearestPlace(st, c.d("latitude"), c.d("longitude"));
			JsonObject r = of("city", near == null ? "" : near.get("city").getAsString());
			r.addProperty("is_success", near != null);
			return r;
		});
		m.put("location_estimate", c -> {
			JsonObject r = locate(st, Collections.singletonList(c.s("mcc") + "/" + c.s("mnc") + "/" + c.s("lac") + "/" + c.s("cellid")), Collections.emptyList());
			if (r == null) {
				throw new Fail("unknown cell");
			}
			return r;
		});
		StandInServer.Handler pois = c -> {
			double lat = c.d(c.data.has("lat") ? "lat" : "latitude"), lon = c.d(c.data.has("lon") ? "lon" : "longitude");
			String q = c.s("query").toLowerCase();
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : st.places) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				if (!q.isEmpty() && !p.get("name").getAsString().toLowerCase().contains(q)) {
					continue;
				}
				p.addProperty("distance", (int) State.distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()));
				p.addProperty("poiid", p.get("id").getAsString()); // library.Address reads poiid, latitude, longitude
				p.addProperty("latitude", p.get("lat").getAsDouble());
				p.addProperty("longitude", p.get("lon").getAsDouble());
				l.add(p);
			}
			l.sort((a, b) -> a.get("distance").getAsInt() - b.get("distance").getAsInt());
			JsonObject r = State.page(l, "", c.i("offset", 0), c.i(c.data.has("maxresults") ? "maxresults" : "num", 20));
			r.add("poiarray", r.get("list")); // library.AddressArray reads poiarray
			return r;
		};
		m.put("search_nearpoi", pois);
		m.put("search_lookup", pois);

		// ------------------------------------------------------------ shake for video
		// V2ShakeForVideoDS: shakes left today and the shake screen's texts; v2_wave_wave uses one
		// and carries the same under "info"; v2_wave_create answers with it at the top.
		m.put("v2_wave_getnumber", c -> shakeInfo(c.me(), false));
		m.put("v2_wave_wave", c -> {
			User me = c.me();
			shakeInfo(me, false);
			if (me.shakes >= SHAKES_PER_DAY) {
				throw new Fail("no shakes left today");
			}
			List<Post> l = new ArrayList<>(st.allPosts());
			Collections.shuffle(l, srv.random);
			JsonObject r = State.page(st.postsJson(l, me), "", 0, 6);
			if (r.getAsJsonArray("list").size() == 0) {
				throw new Fail("no pictures to shake yet");
			}
			me.shakes++;
			r.addProperty("callback", st.newId());
			r.add("info", shakeInfo(me, true));
			return r;
		});
		m.put("v2_wave_create", c -> {
			User me = c.me();
			List<String> ids = c.list("place_id");
			if (ids.isEmpty()) {
				throw new Fail("no pictures");
			}
			for (String id : ids) {
				c.post(id);
			}
			// No video is made here: the request only becomes an st.outbox line, though the reply
			// reports is_success.
			st.outbox.add("video for " + me.name + " of pictures " + String.join(",", ids) + " (callback " + c.s("callback") + ")");
			JsonObject r = shakeInfo(me, false);
			r.addProperty("callback", c.s("callback"));
			r.addProperty("is_success", true);
			return r;
		});
	}

	// ---------------------------------------------------------------- helpers

	static final int SHAKES_PER_DAY = 5;

	/** V2ShakeForVideoDS for u: shakes left today; shaken: the shaken pictures are on screen. */
	static JsonObject shakeInfo(User u, boolean shaken) {
		String today = day(System.currentTimeMillis());
		if (!today.equals(u.shakeDay)) {
			u.shakeDay = today;
			u.shakes = 0;
		}
		int left = SHAKES_PER_DAY - u.shakes;
		JsonObject o = of("number", left);
		o.addProperty("res_number", u.shakes + " of " + SHAKES_PER_DAY + " shakes used today");
		o.addProperty("res_number_empty", "come back tomorrow");
		o.addProperty("res_wave", "Shake your phone to pick pictures for a video");
		o.addProperty("res_title", "Shake for video");
		o.addProperty("res_rewave", "Shake again");
		o.addProperty("res_submit", "Make video");
		o.addProperty("res_submit_success", "Your video is being made");
		o.addProperty("show_btn_rewave", shaken && left > 0);
		o.addProperty("show_btn_submit", shaken);
		return o;
	}

	static JsonObject loginReply(State st, User u) {
		JsonObject r = new JsonObject();
		r.addProperty("sid", st.newSession(u));
		r.addProperty("USER_ID", u.id);
		r.addProperty("DISPLAY_NAME", u.name);
		r.addProperty("THUMBNAIL_URL", u.thumb);
		r.addProperty("STATUS", "");
		r.addProperty("LATITUDE", u.lat);
		r.addProperty("LONGITUDE", u.lon);
		r.addProperty("FROM_ZALRANO", true);
		r.addProperty("is_zalrano_vip", false);
		r.addProperty("is_sendmsg_limited", u.settings.has("is_sendmsg_limited") && u.settings.get("is_sendmsg_limited").getAsBoolean());
		r.addProperty("is_update_info", !u.name.isEmpty() && !u.birthday.isEmpty());
		r.addProperty("camera", u.settings.has("camera") ? u.settings.get("camera").getAsInt() : 0);
		r.addProperty("first_login", u.firstLogin ? "1" : "0");
		// no account is a star yet (star_type 0), so each one can apply to become one
		r.addProperty("can_apply_star", true);
		r.addProperty("star_type", "0");
		r.addProperty("hasinterests", !u.interests.isEmpty());
		r.add("interest_list", st.interests.deepCopy());
		JsonArray tags = new JsonArray();
		for (String t : u.tags) {
			tags.add(t);
		}
		r.add("user_tag_list", tags);
		JsonArray hot = new JsonArray();
		for (JsonElement t : st.topics) {
			hot.add(t.getAsJsonObject().get("tag"));
		}
		r.add("hot_tag_list", hot);
		r.add("hottest_tag_list", hot.deepCopy());
		r.add("connect_list", connectList(st, u));
		u.firstLogin = false;
		return r;
	}

	/** The networks (sns.json) with en, zh, is_connected and the bound account, as SnsBindModel reads them. */
	static JsonArray connectList(State st, User u) {
		JsonArray a = new JsonArray();
		for (JsonElement e : st.sns) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove("friends");
			String en = o.get("en").getAsString();
			o.addProperty("is_connected", u.sns.containsKey(en) ? "1" : "0");
			JsonObject b = u.sns.get(en);
			if (b != null) {
				o.add("account", b.get("account"));
			}
			a.add(o);
		}
		return a;
	}

	/**
	 * Where the seeded cells ("mcc/mnc/lac/cellid") and Wi-Fi access points (MAC) of cells.json among those given
	 * are: their mean position, or null when none of them is known.
	 */
	static JsonObject locate(State st, List<String> cells, List<String> macs) {
		double lat = 0, lon = 0;
		int n = 0;
		boolean wifi = false;
		for (JsonElement e : st.cells) {
			JsonObject o = e.getAsJsonObject();
			boolean ap = o.has("mac") && macs.contains(str(o, "mac"));
			if (ap || o.has("cell") && cells.contains(str(o, "cell"))) {
				lat += o.get("lat").getAsDouble();
				lon += o.get("lon").getAsDouble();
				n++;
				wifi |= ap;
			}
		}
		if (n == 0) {
			return null;
		}
		JsonObject r = of("latitude", lat / n);
		r.addProperty("longitude", lon / n);
		r.addProperty("accuracy", wifi ? 100 : 1000);
		return r;
	}

	/** The seeded friends (sns.json) of network en when u has it bound. */
	static JsonArray snsFriends(State st, User u, String en) {
		for (JsonElement e : st.sns) {
			JsonObject n = e.getAsJsonObject();
			if (u.sns.containsKey(en) && str(n, "en").equals(en) && n.has("friends")) {
				return n.getAsJsonArray("friends").deepCopy();
			}
		}
		return new JsonArray();
	}

	static void bindSns(User u, String en, String account, String token) {
		JsonObject b = new JsonObject();
		b.addProperty("account", account);
		b.addProperty("token", token == null ? "" : token);
		u.sns.put(en, b);
		u.snsChanged = true;
	}

	static JsonObject thirdComment(Post p, String ntype, String user, String content, String weiboId) {
		JsonObject t = of("id", p.id + "_" + ntype + "_" + (p.third.size() + 1));
		t.addProperty("comment_id", t.get("id").getAsString());
		t.addProperty("link_id", weiboId.isEmpty() ? "w" + p.id : weiboId);
		t.addProperty("ntype", ntype);
		t.addProperty("third_user_id", user);
		t.addProperty("third_user_name", user);
		t.addProperty("content", content);
		t.addProperty("create_time", State.time(System.currentTimeMillis()));
		p.third.add(t);
		return t;
	}

	static String gender(String g) {
		return g.equalsIgnoreCase("F") || g.equals("0") || g.equalsIgnoreCase("false") || g.equalsIgnoreCase("female") ? "F" : "M";
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int parseInt(String s) {
		return (int) parseLong(s);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String day(long t) {
		return State.time(t).substring(0, 10);
	}

	/** @name mentions in a text. */
	static List<String> mentions(String text) {
		List<String> out = new ArrayList<>();
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("@([^\\s@:：,，]+)").matcher(text);
		while (mt.find()) {
			out.add(mt.group(1));
		}
		return out;
	}

	static String upload(Call c, String part) {
		StandInServer.Part p = c.files.get(part);
		if (p == null && !c.files.isEmpty()) {
			p = c.files.values().iterator().next();
		}
		return p == null ? "" : c.server.store(p);
	}

	static StandInServer.Part firstFile(Call c) throws Fail {
		if (c.files.isEmpty()) {
			throw new Fail("no file uploaded");
		}
		return c.files.containsKey("Zalrano0") ? c.files.get("Zalrano0") : c.files.values().iterator().next();
	}

	static Comment addComment(State st, User u, Post p, String text, String audio, int audioLen, long replyTo) {
		Comment cm = new Comment();
		cm.id = st.newId();
		cm.placeId = p.id;
		cm.uid = u.id;
		cm.content = text;
		cm.audio = audio;
		cm.audioLen = audioLen;
		cm.replyUid = replyTo;
		p.comments.add(cm);
		st.remind(p.uid, u.id, "3", p.id, cm.id, text);
		if (replyTo != 0 && replyTo != p.uid) {
			st.remind(replyTo, u.id, "8", p.id, cm.id, text);
		}
		for (String name : mentions(text)) {
			User m = st.userByName(name);
			if (m != null) {
				st.remind(m.id, u.id, "6", p.id, cm.id, text);
			}
		}
		return cm;
	}

	static JsonObject commentReply(State st, Call c, Post p, User u, Comment cm) {
		JsonObject r = st.comment(cm, p, u);
		r.add("Comments", State.page(st.commentsJson(p, u), "", c.i("offset", 0), c.i("num", 20)));
		r.addProperty("is_success", true);
		return r;
	}

	static JsonObject sendLetter(State st, Call c, User me, String to, String content, String audio, int audioLen) throws Fail {
		User other = c.user(to);
		if (other == me) {
			throw new Fail("cannot write to yourself");
		}
		if (other.blocks.contains(me.id)) {
			throw new Fail("you are blocked by this user");
		}
		if (other.settings.has("is_sendmsg_limited") && other.settings.get("is_sendmsg_limited").getAsBoolean() && !other.follows.contains(me.id)) {
			throw new Fail("this user only takes letters from people they follow");
		}
		if (content.trim().isEmpty() && audio.isEmpty()) {
			throw new Fail("message is empty");
		}
		Letter l = new Letter();
		l.id = st.newId();
		l.from = me.id;
		l.to = other.id;
		l.content = content;
		l.audio = audio;
		l.audioLen = audioLen;
		st.letters.add(l);
		JsonObject r = ok();
		r.addProperty("response_id", parseLong(c.s("response_id")));
		r.add("message", letter(l));
		return r;
	}

	static JsonObject letter(Letter l) {
		JsonObject o = new JsonObject();
		o.addProperty("id", l.id);
		o.addProperty("sender_id", String.valueOf(l.from));
		o.addProperty("receiver_id", String.valueOf(l.to));
		o.addProperty("content", l.content);
		o.addProperty("create_time", State.time(l.created));
		o.addProperty("is_read", l.read);
		o.addProperty("is_audio", l.audio.isEmpty() ? 0 : 1);
		o.addProperty("audio_length", l.audioLen);
		o.addProperty("audio_path", l.audio);
		return o;
	}

	static JsonObject remind(State st, Remind r, User me) {
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("operation_type", r.op);
		o.addProperty("place_id", r.placeId);
		o.addProperty("comment_id", r.commentId);
		o.addProperty("content", r.content);
		o.addProperty("create_time", State.time(r.created));
		o.addProperty("is_read", r.read);
		User from = st.users.get(r.from);
		if (from != null) {
			o.add("sender_summary", st.user(from, me));
			o.addProperty("thumbnail_url", from.thumb);
			o.addProperty("title", from.name);
		}
		Post p = st.posts.get(r.placeId);
		if (p != null && !p.deleted) {
			o.add("place_summary", st.post(p, me, 0));
			o.addProperty("place_audio", p.audio);
			for (Comment cm : p.comments) {
				if (cm.id.equals(r.commentId) && !cm.audio.isEmpty()) {
					o.addProperty("audio", cm.audio);
					o.addProperty("audio_length", cm.audioLen);
					o.addProperty("play_count", cm.plays);
				}
			}
		}
		return o;
	}

	static int unreadReminds(State st, User me, String... ops) {
		int n = 0;
		for (Remind r : st.reminds) {
			if (r.to == me.id && !r.read && java.util.Arrays.asList(ops).contains(r.op)) {
				n++;
			}
		}
		return n;
	}

	static JsonObject visitors(State st, User who, User viewer, String sinceId, int num) {
		List<JsonObject> l = new ArrayList<>();
		for (long[] v : who.visitors) {
			User u = st.users.get(v[0]);
			if (u != null) {
				JsonObject o = st.user(u, viewer);
				o.addProperty("visit_time", State.time(v[1]));
				l.add(o);
			}
		}
		return State.page(l, sinceId, 0, num);
	}

	static JsonObject calendar(State st, User who, User viewer, String sinceId, int num) {
		List<JsonObject> days = new ArrayList<>();
		String cur = null;
		for (Post p : st.postsOf(who.id)) {
			String d = day(p.created);
			if (d.equals(cur)) {
				continue;
			}
			cur = d;
			JsonObject o = new JsonObject();
			o.addProperty("id", p.id);
			o.addProperty("year", d.substring(0, 4));
			o.addProperty("day", d.substring(5));
			o.addProperty("week", new java.text.SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(new java.util.Date(p.created)));
			List<Post> same = new ArrayList<>();
			for (Post q : st.postsOf(who.id)) {
				if (day(q.created).equals(d)) {
					same.add(q);
				}
			}
			o.add("picture", State.page(st.postsJson(same, viewer), "", 0, 100));
			days.add(o);
		}
		JsonObject r = State.page(days, sinceId, 0, num);
		r.add("data", r.get("list"));
		return r;
	}

	static JsonObject nearbyPlaces(State st, Post near, User viewer, int num) {
		List<Post> l = new ArrayList<>();
		for (Post p : st.allPosts()) {
			if (p != near && State.distance(p.lat, p.lon, near.lat, near.lon) < 5000) {
				l.add(p);
			}
		}
		return State.page(st.postsJson(l, viewer), "", 0, num);
	}

	static JsonObject nearbyUsers(State st, double lat, double lon, User viewer, int num) {
		List<User> l = new ArrayList<>();
		for (User u : st.users.values()) {
			if (u != viewer && (u.lat != 0 || u.lon != 0) && State.distance(u.lat, u.lon, lat, lon) < 50000) {
				l.add(u);
			}
		}
		l.sort((a, b) -> Double.compare(State.distance(a.lat, a.lon, lat, lon), State.distance(b.lat, b.lon, lat, lon)));
		return State.page(st.usersJson(l, viewer), "", 0, num);
	}

	static JsonObject nearestPlace(State st, double lat, double lon) {
		JsonObject best = null;
		double bd = 50000;
		for (JsonElement e : st.places) {
			JsonObject p = e.getAsJsonObject();
			double d = State.distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
			if (d < bd) {
				bd = d;
				best = p;
			}
		}
		return best;
	}

	/** Posts of a square tile / topic: by tag, latest, focus (followed users), nearby, effect or column. */
	static List<Post> squarePosts(State st, User u, String type, String value) {
		List<Post> out = new ArrayList<>();
		for (Post p : st.allPosts()) {
			boolean in;
			switch (type) {
			case "latest":
				in = true;
				break;
			case "focus":
				in = u.follows.contains(p.uid);
				break;
			case "nearplace":
				in = State.distance(p.lat, p.lon, u.lat, u.lon) < 5000;
				break;
			case "effect":
				in = p.effect.equals(value);
				break;
			case "hot":
				in = p.goods.size() + p.comments.size() > 0;
				break;
			default:
				in = p.tags.contains(value) || (!value.isEmpty() && p.title.contains(value));
			}
			if (in) {
				out.add(p);
			}
		}
		return out;
	}

	/** A square tile with its first pictures; an empty tile (deleted) stays empty. */
	static JsonObject squareTile(State st, User u, JsonObject set) {
		JsonObject tile = set.deepCopy();
		if (tile.size() == 0) {
			return tile;
		}
		JsonArray pics = new JsonArray();
		for (Post p : squarePosts(st, u, str(tile, "type"), str(tile, "value"))) {
			if (pics.size() < 4) {
				pics.add(of("thumbnail_url", p.file));
			}
		}
		tile.add("placelist", pics);
		return tile;
	}

	static JsonObject topicAdv(StandInServer srv, JsonObject t) {
		JsonObject o = new JsonObject();
		String tag = t.get("tag").getAsString();
		o.add("id", t.get("id"));
		o.add("title", t.get("title"));
		o.addProperty("type", "campaign");
		o.addProperty("imagename", srv.url() + "/bg/topic" + t.get("id").getAsString() + ".png");
		o.addProperty("width", 480);
		o.addProperty("height", 160);
		String link = "gypsiituding://campaign/place/tag/" + tag;
		o.addProperty("new_open_info", link);
		o.addProperty("new_click_info", link);
		o.addProperty("adv_click_url", link);
		return o;
	}
}
