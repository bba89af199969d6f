/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): zone profiles, offers, people, tubes and friends lists.
 * Adds to the zone records of area 2 (table "zones"): "offers" (JSONArray as getPoiOffers answers them) and "version".
 * Where a user is: the "loc" that login/updateLoc keep; a zone holds the users whose loc lies within its radius "dim".
 */
package com.tortador.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZoneMethods {
	public static final int PAGE_SIZE = 12;
	private final FakeServer server;

	ZoneMethods(FakeServer server) {
		this.server = server;
		server.register("getPoiOffers", (req, me) -> {
			JSONObject zone = zone(req);
			if (zone == null) {
				return FakeServer.error("no such zone");
			}
			String poi = zone.optString("uid");
			return new JSONObject().put("seals", coins(me, "seals").optInt(poi)).put("emeralds", coins(me, "emeralds").optInt(poi))
					.put("version", zone.optInt("version")).put("offers", offers(zone));
		});
		server.register("updatePoiOffers", (req, me) -> {
			JSONObject zone = zone(req);
			if (zone == null || zone.optLong("userOwnerId") != me.getLong("uid")) {
				return FakeServer.error("not the owner of this zone");
			}
			if (req.optInt("version") != zone.optInt("version")) {
				return FakeServer.error("offers changed meanwhile");
			}
			zone.put("offers", req.optJSONArray("offers") == null ? new JSONArray() : req.getJSONArray("offers"));
			zone.put("version", zone.optInt("version") + 1);
			return new JSONObject().put("version", zone.getInt("version"));
		});
		server.register("spendSeal", this::spendSeal);
		server.register("updatePoi", (req, me) -> {
			JSONObject zone = zone(req);
			if (zone == null || zone.optLong("userOwnerId") != me.getLong("uid")) {
				return FakeServer.error("not the owner of this zone");
			}
			zone.put("dname", req.optString("dname", zone.optString("dname"))).put("desc", req.optString("desc", zone.optString("desc")))
					.put("mainFotoId", req.optLong("mainFotoId", zone.optLong("mainFotoId")))
					.put("logoId", req.optLong("logoId", zone.optLong("logoId")));
			if (req.optInt("rad") > 0) {
				zone.put("dim", req.getInt("rad"));
			}
			return new JSONObject().put("poiId", zone.get("uid"));
		});
		server.register("searchUser", (req, me) -> {
			List<JSONObject> found = new ArrayList<>();
			if (req.optBoolean("db")) {
				String name = req.optString("dname").toLowerCase();
				for (JSONObject u : server.users.values()) {
					if (u != me && u.optString("dname").toLowerCase().contains(name)) {
						found.add(u);
					}
				}
				return users("users", found, me);
			}
			for (JSONObject u : met(me)) {
				if (!req.has("female") || u.optBoolean("isFemale") == Boolean.parseBoolean(req.getString("female"))) {
					found.add(u);
				}
			}
			int from = (Math.max(req.optInt("page", 1), 1) - 1) * PAGE_SIZE;
			return users("users", found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size())), me);
		});
		server.register("getUserTubes", (req, me) -> users("tubes", met(me), me));
		server.register("getFriends", (req, me) -> {
			List<JSONObject> found = new ArrayList<>();
			JSONArray ids = me.optJSONArray("friends");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (server.users.containsKey(ids.getLong(i))) {
					found.add(server.users.get(ids.getLong(i)));
				}
			}
			return users("users", found, me);
		});
		server.registerUpload("offer", (fields, fid, me) -> {
			JSONObject zone = server.table("zones").get(Long.parseLong(fields.get("poi")));
			if (zone != null && me != null && zone.optLong("userOwnerId") == me.getLong("uid")) {
				JSONObject offer = offer(zone, Integer.parseInt(fields.get("oid")));
				if (offer != null) {
					offer.put("fid", fid);
				}
			}
		});
	}

	/** Takes the offer's coins of that zone from the caller and answers the xp it gave. */
	private Object spendSeal(JSONObject req, JSONObject me) throws Exception {
		JSONObject zone = zone(req);
		JSONObject offer = zone == null ? null : offer(zone, req.optInt("offerId"));
		if (offer == null) {
			return FakeServer.error("no such offer");
		}
		if (req.optInt("version") != zone.optInt("version")) {
			return FakeServer.error("offers changed meanwhile");
		}
		String poi = zone.optString("uid");
		JSONArray items = offer.optJSONArray("items") == null ? new JSONArray() : offer.getJSONArray("items");
		int spent = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject held = coins(me, "Emerald".equals(items.getJSONObject(i).optString("type")) ? "emeralds" : "seals");
				int cnt = items.getJSONObject(i).optInt("cnt");
				if (pass == 0 && held.optInt(poi) < cnt) {
					return FakeServer.error("not enough coins");
				}
				if (pass == 1) {
					held.put(poi, held.optInt(poi) - cnt);
					spent += cnt;
				}
			}
		}
		int xp = 10 * spent;
		me.put("xp", me.optInt("xp") + xp);
		return new JSONObject().put("xp", xp);
	}

	private JSONObject zone(JSONObject req) {
		return server.table("zones").get(req.optLong("poiId"));
	}

	private static JSONArray offers(JSONObject zone) throws Exception {
		if (!zone.has("offers")) {
			zone.put("offers", new JSONArray());
		}
		return zone.getJSONArray("offers");
	}

	private static JSONObject offer(JSONObject zone, int oid) throws Exception {
		JSONArray offers = offers(zone);
		for (int i = 0; i < offers.length(); i++) {
			if (offers.getJSONObject(i).optInt("oid") == oid) {
				return offers.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user's coins of each zone ("seals" or "emeralds"): zone uid -> count. */
	private static JSONObject coins(JSONObject user, String kind) throws Exception {
		if (!user.has(kind)) {
			user.put(kind, new JSONObject());
		}
		return user.getJSONObject(kind);
	}

	/** The other users who are in a zone where the caller is. */
	private List<JSONObject> met(JSONObject me) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject zone : server.table("zones").values()) {
			if (!in(me, zone)) {
				continue;
			}
			for (JSONObject u : server.users.values()) {
				if (u != me && !found.contains(u) && in(u, zone)) {
					found.add(u);
				}
			}
		}
		return found;
	}

	private static boolean in(JSONObject user, JSONObject zone) {
		return user.has("loc") && zone.has("p0") && meters(user.optJSONObject("loc"), zone.optJSONObject("p0")) <= zone.optDouble("dim", 0);
	}

	private static double meters(JSONObject a, JSONObject b) {
		double dLat = Math.toRadians(b.optDouble("lat") - a.optDouble("lat"));
		double dLon = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.optDouble("lat")))
				* Math.cos(Math.toRadians(b.optDouble("lat"))) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	/** {key: [UserLight]}: uid, dname, online (has a session), dist from the caller when both have a loc. */
	private JSONObject users(String key, List<JSONObject> list, JSONObject me) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject u : list) {
			JSONObject light = new JSONObject().put("uid", String.valueOf(u.getLong("uid"))).put("dname", u.optString("dname"))
					.put("online", server.sessions.containsValue(u.getLong("uid")));
			if (u.has("loc") && me.has("loc")) {
				light.put("dist", Math.round(meters(me.getJSONObject("loc"), u.getJSONObject("loc"))));
			}
			out.put(light);
		}
		return new JSONObject().put(key, out);
	}
}
