/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): the map: zones, seals and coins.
 * Tables: "zones" {uid, dname, desc, dim, p0 {lon,lat}, mainFotoId, logoId, userOwnerId, group}
 * and "seals" (dug coins lying on the map) {uid, dname, poi, p0, userOwnerId, female}. A user's
 * coins: users' "seals" and "emeralds", each {zone uid as string: count}.
 */
package com.tortador.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapMethods {
	/** Items per page of getPoisAndSeals; page n answers the nearest n pages. */
	public static final int PAGE = 5;
	/** How far from the location getPoisAndSeals looks, in metres. */
	public static final double NEAR = 20000;
	/** Coins of a new zone that its creator gets. */
	public static final int ZONE_COINS = 10;
	/** xp for digging a coin. */
	public static final int DIG_XP = 5;

	private final FakeServer server;
	private final Map<Long, JSONObject> zones;
	private final Map<Long, JSONObject> seals;

	MapMethods(FakeServer server) {
		this.server = server;
		zones = server.table("zones");
		seals = server.table("seals");
		server.imageKind("poi", "zones", "mainFotoId");
		server.imageKind("logo", "zones", "logoId");
		server.register("getPoisAndSeals", this::getPoisAndSeals);
		server.register("enterPoi", this::enterPoi);
		server.register("createPoi", this::createPoi);
		server.register("getUserSeals", this::getUserSeals);
		server.register("digSeal", this::digSeal);
		server.register("canLootSeal", (req, me) -> {
			JSONObject seal = seals.get(req.optLong("sealId"));
			if (!canLoot(seal, me)) {
				return FakeServer.error("no such seal for you");
			}
			JSONObject owner = server.users.get(seal.optLong("userOwnerId"));
			return new JSONObject().put("sealLvl", owner == null ? 1 : owner.optInt("lvl", 1)).put("userLvl", me.optInt("lvl", 1));
		});
		server.register("lootSeal", (req, me) -> {
			JSONObject seal = seals.get(req.optLong("sealId"));
			if (!canLoot(seal, me)) {
				return FakeServer.error("no such seal for you");
			}
			seals.remove(seal.getLong("uid"));
			return new JSONObject().put("poi", seal.getLong("poi")).put("cnt", addCoins(me, "seals", seal.getLong("poi"), 1));
		});
	}

	/** Metres between two {lon,lat} points. */
	static double distance(JSONObject a, JSONObject b) {
		double lat1 = Math.toRadians(a.optDouble("lat")), lat2 = Math.toRadians(b.optDouble("lat"));
		double dLat = lat2 - lat1, dLon = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Zones (and seals unless poisOnly) within NEAR of loc, nearest first, the first page*PAGE of them. */
	private Object getPoisAndSeals(JSONObject req, JSONObject me) throws Exception {
		JSONObject loc = req.getJSONObject("loc");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject zone : zones.values()) {
			found.add(item(zone, zone.optLong("mainFotoId"), zone.getInt("dim"), loc));
		}
		if (!req.optBoolean("poisOnly")) {
			for (JSONObject seal : seals.values()) {
				found.add(item(seal, seal.getLong("poi"), 0, loc));
			}
		}
		found.removeIf(item -> item.optLong("dist") > NEAR);
		found.sort(Comparator.comparingLong(item -> item.optLong("dist")));
		int size = Math.max(1, req.optInt("page", 1)) * PAGE;
		return new JSONObject().put("poisAndSeals", FakeServer.array(found.subList(0, Math.min(size, found.size()))));
	}

	private static JSONObject item(JSONObject record, long fid, int dim, JSONObject loc) throws Exception {
		return new JSONObject().put("uid", record.getLong("uid")).put("dname", record.optString("dname"))
				.put("desc", record.optString("desc")).put("fid", fid).put("dim", dim).put("p0", record.getJSONObject("p0"))
				.put("dist", Math.round(distance(loc, record.getJSONObject("p0")))).put("group", record.optString("group", "seal"))
				.put("userOwnerId", record.optLong("userOwnerId"));
	}

	/** The user enters a zone when standing inside its circle; the answer is the zone. */
	private Object enterPoi(JSONObject req, JSONObject me) throws Exception {
		JSONObject zone = zones.get(req.optLong("poiId"));
		if (zone == null) {
			return FakeServer.error("no such zone");
		}
		if (distance(req.getJSONObject("loc"), zone.getJSONObject("p0")) > zone.getInt("dim")) {
			return FakeServer.error("you are not in the zone");
		}
		me.put("loc", req.getJSONObject("loc")).put("poi", zone.getLong("uid"));
		return zone;
	}

	private Object createPoi(JSONObject req, JSONObject me) throws Exception {
		int rad = req.optInt("rad");
		if (req.optString("dname").trim().isEmpty() || rad <= 0 || rad > 1000) {
			return FakeServer.error("a zone needs a name and a radius of 1 to 1000 m");
		}
		if (!server.files.containsKey(req.optLong("mainFotoId")) || !server.files.containsKey(req.optLong("logoId"))) {
			return FakeServer.error("a zone needs a main photo and a logo");
		}
		long uid = server.newId();
		JSONObject zone = new JSONObject().put("uid", uid).put("dname", req.getString("dname")).put("desc", req.optString("desc"))
				.put("dim", rad).put("p0", req.getJSONObject("p0")).put("mainFotoId", req.getLong("mainFotoId"))
				.put("logoId", req.getLong("logoId")).put("userOwnerId", me.getLong("uid")).put("group", "poi");
		zones.put(uid, zone);
		addCoins(me, "seals", uid, ZONE_COINS);
		return zone;
	}

	private Object getUserSeals(JSONObject req, JSONObject me) throws Exception {
		JSONObject user = server.users.get(req.optLong("userId"));
		if (user == null) {
			return FakeServer.error("no such user");
		}
		return new JSONObject().put("seals", coins(user, "seals")).put("emeralds", coins(user, "emeralds"));
	}

	private JSONArray coins(JSONObject user, String kind) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject counts = user.optJSONObject(kind);
		for (Iterator<String> it = counts == null ? new ArrayList<String>().iterator() : counts.keys(); it.hasNext(); ) {
			String poi = it.next();
			JSONObject zone = zones.get(Long.parseLong(poi));
			if (counts.getInt(poi) > 0) {
				out.put(new JSONObject().put("cnt", counts.getInt(poi)).put("dname", zone == null ? "" : zone.optString("dname"))
						.put("poi", Long.parseLong(poi)).put("type", kind));
			}
		}
		return out;
	}

	/** Adds n of zone poi's coins of a kind to the user; answers the new count. */
	private static int addCoins(JSONObject user, String kind, long poi, int n) throws Exception {
		if (!user.has(kind)) {
			user.put(kind, new JSONObject());
		}
		int cnt = user.getJSONObject(kind).optInt(String.valueOf(poi)) + n;
		user.getJSONObject(kind).put(String.valueOf(poi), cnt);
		return cnt;
	}

	/** One of the user's coins of zone poiId is laid at loc, for the given sex only when female is sent. */
	private Object digSeal(JSONObject req, JSONObject me) throws Exception {
		long poi = req.optLong("poiId");
		JSONObject counts = me.optJSONObject("seals");
		if (counts == null || counts.optInt(String.valueOf(poi)) <= 0 || !zones.containsKey(poi)) {
			return FakeServer.error("you hold no coin of this zone");
		}
		addCoins(me, "seals", poi, -1);
		long uid = server.newId();
		JSONObject seal = new JSONObject().put("uid", uid).put("dname", zones.get(poi).optString("dname")).put("poi", poi)
				.put("p0", req.getJSONObject("loc")).put("userOwnerId", me.getLong("uid"));
		if (req.has("female")) {
			seal.put("female", req.getBoolean("female"));
		}
		seals.put(uid, seal);
		me.put("xp", me.optInt("xp") + DIG_XP);
		return new JSONObject().put("xp", DIG_XP);
	}

	/** A seal can be looted by anyone but its digger, of the sex it was dug for if any. */
	private static boolean canLoot(JSONObject seal, JSONObject me) {
		return seal != null && seal.optLong("userOwnerId") != me.optLong("uid")
				&& (!seal.has("female") || seal.optBoolean("female") == me.optBoolean("isFemale"));
	}
}
