/*
 * A manual smoke run rather than an assertion test. It finds the launcher activity through the
 * package manager and starts it visible. It then prints what that screen shows: the banners, the
 * ad slot and the list rows read through Fixtures.rows.
 */
package com.rendavel.apps.smartfy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android starts a launcher activity and prints what the main
 * screen shows. Not named like a test, so only -Dtest=SmartfyLauncher runs it (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartfyLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent rather than being named, so the run follows
		// whichever activity the manifest marks as the launcher.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();

		System.out.println("== " + activity.getTitle() + " (" + main.getSimpleName() + ")");
		banner(activity, R.id.warningWifiOff, "Wi-Fi-off banner");
		banner(activity, R.id.warningWifiScanWhenOff, "scanning banner");
		// The ad view is expected as the first child of mainLayout; any other first child prints
		// as hidden.
		View top = ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		System.out.println("  ad banner (stand-in): " + (top instanceof AdView ? "shown" : "hidden"));
		for (String row : Fixtures.rows(activity)) {
			System.out.println("  " + row);
		}
	}

	private static void banner(Activity activity, int id, String name) {
		View view = activity.findViewById(id);
		// Only VISIBLE counts as shown; INVISIBLE and GONE both print as hidden.
		System.out.println("  " + name + ": " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
	}
}
