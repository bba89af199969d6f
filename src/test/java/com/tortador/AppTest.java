package com.tortador;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.server.FakeServer;
import com.tortador.utils.GlobalVariable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a fresh server stand-in, location permission granted and a GPS fix. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected FakeServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = FakeServer.start();
		// a request that an earlier test left on its way must not reach this test's server
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the earlier test's requests", () -> requests.getActiveCount() == 0);
		server.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A user signed in as the app holds one after a login: mail, password, id and session stored. */
	public JSONObject signedIn(String mail, String name, boolean female) throws Exception {
		JSONObject user = server.accounts.addUser(mail, "pass12345", name, female);
		GlobalVariable.preferences.setUserEmail(mail);
		GlobalVariable.preferences.setUserPassword("pass12345");
		GlobalVariable.preferences.setUserId(String.valueOf(user.getLong("uid")));
		String session = FakeServer.newSessionId();
		server.sessions.put(session, user.getLong("uid"));
		GlobalVariable.preferences.setUserSession(session);
		return user;
	}

	/**
	 * Waits until Picasso has put the downloaded image in place of the placeholder; its dispatcher
	 * thread delivers after a delay on the test clock, so the clock moves on while waiting.
	 */
	public static void waitForImage(ImageView v) throws Exception {
		waitFor("the image", () -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
		});
	}

	/** Runs the main looper and lets the app's background requests finish until done is true. */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity that a started, waiting for it; null if none within the time. */
	public static Intent nextStarted(Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + a.getClass().getSimpleName(), () -> {
			next[0] = shadowOf(a).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public void setLocation(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible TextViews (buttons and fields included) below v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof TextView && ((TextView) v).getHint() != null) {
			out.add("[" + ((TextView) v).getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
