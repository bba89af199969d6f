/*
 * Checks what the app does outside its screens: what application start sets up, how
 * LocationService turns a simulated GPS fix into stored and uploaded locations, how
 * NetworkReceiver answers an alarm intent, and how a push token refresh reaches the server and the
 * main screen. Services are built with Robolectric.buildService and driven by calling their
 * callbacks directly.
 */
package com.tortador;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.tortador.connection.NetworkReceiver;
import com.tortador.location.LocationService;
import com.tortador.model.Counters;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Application start, background location, alarm and push token. */
public class BackgroundTest extends AppTest {

	@Test
	public void applicationStartSetsUpAlarmCountersAndLocationService() {
		assertTrue(app instanceof GlobalVariable);
		assertNotNull(SugarRecord.first(Counters.class));
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
		// The repeating alarm's interval is 600000 ms, which is ten minutes.
		assertEquals(1000 * 60 * 10, shadowOf(alarms).getNextScheduledAlarm().interval);
		// Application start itself started the service, before any test code ran.
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(GlobalVariable.connectionManager);
	}

	@Test
	public void locationServiceBroadcastsAndUploadsFix() throws Exception {
		JSONObject user = signedIn("fay@example.com", "Fay Wray", true);
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		// The service is started by hand because create() does not call onStartCommand; the fix is
		// simulated afterwards.
		service.onStartCommand(new Intent(app, LocationService.class), 0, 1);
		setLocation(37.98, 23.72);
		// Ten seconds of test clock let the service's delayed work run. The upload counts as done
		// once the server's user record gains loc.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		waitFor("updateLoc on the server", () -> user.has("loc"));
		assertEquals(37.98, user.getJSONObject("loc").getDouble("lat"), 1e-9);
		assertEquals(23.72, AppPreferences.getLastLocation().getLon(), 1e-9);
		assertEquals(37.98, GlobalVariable.location.getLat(), 1e-9);
	}

	@Test
	public void alarmStartsLocationService() {
		shadowOf(app).clearStartedServices();
		new NetworkReceiver().onReceive(app, new Intent("ALARM"));
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tokenRefreshSendsTokenAndMainActivityShowsIt() throws Exception {
		JSONObject user = signedIn("fay@example.com", "Fay Wray", true);
		// The main screen is launched first so that it is already running to show the result of
		// sending the token.
		MainActivity main = launch(MainActivity.class);
		MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
		service.onTokenRefresh();
		String token = AppPreferences.getGcmToken();
		assertTrue(token.length() > 0);
		waitFor("token on the server", () -> token.equals(user.optString("gcmToken")));
		idle();
		assertEquals(main.getString(R.string.gcm_send_message), ((TextView) main.findViewById(R.id.informationTextView)).getText().toString());
	}
}
