/*
 * Part of the stand-in for the app's server: the in-memory state (users, sessions, posts, comments,
 * messages, reminders, seed data) and the JSON forms the app's parsers read (User/UserSummary,
 * V2StreamItemDS, V2Comment, V2ListBaseClass paging).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class State {

	static final class User {
		long id;
		String email = "", phone = "", name = "";
		/** Password as typed (when the client sent it so) and as the client sends it encrypted at login. */
		String plain = "", sent = "";
		String gender = "M", birthday = "", about = "", country = "", province = "", city = "", relationship = "";
		String thumb = "", background = "";
		double lat, lon;
		long created = System.currentTimeMillis();
		boolean firstLogin = true;
		final JsonObject settings = new JsonObject();
		final Set<Integer> interests = new LinkedHashSet<>();
		final List<String> tags = new ArrayList<>();
		final List<JsonObject> squareTags = new ArrayList<>();
		final Map<String, JsonObject> squareSet = new LinkedHashMap<>();
		final Map<String, JsonObject> sns = new LinkedHashMap<>();
		final LinkedHashSet<Long> follows = new LinkedHashSet<>();
		final Set<Long> blocks = new LinkedHashSet<>();
		final Set<Long> ignored = new LinkedHashSet<>();
		final List<long[]> visitors = new ArrayList<>(); // {uid, time}, newest first
		int newVisitors;
		final List<String> devices = new ArrayList<>();
		/** Shakes used on shakeDay (v2_wave_wave). */
		int shakes;
		String shakeDay = "";
		/** Third-party accounts invited, as "ntype:account". */
		final Set<String> invited = new LinkedHashSet<>();
		/** When the user last fetched the feed (v2_event_list). */
		long feedSeen;
		/** SNS bindings changed since the last heartbeat (message_havenewmsg). */
		boolean snsChanged;
	}

	static final class Post {
		String id;
		long uid;
		String title = "", locDesc = "", poiid = "", file = "", audio = "", video = "", tagPoints = "", effect = "", stickers = "";
		int audioLen, videoLen, plays, forwards;
		double lat, lon;
		final List<String> tags = new ArrayList<>();
		long created = System.currentTimeMillis();
		final LinkedHashSet<Long> goods = new LinkedHashSet<>();
		final LinkedHashSet<Long> favs = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		final List<String> reports = new ArrayList<>();
		/** Comments left on the networks the post was forwarded to (ntype sina2 or qq2). */
		final List<JsonObject> third = new ArrayList<>();
		/** place_addrating: user id -> rating. */
		final Map<Long, Integer> ratings = new LinkedHashMap<>();
		boolean deleted;
	}

	static final class Comment {
		String id, placeId, content = "", audio = "";
		long uid, replyUid;
		int audioLen, plays;
		long created = System.currentTimeMillis();
	}

	static final class Letter {
		String id;
		long from, to;
		String content = "", audio = "";
		int audioLen;
		boolean read;
		long created = System.currentTimeMillis();
		final Set<Long> deletedFor = new LinkedHashSet<>();
	}

	static final class Remind {
		String id, op, placeId = "", commentId = "", content = "";
		long to, from;
		boolean read;
		long created = System.currentTimeMillis();
	}

	final StandInServer server;
	private long nextId = 1000;
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, Post> posts = new LinkedHashMap<>();
	final List<Letter> letters = new ArrayList<>();
	final List<Remind> reminds = new ArrayList<>();
	final Map<String, String> codes = new HashMap<>();
	final List<String> outbox = new ArrayList<>();
	final Set<String> devices = new LinkedHashSet<>();
	final List<JsonObject> feedback = new ArrayList<>();
	final Map<String, Long> advClicks = new HashMap<>();
	/** Statistics calls (v2_device_thirdopen, v2_user_push_statistics, v2_user_share) by cmd and key. */
	final Map<String, Long> stats = new HashMap<>();
	/** Tokens the network sign-in page (StandInServer.snsSignIn) gave, by "en:account". */
	final Map<String, String> snsTokens = new HashMap<>();
	/** Uploads of step one not yet posted: file URL -> uploader. */
	final Map<String, Long> pendingMedia = new HashMap<>();

	final JsonArray interests, topics, squareTypes, backgrounds, brands, sns, places, regions, advs, effectNames, cells;

	State(StandInServer server) {
		this.server = server;
		interests = seed("interests.json");
		topics = seed("topics.json");
		squareTypes = seed("square_types.json");
		backgrounds = seed("backgrounds.json");
		brands = seed("brands.json");
		sns = seed("sns.json");
		places = seed("places.json");
		regions = seed("regions.json");
		advs = seed("advs.json");
		effectNames = seed("effect_names.json");
		cells = seed("cells.json");
	}

	JsonArray seed(String name) {
		Path f = server.dataDir.resolve(name);
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonArray();
		} catch (Exception e) {
			System.err.println("stand-in server: seed " + f + " unreadable: " + e);
			return new JsonArray();
		}
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	String newSession(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u);
		return sid;
	}

	User newUser() {
		User u = new User();
		u.id = Long.parseLong(newId());
		users.put(u.id, u);
		return u;
	}

	User userById(String id) {
		try {
			return users.get(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	User userByLogin(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (login.equalsIgnoreCase(u.email) || login.equals(u.phone) || login.equals(u.name)) {
				return u;
			}
		}
		return null;
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	List<User> fans(User u) {
		List<User> out = new ArrayList<>();
		for (User x : users.values()) {
			if (x.follows.contains(u.id)) {
				out.add(x);
			}
		}
		return out;
	}

	List<Post> postsOf(long uid) {
		List<Post> out = new ArrayList<>();
		for (Post p : posts.values()) {
			if (!p.deleted && p.uid == uid) {
				out.add(0, p);
			}
		}
		return out;
	}

	/** All live posts, newest first. */
	List<Post> allPosts() {
		List<Post> out = new ArrayList<>();
		for (Post p : posts.values()) {
			if (!p.deleted) {
				out.add(0, p);
			}
		}
		return out;
	}

	void remind(long to, long from, String op, String placeId, String commentId, String content) {
		if (to == from) {
			return;
		}
		Remind r = new Remind();
		r.id = newId();
		r.to = to;
		r.from = from;
		r.op = op;
		r.placeId = placeId == null ? "" : placeId;
		r.commentId = commentId == null ? "" : commentId;
		r.content = content == null ? "" : content;
		reminds.add(r);
	}

	// ---------------------------------------------------------------- passwords

	/**
	 * The password form the client sends when it encrypts (encrypt "1"): DES3 of the typed text, as
	 * com.zalrano.util.DESUtil.des3EncodeECB makes it. The app's own DESUtil is used when it is on the
	 * class path (tests); otherwise DESede/ECB/PKCS5Padding with the key of -Dstandin.des3key (default the
	 * app's DESUtil.DES3_KEY), Base64.
	 */
	static String des3(String plain) {
		try {
			Class<?> c = Class.forName("com.zalrano.util.DESUtil");
			return String.valueOf(c.getMethod("des3EncodeECB", String.class).invoke(null, plain));
		} catch (ReflectiveOperationException | LinkageError e) {
			try {
				byte[] key = System.getProperty("standin.des3key", "ZALRANO_DES3_PLACEHOLDER").getBytes(StandardCharsets.UTF_8);
				byte[] k = java.util.Arrays.copyOf(key, 24);
				Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
				return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		}
	}

	void setPassword(User u, String plain) {
		u.plain = plain;
		u.sent = plain.isEmpty() ? "" : des3(plain);
	}

	/** Compares the password as the client sent it (encrypted or not) with what is stored. */
	boolean passwordMatches(User u, String given, boolean encrypted) {
		if (given == null || given.isEmpty()) {
			return false;
		}
		if (encrypted) {
			return given.equals(u.sent) || (!u.plain.isEmpty() && given.equals(des3(u.plain)));
		}
		return given.equals(u.plain);
	}

	// ---------------------------------------------------------------- JSON forms

	static String time(long t) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(t));
	}

	/** UserSummary / User as seen by viewer (null = anonymous). */
	JsonObject user(User u, User viewer) {
		JsonObject o = new JsonObject();
		String id = String.valueOf(u.id);
		o.addProperty("id", id);
		o.addProperty("userid", id);
		o.addProperty("user_id", id);
		o.addProperty("display_name", u.name);
		o.addProperty("tuding_display_name", u.name);
		o.addProperty("display_name_pinyin", u.name.toLowerCase());
		o.addProperty("gender", u.gender);
		o.addProperty("thumbnail_url", u.thumb);
		o.addProperty("original_thumbnail_url", u.thumb);
		o.addProperty("background_url", u.background);
		o.addProperty("original_background_url", u.background);
		o.addProperty("is_vip", false);
		o.addProperty("is_organization", false);
		o.addProperty("is_super_star", false);
		o.addProperty("is_online", sessions.containsValue(u));
		o.addProperty("is_sendmsg_limited", u.settings.has("is_sendmsg_limited") && u.settings.get("is_sendmsg_limited").getAsBoolean());
		o.addProperty("sendmsg_limited", o.get("is_sendmsg_limited").getAsBoolean());
		o.addProperty("registration_date", time(u.created));
		o.addProperty("age", u.birthday);
		o.addProperty("birthday", u.birthday);
		o.addProperty("about_me", u.about);
		o.addProperty("locdesc", (u.city + " " + u.province + " " + u.country).trim());
		o.addProperty("latitude", String.valueOf(u.lat));
		o.addProperty("longitude", String.valueOf(u.lon));
		List<Post> mine = postsOf(u.id);
		int goods = 0, favs = 0;
		for (Post p : mine) {
			goods += p.goods.size();
		}
		for (Post p : posts.values()) {
			if (!p.deleted && p.favs.contains(u.id)) {
				favs++;
			}
		}
		o.addProperty("place_count", mine.size());
		o.addProperty("fan_count", fans(u).size());
		o.addProperty("followee_count", u.follows.size());
		o.addProperty("received_good_count", goods);
		o.addProperty("good_count", goods);
		o.addProperty("favorite_count", favs);
		o.addProperty("camera", u.settings.has("camera") ? u.settings.get("camera").getAsString() : "0");
		o.addProperty("star_type", "0");
		o.addProperty("is_first_login", u.firstLogin);
		if (viewer != null && viewer != u) {
			boolean f = viewer.follows.contains(u.id), back = u.follows.contains(viewer.id);
			o.addProperty("is_follow", f);
			o.addProperty("is_being_followed", back);
			o.addProperty("is_two_way", f && back);
			o.addProperty("is_block", viewer.blocks.contains(u.id));
			o.addProperty("is_being_blocked", u.blocks.contains(viewer.id));
			if (viewer.lat != 0 || u.lat != 0) {
				o.addProperty("distance", String.valueOf((int) distance(viewer.lat, viewer.lon, u.lat, u.lon)));
			}
		}
		// ConnectionInfoList: {total, list: [{ntype, third_link}]}; the tokens stay here.
		JsonArray conn = new JsonArray();
		for (Map.Entry<String, JsonObject> e : u.sns.entrySet()) {
			JsonObject ci = new JsonObject();
			ci.addProperty("ntype", e.getKey());
			ci.addProperty("third_link", e.getValue().get("account").getAsString());
			conn.add(ci);
		}
		JsonObject connInfo = new JsonObject();
		connInfo.addProperty("total", conn.size());
		connInfo.add("list", conn);
		o.add("connection_info", connInfo);
		return o;
	}

	/** V2StreamItemDS as seen by viewer, with its first comments when withComments > 0. */
	JsonObject post(Post p, User viewer, int withComments) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("title", p.title);
		o.addProperty("create_time", time(p.created));
		o.addProperty("latitude", String.valueOf(p.lat));
		o.addProperty("longitude", String.valueOf(p.lon));
		o.addProperty("location_desc", p.locDesc);
		o.addProperty("url", p.file);
		o.addProperty("thumbnail_url", p.file);
		o.addProperty("s_thumbnail_url", p.file);
		o.addProperty("tag", String.join(",", p.tags));
		JsonArray tn = new JsonArray();
		for (String t : p.tags) {
			tn.add(t);
		}
		o.add("tag_new", tn);
		o.addProperty("Tag_points", p.tagPoints);
		o.addProperty("effect_type", p.effect);
		o.addProperty("effect_type_name", effectName(p.effect));
		o.addProperty("short_link", server.url() + "/p/" + p.id);
		o.addProperty("platform", "android");
		o.addProperty("comment_count", p.comments.size());
		o.addProperty("good_count", p.goods.size());
		o.addProperty("forwart_count", p.forwards);
		o.addProperty("sina_comments_count", p.third.stream().filter(t -> t.get("ntype").getAsString().equals("sina2")).count());
		o.addProperty("qq_comments_count", p.third.stream().filter(t -> t.get("ntype").getAsString().equals("qq2")).count());
		o.addProperty("is_good", viewer != null && p.goods.contains(viewer.id));
		o.addProperty("is_favorite", viewer != null && p.favs.contains(viewer.id));
		o.addProperty("audio", p.audio);
		o.addProperty("audio_length", p.audioLen);
		o.addProperty("video", p.video);
		o.addProperty("video_length", p.videoLen);
		o.addProperty("play_count", p.plays);
		o.addProperty("event_type", p.video.isEmpty() ? 0 : 1);
		User owner = users.get(p.uid);
		if (owner != null) {
			o.add("User", user(owner, viewer));
		}
		if (withComments > 0) {
			o.add("Comments", page(commentsJson(p, viewer), "", 0, withComments));
		}
		return o;
	}

	/** The name of a built-in effect (effect_names.json) or market filter; "" for none (0, or 100 Normal). */
	String effectName(String id) {
		List<JsonObject> named = server.market.entries("filters");
		for (JsonElement e : effectNames) {
			named.add(e.getAsJsonObject());
		}
		for (JsonObject o : named) {
			if (o.get("id").getAsString().equals(id)) {
				return o.has("name") ? o.get("name").getAsString() : o.get("name_en").getAsString();
			}
		}
		return "";
	}

	List<JsonObject> commentsJson(Post p, User viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (int i = p.comments.size() - 1; i >= 0; i--) {
			out.add(comment(p.comments.get(i), p, viewer));
		}
		return out;
	}

	JsonObject comment(Comment c, Post p, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("comment_id", c.id);
		o.addProperty("place_id", c.placeId);
		o.addProperty("content", c.content);
		o.addProperty("create_time", time(c.created));
		o.addProperty("is_verified", false);
		o.addProperty("is_can_delete", viewer != null && (viewer.id == c.uid || viewer.id == p.uid));
		o.addProperty("audio", c.audio);
		o.addProperty("audio_length", c.audioLen);
		o.addProperty("play_count", c.plays);
		User u = users.get(c.uid);
		if (u != null) {
			o.add("User", user(u, viewer));
		}
		if (c.replyUid != 0 && users.containsKey(c.replyUid)) {
			o.add("reply_user", user(users.get(c.replyUid), viewer));
		}
		return o;
	}

	List<JsonObject> postsJson(List<Post> list, User viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (Post p : list) {
			if (viewer == null || (!viewer.blocks.contains(p.uid) && !usersBlock(p.uid, viewer.id))) {
				out.add(post(p, viewer, 3));
			}
		}
		return out;
	}

	boolean usersBlock(long owner, long viewer) {
		User o = users.get(owner);
		return o != null && o.blocks.contains(viewer);
	}

	List<JsonObject> usersJson(List<User> list, User viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (User u : list) {
			out.add(user(u, viewer));
		}
		return out;
	}

	/**
	 * A V2ListBaseClass page: {total, havenextpage, since_id, update_time, list}. since_id (the id of the
	 * last item of the previous page) wins over offset; num <= 0 means 20.
	 */
	static JsonObject page(List<JsonObject> all, String sinceId, int offset, int num) {
		if (num <= 0) {
			num = 20;
		}
		int start = Math.max(0, offset);
		if (sinceId != null && !sinceId.isEmpty() && !sinceId.equals("0")) {
			for (int i = 0; i < all.size(); i++) {
				JsonElement id = all.get(i).get("id");
				if (id != null && id.getAsString().equals(sinceId)) {
					start = i + 1;
					break;
				}
			}
		}
		start = Math.min(start, all.size());
		int end = Math.min(all.size(), start + num);
		JsonArray list = new JsonArray();
		for (int i = start; i < end; i++) {
			list.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", all.size());
		o.addProperty("havenextpage", end < all.size());
		JsonElement last = end > start ? all.get(end - 1).get("id") : null;
		o.addProperty("since_id", last == null ? (sinceId == null ? "" : sinceId) : last.getAsString());
		o.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
		o.add("list", list);
		return o;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
