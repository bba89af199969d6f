/*
 * Tests profile screens against AppTest's fake server: the user's own profile and album, photo
 * upload from a picked file, another user's profile with a friend request and chat, the photo
 * viewer's likes, friend request lists, and the distance format of the people grid. Fixtures are
 * written straight into the server's tables by loggedIn, foto, others and requestsFrom. The
 * assertions then read the same JSONObjects back, because the server's handlers change those
 * objects in place. Most loads are asynchronous, so tests poll with waitFor before checking.
 */
package com.tortador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.adapter.PeopleGridAdapter;
import com.tortador.model.User;
import com.tortador.model.UserLight;
import com.tortador.poi.MyMapProfileActivity;
import com.tortador.poi.PushTubeActivity;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, album, photo upload, photo viewer with likes, friend requests. */
public class ProfileTest extends AppTest {

	/**
	 * Set by loggedIn. Other fixtures read its uid, and assertions read it to see the changes the
	 * server makes.
	 */
	private JSONObject me;

	private JSONObject loggedIn() throws Exception {
		return me = signedIn("fay@example.com", "Fay Wray", true);
	}

	/** A photo of user in the album, as the upload makes it. */
	private long foto(JSONObject user) throws Exception {
		// An 8x8 PNG is stored under a new id in the server's files and given a fotos row. The row
		// starts with an empty likes array so that likes can be appended to it later.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		long fid = server.newId();
		server.files.put(fid, out.toByteArray());
		server.table("fotos").put(fid, new JSONObject().put("fotoId", fid).put("ownerUid", user.getLong("uid")).put("likes", new JSONArray()));
		return fid;
	}

	@Test
	public void ownProfileShowsNameLevelPhotoAndTabs() throws Exception {
		// Level 3 must appear as the level label followed by " 3", and the mainFotoId must make
		// the round photo load.
		loggedIn().put("lvl", 3).put("mainFotoId", foto(me));
		MyMapProfileActivity a = launch(MyMapProfileActivity.class);
		TextView name = a.findViewById(R.id.usernameTxt);
		waitFor("the profile", () -> name.getText().length() > 0);
		assertEquals("Fay Wray", name.getText().toString());
		assertEquals(a.getString(R.string.level) + " 3", ((TextView) a.findViewById(R.id.myProfLvlTxt)).getText().toString());
		ImageView photo = a.findViewById(R.id.circleView);
		waitForImage(photo);
		TabLayout tabs = a.findViewById(R.id.tab_layout);
		assertEquals(2, tabs.getTabCount());
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Fragment 0 is the seals page, which the pager creates first.
		assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof MySealsFragment);
	}

	/**
	 * Chooses an item in the most recent AlertDialog, which is the options list the app showed
	 * after a tap. It then runs pending work so that the chosen action has started before the
	 * caller polls.
	 */
	private static void clickOption(int item) {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		idle();
	}

	@Test
	public void ownAlbumSetsMainPhotoAndDeletesOthers() throws Exception {
		loggedIn();
		long first = foto(me), second = foto(me);
		// The first photo starts as main, so the second is the one that option 0 can promote.
		me.put("mainFotoId", first);
		MyMapProfileActivity a = launch(MyMapProfileActivity.class);
		waitFor("the profile", () -> ((TextView) a.findViewById(R.id.usernameTxt)).getText().length() > 0);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		GridView grid = a.findViewById(R.id.gridView);
		waitFor("the album", () -> grid.getAdapter().getCount() == 2);
		// Taps position 1, the second photo, and chooses option 0 to make it the main photo on the
		// server.
		grid.performItemClick(null, 1, 1);
		clickOption(0);
		waitFor("the new main photo", () -> me.getLong("mainFotoId") == second);
		waitFor("done", () -> a.getString(R.string.done).equals(lastToast()));
		assertEquals("4573D498A748", GlobalVariable.preferences.getCsmToken());

		// Position 1 is now the main photo. Option 1, delete, must be refused with a toast, and
		// both fotos rows must stay.
		grid.performItemClick(null, 1, 1);
		clickOption(1);
		waitFor("refusal", () -> a.getString(R.string.cannot_delete_main_foto).equals(lastToast()));
		assertEquals(2, server.table("fotos").size());
		// Clears the earlier "done" toast so the next check cannot pass on a stale message.
		ShadowToast.reset();
		// Position 0 is the first photo, which is no longer the main one, so deleting it succeeds
		// and the grid shrinks to one.
		grid.performItemClick(null, 0, 0);
		clickOption(1);
		waitFor("the album without the photo", () -> grid.getAdapter().getCount() == 1);
		assertEquals(a.getString(R.string.done), lastToast());
		assertFalse(server.table("fotos").containsKey(first));
	}

	@Test
	public void uploadedPhotoGoesToAlbumAndBecomesMainWhenTicked() throws Exception {
		loggedIn();
		FotoUploaderActivity a = launch(FotoUploaderActivity.class);
		// Option 0 of the source dialog starts an ACTION_PICK for a result instead of a plain
		// start.
		clickOption(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 40x30 PNG file in the cache directory stands behind the Uri returned as the pick
		// result, so the uploader can decode it.
		File image = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		((CheckBox) a.findViewById(R.id.profileChck)).setChecked(true);
		a.findViewById(R.id.uploadBtn).performClick();
		waitFor("the upload", () -> a.getString(R.string.foto_added_successfully).equals(lastToast()));
		// loggedIn creates no photos, so the only fotos key is the one just uploaded.
		long fid = server.table("fotos").keySet().iterator().next();
		assertEquals(me.getLong("uid"), server.table("fotos").get(fid).getLong("ownerUid"));
		waitFor("the main photo", () -> me.optLong("mainFotoId") == fid);
		assertTrue(a.isFinishing());
	}

	/** Bob: another user, online, 11.1 km north of Fay, with a photo that Cy liked as elegant. */
	private JSONObject bob;
	/**
	 * The second user, who liked bob's photo. This user is listed first among the likers and is
	 * the profile opened from that list.
	 */
	private JSONObject cy;

	private void others() throws Exception {
		// The user and bob differ by 0.1 degrees of latitude at the same longitude. One degree of
		// latitude is about 111 km, so the distance shown is 11.1km.
		loggedIn().put("loc", new JSONObject().put("lat", 37.98).put("lon", 23.72));
		bob = server.accounts.addUser("bob@example.com", "bob12345", "Bob Builder", false).put("lvl", 7).put("aboutMe", "I build")
				.put("loc", new JSONObject().put("lat", 38.08).put("lon", 23.72)).put("baseLocDesc", "Marousi")
				.put("birthdate", java.time.LocalDate.now().minusYears(30).minusDays(1).toString());
		// A session for bob's uid is what the online indicator reflects on his profile.
		server.sessions.put(com.tortador.server.FakeServer.newSessionId(), bob.getLong("uid"));
		cy = server.accounts.addUser("cy@example.com", "cy123456", "Cy Young", false);
		long fid = foto(bob);
		bob.put("mainFotoId", fid);
		// The one elegant like gives elegantCnt "1" on the profile and "+1" in the viewer.
		server.table("fotos").get(fid).getJSONArray("likes").put(new JSONObject().put("uid", cy.getLong("uid"))
				.put("likeType", "elegant").put("ts", "2026-01-02 10:11"));
		// The selected User carries only the short name "Bob". openBob waits for the full name
		// from the server record, which shows that the profile loaded.
		DataManager.setSelectedUser(new User(String.valueOf(bob.getLong("uid")), "Bob"));
	}

	private UserTubeProfileAcivity openBob() throws Exception {
		UserTubeProfileAcivity a = launch(UserTubeProfileAcivity.class);
		waitFor("the profile", () -> "Bob Builder".equals(((TextView) a.findViewById(R.id.usernameTxt)).getText().toString()));
		return a;
	}

	@Test
	public void otherProfileShowsDetailsTabsAndSendsFriendRequest() throws Exception {
		others();
		UserTubeProfileAcivity a = openBob();
		assertEquals("Marousi", ((TextView) a.findViewById(R.id.locationTxt)).getText().toString());
		assertEquals("30", ((TextView) a.findViewById(R.id.ageTxt)).getText().toString());
		assertEquals("11.1km", ((TextView) a.findViewById(R.id.distanceTextView)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.isOnline).getVisibility());
		// bob was added with the flag false, which the screen shows as the male icon.
		assertEquals(R.drawable.male, shadowOf(((ImageView) a.findViewById(R.id.genderImg)).getDrawable()).getCreatedFromResId());
		waitForImage(a.findViewById(R.id.circleView));
		assertEquals("I build", ((TextView) a.findViewById(R.id.tvUserAbout)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.elegantCnt)).getText().toString());
		assertEquals("7", ((TextView) a.findViewById(R.id.lvlTxt)).getText().toString());
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		waitFor("the album", () -> ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount() == 1);

		// The request button appends the signed-in user's uid to bob's requests and is then
		// disabled.
		a.findViewById(R.id.btnChangDetails).performClick();
		waitFor("the request", () -> bob.has("requests") && bob.getJSONArray("requests").getLong(0) == me.getLong("uid"));
		waitFor("the button disabled", () -> !a.findViewById(R.id.btnChangDetails).isEnabled());

		// With an empty token, the chat button shows a dialog about bob instead of opening a chat.
		// With the token set again, it starts PushTubeActivity with bob's uid as userId.
		GlobalVariable.preferences.setCsmToken("");
		a.findViewById(R.id.btnChat).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Bob Builder "));
		GlobalVariable.preferences.setCsmToken("4573D498A748");
		a.findViewById(R.id.btnChat).performClick();
		Intent chat = nextStarted(a);
		assertEquals(PushTubeActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(bob.getLong("uid")), chat.getStringExtra("userId"));
	}

	/** Bob's profile with its album page shown and his one photo tapped. */
	private UserTubeProfileAcivity tapBobsPhoto() throws Exception {
		others();
		UserTubeProfileAcivity profile = openBob();
		((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		GridView grid = profile.findViewById(R.id.gridView);
		waitFor("the album", () -> grid.getAdapter().getCount() == 1);
		// The tap starts FotoViewer, and the intent is left for the caller to read with
		// nextStarted.
		grid.performItemClick(null, 0, 0);
		return profile;
	}

	@Test
	public void photoViewerLikesAndListsWhoLiked() throws Exception {
		UserTubeProfileAcivity profile = tapBobsPhoto();
		FotoViewer v = launch(FotoViewer.class, nextStarted(profile));
		// The viewer shows the existing elegant count as "+1" and the sexy count as "0".
		assertEquals("+1", ((TextView) v.findViewById(R.id.elegantCnt)).getText().toString());
		assertEquals("0", ((TextView) v.findViewById(R.id.sexyCnt)).getText().toString());
		waitForImage(v.findViewById(R.id.image));

		// The sexy count rises to 1 at once, before the server replies. The server then appends
		// the like after cy's, as the second entry.
		v.findViewById(R.id.sexyButton).performClick();
		assertEquals("1", ((TextView) v.findViewById(R.id.sexyCnt)).getText().toString());
		JSONArray likes = server.table("fotos").get(bob.getLong("mainFotoId")).getJSONArray("likes");
		waitFor("the like on the server", () -> likes.length() == 2);
		assertEquals("sexy", likes.getJSONObject(1).getString("likeType"));

		v.findViewById(R.id.stylersBtn).performClick();
		idle();
		ListView list = v.findViewById(R.id.stylersList);
		// The likers list shows cy first, from the seeded like, then the signed-in user from the
		// like just sent. Tapping cy's row opens a tube profile with cy selected.
		waitFor("the likes list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Cy Young", texts(list.getAdapter().getView(0, null, list)).get(0));
		assertEquals("Fay Wray", texts(list.getAdapter().getView(1, null, list)).get(0));
		list.performItemClick(null, 0, 0);
		Intent next = nextStarted(v);
		assertEquals(UserTubeProfileAcivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(cy.getLong("uid")), DataManager.getSelectedUser().getUid());
	}

	@Test
	public void photoViewerReusedAfterChatPhotoShowsLikesAgain() throws Exception {
		UserTubeProfileAcivity profile = tapBobsPhoto();
		// Started with only an imageUrl extra, the viewer hides its like controls. newIntent then
		// brings in the profile's intent to the same instance, which must show the buttons, the
		// count and the list fragment again.
		ActivityController<FotoViewer> c = Robolectric.buildActivity(FotoViewer.class, new Intent(app, FotoViewer.class)
				.putExtra("imageUrl", StringUtils.getFotoUrl(String.valueOf(bob.getLong("mainFotoId"))))).setup();
		assertEquals(View.GONE, c.get().findViewById(R.id.sexyButton).getVisibility());
		c.newIntent(nextStarted(profile));
		idle();
		for (int id : new int[]{R.id.sexyButton, R.id.stylersBtn, R.id.sexyCnt}) {
			assertEquals(View.VISIBLE, c.get().findViewById(id).getVisibility());
		}
		assertFalse(c.get().getSupportFragmentManager().findFragmentById(R.id.listFragment).isHidden());
	}

	@Test
	public void friendRequestsAcceptMakesFriendsAndRejectNotifies() throws Exception {
		others();
		// Requests come from bob and then cy, so bob's row is first in both the menu page and
		// RequestsActivity.
		me.put("requests", new JSONArray().put(bob.getLong("uid")).put(cy.getLong("uid")));
		ActionsMenuActivity menu = launch(ActionsMenuActivity.class);
		waitFor("the requests page", () -> {
			for (android.support.v4.app.Fragment f : menu.getSupportFragmentManager().getFragments()) {
				if (f instanceof RequestsFragment && ((RequestsFragment) f).listView.getAdapter() != null) {
					return ((RequestsFragment) f).listView.getAdapter().getCount() == 2;
				}
			}
			return false;
		});

		RequestsActivity a = launch(RequestsActivity.class);
		ListView list = a.findViewById(R.id.list);
		waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View bobRow = list.getAdapter().getView(0, null, list);
		assertEquals("Bob Builder", texts(bobRow).get(0));
		// Accepting adds each user to the other's friends array and removes bob's request, leaving
		// cy's.
		bobRow.findViewById(R.id.acceptButton).performClick();
		assertEquals(a.getString(R.string.fr_accepted), lastToast());
		waitFor("friends", () -> me.has("friends") && me.getJSONArray("friends").length() == 1);
		assertEquals(me.getLong("uid"), bob.getJSONArray("friends").getLong(0));
		assertEquals(bob.getLong("uid"), me.getJSONArray("friends").getLong(0));
		assertEquals(1, me.getJSONArray("requests").length());

		// Row 1 is built from the adapter, still cy's row, and rejecting it shows the rejected
		// toast.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rejectButton).performClick();
		assertEquals(a.getString(R.string.fr_rejected), lastToast());
	}

	/** Friend requests from n new users. */
	private void requestsFrom(int n) throws Exception {
		loggedIn();
		JSONArray requests = new JSONArray();
		// Each requester is a new user. The uids are stored in the order they were created.
		for (int i = 0; i < n; i++) {
			requests.put(server.accounts.addUser("r" + i + "@example.com", "pass12345", "Requester " + i, false).getLong("uid"));
		}
		me.put("requests", requests);
	}

	/** Pauses and resumes the screen once the 15 requests show, then scrolls the list while they load again. */
	private static void scrollAfterResume(ActivityController<?> c, ListView list) throws Exception {
		// Waits only until some rows are laid out, not for all 15, so the pause and resume happen
		// while the first load is done or nearly done.
		waitFor("the requests", () -> list.getAdapter() != null && list.getChildCount() > 0);
		c.pause().resume();
		// Scrolls by one screen height straight after resume, while the list loads again. The list
		// must still end with all 15 requests.
		list.scrollListBy(list.getHeight());
		waitFor("the requests again", () -> list.getAdapter().getCount() == 15);
	}

	@Test
	public void requestsScreenScrollsAfterResume() throws Exception {
		requestsFrom(15);
		ActivityController<RequestsActivity> c = Robolectric.buildActivity(RequestsActivity.class).setup();
		ListView list = c.get().findViewById(R.id.list);
		scrollAfterResume(c, list);
	}

	@Test
	public void requestsPageScrollsAfterResume() throws Exception {
		requestsFrom(15);
		ActivityController<ActionsMenuActivity> c = Robolectric.buildActivity(ActionsMenuActivity.class).setup();
		RequestsFragment page = null;
		// Keeps the last RequestsFragment found. The page is created during setup.
		for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			page = f instanceof RequestsFragment ? (RequestsFragment) f : page;
		}
		ListView list = page.listView;
		scrollAfterResume(c, list);
	}

	@Test
	public void peopleGridShowsWholeDistance() throws Exception {
		loggedIn();
		RequestsActivity a = launch(RequestsActivity.class);
		java.util.ArrayList<UserLight> users = new java.util.ArrayList<>();
		// 12345 m shows as "12.3km", 1250 m as "1.3km" with the half rounded up, and 450 m stays
		// in metres as "450m". RequestsActivity serves only as the context for the adapter.
		for (long d : new long[]{12345, 1250, 450}) {
			UserLight u = new UserLight("9", "Dee");
			u.setDist(d);
			users.add(u);
		}
		PeopleGridAdapter grid = new PeopleGridAdapter(a, R.layout.people_grid_item_layout, users);
		String[] expected = {"12.3km", "1.3km", "450m"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((TextView) grid.getView(i, null, null).findViewById(R.id.distance)).getText().toString());
		}
	}
}
