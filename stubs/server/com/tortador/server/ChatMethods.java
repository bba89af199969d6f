/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): chat messages and chats.
 * Table "messages": id, from, to (user ids), message, xm (the sender's own number), ts, read.
 * Table "chatFotos": photos uploaded into a chat (imgt=prv): id (the file id), from, to.
 */
package com.tortador.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatMethods {
	/** Messages per history page. */
	public static final int PAGE = 20;
	private final FakeServer server;
	private final Map<Long, JSONObject> messages;

	ChatMethods(final FakeServer server) {
		this.server = server;
		messages = server.table("messages");
		server.register("spm", (req, me) -> {
			long to = req.getLong("userId");
			if (!server.users.containsKey(to)) {
				return FakeServer.error("no such user");
			}
			JSONObject msg = store(server, me, to, req.getString("message"), req.getLong("xm"));
			return new JSONObject().put("method", "otc").put("userId", String.valueOf(to))
					.put("xm", msg.getLong("xm")).put("ts", msg.getString("ts")).put("sts", 1);
		});
		server.register("getPrvTextMessageHistory", this::history);
		server.register("scbm", (req, me) -> {
			if (req.isNull("cnl")) {
				for (JSONObject msg : conversation(server, me.getLong("uid"), req.getLong("userId"))) {
					if (msg.getLong("to") == me.getLong("uid") && msg.getLong("id") <= req.optLong("msgId")) {
						msg.put("read", true);
					}
				}
			} else {
				me.put("lastChannel", req.getString("cnl"));
			}
			return new JSONObject();
		});
		server.register("getAllChats", this::allChats);
		server.registerUpload("prv", (fields, fid, me) -> server.table("chatFotos").put(fid,
				new JSONObject().put("id", fid).put("from", me.getLong("uid")).put("to", Long.parseLong(fields.get("prv")))));
	}

	/** Stores a message as spm does; returns the push the recipient's device gets for it. */
	public static JSONObject send(FakeServer server, JSONObject from, long to, String text) throws Exception {
		JSONObject msg = store(server, from, to, text, null);
		return new JSONObject().put("method", "onTextMessage").put("userId", String.valueOf(from.getLong("uid")))
				.put("dname", from.getString("dname")).put("message", text).put("xm", msg.getLong("id"))
				.put("ts", msg.getString("ts"));
	}

	/** The messages between two users, oldest first. */
	public static List<JSONObject> conversation(FakeServer server, long a, long b) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject msg : server.table("messages").values()) {
			if ((msg.getLong("from") == a && msg.getLong("to") == b) || (msg.getLong("from") == b && msg.getLong("to") == a)) {
				out.add(msg);
			}
		}
		return out;
	}

	private static JSONObject store(FakeServer server, JSONObject from, long to, String text, Long xm) throws Exception {
		long id = server.newId();
		JSONObject msg = new JSONObject().put("id", id).put("from", from.getLong("uid")).put("to", to)
				.put("message", text).put("xm", xm == null ? id : xm).put("read", false)
				.put("ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		server.table("messages").put(id, msg);
		return msg;
	}

	/** msgId > 0: the page before that message; msgId <= 0: the newest page after skipping -msgId. */
	private Object history(JSONObject req, JSONObject me) throws Exception {
		List<JSONObject> all = conversation(server, me.getLong("uid"), req.getLong("userId"));
		long before = req.optLong("msgId");
		int end = all.size();
		if (before > 0) {
			for (end = 0; end < all.size() && all.get(end).getLong("id") < before; end++) ;
		} else {
			end = Math.max(0, end + (int) before);
		}
		int start = Math.max(0, end - PAGE);
		JSONArray page = new JSONArray();
		for (JSONObject msg : all.subList(start, end)) {
			page.put(new JSONObject().put("method", "onTextMessage").put("userId", String.valueOf(msg.getLong("from")))
					.put("dname", server.users.get(msg.getLong("from")).getString("dname"))
					.put("message", msg.getString("message")).put("xm", msg.getLong("xm")).put("ts", msg.getString("ts")));
		}
		// 1 tells the app that nothing older is left
		long next = start > 0 ? all.get(start).getLong("id") : 1;
		return new JSONObject().put("method", "gmh").put("msgId", next).put("userId", req.getString("userId")).put("messages", page);
	}

	/** The users the caller chats with, latest conversation first. */
	private Object allChats(JSONObject req, JSONObject me) throws Exception {
		long uid = me.getLong("uid");
		List<Long> partners = new ArrayList<>();
		JSONArray users = new JSONArray();
		List<JSONObject> all = new ArrayList<>(messages.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject msg = all.get(i);
			long other = msg.getLong("from") == uid ? msg.getLong("to") : msg.getLong("to") == uid ? msg.getLong("from") : -1;
			if (other < 0 || partners.contains(other)) {
				continue;
			}
			partners.add(other);
			JSONObject user = server.users.get(other);
			users.put(new JSONObject().put("uid", String.valueOf(other)).put("dname", user.getString("dname"))
					.put("lastMsg", msg.getString("message")).put("online", server.sessions.containsValue(other)));
		}
		return new JSONObject().put("users", users);
	}
}
