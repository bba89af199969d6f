/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): accounts, sessions, password
 * reset, device token and location.
 */
package com.tortador.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;

public class AccountMethods {
	private final FakeServer server;
	private final Map<String, String> pendingCommits = new java.util.HashMap<>();
	private final Random random = new Random();

	AccountMethods(final FakeServer server) {
		this.server = server;
		server.imageKind("u", "users", "mainFotoId");
		server.register("login", this::login);
		server.register("beginRegister", (req, me) -> {
			String commitId = FakeServer.newSessionId();
			pendingCommits.put(commitId, commitId);
			return new FakeServer.Session(commitId, new JSONObject().put("commitId", commitId));
		});
		server.register("commitRegister", (req, me) -> {
			if (pendingCommits.remove(req.optString("commitId")) == null) {
				return FakeServer.error("no registration was begun");
			}
			if (server.userByMail(req.getString("mail")) != null) {
				return FakeServer.error("Duplicate mail: " + req.getString("mail"));
			}
			JSONObject user = addUser(req.getString("mail"), req.getString("password"), req.getString("dname"),
					Boolean.parseBoolean(req.optString("female")));
			return new JSONObject().put("userId", user.getLong("uid"));
		});
		server.register("requestPassword", (req, me) -> {
			JSONObject user = server.userByMail(req.optString("mail"));
			if (user == null) {
				return FakeServer.error("no account has this mail");
			}
			if (!req.has("cpk")) {
				user.put("resetCode", 1000 + random.nextInt(9000));
				return new JSONObject().put("sent", true);
			}
			if (!user.has("resetCode") || user.getInt("resetCode") != req.getInt("cpk")) {
				return FakeServer.error("wrong verification code");
			}
			user.remove("resetCode");
			user.put("password", req.getString("pwd"));
			return new JSONObject().put("changed", true);
		});
		server.register("updateDeviceId", (req, me) -> {
			me.put("gcmToken", req.getString("gcmToken"));
			return new JSONObject();
		});
		server.register("updateLoc", (req, me) -> {
			me.put("loc", req.getJSONObject("loc"));
			return new JSONObject();
		});
		server.register("logout", (req, me) -> {
			server.sessions.values().remove(me.getLong("uid"));
			return new JSONObject();
		});
	}

	/** An account as commitRegister makes it; the tests make their other users with it. */
	public JSONObject addUser(String mail, String password, String dname, boolean female) throws Exception {
		long uid = server.newId();
		JSONObject user = new JSONObject().put("uid", uid).put("mail", mail).put("password", password)
				.put("dname", dname).put("isFemale", female).put("lvl", 1).put("xp", 0).put("aboutMe", "");
		server.users.put(uid, user);
		return user;
	}

	/** The code that requestPassword made for the mail (the real server mails it). */
	public int resetCode(String mail) throws Exception {
		return server.userByMail(mail).getInt("resetCode");
	}

	private Object login(JSONObject req, JSONObject me) throws Exception {
		JSONObject user = server.userByMail(req.optString("mail"));
		if (user == null || !user.getString("password").equals(req.optString("password"))) {
			return FakeServer.error("wrong mail or password");
		}
		if (req.has("loc")) {
			user.put("loc", req.getJSONObject("loc"));
		}
		String sessionId = FakeServer.newSessionId();
		server.sessions.put(sessionId, user.getLong("uid"));
		return new FakeServer.Session(sessionId,
				new JSONObject().put("sessionId", sessionId).put("userId", String.valueOf(user.getLong("uid"))));
	}
}
