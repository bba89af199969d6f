package com.tortador;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.tortador.location.MapActivity;
import com.tortador.utils.GlobalVariable;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Map jobs: zones and seals near the user, zones panel, entering, creating zones, digging and looting coins. */
public class MapTest extends AppTest {
	static final double LAT = 37.98, LON = 23.72;

	private JSONObject loggedIn(String mail, String name, boolean female) throws Exception {
		JSONObject user = server.accounts.addUser(mail, "pass12345", name, female);
		GlobalVariable.preferences.setUserEmail(mail);
		GlobalVariable.preferences.setUserPassword("pass12345");
		GlobalVariable.preferences.setUserId(String.valueOf(user.getLong("uid")));
		String session = com.tortador.server.FakeServer.newSessionId();
		server.sessions.put(session, user.getLong("uid"));
		GlobalVariable.preferences.setUserSession(session);
		return user;
	}

	private static JSONObject loc(double lat, double lon) throws Exception {
		return new JSONObject().put("lat", lat).put("lon", lon);
	}

	/** A zone owned by owner, its centre dLat degrees north of the user. */
	private JSONObject zone(String name, double dLat, int dim, JSONObject owner) throws Exception {
		long uid = server.newId();
		JSONObject z = new JSONObject().put("uid", uid).put("dname", name).put("desc", name + " desc").put("dim", dim)
				.put("p0", loc(LAT + dLat, LON)).put("userOwnerId", owner.getLong("uid")).put("group", "poi");
		server.table("zones").put(uid, z);
		return z;
	}

	private JSONObject seal(JSONObject zone, double dLat, JSONObject digger) throws Exception {
		long uid = server.newId();
		JSONObject s = new JSONObject().put("uid", uid).put("dname", zone.getString("dname")).put("poi", zone.getLong("uid"))
				.put("p0", loc(LAT + dLat, LON)).put("userOwnerId", digger.getLong("uid"));
		server.table("seals").put(uid, s);
		return s;
	}

	private MapActivity openMap() throws Exception {
		setLocation(LAT, LON);
		MapActivity a = launch(MapActivity.class);
		waitFor("the map's first load", () -> MapActivity.mapFragment.sealList != null);
		return a;
	}

	private static GoogleMap map() {
		return MapActivity.mapFragment.getMap();
	}

	@Test
	public void mapDrawsUserZonesAndSealsAndLoadsMore() throws Exception {
		JSONObject me = loggedIn("ann@example.com", "Ann Smith", true);
		JSONObject other = server.accounts.addUser("bob@example.com", "pass12345", "Bob Builder", false);
		JSONObject near = zone("Agora", 0.001, 150, other);
		for (int i = 2; i <= 5; i++) {
			zone("Zone " + i, 0.001 * i, 100, other);
		}
		seal(near, 0.0005, other);
		zone("Far Zone", 0.5, 100, other);
		MapActivity a = openMap();
		assertEquals(5, MapActivity.mapFragment.sealList.size());
		assertEquals(4, map().getCircles().size());
		assertEquals(6, map().getMarkers().size());
		assertEquals("me", map().getMarkers().get(0).getTitle());
		assertEquals(150, map().getCircles().get(0).getRadius(), 0);

		a.findViewById(R.id.addMorePoiOrSealBtn).performClick();
		waitFor("the next page", () -> map().getMarkers().size() == 7);
		assertEquals(5, map().getCircles().size());
	}
}
