/*
 * Robolectric tests that drive the chat, push, notification, all-chats and menu screens against
 * the in-process `server` inherited from AppTest. Each test seeds accounts and messages on that
 * server with ChatMethods or writes local rows and counters directly. It then hands pushes to
 * MyFcmListenerService exactly as the push service would, or launches a screen. Because the app
 * answers pushes and server calls asynchronously, every assertion on bubbles, notices, stored
 * NotificationItem rows, LocalDb counters or recorded requests comes after a waitFor or an idle.
 * The helpers near the top are shared by the tests below.
 */
package com.tortador;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.orm.SugarRecord;
import com.tortador.adapter.ChatAdapter;
import com.tortador.database.LocalDb;
import com.tortador.messaging.PushActivity;
import com.tortador.model.Counters;
import com.tortador.model.NotificationItem;
import com.tortador.poi.NotificationsMapActivity;
import com.tortador.poi.PushTubeActivity;
import com.tortador.poi.TubesActivity;
import com.tortador.server.ChatMethods;
import com.tortador.utils.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat, pushes, notifications, all chats. */
public class MessagingTest extends AppTest {

	/**
	 * Signs in the fixed test account through AppTest's signedIn; the returned JSON supplies the
	 * uid and dname that the other helpers read.
	 */
	JSONObject me() throws Exception {
		return signedIn("fay@example.com", "Fay Wray", true);
	}

	JSONObject user(String dname) throws Exception {
		return server.accounts.addUser(dname.toLowerCase() + "@example.com", "pass1234", dname, false);
	}

	/** Delivers a push as the push service does; the app handles it when the main looper runs. */
	void push(JSONObject... payloads) throws Exception {
		// A fresh service is built and created for each call, so no state carries over between
		// push() calls.
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		for (JSONObject payload : payloads) {
			// Each payload is serialized into the "message" data key and delivered in argument
			// order, which matters when two ntf batches are pushed in one call.
			service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("message", payload.toString())));
		}
	}

	static Intent chatWith(JSONObject user) throws Exception {
		// The uid goes in as a String extra, the same form the all-chats list sends when it opens
		// a chat.
		return new Intent(GlobalVariable.getInstance(), PushTubeActivity.class)
				.putExtra("userId", String.valueOf(user.getLong("uid"))).putExtra("userDname", user.getString("dname"));
	}

	/** Opens the chat and waits until its first history page was shown. */
	static PushTubeActivity openChat(JSONObject user) throws Exception {
		PushTubeActivity a = launch(PushTubeActivity.class, chatWith(user));
		// A non-zero message id in messagingBus for this partner is the sign that the first
		// history page arrived; idle then runs the pending main-looper work so the adapter holds
		// the rows.
		waitFor("the history", () -> GlobalVariable.messagingBus.getMsgId(String.valueOf(user.getLong("uid")), false) != 0);
		idle();
		return a;
	}

	static PushActivity.FragmentMyList chat(Activity a) {
		// The fragment is looked up by a tag equal to its class name; when it is absent the result
		// is null and callers such as bubbles fail with a NullPointerException.
		return (PushActivity.FragmentMyList) a.getFragmentManager().findFragmentByTag(PushActivity.FragmentMyList.class.getName());
	}

	static ChatAdapter bubbles(Activity a) {
		return (ChatAdapter) chat(a).getListAdapter();
	}

	NotificationManager notices() {
		return (NotificationManager) app.getSystemService(NotificationManager.class);
	}

	static String noticeText(Notification n) {
		// Builds "title: text" for comparison; a missing title or text shows up as "null" rather
		// than throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	static Menu menu(Activity a) {
		// Idle first so pending menu invalidations rebuild the items with the current counter
		// values before the titles are read.
		idle();
		return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
	}

	/**
	 * Returns the ch of every stored NotificationItem in listAll order; tests compare the result
	 * as an ordered list.
	 */
	static List<String> stored() {
		List<String> out = new ArrayList<>();
		for (NotificationItem item : SugarRecord.listAll(NotificationItem.class)) {
			out.add(item.getCh());
		}
		return out;
	}

	int requests(String method) {
		int n = 0;
		// Iterates a copy, because app threads may append to server.received while the count runs;
		// entries without a method read as "" and are not counted.
		for (JSONObject req : new ArrayList<>(server.received)) {
			n += method.equals(req.optString("method")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void chatLoadsHistoryAndPullDownLoadsOlder() throws Exception {
		JSONObject me = me(), bob = user("Bob");
		// Odd i goes from Bob to me and even i from me to Bob, so m1 and m25 are Bob's and m6 is
		// mine.
		for (int i = 1; i <= 25; i++) {
			ChatMethods.send(server, i % 2 == 0 ? me : bob, (i % 2 == 0 ? bob : me).getLong("uid"), "m" + i);
		}
		PushTubeActivity a = openChat(bob);
		ChatAdapter chat = bubbles(a);
		// The assertions below fix the first page at twenty rows, m6 through m25, oldest first.
		waitFor("the newest page", () -> chat.getCount() == ChatMethods.PAGE);
		assertEquals("Bob", a.getSupportActionBar().getTitle());
		assertEquals("m6", chat.getItem(0).getMessage());
		assertTrue(chat.getItem(0).isSend());
		assertFalse(chat.getItem(1).isSend());
		// Position 19 is the last row of the first page and holds the newest message, m25.
		assertEquals("m25", texts(chat.getView(19, null, chat(a).getListView())).get(0));

		// SwipeRefreshLayout keeps its refresh listener in the private field mListener, so it is
		// read by reflection to trigger a pull-down without a touch gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener pullDown = (SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_container));
		pullDown.onRefresh();
		// The five older messages are prepended, so m1 lands at 0 and m6 shifts from position 0 to
		// position 5.
		waitFor("the older messages", () -> chat.getCount() == 25);
		assertEquals("m1", chat.getItem(0).getMessage());
		assertEquals("m6", chat.getItem(5).getMessage());
		// Once the whole history is loaded, a further pull-down must send no
		// getPrvTextMessageHistory request, so the count is taken before and after.
		int asked = requests("getPrvTextMessageHistory");
		pullDown.onRefresh();
		idle();
		assertEquals("nothing older is asked for", asked, requests("getPrvTextMessageHistory"));
	}

	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before the provider instance created by Robolectric reads
		 * it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void sendingTextWithEmoticonAndPhotoStoresThemAndShowsBubbles() throws Exception {
		JSONObject me = me(), bob = user("Bob");
		PushTubeActivity a = openChat(bob);
		ChatAdapter chat = bubbles(a);
		EditText input = (EditText) a.findViewById(R.id.chat_content);
		input.setText("hi ");
		// The cursor sits after "hi ", so the emoticon is inserted at the end of the text.
		input.setSelection(3);
		a.findViewById(R.id.emoticons_button).performClick();
		assertTrue(PushActivity.FragmentMyList.emoticonPopup.isShowing());
		ViewPager pager = (ViewPager) PushActivity.FragmentMyList.emoticonPopup.getContentView().findViewById(R.id.emoticons_pager);
		View page = (View) pager.getAdapter().instantiateItem((View) pager, 0);
		GridView grid = (GridView) page.findViewById(R.id.emoticons_grid);
		// Position 4 on the first emoticon page is the one sent as the "05.png" token checked on
		// the server below.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.item).performClick();
		a.findViewById(R.id.post_button).performClick();
		// Posting clears the input right away, before the server has answered.
		assertEquals("", input.getText().toString());
		waitFor("the text on the server", () -> ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).size() == 1);
		assertEquals("hi 05.png", ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).get(0).getString("message"));
		// A bubble gets its timestamp only when the server confirms the message.
		waitFor("the server's confirmation", () -> chat.getItem(0).getTs() != null);
		// The message TextView is the first child of the first child of the row view.
		TextView bubble = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) chat.getView(0, null, chat(a).getListView())).getChildAt(0)).getChildAt(0);
		// Exactly one ImageSpan shows that the "05.png" token is drawn as an image inside the
		// bubble.
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);

		// A real 4x4 PNG is written so the upload has a decodable file to send.
		File png = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Calls onActivityResult directly with request code 1, as if the picker had returned; only
		// the URI's authority must match the registered provider.
		chat(a).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFor("the photo message on the server", () -> ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).size() == 2);
		// Only one photo has been uploaded, so the table's first key is its id.
		long fid = server.table("chatFotos").keySet().iterator().next();
		assertEquals(bob.getLong("uid"), server.table("chatFotos").get(fid).getLong("to"));
		// A photo message carries "<fid>" followed by the stored photo's id, e.g. "<fid>12" for id
		// 12.
		assertEquals("<fid>" + fid, ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).get(1).getString("message"));
		assertEquals(2, chat.getCount());
		android.view.ViewGroup fotoBubble = (android.view.ViewGroup) ((android.view.ViewGroup) chat.getView(1, null, chat(a).getListView())).getChildAt(0);
		// In a photo bubble the first child is hidden and the second is shown.
		assertEquals(View.GONE, fotoBubble.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, fotoBubble.getChildAt(1).getVisibility());

		// a photo that can't be sent is told, and no message goes
		Gallery.path = new File(a.getCacheDir(), "gone.png").getPath();
		chat(a).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The failure shows the error_occured_try_again toast, and the conversation stays at two
		// messages.
		waitFor("the upload error", () -> a.getString(R.string.error_occured_try_again).equals(lastToast()));
		assertEquals(2, ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).size());
	}

	@Test
	public void textPushGoesToOpenChatOrToDrawerAndCounter() throws Exception {
		JSONObject me = me(), bob = user("Bob"), carl = user("Carl");
		PushTubeActivity a = openChat(bob);
		ChatAdapter chat = bubbles(a);
		// ChatMethods.send returns the push payload for the sent message, which push() delivers.
		push(ChatMethods.send(server, bob, me.getLong("uid"), "hello"));
		waitFor("the bubble", () -> chat.getCount() == 1);
		assertEquals("hello", chat.getItem(0).getMessage());
		// A message from the partner of the open chat becomes a bubble, is marked read on the
		// server and posts no notice with id 1.
		waitFor("the receipt on the server", () -> ChatMethods.conversation(server, me.getLong("uid"), bob.getLong("uid")).get(0).getBoolean("read"));
		assertNull(shadowOf(notices()).getNotification(1));

		// Carl's message arrives while Bob's chat is open, so it goes to notice id 1, the message
		// counter and the unread set instead of the bubbles.
		push(ChatMethods.send(server, carl, me.getLong("uid"), "hey"));
		waitFor("the drawer notice", () -> shadowOf(notices()).getNotification(1) != null);
		assertEquals(a.getString(R.string.message_from) + "Carl: hey", noticeText(shadowOf(notices()).getNotification(1)));
		assertEquals(1, LocalDb.getCounters().getMessageCnt());
		assertTrue(LocalDb.getUnreadUids().contains(String.valueOf(carl.getLong("uid"))));
		assertEquals(1, chat.getCount());
		assertEquals(a.getString(R.string.menu_messages) + " 1", menu(a).findItem(BaseActivity.MENU_MESSAGES).getTitle().toString());
	}

	static JSONObject channelPush(String channel, JSONObject from) throws Exception {
		// Builds an onTextMessage payload whose xp 5 and poiDname "Agora" are checked as toast
		// text in the multicast test.
		return new JSONObject().put("method", "onTextMessage").put("channel", channel).put("userId", String.valueOf(from.getLong("uid")))
				.put("dname", from.getString("dname")).put("xp", 5).put("fid", 9).put("poi", 3).put("poiDname", "Agora").put("message", "hi all");
	}

	@Test
	public void channelPushesStoreItemsAndPostNotices() throws Exception {
		me();
		JSONObject bob = user("Bob");
		// Each channel is stored under the part before "-", or under the part after "xp-0-", as
		// the stored list below shows.
		String[] channels = {"vp-1", "on-1", "f-1", "fr-1", "lf-1", "uf-1", "xp-0-LootSeal", "xp-0-SpendSealP", "lv", "welcome"};
		// A 0 means no string resource: "on" expects the literal "Is now Online" and "welcome"
		// expects the message body "hi all".
		int[] texts = {R.string.checked_your_profile, 0, R.string.accepted_your_fr, R.string.send_you_fr, R.string.just_styled_you,
				R.string.new_foto_uploaded_from_user, R.string.picked_coin_of_yous, R.string.spend_seal_passive_not_message, R.string.grats_lvl_upgrated, 0};
		for (int i = 0; i < channels.length; i++) {
			push(channelPush(channels[i], bob));
			final int n = i + 1;
			// Each handled push raises the notification counter by one, so reaching i + 1 shows
			// that push i was processed.
			waitFor(channels[i], () -> LocalDb.getCounters().getNotificationCnt() == n);
			String text = texts[i] != 0 ? app.getString(texts[i]) : i == 1 ? "Is now Online" : "hi all";
			// Every notice is titled with the sender's name except "lv", index 8, which is titled
			// lvl_up.
			String title = i == 8 ? app.getString(R.string.lvl_up) : "Bob";
			// All these notices use id 2, so each one replaces the previous one.
			assertEquals(channels[i], title + ": " + text, noticeText(shadowOf(notices()).getNotification(2)));
		}
		assertEquals(java.util.Arrays.asList("vp", "on", "f", "fr", "lf", "uf", "LootSeal", "SpendSealP", "lv", "welcome"), stored());
		// Waiting for at least eight and then checking for exactly eight: ten channels minus
		// LootSeal and welcome.
		waitFor("the acknowledgements", () -> requests("scbm") >= 8);
		assertEquals("acknowledged all but LootSeal and welcome", 8, requests("scbm"));
	}

	static JSONObject item(String ch, JSONObject from, int cnt) throws Exception {
		// One entry of an ntf batch: channel, sender uid and dname, and the count it stands for.
		return new JSONObject().put("ch", ch).put("uid", from.getLong("uid")).put("dname", from.getString("dname")).put("cnt", cnt);
	}

	@Test
	public void notificationListsStoreAllItemsAndCountEachBatchOnce() throws Exception {
		me();
		JSONObject bob = user("Bob"), carl = user("Carl");
		JSONArray first = new JSONArray().put(item("tm", bob, 2)).put(item("vp", carl, 1));
		JSONArray second = new JSONArray().put(item("tm", carl, 1)).put(item("xp-0-LootSeal", bob, 1)).put(item("fr", carl, 1));
		push(new JSONObject().put("method", "ntf").put("items", first.toString()),
				new JSONObject().put("method", "ntf").put("items", second.toString()));
		// The batches end in a summary notice with id 0.
		waitFor("the summary", () -> shadowOf(notices()).getNotification(0) != null);
		idle();
		// "xp-0-LootSeal" is stored as "LootSeal", like the single-channel pushes.
		assertEquals(java.util.Arrays.asList("tm", "vp", "tm", "LootSeal", "fr"), stored());
		Counters counters = LocalDb.getCounters();
		// Five items across the two batches give a notification count of five.
		assertEquals(5, counters.getNotificationCnt());
		assertEquals(4, counters.getMessageCnt());
		// Bob and Carl each sent a tm entry, so both are unread.
		assertEquals(2, LocalDb.getUnreadUids().size());
		assertEquals(app.getString(R.string.new_notifications_from) + ": Carl,Bob", noticeText(shadowOf(notices()).getNotification(0)));
	}

	@Test
	public void multicastAndLevelNoticesShowOnRunningScreen() throws Exception {
		me();
		JSONObject bob = user("Bob");
		// SettingsMenuActivity stays in front, so it is the screen the dialog must attach to.
		SettingsMenuActivity running = launch(SettingsMenuActivity.class);
		push(new JSONObject().put("method", "onMultiMessage").put("title", "Festival").put("desc", "Tonight at the agora").put("fid1", 4).put("fid2", 5));
		waitFor("the multicast notice", () -> shadowOf(notices()).getNotification(3) != null);
		idle();
		assertEquals("Festival: Tonight at the agora", noticeText(shadowOf(notices()).getNotification(3)));
		assertEquals(java.util.Arrays.asList("multicast"), stored());
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's context wraps the running activity, which shows the multicast popped up on
		// the current screen.
		assertEquals(running, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("Tonight at the agora", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		push(channelPush("xp-0-SpareSeal", bob));
		// The toast begins with the payload's xp value, 5.
		waitFor("the coin notice", () -> String.valueOf(lastToast()).startsWith("+5xp"));
		push(channelPush("lp", bob));
		// The zone toast appends the payload's poiDname to logged_out_from.
		waitFor("the zone notice", () -> (app.getString(R.string.logged_out_from) + "Agora").equals(lastToast()));
		GlobalVariable.serverKeySender.showNoZonesFound();
		idle();
		assertEquals(app.getString(R.string.long_click_on_map), lastToast());
		// Only the multicast item is stored, so neither SpareSeal nor lp adds a row.
		assertEquals("SpareSeal and lp store nothing", 1, stored().size());
	}

	@Test
	public void mutedNotificationsPostNothingButStoreItems() throws Exception {
		JSONObject me = me(), bob = user("Bob");
		SettingsActivity settings = launch(SettingsActivity.class);
		// Ticking the box stores "1" as the disable-notifications setting.
		settings.findViewById(R.id.disableNotificationscheckBox).performClick();
		assertEquals("1", GlobalVariable.preferences.getSettingsDisableNotifications());
		push(channelPush("vp-1", bob));
		push(ChatMethods.send(server, bob, me.getLong("uid"), "hello"));
		push(new JSONObject().put("method", "ntf").put("items", new JSONArray().put(item("fr", bob, 1)).toString()));
		push(new JSONObject().put("method", "onMultiMessage").put("title", "Festival").put("desc", "Tonight").put("fid1", 4).put("fid2", 5));
		// Four pushes are sent, but the plain text message stores no item, so three rows are
		// expected.
		waitFor("the items", () -> stored().size() == 3);
		idle();
		assertEquals(java.util.Arrays.asList("vp", "fr", "multicast"), stored());
		// While muted, no notice of any kind is posted.
		assertEquals(0, shadowOf(notices()).size());
		// The text message still counts toward the message counter.
		assertEquals(1, LocalDb.getCounters().getMessageCnt());
	}

	@Test
	public void notificationsScreenPagesItemsAndBackMarksThemRead() throws Exception {
		me();
		JSONObject bob = user("Bob");
		String[] kinds = {"vp", "fr", "f", "on", "tm"};
		// Kinds cycle every five rows, so Bob24 is "tm" and Bob23 is "on", as the row checks below
		// expect.
		for (int i = 0; i < 25; i++) {
			NotificationItem n = new NotificationItem();
			n.setCh(kinds[i % 5]);
			n.setUid(bob.getLong("uid"));
			n.setDname("Bob" + i);
			n.setCnt(1);
			n.save();
		}
		LocalDb.addNotificationCount(25);
		NotificationsMapActivity a = launch(NotificationsMapActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		// The first page shows 20 items, newest first, and opening the screen resets the
		// notification counter.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(0, LocalDb.getCounters().getNotificationCnt());
		List<String> newest = texts(list.getAdapter().getView(0, null, list));
		assertTrue(newest.toString(), newest.contains("Bob24") && newest.contains(a.getString(R.string.send_you_test_messages)));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(a.getString(R.string.is_now_online)));
		// btnClear moves to the remaining five older items, Bob4 down to Bob0, rather than
		// emptying the list.
		a.findViewById(R.id.btnClear).performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Bob4"));
		a.onBackPressed();
		// Leaving with back marks every stored item as no longer new and opens the map.
		assertEquals(0, SugarRecord.find(NotificationItem.class, "IS_NEW = ?", "1").size());
		assertEquals(com.tortador.location.MapActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void actionsMenuTabsNotificationsAndRequests() throws Exception {
		me();
		ActionsMenuActivity a = launch(ActionsMenuActivity.class);
		android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) a.findViewById(R.id.tab_layout);
		assertEquals(a.getString(R.string.notifications_), tabs.getTabAt(0).getText().toString());
		assertEquals(a.getString(R.string.menu_requests), tabs.getTabAt(1).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		android.support.v4.app.FragmentStatePagerAdapter pages = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
		assertTrue(pages.getItem(0) instanceof NotificationsFragment);
		assertTrue(pages.getItem(1) instanceof RequestsFragment);
		// Selecting the second tab moves the pager to page 1.
		tabs.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void allChatsListsPartnersUnreadInBoldAndOpensChat() throws Exception {
		JSONObject me = me(), bob = user("Bob"), carl = user("Carl");
		// Dora has no messages, so she must not appear among the two listed chats.
		user("Dora");
		ChatMethods.send(server, me, bob.getLong("uid"), "to bob");
		ChatMethods.send(server, bob, me.getLong("uid"), "from bob");
		ChatMethods.send(server, carl, me.getLong("uid"), "from carl");
		// Only Carl is marked unread; opening the list resets the message counter from 2 to 0.
		LocalDb.addUnread(String.valueOf(carl.getLong("uid")));
		LocalDb.addMessageCount(2);
		AllChatsActivity a = launch(AllChatsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor("the chats", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, LocalDb.getCounters().getMessageCnt());
		View carlRow = list.getAdapter().getView(0, null, list), bobRow = list.getAdapter().getView(1, null, list);
		assertTrue(texts(carlRow).containsAll(java.util.Arrays.asList("Carl", "from carl")));
		assertTrue(texts(bobRow).containsAll(java.util.Arrays.asList("Bob", "from bob")));
		// An unread partner's name is drawn in black bold.
		assertEquals(android.graphics.Color.BLACK, ((TextView) carlRow.findViewById(R.id.item)).getCurrentTextColor());
		assertEquals(Typeface.BOLD, ((TextView) carlRow.findViewById(R.id.item)).getTypeface().getStyle());
		Typeface bobFace = ((TextView) bobRow.findViewById(R.id.item)).getTypeface();
		// A null typeface stands for the default, non-bold face.
		assertTrue(bobFace == null || bobFace.getStyle() != Typeface.BOLD);
		// Clicking a row opens the chat with the same extras as chatWith.
		list.performItemClick(carlRow, 0, 0);
		Intent next = nextStarted(a);
		assertEquals(PushTubeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(carl.getLong("uid")), next.getStringExtra("userId"));
		assertEquals("Carl", next.getStringExtra("userDname"));
	}

	@Test
	public void actionBarShowsCountersLeadsToTheirScreensAndRefreshesOnPush() throws Exception {
		JSONObject me = me(), bob = user("Bob");
		// The counters are set before launch, so the first menu build shows them.
		LocalDb.addMessageCount(3);
		LocalDb.addNotificationCount(2);
		LocalDb.addTubeCount(1);
		ActionsMenuActivity a = launch(ActionsMenuActivity.class);
		Menu menu = menu(a);
		assertEquals(a.getString(R.string.menu_messages) + " 3", menu.findItem(BaseActivity.MENU_MESSAGES).getTitle().toString());
		assertEquals("the notifications tab has shown them", a.getString(R.string.notifications_) + " 0", menu.findItem(BaseActivity.MENU_NOTIFICATIONS).getTitle().toString());
		assertEquals(a.getString(R.string.tubes) + " 1", menu.findItem(BaseActivity.MENU_TUBES).getTitle().toString());
		int[] ids = {BaseActivity.MENU_MESSAGES, BaseActivity.MENU_NOTIFICATIONS, BaseActivity.MENU_TUBES, BaseActivity.MENU_SETTINGS};
		Class<?>[] screens = {AllChatsActivity.class, NotificationsMapActivity.class, TubesActivity.class, SettingsMenuActivity.class};
		// Each counter item and the settings item start their own screen, and
		// performIdentifierAction reports them handled.
		for (int i = 0; i < ids.length; i++) {
			assertTrue(menu.performIdentifierAction(ids[i], 0));
			assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
		}
		// A new message from Bob raises the message count from 3 to 4, and the menu title follows
		// once the menu is rebuilt.
		push(ChatMethods.send(server, bob, me.getLong("uid"), "hello"));
		waitFor("the refreshed counter", () -> (a.getString(R.string.menu_messages) + " 4").equals(
				String.valueOf(menu(a).findItem(BaseActivity.MENU_MESSAGES).getTitle())));
	}

	@Test
	public void settingsMenuOpensEachEntryAndLogsOut() throws Exception {
		JSONObject me = me();
		SettingsMenuActivity a = launch(SettingsMenuActivity.class);
		// The menu list is the first child of the content view.
		ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(8, list.getAdapter().getCount());
		Class<?>[] screens = {AllChatsActivity.class, RequestsActivity.class, FriendActivity.class, SearchActivity.class,
				com.tortador.poi.MyMapProfileActivity.class, SettingsActivity.class};
		// Only the first six entries are checked here by the screen they open; the last entry logs
		// out.
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
		}
		assertEquals(a.getString(R.string.menu_messages), list.getAdapter().getItem(0));
		assertEquals(a.getString(R.string.menu_logout), list.getAdapter().getItem(7));
		list.performItemClick(null, 7, 7);
		assertEquals(SignInActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// Logging out finishes the menu screen and opens sign-in; the server session and the
		// stored session end afterwards.
		assertTrue(a.isFinishing());
		waitFor("the session to end", () -> !server.sessions.containsValue(me.getLong("uid")));
		waitFor("the stored session to be cleared", () -> GlobalVariable.preferences.getUserSession().isEmpty());
	}

	@Test
	@SuppressWarnings("removal")
	public void screensInstallCrashHandlerThatReopensMap() throws Exception {
		me();
		SettingsMenuActivity a = launch(SettingsMenuActivity.class);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Launching any screen installs CrashHandler as the default uncaught-exception handler.
		assertTrue(handler instanceof com.tortador.utils.CrashHandler);
		// the handler ends the process after reopening the map: keep this JVM alive
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The handler's exit becomes this exception instead of ending the JVM.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			// Reaching this line means the handler returned without calling exit, which fails the
			// test.
			throw new AssertionError("the handler returned");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(com.tortador.location.MapActivity.class.getName(), next.getComponent().getClassName());
		// The map is reopened with FLAG_ACTIVITY_CLEAR_TOP, which clears the screens above it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
