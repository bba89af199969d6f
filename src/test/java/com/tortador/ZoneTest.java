/*
 * Tests the zone profile screen against AppTest's fake server. zones() stores two zone records
 * that share one photo file and one logo file, gives the first two offers, and sets that zone as
 * DataManager's current one. Each test then launches PoiProfileMapActivity or a related screen and
 * checks both the widgets and the zone record the server changes in place. Owner tests sign in as
 * the zone's owner to add and delete offers. Visitor tests sign in as another user holding seals,
 * who takes offers by long click.
 */
package com.tortador;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.model.PoiOrSeal;
import com.tortador.poi.FotoUploaderForOffer;
import com.tortador.poi.PoiProfileMapActivity;
import com.tortador.poi.UpdatePoiFoto;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zone profile jobs: profile, offers (add with photo, delete, take), info tab, zone photos. */
public class ZoneTest extends AppTest {

	/**
	 * An offer whose single item asks for cnt seals of the zone poi; the take test spends these
	 * seals.
	 */
	static JSONObject offer(int oid, String desc, int seals, long poi) throws Exception {
		return new JSONObject().put("oid", oid).put("desc", desc).put("items", new JSONArray()
				.put(new JSONObject().put("type", "Seal").put("poiId", poi).put("cnt", seals)));
	}

	/** Zone records as area 2 writes them; the first (owned by owner) has two offers; the map selects it. */
	JSONObject zones(JSONObject owner) throws Exception {
		// Both zones point at the same photo and logo ids, so one pair of stored PNGs serves both.
		long photo = server.newId(), logo = server.newId();
		server.files.put(photo, png());
		server.files.put(logo, png());
		JSONObject zone = null;
		for (String name : new String[]{"Old Harbour", "Hill Park"}) {
			long uid = server.newId();
			JSONObject z = new JSONObject().put("uid", uid).put("dname", name).put("desc", name + " is a nice place")
					.put("dim", 300).put("p0", new JSONObject().put("lon", 23.72).put("lat", 37.98)).put("mainFotoId", photo)
					.put("logoId", logo).put("userOwnerId", owner.getLong("uid")).put("group", "poi");
			server.table("zones").put(uid, z);
			// Keeps the first zone built, Old Harbour, as the one given offers and returned.
			zone = zone == null ? z : zone;
		}
		// Version 1 with offer 7 costing 3 seals and offer 9 costing 5. Adding an offer must raise
		// the version to 2.
		zone.put("version", 1).put("offers", new JSONArray().put(offer(7, "Free coffee", 3, zone.getLong("uid")))
				.put(offer(9, "Half price cake", 5, zone.getLong("uid"))));
		DataManager.setCurrentPoiOrSeal(new Gson().fromJson(zone.toString(), PoiOrSeal.class));
		return zone;
	}

	/**
	 * A real 40x30 PNG, so image views and the uploader can decode the stored bytes.
	 */
	static byte[] png() throws Exception {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Returns the list once it has an adapter; the adapter may still be empty.
	 */
	static ExpandableListView offers(Activity a) throws Exception {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list);
		waitFor("the offers", () -> list.getExpandableListAdapter() != null);
		return list;
	}

	/**
	 * Maps a group to its flat position, then subtracts the first visible position to index the
	 * laid-out children. It only reaches groups on screen, and it returns the attached row whose
	 * buttons the list has wired.
	 */
	static View shown(ExpandableListView list, int group) {
		return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
	}

	/**
	 * Builds a new, detached row from the adapter. It is good for reading texts, but clicks on it
	 * do not go through the list.
	 */
	static View row(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	@Test
	public void profileShowsZoneImagesOffersAndInfo() throws Exception {
		JSONObject zone = zones(server.accounts.addUser("own@example.com", "pass1234", "Owner", false));
		JSONObject me = signedIn("tim@example.com", "Tim", true);
		// Holds 4 seals of this zone, shown on the profile as "4 X".
		me.put("seals", new JSONObject().put(zone.getString("uid"), 4));
		PoiProfileMapActivity a = launch(PoiProfileMapActivity.class);
		assertEquals("Old Harbour", ((TextView) a.findViewById(R.id.usernameTxt)).getText().toString());
		assertEquals("Old Harbour", a.getSupportActionBar().getTitle());
		waitForImage(a.findViewById(R.id.poiCenterImg));
		waitForImage(a.findViewById(R.id.circleView));
		TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
		assertEquals(a.getString(R.string.offers), tabs.getTabAt(0).getText());
		ExpandableListView list = offers(a);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(row(list, 1)).contains("Half price cake"));
		assertEquals("4 X", ((TextView) a.findViewById(R.id.sealCntTxt)).getText().toString());
		// The add button stays hidden for anyone but the owner.
		assertEquals(View.GONE, a.findViewById(R.id.addOfferBtn).getVisibility());
		tabs.getTabAt(1).select();
		idle();
		waitFor("the info tab", () -> a.findViewById(R.id.tvUserAbout) != null);
		assertEquals("Old Harbour is a nice place", ((TextView) a.findViewById(R.id.tvUserAbout)).getText().toString());
	}

	@Test
	public void ownerAddsOfferWithPhotoAfterChecks() throws Exception {
		JSONObject zone = zones(signedIn("own@example.com", "Owner", true));
		PoiProfileMapActivity a = launch(PoiProfileMapActivity.class);
		offers(a);
		a.findViewById(R.id.addOfferBtn).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup has a seal count field and a description field.
		EditText seals = (EditText) popup.findViewById(R.id.sealsCtnTxtPop), desc = (EditText) popup.findViewById(R.id.offerDescTxtPop);
		// The three invalid attempts below must send no request, which is checked against this
		// count.
		int sent = server.received.size();
		seals.setText("2");
		popup.findViewById(R.id.addOfferBtnPop).performClick();
		// A valid count with an empty description fails on the description first.
		assertEquals(a.getString(R.string.error_add_offer_desc), desc.getError().toString());
		seals.setText("0");
		desc.setText("Free ice cream");
		popup.findViewById(R.id.addOfferBtnPop).performClick();
		assertEquals(a.getString(R.string.error_add_offer_cnt), seals.getError().toString());
		// Clears the error from the previous attempt, so the next assertion proves a new error was
		// set. 99999999999 does not fit in an int and is refused like 0.
		seals.setError(null);
		seals.setText("99999999999");
		popup.findViewById(R.id.addOfferBtnPop).performClick();
		assertEquals(a.getString(R.string.error_add_offer_cnt), seals.getError().toString());
		idle();
		assertEquals(sent, server.received.size());

		// A valid offer is added on the server as the third offer, raising the version from 1 to
		// 2. The uploader is started with the new oid as offerId.
		seals.setText("2");
		popup.findViewById(R.id.addOfferBtnPop).performClick();
		Intent upload = nextStarted(a);
		assertEquals(FotoUploaderForOffer.class.getName(), upload.getComponent().getClassName());
		assertEquals(3, zone.getJSONArray("offers").length());
		assertEquals(2, zone.getInt("version"));
		JSONObject added = zone.getJSONArray("offers").getJSONObject(2);
		assertEquals(upload.getIntExtra("offerId", -1), added.getInt("oid"));

		FotoUploaderForOffer u = launch(FotoUploaderForOffer.class, upload);
		// Item 0 of the source dialog starts the picker; a real PNG file is returned as its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(u).getNextStartedActivity();
		File file = new File(u.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png());
		}
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Uploading goes back to the zone profile, and the photo is stored under the fid the
		// server wrote into the new offer.
		u.findViewById(R.id.uploadBtn).performClick();
		assertEquals(PoiProfileMapActivity.class.getName(), nextStarted(u).getComponent().getClassName());
		assertEquals(u.getString(R.string.offer_added_successfully), lastToast());
		assertTrue(server.files.containsKey(added.getLong("fid")));

		// A fresh profile shows three offers, and the third carries that fid and the new text.
		ExpandableListView list = offers(launch(PoiProfileMapActivity.class));
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals(added.getLong("fid"), ((com.tortador.model.PoiOffer) list.getExpandableListAdapter().getGroup(2)).getFid().longValue());
		assertTrue(texts(row(list, 2)).contains("Free ice cream"));
	}

	@Test
	public void ownerDeletesOfferAndListReloads() throws Exception {
		JSONObject zone = zones(signedIn("own@example.com", "Owner", true));
		PoiProfileMapActivity a = launch(PoiProfileMapActivity.class);
		ExpandableListView list = offers(a);
		// The reload swaps in a new adapter, so identity with the old one shows whether the list
		// reloaded.
		android.widget.ExpandableListAdapter before = list.getExpandableListAdapter();
		shown(list, 0).findViewById(R.id.deleteImg).performClick();
		idle();
		waitFor("the reloaded offers", () -> list.getExpandableListAdapter() != before);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(row(list, 0)).contains("Half price cake"));
		// Offer 7 was group 0, so only offer 9 remains, both on screen and in the record.
		assertEquals(9, zone.getJSONArray("offers").getJSONObject(0).getInt("oid"));
	}

	@Test
	public void otherUserTakesOfferWithLongClick() throws Exception {
		JSONObject zone = zones(server.accounts.addUser("own@example.com", "pass1234", "Owner", false));
		JSONObject me = signedIn("tim@example.com", "Tim", true);
		String poi = zone.getString("uid");
		me.put("seals", new JSONObject().put(poi, 4));
		PoiProfileMapActivity a = launch(PoiProfileMapActivity.class);
		ExpandableListView list = offers(a);
		// The visitor sees no delete icon. A plain click only shows a hint, and taking the offer
		// needs a long click.
		assertEquals(View.GONE, shown(list, 0).findViewById(R.id.deleteImg).getVisibility());
		shown(list, 0).findViewById(R.id.getOfferBtn).performClick();
		assertEquals(a.getString(R.string.long_clicl_to_take_offer), lastToast());
		// Taking offer 7 spends 3 of the 4 seals, leaving 1. It also grants 30 xp, shows the offer
		// in a popup and shows an xp toast.
		shown(list, 0).findViewById(R.id.getOfferBtn).performLongClick();
		waitFor("the seal popup", () -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow seal = shadowOf(app).getLatestPopupWindow();
		assertEquals("Free coffee", ((TextView) seal.getContentView().findViewById(R.id.lblListItem)).getText().toString());
		assertEquals("+30xp " + a.getString(R.string.xp_get_offer), lastToast());
		assertEquals(1, me.getJSONObject("seals").getInt(poi));
		assertEquals(30, me.getInt("xp"));

		// too few coins for the second offer: the server takes nothing
		shown(list, 1).findViewById(R.id.getOfferBtn).performLongClick();
		// Offer 9 needs 5 seals and only 1 is left. No widget changes, so the test waits for the
		// spendSeal request itself and then checks that seals and xp are unchanged.
		waitFor("the answer", () -> "spendSeal".equals(server.received.get(server.received.size() - 1).optString("method")));
		idle();
		assertEquals(1, me.getJSONObject("seals").getInt(poi));
		assertEquals(30, me.getInt("xp"));
	}

	@Test
	public void updatePoiFotoKeepsNewPhotoIds() throws Exception {
		JSONObject zone = zones(signedIn("own@example.com", "Owner", true));
		Intent intent = new Intent(app, UpdatePoiFoto.class).putExtra("poi", DataManager.getCurrentPoiOrSeal());
		UpdatePoiFoto a = launch(UpdatePoiFoto.class, intent);
		a.findViewById(R.id.button).performClick();
		// Clicking with the fields empty marks the first field as required.
		assertEquals(a.getString(R.string.fill_this_field), ((EditText) a.findViewById(R.id.editText)).getError().toString());
		((EditText) a.findViewById(R.id.editText)).setText("41");
		((EditText) a.findViewById(R.id.editText2)).setText("42");
		a.findViewById(R.id.button).performClick();
		// The two typed numbers become the zone's mainFotoId and logoId, while the name and size
		// stay as they were.
		waitFor("the new photo ids", () -> zone.getLong("mainFotoId") == 41 && zone.getLong("logoId") == 42);
		assertEquals("Old Harbour", zone.getString("dname"));
		assertEquals(300, zone.getInt("dim"));
	}
}
