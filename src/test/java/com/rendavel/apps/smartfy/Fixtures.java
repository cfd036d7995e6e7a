/*
 * Robolectric test helpers that drive the app through its own classes and the framework shadows.
 * location creates the schema before saving, so a test should call it before it reads the tables.
 * at moves the JVM default time zone, so the calling tests put the zone back afterwards. connect
 * stubs the Wi-Fi and connectivity state, rows reads the laid-out main list, and open starts a
 * screen the way the app does.
 */
package com.rendavel.apps.smartfy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.apps.smartfy.helpers.DatabaseObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Test data: the app's tables, locations with networks, and screens opened on a location. */
public final class Fixtures {
	private Fixtures() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the tables as the main screen does and saves a location with the given networks. */
	public static SmartfyLocation location(String name, String... ssids) {
		// This runs on every call, and some tests call location more than once, so initialize also
		// runs on a database that already exists.
		new DatabaseObject(context()).initialize();
		SmartfyLocation location = new SmartfyLocation(context());
		location.setLocationName(name);
		location.save();
		for (String ssid : ssids) {
			location.addNetwork(ssid);
		}
		// Reloading by id makes the returned object show what the database holds, including the
		// networks added after save.
		return new SmartfyLocation(context(), location.getID());
	}

	/** Sets the default time zone so that the local time now reads hour:minute. */
	public static void at(int hour, int minute) throws InterruptedException {
		// When fewer than 2 seconds are left in the current minute, it waits 2.5 s, so the minute
		// cannot roll over between working out the offset and the test reading the clock.
		if (System.currentTimeMillis() % 60000 > 58000) {
			Thread.sleep(2500);
		}
		// Minutes since UTC midnight, from 0 to 1439; for example, 14:05 UTC gives 845.
		int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
		// The offset that maps the present moment to the wanted time, folded into 0..1439 even
		// when the difference is negative. Target 12:00 (720) at 845: (720-845)%1440 = -125, then
		// +1440 = 1315, then %1440 = 1315.
		int offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
		// Offsets of 12 hours or more become negative, which keeps the zone within -12:00..+11:59;
		// 1315 becomes -125.
		offset = offset >= 720 ? offset - 1440 : offset;
		// Builds a custom zone id such as GMT-02:05 from -125; offsets that are not whole hours
		// are allowed in this form.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** Wi-Fi on and connected to the given SSID (the shadow reports it in quotes, as Android does). */
	public static void connect(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Both managers are stubbed, so a check through either ConnectivityManager or WifiManager
		// sees the same connected Wi-Fi network.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Each row that the visible main screen has laid out in its location list, as "name | status". */
	public static List<String> rows(Activity main) {
		// Runs the pending main-looper work first, so list updates that the screen has posted are
		// done before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.locationList);
		List<String> rows = new ArrayList<String>();
		// Only laid-out children are read, so rows below the visible area would be missing; this
		// is why the callers make the screen visible.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.locationNameLabel)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.statusLabel)).getText());
		}
		return rows;
	}

	/** The level that the given percentage of a stream's maximum gives. */
	public static int percentOf(int stream, int percent) {
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		// Integer arithmetic truncates: a stream maximum of 7 at 40% gives 280/100 = 2.
		return audio.getStreamMaxVolume(stream) * percent / 100;
	}

	/** Opens a screen as the app does, with the location's id in the "location" extra. */
	public static <T extends Activity> T open(Class<T> screen, int locationId) {
		Intent intent = new Intent(context(), screen).putExtra("location", locationId);
		// setup takes the activity through creation to the resumed state before it is returned, so
		// its onCreate and onResume have run.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
