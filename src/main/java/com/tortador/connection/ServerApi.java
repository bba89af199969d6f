/*
 * Turns each server operation into a JSON request body and posts it through sendRequest, which
 * starts an HttpTask against one fixed REST URL. Every body names its operation in a "method"
 * field. Some bodies are assembled by hand with JSONObject.put, and others are request models
 * serialized by Gson and reparsed into a JSONObject. Responses reach the caller's ApiCallback on
 * the UI thread, or are dropped by noopCallback for fire-and-forget calls. Each method catches and
 * prints any exception thrown before the request starts, so a failure there sends nothing and the
 * callback is never called.
 */
package com.tortador.connection;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tortador.model.CreatePoiReq;
import com.tortador.model.DigSealReq;
import com.tortador.model.EnterPoiReq;
import com.tortador.model.GetPoisAndSealsRec;
import com.tortador.model.Loc;
import com.tortador.model.LoginReq;
import com.tortador.model.LootSealReq;
import com.tortador.model.PoiOffer;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.UpdateLocReq;
import com.tortador.model.UpdatePoiOffersReq;
import com.tortador.model.UpdatePoiRec;
import com.tortador.utils.GlobalVariable;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerApi {
	/**
	 * Every operation is POSTed to this one endpoint, and the server tells them apart only by the
	 * body's "method" field.
	 */
	private final String baseUrl = "http://server.example:8081/frp/rest";
	private String tag = this.getClass().getCanonicalName();
	
	/**
	 * Ignores both the start notice and the result. It is used where the caller needs no answer:
	 * updatePoi, setMessageChannel, addFriendRequest, updateDeviceId and loginSilently.
	 */
	final ApiCallback noopCallback = new ApiCallback() {
		@Override
		public void onProgress() {
		}

		@Override
		public void onResult(String result) {
		}
	};
	
	/**
	 * Clears the stored session as soon as any result arrives, without reading the response text,
	 * so the session is cleared whether or not the server accepted the logout.
	 */
	final ApiCallback logoutCallback = new ApiCallback() {
		@Override
		public void onProgress() {
		}

		@Override
		public void onResult(String result) {
			GlobalVariable.preferences.setUserSession("");
		}
	};
	
	/**
	 * The body holds only the operation name, and the local session is cleared later in
	 * logoutCallback.
	 */
	public void logout() {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "logout");
			sendRequest(logoutCallback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Loc is built with longitude first, then latitude, matching this method's parameter
	 * order.
	 */
	public void updateLocation(double longitude, double latitude, ApiCallback callback) {
		try {
			UpdateLocReq messageObj = new UpdateLocReq();
	        messageObj.setMethod("updateLoc");
	        messageObj.setLoc(new Loc(longitude, latitude));
	        
	        Gson gson = new Gson();
	        // Gson renders the request model as text, which is reparsed into the JSONObject that
	        // sendRequest expects. A JSONException from that step lands in the catch below.
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, UpdateLocReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void spendSeal(int offerId, int version, long poiId, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "spendSeal");
			map.put("version", version);
			map.put("offerId", offerId);
			map.put("poiId", poiId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updatePoiOffers(long poiId, int ver, ArrayList<PoiOffer> offers, ApiCallback callback) {
		try {
			UpdatePoiOffersReq messageObj = new UpdatePoiOffersReq();
	        messageObj.setMethod("updatePoiOffers");
	        messageObj.setPoiId(poiId);
	        messageObj.setVersion(ver);
	        messageObj.setOffers(offers);
	        
	        Gson gson = new Gson();
	        // Gson writes the offers list as a JSON array inside the request model.
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, UpdatePoiOffersReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteFoto(long fotoId, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "deleteFoto");
			map.put("fotoId", fotoId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void enterPoi(long poiId, Loc loc, ApiCallback callback) {
		try {
			EnterPoiReq messageObj = new EnterPoiReq();
	        messageObj.setMethod("enterPoi");
	        messageObj.setLoc(loc);
	        messageObj.setPoiId(poiId);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, EnterPoiReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * eventId is set to null, and Gson leaves null fields out by default, so the body carries no
	 * eventId. A null female is dropped the same way.
	 */
	public void digSeal(long poiId, Boolean female, Loc loc, ApiCallback callback) {
		try {
			DigSealReq messageObj = new DigSealReq();
	        messageObj.setMethod("digSeal");
	        messageObj.setLoc(loc);
	        messageObj.setEventId(null);
	        messageObj.setFemale(female);
	        messageObj.setPoiId(poiId);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, DigSealReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void beginRegister(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "beginRegister");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateBaseLocation(ApiCallback callback, double longitude, double latitude, String text) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "updateBaseLoc");
			// Coordinates go out as JSON strings rather than numbers; for example, 12.5 becomes
			// "12.5".
			map.put("lon", String.valueOf(longitude));
			map.put("lat", String.valueOf(latitude));
			map.put("desc", text);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void searchUserPage(ApiCallback callback, int page, String isFemale) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "searchUser");
			map.put("page", page);
			// The female filter is added only for the exact lowercase strings "true" or "false",
			// and any other value searches without it. A null isFemale throws, is caught below,
			// and nothing is sent.
			if (isFemale.equals("true") || isFemale.equals("false"))
				map.put("female", isFemale);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getPrivateMessageHistory(ApiCallback callback, long minid, long userId) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getPrvTextMessageHistory");
			map.put("userId", userId);
			// minid is sent under the key msgId.
			map.put("msgId", minid);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * org.json's put removes the key when given a null value, so a null fotoId sends a request
	 * with no fotoId at all.
	 */
	public void getFotoLikes(ApiCallback callback, Long fotoId) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getFotoLikes");
			map.put("fotoId", fotoId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void likeFoto(ApiCallback callback, Long fotoId, String likeType) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "likeFoto");
			map.put("fotoId", fotoId);
			map.put("likeType", likeType);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * userId arrives as a String here and goes out as a JSON string, whereas getUserSeals and
	 * getPrivateMessageHistory send a numeric userId.
	 */
	public void getUserProfile(ApiCallback callback, String userId) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getUserProfile");
			map.put("userId", userId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The operation name is the short "spm", and the id parameter travels under the key "xm".
	 */
	public void sendPrivateMessage(ApiCallback callback, String message, long userId, long id) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "spm");
			map.put("message", message);
			map.put("userId", userId);
			map.put("xm", id);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserProfile(ApiCallback callback, String desc, String mail,
			boolean isFemale, String dname, String birthdate) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "updateUserProfile");
			map.put("aboutMe", desc);
			map.put("mail", mail);
			map.put("isFemale", isFemale);
			map.put("dname", dname);
			// An empty birthdate is left out of the body. A null one throws, is caught below, and
			// nothing is sent.
			if (!birthdate.equals(""))
				map.put("birthdate", birthdate);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a fresh HttpTask on AsyncTask's shared thread pool, so several requests can
	 * run at once and their callbacks may fire in any order. Passing null params with a JSON body
	 * makes HttpTask post the JSON. The String array here is what HttpTask.doInBackground casts
	 * back.
	 */
	public void sendRequest(ApiCallback callback, JSONObject parameters) {
		HttpTask task = new HttpTask(callback, null, parameters, "POST");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{baseUrl});
	}
	
	/**
	 * A null poisOnly is left out of the JSON by Gson's default null handling.
	 */
	public void getPoisAndSeals(Loc loc, int page, Boolean poisOnly, ApiCallback callback) {
		try {
			GetPoisAndSealsRec messageObj = new GetPoisAndSealsRec();
	        messageObj.setMethod("getPoisAndSeals");
	        messageObj.setLoc(loc);
	        messageObj.setPage(page);
	        messageObj.setPoisOnly(poisOnly);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, GetPoisAndSealsRec.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses noopCallback, so neither success nor failure reaches the caller.
	 */
	public void updatePoi(PoiOrSeal poi, long verIdMainFoto, long verIdLogoId) {
		try {
			UpdatePoiRec messageObj = new UpdatePoiRec();
	        messageObj.setMethod("updatePoi");
	        messageObj.setPoiId(poi.getUid());
	        messageObj.setDesc(poi.getDesc());
	        messageObj.setDname(poi.getDname());
	        messageObj.setP0(poi.getP0());
	        messageObj.setLogoId(verIdLogoId);
	        messageObj.setMainFotoId(verIdMainFoto);
	        messageObj.setUserOwnerId(poi.getUserOwnerId());
	        messageObj.setRad(poi.getDim());
	        
	        Gson gson = new Gson();
	        sendRequest(noopCallback, new JSONObject(gson.toJson(messageObj, UpdatePoiRec.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setUserMainFoto(Long verIdMainFoto, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "setUserMainFoto");
			map.put("fotoId", verIdMainFoto);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMessageChannel(Long userId, Long msgId, String channel) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "scbm");
			map.put("userId", userId);
			map.put("msgId", msgId);
			map.put("cnl", channel);
			// Also uses noopCallback, and the channel name goes under the key "cnl".
			sendRequest(noopCallback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same body as sendFriendRequest but discards the server's answer.
	 */
	public void addFriendRequest(String uid) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "addFriendRequest");
			map.put("toUserId", uid);
			sendRequest(noopCallback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares the "searchUser" operation with searchUserPage, but sends a name with db set to true
	 * and no page number.
	 */
	public void searchUserByName(String name, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "searchUser");
			map.put("db", true);
			map.put("dname", name);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The verification code goes under "cpk", and a null Integer removes that key, as with any
	 * null put.
	 */
	public void requestPassword(String email, Integer verificationPass, String password, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "requestPassword");
			map.put("mail", email);
			map.put("cpk", verificationPass);
			map.put("pwd", password);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The login answer is discarded through noopCallback, so nothing from the response is stored
	 * here.
	 */
	public void loginSilently(String email, String password) {
		loginWithoutLocation(email, password, noopCallback);
	}
	
	public void createPoi(String title, String desc, int radius, Loc p0, Long verIdMain, Long verIdLogo,  ApiCallback callback) {
		try {
			CreatePoiReq messageObj = new CreatePoiReq();
	        messageObj.setMethod("createPoi");
	        messageObj.setP0(p0);
	        messageObj.setDname(title);
	        messageObj.setDesc(desc);
	        messageObj.setRad(radius);
	        messageObj.setMainFotoId(verIdMain);
	        messageObj.setLogoId(verIdLogo);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, CreatePoiReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same body as login, but with a fixed 0.0, 0.0 location in place of a real
	 * position. Both methods call setV(2).
	 */
	public void loginWithoutLocation(String email, String md5Password, ApiCallback callback) {
		try {
			LoginReq messageObj = new LoginReq();
	        messageObj.setMethod("login");
	        messageObj.setLoc(new Loc(0.0, 0.0));
	        messageObj.setMail(email);
	        messageObj.setPassword(md5Password);
	        messageObj.setV(2);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, LoginReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void login(String email, String md5Password, Loc loc, ApiCallback callback) {
		try {
			LoginReq messageObj = new LoginReq();
	        messageObj.setMethod("login");
	        messageObj.setLoc(loc);
	        messageObj.setMail(email);
	        messageObj.setPassword(md5Password);
	        messageObj.setV(2);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, LoginReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * female is sent as the string "true" or "false", while updateUserProfile sends a JSON boolean
	 * for isFemale.
	 */
	public void commitRegister(String email, String login, String md5Password,
			boolean isFemale, String fotoUrl, String hash, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "commitRegister");
			map.put("mail", email);
			map.put("dname", login);
			map.put("password", md5Password);
			map.put("female", isFemale?"true":"false");
			map.put("commitId", hash);
			map.put("fotoUrl", fotoUrl);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getUserSeals(long userId, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getUserSeals");
			map.put("userId", userId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares LootSealReq with canLootSeal, and the two differ only in the method name.
	 */
	public void lootSeal(long sealId, Loc loc, ApiCallback callback) {
		try {
			LootSealReq messageObj = new LootSealReq();
	        messageObj.setMethod("lootSeal");
	        messageObj.setLoc(loc);
	        messageObj.setSealId(sealId);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, LootSealReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getFriendRequests(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getFriendRequests");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getUserFotos(ApiCallback callback, String userId) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getUserFotos");
			map.put("userId", userId); 
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the token under "gcmToken" and ignores the answer.
	 */
	public void updateDeviceId(String token) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "updateDeviceId");
			map.put("gcmToken", token);
			sendRequest(noopCallback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getPoiOffers(long id, ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getPoiOffers");
			map.put("poiId", id);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void canLootSeal(long sealId, Loc loc, ApiCallback callback) {
		try {
			LootSealReq messageObj = new LootSealReq();
	        messageObj.setMethod("canLootSeal");
	        messageObj.setLoc(loc);
	        messageObj.setSealId(sealId);
	        
	        Gson gson = new Gson();
	        sendRequest(callback, new JSONObject(gson.toJson(messageObj, LootSealReq.class)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getFriends(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getFriends");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendFriendRequest(ApiCallback callback, String userId) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "addFriendRequest");
			map.put("toUserId", userId);
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getPendingFriends(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getPenFriends");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getUserTubes(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getUserTubes");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getAllChats(ApiCallback callback) {
		JSONObject map = new JSONObject();
		try {
			map.put("method", "getAllChats");
			sendRequest(callback, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
