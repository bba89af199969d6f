package com.tortador;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not one of the tests): starts the server stand-in, launches the
 * manifest's launcher activity and follows the screens that the app starts, printing each one's
 * class and visible texts.
 */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Intent intent = new Intent(launch).setClassName(app, launcher.activityInfo.name);
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			idle();
			System.out.println("== " + screen.getClass().getName());
			try {
				intent = nextStarted(screen);
			} catch (AssertionError nothingStarted) {
				intent = null;
			}
			for (String text : texts(screen.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
		}
	}
}
