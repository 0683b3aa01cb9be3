/*
 * Part of the stand-in for the app's server: the effect / sticker market. Lists are made from the seed
 * folders data/effects/filters/<id>/ and data/effects/stickers/<id>/ (market.json = the list entry, the
 * other files = the effect as the app's AZFileManager reads it); zips are built at run time from them,
 * served at /effects/<kind>/<id>.zip (the app writes the effect's .extra itself). The old filter market
 * (v2_place_getnewfilter) gets the same filters at /effects/oldfilters/<id>.zip in the layout of
 * util.FilterDataDownloadManager / FilterDataManager: <id>/filter.txt, <id>/icon.png, <id>/render.json.
 * A filter whose market.json has "have_watermark": 1 gets its text marks (seed file "watermark") from v2_effect_getinfo.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.StandInServer.Fail;

/**
 * Serves the effect and sticker market from seed folders that are read again on every call.
 * entries() turns each folder's market.json into a list entry with its id and URLs, listFor()
 * groups those entries by show_pos and marks what the caller downloaded, and the handlers in
 * register() wrap that list in the reply shapes each endpoint expects. Downloads are recorded only
 * in the downloads map, keyed by the signed-in user's id or else the user_id or uid parameter.
 * zip() builds each archive in memory per request: for a filter it puts the encrypted shaders into
 * the filter's JSON, and for oldfilters it lays out the <id>/ folder with filter.txt, icon.png and
 * render.json.
 */
final class Market {
	private final StandInServer srv;
	/** user id -> ids of effects they downloaded (filter_download / v2_user_filteroperation). */
	final Map<String, Set<String>> downloads = new HashMap<>();

	Market(StandInServer srv) {
		this.srv = srv;
	}

	/** The market's version: the newest of its entries' versions. */
	String version() {
		int v = 0;
		for (String kind : new String[] {"filters", "stickers"}) {
			for (JsonObject o : entries(kind)) {
				v = Math.max(v, o.get("version").getAsInt());
			}
		}
		return String.valueOf(v);
	}

	/** Seed entries of a kind, each market.json with id, zip_url and icon_url filled in. */
	List<JsonObject> entries(String kind) {
		List<JsonObject> out = new ArrayList<>();
		Path dir = srv.dataDir.resolve("effects").resolve(kind);
		if (!Files.isDirectory(dir)) {
			return out;
		}
		try (Stream<Path> s = Files.list(dir).sorted()) {
			for (Path d : (Iterable<Path>) s::iterator) {
				Path m = d.resolve("market.json");
				if (!Files.exists(m)) {
					continue;
				}
				JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(m), StandardCharsets.UTF_8)).getAsJsonObject();
				String id = d.getFileName().toString();
				String base = srv.url() + "/effects/" + kind + "/" + id;
				o.addProperty("id", id);
				o.addProperty(kind.equals("filters") ? "filter_id" : "sticker_id", id);
				o.addProperty("zip_url", base + ".zip");
				o.addProperty("icon_url", base + "/icon.png");
				o.addProperty("example_url", base + "/icon.png");
				o.addProperty("tip", base + "/icon.png");
				o.addProperty("status", "1");
				out.add(o);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** The list entries for a user: has_download marks what they took, bar/marketing split by group. */
	JsonObject listFor(String kind, String uid) {
		Set<String> mine = downloads.getOrDefault(uid, new HashSet<>());
		JsonArray bar = new JsonArray(), marketing = new JsonArray(), special = new JsonArray();
		int i = 0;
		for (JsonObject o : entries(kind)) {
			o.addProperty("has_download", mine.contains(o.get("id").getAsString()) ? "1" : "0");
			o.addProperty("activity_sort", i++);
			String where = o.has("show_pos") ? o.get("show_pos").getAsString() : "bar";
			("marketing".equals(where) ? marketing : "special".equals(where) ? special : bar).add(o);
		}
		JsonObject r = new JsonObject();
		r.addProperty("version", version());
		r.addProperty("total", bar.size() + marketing.size() + special.size());
		r.add("bar", bar);
		r.add("marketing", marketing);
		r.add("special", special);
		r.add("banner", new JsonArray());
		return r;
	}

	void register(Map<String, StandInServer.Handler> m) {
		StandInServer.Handler filters = c -> {
			JsonObject list = listFor("filters", uid(c));
			JsonObject r = new JsonObject();
			r.add("filter", list);
			// the AFilterMarketList layout of the same list
			r.addProperty("version", list.get("version").getAsString());
			r.addProperty("total_filter", list.get("total").getAsInt());
			r.add("filterdata", list);
			return r;
		};
		m.put("filter_getlist", filters);
		m.put("camera_filter_getlist", c -> {
			if ("2".equals(c.s("filter_type"))) {
				return stickers(c);
			}
			return filters.handle(c);
		});
		m.put("v2_sticker_getlist", this::stickers);
		m.put("filter_download", c -> {
			String id = c.s("filter_id");
			if (!exists(id)) {
				throw new Fail("no such filter");
			}
			downloads.computeIfAbsent(uid(c), k -> new HashSet<>()).add(id);
			JsonObject r = Cmds.ok();
			r.addProperty("filter_id", id);
			return r;
		});
		m.put("v2_user_filteroperation", c -> {
			String id = c.s("filter_id");
			Set<String> mine = downloads.computeIfAbsent(uid(c), k -> new HashSet<>());
			if ("delete".equalsIgnoreCase(c.s("action")) || "0".equals(c.s("action"))) {
				mine.remove(id);
			} else {
				mine.add(id);
			}
			return Cmds.ok();
		});
		m.put("v2_place_getnewfilter", c -> {
			// The old filter market (FilterMarketActivity): one group of FilterData entries, the filters of the
			// type asked (market.json filter_type: 1 camera, 2 video), new when they came with the version asked or later.
			JsonArray group = new JsonArray();
			for (JsonObject o : entries("filters")) {
				if (!o.getAsJsonArray("filter_type").contains(new JsonPrimitive(c.i("filter_type", 1)))) {
					continue;
				}
				o.addProperty("filters_url", srv.url() + "/effects/oldfilters/" + o.get("id").getAsString() + ".zip");
				o.addProperty("id", Integer.parseInt(o.get("id").getAsString()));
				o.addProperty("is_new", o.get("version").getAsInt() >= c.i("version", 0) ? 1 : 0);
				group.add(o);
			}
			JsonObject g = new JsonObject();
			g.addProperty("groupid", "1");
			g.addProperty("groupname_zh", "滤镜");
			g.addProperty("groupname_en", "Filters");
			g.addProperty("is_activity", 0);
			g.add("groupfilter", group);
			// the activity group (pushed filters) the app always looks for; none are pushed here
			JsonObject act = new JsonObject();
			act.addProperty("groupid", "2");
			act.addProperty("groupname_zh", "活动");
			act.addProperty("groupname_en", "Events");
			act.addProperty("is_activity", 1);
			act.add("groupfilter", new JsonArray());
			JsonArray data = new JsonArray();
			data.add(g);
			data.add(act);
			JsonObject r = new JsonObject();
			r.addProperty("version", version());
			r.addProperty("total_group", 2);
			r.addProperty("total_filter", group.size());
			r.add("filterdata", data);
			return r;
		});
		m.put("v2_effect_zipdownload", c -> {
			c.me();
			JsonObject r = Cmds.ok();
			r.addProperty("version", version());
			return r;
		});
		m.put("v2_effect_getinfo", c -> {
			c.me();
			for (JsonObject o : entries("stickers")) {
				if (o.get("id").getAsString().equals(c.s("effectid"))) {
					return o;
				}
			}
			// a filter's text marks (FilterDataManager.saveWaterMark keeps the reply as its "watermark" file)
			Path mark = srv.dataDir.resolve("effects/filters").resolve(c.s("effectid")).resolve("watermark");
			if (!c.s("effectid").contains("..") && Files.isRegularFile(mark)) {
				try {
					return JsonParser.parseString(new String(Files.readAllBytes(mark), StandardCharsets.UTF_8)).getAsJsonObject();
				} catch (IOException e) {
					throw new Fail(e.toString());
				}
			}
			throw new Fail("no such effect");
		});
	}

	/**
	 * The filter JSON of the zip carries its shaders (the seed's filter.vsh / filter.fsh) AES-encoded as
	 * the app's utils.AESCodec decodes them: Base64 of AES/ECB/PKCS5Padding with the MD5 of the key
	 * text (-Dstandin.shaderkey, default the app's AESCodec.DEFAULT_KEY) as the key.
	 */
	static byte[] withShaders(Path dir, byte[] json) throws IOException {
		JsonObject o = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : new String[] {"vsh", "fsh"}) {
			Path f = dir.resolve("filter." + k);
			if (Files.exists(f)) {
				o.addProperty(k, aes(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
			}
		}
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String aes(String text) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(System.getProperty("standin.shaderkey", "SHADER_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject stickers(Call c) {
		JsonObject r = new JsonObject();
		r.add("sticker", listFor("stickers", uid(c)));
		return r;
	}

	private boolean exists(String id) {
		return !id.isEmpty() && (Files.isDirectory(srv.dataDir.resolve("effects/filters").resolve(id)) || Files.isDirectory(srv.dataDir.resolve("effects/stickers").resolve(id)));
	}

	private static String uid(Call c) {
		State.User u = c.meOrNull();
		return u != null ? String.valueOf(u.id) : c.any("user_id", "uid");
	}

	/** GET /effects/<kind>/<id>.zip (the built zip) or /effects/<kind>/<id>/<file> (one seed file). */
	byte[] zip(String path) throws IOException {
		String[] p = path.split("/");
		if (p.length < 4 || p[3].contains("..") || p[2].contains("..")) {
			return null;
		}
		String kind = p[2];
		if (p.length == 5) {
			Path f = srv.dataDir.resolve("effects").resolve(kind).resolve(p[3]).resolve(p[4]);
			return p[4].contains("..") || !Files.isRegularFile(f) ? null : Files.readAllBytes(f);
		}
		String id = p[3].endsWith(".zip") ? p[3].substring(0, p[3].length() - 4) : p[3];
		Path dir = srv.dataDir.resolve("effects").resolve(kind.equals("oldfilters") ? "filters" : kind).resolve(id);
		if (!Files.isDirectory(dir)) {
			return null;
		}
		if (kind.equals("oldfilters")) {
			return oldFilterZip(dir, id);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> s = Files.list(dir).sorted()) {
			for (Path f : (Iterable<Path>) s::iterator) {
				String name = f.getFileName().toString();
				if (name.equals("market.json") || name.equals("watermark") || name.endsWith(".vsh") || name.endsWith(".fsh") || !Files.isRegularFile(f)) {
					continue;
				}
				byte[] body = Files.readAllBytes(f);
				if (name.endsWith(".json") && kind.equals("filters")) {
					body = withShaders(dir, body);
				}
				z.putNextEntry(new ZipEntry(name));
				z.write(body);
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/**
	 * A filter for FilterDataDownloadManager, which unzips into the app's filter folder: entries under
	 * <id>/, a filter.txt naming its icon and render file, and both files (FilterDataManager counts the
	 * filter as downloaded only when all three exist and filter.txt's version is the list's).
	 */
	private byte[] oldFilterZip(Path dir, String id) throws IOException {
		JsonObject market = null;
		for (JsonObject o : entries("filters")) {
			if (o.get("id").getAsString().equals(id)) {
				market = o;
			}
		}
		if (market == null) {
			return null;
		}
		JsonObject txt = new JsonObject();
		txt.addProperty("id", Integer.parseInt(id));
		txt.add("version", market.get("version"));
		for (String k : new String[] {"name_zh", "name_en", "desc_zh", "desc_en"}) {
			if (market.has(k)) {
				txt.add(k, market.get(k));
			}
		}
		txt.addProperty("icon", "icon.png");
		txt.addProperty("render", "render.json");
		txt.addProperty("photoframe_model", -1);
		JsonObject render = new JsonObject();
		for (String k : new String[] {"vsh", "fsh"}) {
			Path f = dir.resolve("filter." + k);
			if (Files.exists(f)) {
				render.addProperty(k, new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry(id + "/"));
			z.closeEntry();
			z.putNextEntry(new ZipEntry(id + "/filter.txt"));
			z.write(txt.toString().getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
			z.putNextEntry(new ZipEntry(id + "/icon.png"));
			z.write(Files.readAllBytes(dir.resolve("icon.png")));
			z.closeEntry();
			z.putNextEntry(new ZipEntry(id + "/render.json"));
			z.write(render.toString().getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return out.toByteArray();
	}
}
