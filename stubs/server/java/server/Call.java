/*
 * Part of the stand-in for the app's server: one incoming call (cmd, data, sid, uploaded files).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Call {
	final StandInServer server;
	final State st;
	final String cmd;
	final JsonObject data;
	final String sid;
	final Map<String, StandInServer.Part> files;

	Call(StandInServer server, String cmd, JsonObject data, String sid, Map<String, StandInServer.Part> files) {
		this.server = server;
		this.st = server.state;
		this.cmd = cmd;
		this.data = data;
		this.sid = sid;
		this.files = files;
	}

	/** A data field as text ("" when absent); numbers and booleans give their text. */
	String s(String key) {
		JsonElement e = data.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The first present key among several spellings (uid / userid / user_id / selfid ...). */
	String any(String... keys) {
		for (String k : keys) {
			String v = s(k);
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	int i(String key, int def) {
		try {
			String v = s(key);
			return v.isEmpty() ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	long l(String key) {
		try {
			return Long.parseLong(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	double d(String key) {
		try {
			return Double.parseDouble(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "1", "true", "TRUE" count as true. */
	boolean b(String key) {
		String v = s(key);
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	/** A field sent as a JSON array or as its text; items as strings. */
	List<String> list(String key) {
		List<String> out = new ArrayList<>();
		JsonElement e = data.get(key);
		if (e != null && e.isJsonPrimitive()) {
			String t = e.getAsString().trim();
			if (t.startsWith("[")) {
				e = JsonParser.parseString(t);
			} else {
				for (String p : t.split(",")) {
					if (!p.trim().isEmpty()) {
						out.add(p.trim());
					}
				}
				return out;
			}
		}
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : (JsonArray) e) {
				out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
			}
		}
		return out;
	}

	/** The signed-in user; a missing or unknown sid is a bad session (rsp 0). */
	State.User me() throws StandInServer.Fail {
		State.User u = sid == null ? null : st.sessions.get(sid);
		if (u == null) {
			throw new StandInServer.Fail(0, "-1", "session invalid, please log in again");
		}
		return u;
	}

	/** The signed-in user, or null without a session. */
	State.User meOrNull() {
		return sid == null ? null : st.sessions.get(sid);
	}

	State.User user(String id) throws StandInServer.Fail {
		State.User u = st.userById(id);
		if (u == null) {
			throw new StandInServer.Fail("user not found");
		}
		return u;
	}

	State.Post post(String id) throws StandInServer.Fail {
		State.Post p = st.posts.get(id.trim());
		if (p == null || p.deleted) {
			throw new StandInServer.Fail("picture not found");
		}
		return p;
	}
}
