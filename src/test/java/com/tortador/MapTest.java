/*
 * Tests the map screen and the coin screens against records put straight into the FakeServer's
 * tables. Helpers place zones and seals at latitude offsets north of the user's fixed point.
 * openMap simulates the GPS fix before launching MapActivity and waits until the static
 * MapActivity.mapFragment has its first sealList, and marker finds a drawn marker by that
 * latitude. Later steps read state the app keeps in statics such as MapActivity.mapFragment,
 * GlobalVariable.dataManagement and DataManager, and check server tables and toasts. Photo uploads
 * go through pickCropUpload, which answers the uploader's pick request with a generated PNG.
 */
package com.tortador;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.tortador.location.MapActivity;
import com.tortador.utils.GlobalVariable;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.net.Uri;
import android.widget.EditText;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nightonke.boommenu.BoomMenuButton;
import com.tortador.model.Loc;
import com.tortador.model.Sealvl;
import com.tortador.model.UserSealItem;
import com.tortador.seal.DigSealActivity;
import com.tortador.seal.LootSealActivity;
import com.tortador.utils.UiLabels;
import com.tortador.poi.CreatePoi;
import com.tortador.poi.PoiProfileMapActivity;
import com.tortador.utils.DataManager;
import com.tortador.model.PoiOrSeal;
import com.tortador.seal.MyWallet;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.TutorialActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map jobs: zones and seals near the user, zones panel, entering, creating zones, digging and looting coins. */
public class MapTest extends AppTest {
	/**
	 * Every zone and seal is placed at this longitude and at this latitude plus an offset, so
	 * latitude alone identifies a marker.
	 */
	static final double LAT = 37.98, LON = 23.72;

	private static JSONObject loc(double lat, double lon) throws Exception {
		return new JSONObject().put("lat", lat).put("lon", lon);
	}

	/** A zone owned by owner, its centre dLat degrees north of the user. */
	private JSONObject zone(String name, double dLat, int dim, JSONObject owner) throws Exception {
		long uid = server.newId();
		// dim is the radius the map draws for the zone: Agora's dim of 150 gives a circle of
		// radius 150 in the first test.
		JSONObject z = new JSONObject().put("uid", uid).put("dname", name).put("desc", name + " desc").put("dim", dim)
				.put("p0", loc(LAT + dLat, LON)).put("userOwnerId", owner.getLong("uid")).put("group", "poi");
		server.table("zones").put(uid, z);
		return z;
	}

	private JSONObject seal(JSONObject zone, double dLat, JSONObject digger) throws Exception {
		long uid = server.newId();
		// A seal carries its zone's name, and its zone's uid in poi; userOwnerId is the digger
		// passed in.
		JSONObject s = new JSONObject().put("uid", uid).put("dname", zone.getString("dname")).put("poi", zone.getLong("uid"))
				.put("p0", loc(LAT + dLat, LON)).put("userOwnerId", digger.getLong("uid"));
		server.table("seals").put(uid, s);
		return s;
	}

	/** Gives the zone a main photo of that size, as an upload would. */
	private void photo(JSONObject zone, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the proportions of the blank PNG matter, because the loot test tells zones apart by
		// whether the image is wide or tall.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		long fid = server.newId();
		server.files.put(fid, out.toByteArray());
		zone.put("mainFotoId", fid);
	}

	private MapActivity openMap() throws Exception {
		setLocation(LAT, LON);
		MapActivity a = launch(MapActivity.class);
		// A non-null sealList is taken as the sign that the first load is done.
		waitFor("the map's first load", () -> MapActivity.mapFragment.sealList != null);
		return a;
	}

	private static GoogleMap map() {
		return MapActivity.mapFragment.getMap();
	}

	/** The marker that stands dLat degrees north of the user (the user's own marker moves in the list). */
	private static Marker marker(double dLat) {
		for (Marker m : map().getMarkers()) {
			// Only the latitude is compared, with a 1e-9 tolerance for double arithmetic.
			if (Math.abs(m.getPosition().latitude - (LAT + dLat)) < 1e-9) {
				return m;
			}
		}
		throw new AssertionError("no marker at " + dLat);
	}

	@Test
	public void mapDrawsUserZonesAndSealsAndLoadsMore() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject other = server.accounts.addUser("bob@example.com", "pass12345", "Bob Builder", false);
		JSONObject near = zone("Agora", 0.001, 150, other);
		// Five zones lie 0.001 to 0.005 degrees north, one seal lies at 0.0005, and one zone lies
		// at 0.5, far off.
		for (int i = 2; i <= 5; i++) {
			zone("Zone " + i, 0.001 * i, 100, other);
		}
		seal(near, 0.0005, other);
		zone("Far Zone", 0.5, 100, other);
		MapActivity a = openMap();
		// The first page has five entries, the seal and four zones, which gives four circles and
		// six markers counting the user's own. The next page adds one more zone.
		assertEquals(5, MapActivity.mapFragment.sealList.size());
		assertEquals(4, map().getCircles().size());
		assertEquals(6, map().getMarkers().size());
		// The user's marker, titled me, comes first in the marker list here.
		assertEquals("me", map().getMarkers().get(0).getTitle());
		assertEquals(150, map().getCircles().get(0).getRadius(), 0);

		a.findViewById(R.id.addMorePoiOrSealBtn).performClick();
		waitFor("the next page", () -> map().getMarkers().size() == 7);
		assertEquals(5, map().getCircles().size());
	}

	@Test
	public void noZoneNearShowsHowToCreateOne() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		zone("Far Zone", 0.5, 100, me);
		MapActivity a = openMap();
		// With only a far zone, the map holds just the user's marker, and the hint toast to
		// long-press is shown.
		waitFor("the hint", () -> a.getString(R.string.long_click_on_map).equals(lastToast()));
		assertEquals(1, map().getMarkers().size());
		assertEquals(0, map().getCircles().size());
	}

	@Test
	public void entriesWithTheSameUidAreOneInAHashSet() {
		// Equality goes by uid alone here: two entries with uid 7 make one set element.
		PoiOrSeal a = new PoiOrSeal(), b = new PoiOrSeal();
		a.setUid(7);
		b.setUid(7);
		assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
	}

	@Test
	public void zonesPanelListsZonesOnlyAndTapCentresMap() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject agora = zone("Agora", 0.001, 150, me);
		zone("Plaka", 0.002, 100, me);
		seal(agora, 0.0005, me);
		MapActivity a = openMap();
		// The location button centres the map on the user at zoom 18.
		a.findViewById(R.id.myLocBtn).performClick();
		assertEquals(18f, map().getCameraPosition().zoom, 0);
		assertEquals(LAT, map().getCameraPosition().target.latitude, 1e-9);

		a.findViewById(R.id.zonesBtn).performClick();
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		waitFor("the zones panel", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The last request received is the panel's, and it asks for zones only, which is why the
		// seal is not among the two items.
		JSONObject req = server.received.get(server.received.size() - 1);
		assertTrue(req.getBoolean("poisOnly"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.zonesLayout).getVisibility());
		assertEquals("Plaka", ((PoiOrSeal) grid.getAdapter().getItem(1)).getDname());

		// Tapping item 1, Plaka at 0.002 north, centres the map there at the same zoom of 18.
		grid.performItemClick(null, 1, 1);
		assertEquals(LAT + 0.002, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(18f, map().getCameraPosition().zoom, 0);
	}

	@Test
	public void enterZoneOrViewSealsZoneFromMarkerPopup() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject agora = zone("Agora", 0.001, 150, me);
		seal(agora, 0.0005, me);
		MapActivity a = openMap();
		// Tapping a seal's marker and then button_view opens the profile of the seal's zone,
		// Agora, which DataManager holds as the current entry.
		map().performMarkerClick(marker(0.0005));
		a.findViewById(R.id.button_view).performClick();
		assertEquals(PoiProfileMapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(agora.getLong("uid"), DataManager.getCurrentPoiOrSeal().getUid());

		map().performMarkerClick(marker(0.001));
		View popup = a.findViewById(R.id.container_popup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Agora", ((TextView) a.findViewById(R.id.textview_title)).getText().toString());
		// For a zone, the popup's article button enters it, and the server records the zone's uid
		// as the user's poi.
		a.findViewById(R.id.button_view_article).performClick();
		waitFor("enterPoi", () -> agora.getLong("uid") == me.optLong("poi"));
		// the app opens the people screen 1 s after the reply, so the clock moves on while waiting
		Intent[] people = new Intent[1];
		waitFor("the people screen", () -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return (people[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals(PeopleActivity.class.getName(), people[0].getComponent().getClassName());
		// The people screen is asked to refresh through the intent's action.
		assertEquals("Refresh", people[0].getAction());
	}

	@Test
	public void menuOptionsAndExit() throws Exception {
		signedIn("ann@example.com", "Ann Smith", true);
		// The only user on the server is the one signed in.
		zone("Agora", 0.001, 150, server.users.values().iterator().next());
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity a = c.get();
		c.windowFocusChanged(true);
		BoomMenuButton boom = (BoomMenuButton) a.findViewById(R.id.menuBtn);
		// Sub-buttons 0, 2 and 3 give the long-press hint, the wallet and the tutorial; each
		// boom() opens the menu again before the next click.
		boom.boom();
		boom.clickSubButton(0);
		assertEquals(a.getString(R.string.long_click_on_map), lastToast());
		boom.boom();
		boom.clickSubButton(2);
		assertEquals(MyWallet.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		boom.boom();
		boom.clickSubButton(3);
		assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the app menu's map options entry brings the running map to front with "change_map"
		assertTrue(MessagingTest.menu(a).performIdentifierAction(BaseActivity.MENU_SETTINGS, 0));
		// The settings screen is launched with the very intent the map started, and its list is
		// the first child of the content view.
		SettingsMenuActivity settings = launch(SettingsMenuActivity.class, nextStarted(a));
		ListView entries = (ListView) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.map_options), entries.getAdapter().getItem(6));
		// Entry 6 is map options. It brings MapActivity forward with REORDER_TO_FRONT rather than
		// starting a new map, and newIntent delivers that intent to the running map, which then
		// shows mapMenuPopup.
		entries.performItemClick(null, 6, 6);
		Intent change = nextStarted(settings);
		assertEquals(MapActivity.class.getName(), change.getComponent().getClassName());
		assertTrue((change.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		c.newIntent(change);
		PopupWindow popup = a.mapMenuPopup;
		assertTrue(popup.isShowing());
		boolean traffic = map().isTrafficEnabled();
		popup.getContentView().findViewById(R.id.mapMenuTrafficBtn).performClick();
		assertEquals(!traffic, map().isTrafficEnabled());
		// The map type index is kept as a string and cycles through five types, so from 4 the next
		// click gives 0. mapTypes turns the index into the map's type.
		int type = Integer.parseInt(AppPreferences.getMapTypeIndex());
		popup.getContentView().findViewById(R.id.mapMenuChangeMapBtn).performClick();
		assertEquals(String.valueOf((type + 1) % 5), AppPreferences.getMapTypeIndex());
		assertEquals(MapActivity.mapFragment.mapTypes[(type + 1) % 5], map().getMapType());

		// Back asks for confirmation; confirming finishes the map and starts the home screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** Picks a small image in the uploader that a started, crops and uploads it; answers the file id kept. */
	private String pickCropUpload(Activity from, Callable<String> kept) throws Exception {
		// The uploader's class comes from the intent the calling screen started, so one helper
		// serves both the main photo and the logo.
		Intent start = nextStarted(from);
		Activity up = launch((Class<? extends Activity>) Class.forName(start.getComponent().getClassName()), start);
		// A 60 by 40 PNG is written to the app's cache dir and returned as the picked file.
		File image = new File(app.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The uploader asked for a picture for result when it started; answering that request
		// hands it the file's URI.
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		up.findViewById(R.id.uploadBtn).performClick();
		// kept reads the id the app saved after the upload, and it stays empty until the server's
		// reply is handled.
		waitFor("the upload", () -> !kept.call().isEmpty());
		assertTrue(up.isFinishing());
		return kept.call();
	}

	/**
	 * CreatePoi reuses the sign-up layout's ids: the title goes in the mail field, the description
	 * in the name field and the radius in the password field, and the sign-up button submits.
	 */
	private static void fill(Activity a, String title, String desc, String radius) {
		((EditText) a.findViewById(R.id.emailTextFieldSignUp)).setText(title);
		((EditText) a.findViewById(R.id.usernameTxt)).setText(desc);
		((EditText) a.findViewById(R.id.passwordTextViewSignUp)).setText(radius);
		a.findViewById(R.id.signUp_ButtonSignUp).performClick();
	}

	@Test
	public void createZoneFromLongPressWithPhotosThenItShowsOnMap() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject other = server.accounts.addUser("bob@example.com", "pass12345", "Bob Builder", false);
		zone("Agora", 0.001, 150, other);
		setLocation(LAT, LON);
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		waitFor("the map", () -> MapActivity.mapFragment.sealList != null);
		// A long press at 0.003 north and 0.001 east offers a new zone there. The popup button and
		// the dialog's confirmation then start CreatePoi with that point as loc.
		map().performLongClick(new LatLng(LAT + 0.003, LON + 0.001));
		map.get().findViewById(R.id.button_view_article).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent create = nextStarted(map.get());
		assertEquals(LAT + 0.003, ((Loc) create.getSerializableExtra("loc")).getLat(), 1e-9);
		// The map is paused and stopped while CreatePoi runs, and restarted at the end so that it
		// loads again.
		map.pause().stop();

		CreatePoi a = launch(CreatePoi.class, create);
		a.findViewById(R.id.poiCenterImg).performClick();
		String mainId = pickCropUpload(a, () -> GlobalVariable.dataManagement.getMainFotoId());
		a.findViewById(R.id.logoImg).performClick();
		String logoId = pickCropUpload(a, () -> GlobalVariable.dataManagement.getLogoId());
		// Both uploads reached the server as separate files.
		assertTrue(server.files.containsKey(Long.parseLong(mainId)) && !mainId.equals(logoId));
		// The padded title is trimmed, so the server stores it as Stoa.
		fill(a, " Stoa ", "Old market hall", "200");
		waitFor("the new zone", () -> a.isFinishing());
		assertEquals(a.getString(R.string.poi_created), lastToast());
		JSONObject zone = server.table("zones").values().stream().filter(z -> z.optString("dname").equals("Stoa")).findFirst().get();
		assertEquals(200, zone.getInt("dim"));
		assertEquals(Long.parseLong(logoId), zone.getLong("logoId"));
		assertEquals(LON + 0.001, zone.getJSONObject("p0").getDouble("lon"), 1e-9);
		assertEquals(me.getLong("uid"), zone.getLong("userOwnerId"));

		map.restart().start().resume();
		// After the restart the map shows both zones; the new one is second in the list and has
		// radius 200.
		waitFor("the map with the new zone", () -> map().getCircles().size() == 2);
		assertEquals(200, map().getCircles().get(1).getRadius(), 0);
	}

	@Test
	public void createZoneChecksSendNothing() throws Exception {
		signedIn("ann@example.com", "Ann Smith", true);
		Intent intent = new Intent(app, CreatePoi.class).putExtra("loc", new Loc(LON, LAT));
		CreatePoi a = launch(CreatePoi.class, intent);
		EditText title = a.findViewById(R.id.emailTextFieldSignUp), desc = a.findViewById(R.id.usernameTxt),
				radius = a.findViewById(R.id.passwordTextViewSignUp);
		// A blank title, an empty description and a blank radius each give fill_this_field on
		// their own field.
		fill(a, "  ", "Old market hall", "200");
		assertEquals(a.getString(R.string.fill_this_field), title.getError().toString());
		fill(a, "Stoa", "", "200");
		assertEquals(a.getString(R.string.fill_this_field), desc.getError().toString());
		fill(a, "Stoa", "Old market hall", "   ");
		assertEquals(a.getString(R.string.fill_this_field), radius.getError().toString());
		// The radius error is cleared between cases so that each check sees only its own error.
		radius.setError(null);
		fill(a, "Stoa", "Old market hall", "1001");
		assertEquals(a.getString(R.string.rad_validation), radius.getError().toString());
		radius.setError(null);
		// A radius too long for an int gives the same range error as 1001.
		fill(a, "Stoa", "Old market hall", "99999999999");
		assertEquals(a.getString(R.string.rad_validation), radius.getError().toString());
		// 1000 passes the radius checks and reaches the photo check, and without both the main
		// photo and the logo no zone is sent.
		fill(a, "Stoa", "Old market hall", "1000");
		assertEquals(a.getString(R.string.add_fotos_validation), lastToast());
		GlobalVariable.dataManagement.setMainFotoId("12");
		fill(a, "Stoa", "Old market hall", "1000");
		assertEquals(a.getString(R.string.add_fotos_validation), lastToast());
		// idle lets any pending work run before the check that nothing reached the server.
		idle();
		assertTrue(server.received.isEmpty());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void digChosenCoinLaysItOnTheMap() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject agora = zone("Agora", 0.001, 150, me), plaka = zone("Plaka", 0.002, 100, me);
		// The user holds two Agora coins and one Plaka coin, keyed by zone uid.
		me.put("seals", new JSONObject().put(agora.getString("uid"), 2).put(plaka.getString("uid"), 1));
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
		setLocation(LAT, LON);
		waitFor("the map", () -> MapActivity.mapFragment.sealList != null);
		c.windowFocusChanged(true);
		BoomMenuButton boom = (BoomMenuButton) c.get().findViewById(R.id.menuBtn);
		boom.boom();
		boom.clickSubButton(1);
		DigSealActivity a = launch(DigSealActivity.class, nextStarted(c.get()));
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		waitFor("the coins", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Digging before a coin is chosen only shows a toast.
		a.findViewById(R.id.digBtn).performClick();
		assertEquals(a.getString(R.string.first_choose_coin), lastToast());

		// Item 1 is Plaka, and the female-only box marks the new seal female on the server.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		a.findViewById(R.id.onlyFemalecheckBox).performClick();
		a.findViewById(R.id.digBtn).performClick();
		waitFor("the xp notice", () -> ShadowToast.showedToast("+5xp " + a.getString(R.string.xp_throw_coin)));
		assertTrue(ShadowToast.showedToast("Plaka " + a.getString(R.string.seal_diged)));
		assertTrue(a.isFinishing());
		// Plaka's count drops from 1 to 0, and a single seal now exists on the server.
		assertEquals(0, me.getJSONObject("seals").getInt(plaka.getString("uid")));
		JSONObject seal = server.table("seals").values().iterator().next();
		assertTrue(seal.getBoolean("female"));
		// The four markers are the user's, both zones and the new coin, which is first in
		// sealList.
		waitFor("the coin on the map", () -> map().getMarkers().size() == 4);
		assertEquals(seal.getLong("uid"), MapActivity.mapFragment.sealList.get(0).getUid());
	}

	@Test
	public void digSelectionMovesHighlightInScrolledGrid() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject counts = new JSONObject();
		// Forty zones with one coin each make the grid longer than the 300 pixel height set below.
		for (int i = 0; i < 40; i++) {
			counts.put(zone("Zone " + i, 0.001 * i, 100, me).getString("uid"), 1);
		}
		me.put("seals", counts);
		DigSealActivity a = launch(DigSealActivity.class, new Intent(app, DigSealActivity.class).putExtra("loc", new Loc(LON, LAT)));
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		waitFor("the coins", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
		// Selecting item 30 and laying the grid out at 480 by 300 scrolls it, so child indexes no
		// longer equal adapter positions.
		grid.setSelection(30);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 300);
		int first = grid.getFirstVisiblePosition();
		assertTrue(first > 0);
		View cell = grid.getChildAt(1), next = grid.getChildAt(2);
		// The clicks pass adapter positions first+1 and first+2 with the matching child views. The
		// highlight must move to the second cell, and the first cell must fall back to fully
		// transparent white.
		grid.performItemClick(cell, first + 1, 0);
		grid.performItemClick(next, first + 2, 0);
		assertEquals(0x00FFFFFF, ((ColorDrawable) cell.getBackground()).getColor());
		assertEquals(0x92FFFFFF, ((ColorDrawable) next.getBackground()).getColor());
	}

	@Test
	public void lootSealByTappingInTimeMovesCoinToLooter() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject bob = server.accounts.addUser("bob@example.com", "pass12345", "Bob Builder", false);
		JSONObject agora = zone("Agora", 0.001, 150, bob), plaka = zone("Plaka", 0.002, 100, bob);
		photo(agora, 40, 20);
		photo(plaka, 20, 40);
		// Agora gets two seals, at 0.0005 and 0.0007, and Plaka gets one at 0.0009.
		JSONObject first = seal(agora, 0.0005, bob), second = seal(agora, 0.0007, bob);
		seal(plaka, 0.0009, bob);
		MapActivity map = openMap();
		// each coin shows its zone's photo: Plaka's is tall, Agora's wide
		ImageView image = map.findViewById(R.id.poiImageView);
		map().performMarkerClick(marker(0.0009));
		assertEquals("Plaka", ((TextView) map.findViewById(R.id.textview_title)).getText().toString());
		waitForImage(image);
		assertTrue(image.getDrawable().getIntrinsicHeight() > image.getDrawable().getIntrinsicWidth());
		map().performMarkerClick(marker(0.0005));
		waitForImage(image);
		assertTrue(image.getDrawable().getIntrinsicHeight() < image.getDrawable().getIntrinsicWidth());
		// For a seal, the popup's article button reads getSealLabel and starts the loot screen,
		// passing the seal with level 1.
		assertEquals(UiLabels.getSealLabel, ((TextView) map.findViewById(R.id.button_view_article)).getText().toString());
		map.findViewById(R.id.button_view_article).performClick();
		Intent loot = nextStarted(map);
		assertEquals(LootSealActivity.class.getName(), loot.getComponent().getClassName());
		assertEquals(1, ((Sealvl) loot.getSerializableExtra("lvl")).getSealLvl());

		LootSealActivity a = launch(LootSealActivity.class, loot);
		waitForImage(a.findViewById(R.id.sealFoto));
		// Twenty-one taps, then 200 ms of test clock, are enough to loot: the toast shows, the
		// screen closes, the user gains one Agora coin and the seal leaves the server.
		for (int i = 0; i < 21; i++) {
			a.findViewById(R.id.sealFoto).performClick();
		}
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor("the loot", () -> a.getString(R.string.you_got_it).equals(lastToast()));
		assertTrue(a.isFinishing());
		assertEquals(1, me.getJSONObject("seals").getInt(agora.getString("uid")));
		assertTrue(!server.table("seals").containsKey(first.getLong("uid")));
		// Five markers remain: the user's, two zones and two seals.
		waitFor("the map without the seal", () -> map().getMarkers().size() == 5);

		// The map's first remaining entry gets a single tap. After 11 s of test clock the screen
		// closes by itself, and the second seal stays on the server.
		LootSealActivity late = launch(LootSealActivity.class, new Intent(loot).putExtra("selectedPoiOrSeal",
				MapActivity.mapFragment.sealList.get(0)));
		late.findViewById(R.id.sealFoto).performClick();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertTrue(late.isFinishing());
		idle();
		assertTrue(server.table("seals").containsKey(second.getLong("uid")));
	}

	@Test
	public void walletAndOwnProfileListCoinsAndEmeralds() throws Exception {
		JSONObject me = signedIn("ann@example.com", "Ann Smith", true);
		JSONObject agora = zone("Agora", 0.001, 150, me), plaka = zone("Plaka", 0.002, 100, me);
		// The wallet has four rows, two coin kinds and then two emerald kinds, and row 2, the
		// first emerald row, is Plaka.
		me.put("seals", new JSONObject().put(agora.getString("uid"), 3).put(plaka.getString("uid"), 1))
				.put("emeralds", new JSONObject().put(plaka.getString("uid"), 1).put(agora.getString("uid"), 2));
		MyWallet w = launch(MyWallet.class);
		waitFor("the wallet", () -> w.findViewById(R.id.coinsLayout).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) w.findViewById(R.id.gridView);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("emerald coins", ((UserSealItem) grid.getAdapter().getItem(2)).getType());
		assertEquals("Plaka", ((UserSealItem) grid.getAdapter().getItem(2)).getDname());

		// both lists show all their rows, whichever is the longer: 2 and 2, then 1 and 3
		for (int emeraldKinds : new int[]{2, 3}) {
			if (emeraldKinds == 3) {
				// The second round leaves one coin kind, Agora with 3, and adds a third emerald
				// kind for a new zone, Stoa.
				me.put("seals", new JSONObject().put(agora.getString("uid"), 3))
						.getJSONObject("emeralds").put(zone("Stoa", 0.003, 100, me).getString("uid"), 4);
			}
			MyProfileActivityNEW p = launch(MyProfileActivityNEW.class);
			waitFor("the seals page", () -> p.getSupportFragmentManager().getFragments().stream().anyMatch(x -> x instanceof MySealsFragment));
			MySealsFragment f = (MySealsFragment) p.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof MySealsFragment).findFirst().get();
			ListView seals = f.getView().findViewById(R.id.listSeals), emeralds = f.getView().findViewById(R.id.listEmeralds);
			// Each round has four kinds in all, so the coin list holds 4 minus the emerald kinds.
			int coinKinds = 4 - emeraldKinds;
			// The clock moves on 100 ms per round until each list has laid out one child per row.
			waitFor("both lists laid out", () -> {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return emeralds.getChildCount() == emeraldKinds && seals.getChildCount() == coinKinds;
			});
			assertEquals(3, ((UserSealItem) seals.getAdapter().getItem(0)).getCnt());
			for (ListView list : new ListView[]{seals, emeralds}) {
				assertTrue(list.isShown() && list.getHeight() > 0);
				// Each list is visible with some height and its last row ends inside it, so
				// neither list is cut short by the other's length.
				assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
			}
		}
	}
}
