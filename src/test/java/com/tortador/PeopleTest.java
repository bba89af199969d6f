/*
 * Tests the people screens against AppTest's fake server. people() seeds the signed-in user, a
 * zone set as DataManager's current zone, 14 users placed inside it and one user far away, and
 * resets the shared fields me and zone, so each test calls it first. Each test then launches an
 * activity, polls until its adapter fills, and checks both the widgets and the last request the
 * fake server received. The helpers names, await, grid and searchFinds read adapters and wait for
 * the loads, which finish asynchronously.
 */
package com.tortador;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.database.LocalDb;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.UserLight;
import com.tortador.poi.TubesActivity;
import com.tortador.poi.UserTubeProfileAcivity;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** People jobs: people in a zone (pages, refresh, gender filter), people menu, tubes, friends, search. */
public class PeopleTest extends AppTest {
	/**
	 * The signed-in user's record as the fake server holds it; tests change it in place, as the
	 * friends test does when it empties the friends array before relaunching.
	 */
	JSONObject me;
	JSONObject zone;

	/** Me and 14 others (every third a man) in a zone, one more woman outside it; friends via the "friends" field. */
	void people() throws Exception {
		// The user is placed at exactly the zone's p0 point, so the user stands at the zone
		// centre.
		me = signedIn("me@example.com", "Me", true);
		me.put("loc", new JSONObject().put("lon", 23.7200).put("lat", 37.9800));
		long zid = server.newId();
		// Zone of size 500 centred on the user's location and owned by the user; it is stored in
		// the server's zones table and also handed to DataManager.
		zone = new JSONObject().put("uid", zid).put("dname", "Old Harbour").put("desc", "").put("dim", 500)
				.put("p0", new JSONObject().put("lon", 23.72).put("lat", 37.98)).put("userOwnerId", me.getLong("uid")).put("group", "poi");
		server.table("zones").put(zid, zone);
		// The people screen's title is checked to be this zone's dname, so the current zone must
		// be set before any activity is launched.
		DataManager.setCurrentPoiOrSeal(new Gson().fromJson(zone.toString(), PoiOrSeal.class));
		// The flag i % 3 != 0 is false for i = 0, 3, 6, 9, 12, which gives the five men and nine
		// women that the gender filter test counts. Each user is 0.0001 degrees further east, so
		// all stay close to the centre.
		for (int i = 0; i < 14; i++) {
			server.accounts.addUser("u" + i + "@example.com", "pass1234", "Person " + i, i % 3 != 0)
					.put("loc", new JSONObject().put("lon", 23.72 + i * 0.0001).put("lat", 37.98));
		}
		// Placed about 0.8 degrees east and 0.5 degrees north, well outside the zone, so this user
		// reaches the tests only through the friends list and the name search.
		JSONObject far = server.accounts.addUser("far@example.com", "pass1234", "Anna Far", true)
				.put("loc", new JSONObject().put("lon", 24.5).put("lat", 38.5));
		// Friends are listed in this order, far user first and then u1, which is the order the
		// friends tab and FriendActivity expect.
		me.put("friends", new JSONArray().put(far.getLong("uid")).put(server.userByMail("u1@example.com").getLong("uid")));
	}

	/**
	 * Casts each item to UserLight, so it only suits adapters that hold users.
	 */
	static List<String> names(ListAdapter adapter) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((UserLight) adapter.getItem(i)).getDname());
		}
		return out;
	}

	/**
	 * Waits for an exact count rather than a minimum, so it also proves that a page replaced the
	 * earlier items instead of adding to them.
	 */
	static void await(String what, GridView grid, int count) throws Exception {
		waitFor(what, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
	}

	@Test
	public void peopleInZonePageOnScrollAndRefresh() throws Exception {
		people();
		ActivityController<PeopleActivity> c = Robolectric.buildActivity(PeopleActivity.class).setup();
		PeopleActivity a = c.get();
		assertEquals("Old Harbour", ((TextView) a.findViewById(R.id.poiName)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// Page 1 holds 12 of the 14 people, which fixes the page size the later steps rely on.
		await("page 1", grid, 12);
		assertEquals("Person 0", names(grid.getAdapter()).get(0));
		// An idle scroll while the top of the grid is in view must not ask for more: the last
		// request still names page 1.
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(1, server.received.get(server.received.size() - 1).getInt("page"));
		// Moving to position 11, the last item of page 1, puts the end of the grid in view. The
		// next idle event then requests page 2, which replaces the grid with the remaining two
		// users.
		grid.setSelection(11);
		idle();
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await("page 2", grid, 2);
		assertEquals(2, server.received.get(server.received.size() - 1).getInt("page"));
		// A further idle event at the end asks for page 3. The grid must still hold the two users
		// from page 2 afterwards.
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 3", () -> server.received.get(server.received.size() - 1).getInt("page") == 3);
		idle();
		assertEquals(names(grid.getAdapter()), java.util.Arrays.asList("Person 12", "Person 13"));

		// SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
		// read by reflection and fired the way a pull gesture would fire it. The grid should be
		// back to the 12 users of page 1.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_container))).onRefresh();
		await("page 1 again", grid, 12);

		// Position 3 on page 1 is Person 3 because the users come in the order they were added, so
		// the selected user must be u3.
		grid.performItemClick(null, 3, 3);
		Intent profile = nextStarted(a);
		assertEquals(UserTubeProfileAcivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(server.userByMail("u3@example.com").getLong("uid")), DataManager.getSelectedUser().getUid());
	}

	@Test
	public void genderFilterNarrowsPeople() throws Exception {
		people();
		ActivityController<PeopleActivity> c = Robolectric.buildActivity(PeopleActivity.class).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.gridView);
		await("page 1", grid, 12);
		// The filter button opens SettingsSearch. Ticking "only male" there answers with a
		// "Refresh" intent, which newIntent delivers to the same PeopleActivity instance.
		c.get().findViewById(R.id.filterBtn).performClick();
		SettingsSearch s = launch(SettingsSearch.class, nextStarted(c.get()));
		s.findViewById(R.id.onlyMalecheckBox).performClick();
		Intent back = nextStarted(s);
		assertEquals("Refresh", back.getAction());
		c.newIntent(back);
		// Five men, from i = 0, 3, 6, 9 and 12; the request carries the filter as the string
		// "false" in its female field.
		await("the men", grid, 5);
		assertEquals("false", server.received.get(server.received.size() - 1).getString("female"));

		// A fresh SettingsSearch shows that the male choice was kept. Ticking "only female" stores
		// "0" as the only-male setting, and nine women come back, which fits on one page.
		s = launch(SettingsSearch.class);
		assertTrue(((CheckBox) s.findViewById(R.id.onlyMalecheckBox)).isChecked());
		s.findViewById(R.id.onlyFemalecheckBox).performClick();
		assertEquals("0", GlobalVariable.preferences.getSettingsOnlyMale());
		c.newIntent(nextStarted(s));
		await("the women", grid, 9);
	}

	@Test
	public void peopleMenuShowsTubesFriendsAndSearch() throws Exception {
		people();
		// Marks u2 as unread in the local database, so only u2's tube tile should show the
		// new-message badge.
		String unread = String.valueOf(server.userByMail("u2@example.com").getLong("uid"));
		LocalDb.addUnread(unread);
		PeopleMenuActivity a = launch(PeopleMenuActivity.class);
		TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
		assertEquals(a.getString(R.string.tubes), tabs.getTabAt(0).getText());
		assertEquals(a.getString(R.string.search_), tabs.getTabAt(2).getText());
		// The tubes page belongs to a fragment that the pager creates later, so its grid is looked
		// up again until it exists.
		waitFor("the tubes page", () -> grid(a, com.tortador.poi.TubesFragment.class) != null);
		GridView tubes = grid(a, com.tortador.poi.TubesFragment.class);
		await("the tubes", tubes, 14);
		// At least three tiles must be laid out, so the loop checks the badge on tiles other than
		// u2's as well.
		assertTrue(tubes.getChildCount() > 2);
		for (int i = 0; i < tubes.getChildCount(); i++) {
			String uid = ((UserLight) tubes.getAdapter().getItem(i)).getUid();
			assertEquals(uid.equals(unread) ? View.VISIBLE : View.GONE, tubes.getChildAt(i).findViewById(R.id.newMessageLt).getVisibility());
		}

		tabs.getTabAt(1).select();
		idle();
		// The friends page's grid is rebuilt when its tab is chosen, so the grid lookup is
		// repeated inside the poll instead of being captured once.
		waitFor("the friends", () -> {
			GridView g = grid(a, com.tortador.poi.FriendsFragment.class);
			return g != null && g.getAdapter() != null && names(g.getAdapter()).equals(java.util.Arrays.asList("Anna Far", "Person 1"));
		});

		tabs.getTabAt(2).select();
		idle();
		waitFor("the search page", () -> a.findViewById(R.id.searchView1) != null);
		searchFinds(a.findViewById(R.id.searchView1), (ListView) a.findViewById(R.id.listview_search));
	}

	/**
	 * Returns the gridView of the first fragment of the given class that already has a view, and
	 * returns null before the pager creates it. Callers therefore wait on it.
	 */
	static GridView grid(PeopleMenuActivity a, Class<?> page) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.getView() != null) {
				return (GridView) f.getView().findViewById(R.id.gridView);
			}
		}
		return null;
	}

	/** Two characters send nothing; three find the users whose names hold them. */
	void searchFinds(View searchView, ListView results) throws Exception {
		SearchView search = (SearchView) searchView;
		// Counts the requests made so far, so the two-letter query can be shown to send none.
		int sent = server.received.size();
		search.setQuery("an", false);
		idle();
		assertEquals(sent, server.received.size());
		// Three letters trigger a search. Among the seeded names only the far user's name contains
		// "ann", so exactly one result is expected, and the results list must become visible.
		search.setQuery("ann", false);
		waitFor("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals("Anna Far", ((UserLight) results.getAdapter().getItem(0)).getDname());
		assertEquals(View.VISIBLE, results.getVisibility());
	}

	@Test
	public void searchActivityFindsUsersByName() throws Exception {
		people();
		SearchActivity a = launch(SearchActivity.class);
		searchFinds(a.findViewById(R.id.searchView1), (ListView) a.findViewById(R.id.listview_search));
	}

	@Test
	public void tubesAndFriendScreensListUsers() throws Exception {
		people();
		TubesActivity t = launch(TubesActivity.class);
		// All 14 tubes load and the empty text stays hidden.
		await("the tubes", (GridView) t.findViewById(R.id.gridView), 14);
		assertEquals(View.GONE, t.findViewById(R.id.emptyText).getVisibility());

		FriendActivity f = launch(FriendActivity.class);
		GridView grid = (GridView) f.findViewById(R.id.gridView);
		await("the friends", grid, 2);
		// Position 1 is u1 because the friends array lists the far user first. Unlike the people
		// grid, this screen opens UserProfileActivity.
		grid.performItemClick(null, 1, 1);
		assertEquals(UserProfileActivity.class.getName(), nextStarted(f).getComponent().getClassName());
		assertEquals(String.valueOf(server.userByMail("u1@example.com").getLong("uid")), DataManager.getSelectedUser().getUid());

		// With the friends array emptied on the server record, a new FriendActivity finds no
		// friends and shows the no_friends text.
		me.put("friends", new JSONArray());
		f = launch(FriendActivity.class);
		TextView empty = (TextView) f.findViewById(R.id.emptyText);
		waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(f.getString(R.string.no_friends), empty.getText().toString());
	}
}
