/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): profiles, photos, likes and friend requests.
 * Table "fotos": fotoId (the uploaded file's id), ownerUid, likes [{uid, likeType, ts}]. Users get "friends" and
 * "requests" (ids of the users who sent them a friend request).
 */
package com.tortador.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileMethods {
	private final FakeServer server;
	private final Map<Long, JSONObject> fotos;

	ProfileMethods(FakeServer server) {
		this.server = server;
		this.fotos = server.table("fotos");
		server.registerUpload("user_album", (fields, fid, me) ->
				fotos.put(fid, new JSONObject().put("fotoId", fid).put("ownerUid", me.getLong("uid")).put("likes", new JSONArray())));
		server.register("getUserProfile", this::profile);
		server.register("getUserFotos", (req, me) -> {
			JSONArray list = new JSONArray();
			for (JSONObject f : fotos.values()) {
				if (f.getLong("ownerUid") == req.getLong("userId")) {
					list.put(new JSONObject().put("fotoId", f.getLong("fotoId")).put("ownerUid", f.getLong("ownerUid"))
							.put("imageUrl", "f/" + f.getLong("fotoId")).put("likesList", likeCounts(f.getJSONArray("likes"), me)));
				}
			}
			return new JSONObject().put("fotos", list);
		});
		server.register("setUserMainFoto", (req, me) -> {
			JSONObject f = ownFoto(req, me);
			if (f == null) {
				return FakeServer.error("no such foto");
			}
			me.put("mainFotoId", f.getLong("fotoId"));
			return new JSONObject();
		});
		server.register("deleteFoto", (req, me) -> {
			JSONObject f = ownFoto(req, me);
			if (f == null) {
				return FakeServer.error("no such foto");
			}
			if (f.getLong("fotoId") == me.optLong("mainFotoId", -1)) {
				return FakeServer.error("cannot_delete_main_foto");
			}
			fotos.remove(f.getLong("fotoId"));
			return new JSONObject();
		});
		server.register("likeFoto", (req, me) -> {
			JSONObject f = fotos.get(req.getLong("fotoId"));
			if (f == null) {
				return FakeServer.error("no such foto");
			}
			for (JSONObject like : objects(f.getJSONArray("likes"))) {
				if (like.getLong("uid") == me.getLong("uid") && like.getString("likeType").equals(req.getString("likeType"))) {
					return FakeServer.error("already liked");
				}
			}
			f.getJSONArray("likes").put(new JSONObject().put("uid", me.getLong("uid")).put("likeType", req.getString("likeType"))
					.put("ts", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return new JSONObject();
		});
		server.register("getFotoLikes", (req, me) -> {
			JSONObject f = fotos.get(req.getLong("fotoId"));
			Map<Long, JSONObject> byUser = new LinkedHashMap<>();
			for (JSONObject like : objects(f == null ? new JSONArray() : f.getJSONArray("likes"))) {
				long uid = like.getLong("uid");
				if (!byUser.containsKey(uid)) {
					byUser.put(uid, new JSONObject().put("uid", uid).put("dname", server.users.get(uid).getString("dname"))
							.put("likes", new JSONArray()));
				}
				byUser.get(uid).getJSONArray("likes").put(new JSONObject().put("likeType", like.getString("likeType"))
						.put("ts", like.getString("ts")).put("cnt", 1));
			}
			return new JSONObject().put("likeDetailItems", FakeServer.array(byUser.values()));
		});
		server.register("addFriendRequest", (req, me) -> {
			JSONObject to = server.users.get(req.getLong("toUserId"));
			if (to == null) {
				return FakeServer.error("no such user");
			}
			if (remove(list(me, "requests"), to.getLong("uid"))) {
				list(me, "friends").put(to.getLong("uid"));
				list(to, "friends").put(me.getLong("uid"));
			} else if (!contains(list(to, "requests"), me.getLong("uid")) && !contains(list(me, "friends"), to.getLong("uid"))) {
				list(to, "requests").put(me.getLong("uid"));
			}
			return new JSONObject();
		});
		server.register("getFriendRequests", (req, me) -> {
			JSONArray users = new JSONArray();
			JSONArray ids = list(me, "requests");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject u = server.users.get(ids.getLong(i));
				users.put(new JSONObject().put("uid", String.valueOf(u.getLong("uid"))).put("dname", u.getString("dname"))
						.put("online", online(u)));
			}
			return new JSONObject().put("users", users);
		});
	}

	private Object profile(JSONObject req, JSONObject me) throws Exception {
		JSONObject u = server.users.get(req.getLong("userId"));
		if (u == null) {
			return FakeServer.error("no such user");
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject f : fotos.values()) {
			if (f.getLong("ownerUid") == u.getLong("uid")) {
				for (JSONObject like : objects(f.getJSONArray("likes"))) {
					counts.merge(like.getString("likeType"), 1, Integer::sum);
				}
			}
		}
		JSONArray likes = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			likes.put(new JSONObject().put("likeType", e.getKey()).put("cnt", e.getValue()));
		}
		JSONObject p = new JSONObject().put("uid", String.valueOf(u.getLong("uid"))).put("dname", u.getString("dname"))
				.put("isFemale", u.optBoolean("isFemale")).put("lvl", String.valueOf(u.opt("lvl"))).put("aboutMe", u.optString("aboutMe"))
				.put("isFriend", contains(list(me, "friends"), u.getLong("uid"))).put("online", online(u))
				.put("userFotoLikes", likes);
		if (u.has("baseLocDesc")) {
			p.put("baseLocDesc", u.getString("baseLocDesc"));
		}
		if (u.has("birthdate")) {
			p.put("age", Period.between(LocalDate.parse(u.getString("birthdate")), LocalDate.now()).getYears());
		}
		if (me.has("loc") && u.has("loc") && me != u) {
			p.put("dist", Math.round(meters(me.getJSONObject("loc"), u.getJSONObject("loc"))));
		}
		return p;
	}

	/** Counts of each like type of a foto, open while the caller has not given that type. */
	private static JSONArray likeCounts(JSONArray likes, JSONObject me) throws Exception {
		Map<String, JSONObject> byType = new LinkedHashMap<>();
		for (JSONObject like : objects(likes)) {
			JSONObject c = byType.computeIfAbsent(like.getString("likeType"), t -> new JSONObject());
			c.put("likeType", like.getString("likeType")).put("cnt", c.optInt("cnt") + 1)
					.put("open", c.optBoolean("open", true) && like.getLong("uid") != me.getLong("uid"));
		}
		return FakeServer.array(byType.values());
	}

	private static java.util.List<JSONObject> objects(JSONArray a) throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private JSONObject ownFoto(JSONObject req, JSONObject me) throws Exception {
		JSONObject f = fotos.get(req.getLong("fotoId"));
		return f != null && f.getLong("ownerUid") == me.getLong("uid") ? f : null;
	}

	private boolean online(JSONObject u) throws Exception {
		return server.sessions.containsValue(u.getLong("uid"));
	}

	private static JSONArray list(JSONObject user, String field) throws Exception {
		if (!user.has(field)) {
			user.put(field, new JSONArray());
		}
		return user.getJSONArray(field);
	}

	private static boolean contains(JSONArray a, long id) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static boolean remove(JSONArray a, long id) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optLong(i) == id) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	private static double meters(JSONObject a, JSONObject b) throws Exception {
		double la1 = Math.toRadians(a.getDouble("lat")), la2 = Math.toRadians(b.getDouble("lat"));
		double dLa = la2 - la1, dLo = Math.toRadians(b.getDouble("lon") - a.getDouble("lon"));
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
