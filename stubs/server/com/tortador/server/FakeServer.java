/*
 * Stand-in for the app's HTTP server (a game's server, which can't be had here): one small
 * in-memory server on port 8081, the port the app names. POST /frp/rest answers by the JSON field
 * "method", POST /frp/uf takes the multipart uploads and answers <fid>N</fid>, GET /frp/img/...
 * serves the uploaded images at the URLs that StringUtils builds. Everything it answers is computed
 * from what was sent to it before. Each area of the app registers its methods in its own class
 * (AccountMethods, ...); this class holds the users, sessions and files they share.
 */
package com.tortador.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class FakeServer {
	public static final int PORT = 8081;

	/** One method of /frp/rest: gets the request and the caller's user (null when not logged in). */
	public interface Handler {
		Object handle(JSONObject req, JSONObject me) throws Exception;
	}

	/** One kind of upload of /frp/uf (form field imgt): gets the form fields and the new file id. */
	public interface UploadHandler {
		void uploaded(Map<String, String> fields, long fid, JSONObject me) throws Exception;
	}

	/** The methods that answer without a logged-in session; all others answer SessionError. */
	private static final List<String> OPEN = Arrays.asList("login", "beginRegister", "commitRegister", "requestPassword");

	private static FakeServer running;

	public final AccountMethods accounts;

	private final HttpServer http;
	private final Map<String, Handler> methods = new HashMap<>();
	private final Map<String, UploadHandler> uploads = new HashMap<>();
	private final Map<String, String[]> images = new HashMap<>();
	private final Map<String, Map<Long, JSONObject>> tables = new HashMap<>();

	/** Users by id; each a JSONObject holding what the app sent (mail, password, dname, ...). */
	public final Map<Long, JSONObject> users = table("users");
	/** Session id (the 32 characters after JSESSIONID=) to user id; 0 for a sign-up in progress. */
	public final Map<String, Long> sessions = new HashMap<>();
	public final Map<Long, byte[]> files = new HashMap<>();
	/** Every request body that reached /frp/rest, in order. */
	public final List<JSONObject> received = new ArrayList<>();
	private long nextId = 1;

	public static synchronized FakeServer start() throws IOException {
		if (running == null) {
			running = new FakeServer();
		}
		return running;
	}

	public static FakeServer get() {
		return running;
	}

	private FakeServer() throws IOException {
		// binds where the app's host name points (stubs/hosts maps it to this machine)
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), PORT), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/frp/rest", this::rest);
		http.createContext("/frp/uf", this::upload);
		http.createContext("/frp/img/", this::image);
		accounts = new AccountMethods(this);
		new MapMethods(this);
		new ZoneMethods(this);
		new ProfileMethods(this);
		new ChatMethods(this);
		http.start();
	}

	/** Forgets everything that was sent, so that each run starts from an empty server. */
	public synchronized void reset() {
		for (Map<Long, JSONObject> table : tables.values()) {
			table.clear();
		}
		sessions.clear();
		files.clear();
		received.clear();
	}

	public void register(String method, Handler handler) {
		methods.put(method, handler);
	}

	public void registerUpload(String imgt, UploadHandler handler) {
		uploads.put(imgt, handler);
	}

	/** A table of records by id (users, zones, ...), emptied by reset(). */
	public synchronized Map<Long, JSONObject> table(String name) {
		if (!tables.containsKey(name)) {
			tables.put(name, new LinkedHashMap<Long, JSONObject>());
		}
		return tables.get(name);
	}

	/** GET /frp/img/KIND/ID serves the file whose id the record ID of the table holds in field. */
	public void imageKind(String kind, String table, String field) {
		images.put(kind, new String[]{table, field});
	}

	public synchronized long newId() {
		return nextId++;
	}

	public static String newSessionId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public JSONObject userByMail(String mail) {
		for (JSONObject user : users.values()) {
			if (user.optString("mail").equalsIgnoreCase(mail)) {
				return user;
			}
		}
		return null;
	}

	public static JSONObject error(String message) throws Exception {
		return new JSONObject().put("error", message).put("errorMessage", message);
	}

	public static JSONArray array(Iterable<?> items) {
		JSONArray a = new JSONArray();
		for (Object item : items) {
			a.put(item);
		}
		return a;
	}

	private JSONObject caller(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.startsWith("JSESSIONID=")) {
			return null;
		}
		Long uid = sessions.get(cookie.substring(11).trim());
		return uid == null ? null : users.get(uid);
	}

	private void rest(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			synchronized (this) {
				received.add(req);
				Handler handler = methods.get(req.optString("method"));
				JSONObject me = caller(ex);
				if (me == null && !OPEN.contains(req.optString("method"))) {
					answer = error("SessionError").toString();
				} else if (handler == null) {
					status = 404;
					answer = error("unknown method " + req.optString("method")).toString();
				} else {
					Object result = handler.handle(req, me);
					if (result instanceof Session) {
						ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + ((Session) result).id + "; Path=/frp");
						result = ((Session) result).body;
					}
					answer = String.valueOf(result);
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = "{\"error\":\"ServerError\",\"errorMessage\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		send(ex, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** An answer that also opens a session: the server sends its id as the JSESSIONID cookie. */
	public static class Session {
		final String id;
		final Object body;

		public Session(String id, Object body) {
			this.id = id;
			this.body = body;
		}
	}

	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new HashMap<>();
		byte[] image = null;
		try {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
			byte[] body = readAll(ex.getRequestBody());
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int at = text.indexOf(boundary);
			while (at >= 0) {
				int head = at + boundary.length() + 2;
				int next = text.indexOf(boundary, head);
				int split = text.indexOf("\r\n\r\n", head);
				if (next < 0 || split < 0 || split > next) {
					break;
				}
				String headers = text.substring(head, split);
				String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
				int start = split + 4, end = next - 2;
				if (headers.contains("filename=")) {
					image = new byte[end - start];
					System.arraycopy(body, start, image, 0, image.length);
				} else {
					fields.put(name, new String(body, start, end - start, StandardCharsets.UTF_8));
				}
				at = next;
			}
			synchronized (this) {
				if (image == null || image.length == 0) {
					send(ex, 400, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
					return;
				}
				long fid = newId();
				files.put(fid, image);
				UploadHandler handler = uploads.get(fields.get("imgt"));
				if (handler != null) {
					handler.uploaded(fields, fid, caller(ex));
				}
				send(ex, 200, "text/xml", ("<fid>" + fid + "</fid>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void image(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/frp/img/".length()).split("/");
		byte[] data = null;
		synchronized (this) {
			try {
				long id = Long.parseLong(parts[1]);
				if (parts[0].equals("f")) {
					data = files.get(id);
				} else if (images.containsKey(parts[0])) {
					JSONObject owner = table(images.get(parts[0])[0]).get(id);
					data = owner == null ? null : files.get(owner.optLong(images.get(parts[0])[1]));
				}
			} catch (RuntimeException e) {
				data = null;
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "image/jpeg", data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
