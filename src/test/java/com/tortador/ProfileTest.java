package com.tortador;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.poi.MyMapProfileActivity;
import com.tortador.utils.GlobalVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Profiles, album, photo upload, photo viewer with likes, friend requests. */
public class ProfileTest extends AppTest {

	private JSONObject me;

	private JSONObject loggedIn() throws Exception {
		me = server.accounts.addUser("fay@example.com", "fay12345", "Fay Wray", true);
		GlobalVariable.preferences.setUserEmail("fay@example.com");
		GlobalVariable.preferences.setUserPassword("fay12345");
		GlobalVariable.preferences.setUserId(String.valueOf(me.getLong("uid")));
		String session = com.tortador.server.FakeServer.newSessionId();
		server.sessions.put(session, me.getLong("uid"));
		GlobalVariable.preferences.setUserSession(session);
		return me;
	}

	/** A photo of user in the album, as the upload makes it. */
	private long foto(JSONObject user) throws Exception {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		long fid = server.newId();
		server.files.put(fid, out.toByteArray());
		server.table("fotos").put(fid, new JSONObject().put("fotoId", fid).put("ownerUid", user.getLong("uid")).put("likes", new JSONArray()));
		return fid;
	}

	/** Picasso has put the downloaded image in place of the placeholder. */
	private static boolean loaded(ImageView v) {
		return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}

	@Test
	public void ownProfileShowsNameLevelPhotoAndTabs() throws Exception {
		loggedIn().put("lvl", 3).put("mainFotoId", foto(me));
		MyMapProfileActivity a = launch(MyMapProfileActivity.class);
		TextView name = a.findViewById(R.id.usernameTxt);
		waitFor("the profile", () -> name.getText().length() > 0);
		assertEquals("Fay Wray", name.getText().toString());
		assertEquals(a.getString(R.string.level) + " 3", ((TextView) a.findViewById(R.id.myProfLvlTxt)).getText().toString());
		ImageView photo = a.findViewById(R.id.circleView);
		waitFor("the photo", () -> loaded(photo));
		TabLayout tabs = a.findViewById(R.id.tab_layout);
		assertEquals(2, tabs.getTabCount());
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof MySealsFragment);
	}
}
