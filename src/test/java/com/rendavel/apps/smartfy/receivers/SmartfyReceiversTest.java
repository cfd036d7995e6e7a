/*
 * Checks, under Robolectric, the broadcast receivers that apply a location's sound settings. On a
 * Wi-Fi broadcast, the location whose network is connected becomes active, is named in the
 * "activeLocation" preference, and has its volumes and ringer mode applied. An unmatched network,
 * a disabled location or no connection at all falls back to "No WiFi". Boot applies the active
 * location again. A quiet-hours alarm also applies it again, with the quiet settings when inside
 * the hours. With the "app_enabled" preference off, none of this happens.
 */
package com.rendavel.apps.smartfy.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SmartfyReceiversTest {
	/**
	 * Restored after each test, so a time zone change made here does not leak into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Context context;
	private SharedPreferences prefs;
	private AudioManager audio;
	private SmartfyLocation gym;

	@Before
	public void twoLocations() throws Exception {
		context = Fixtures.context();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SmartfyLocation noWifi = Fixtures.location("No WiFi");
		noWifi.setRingerVolume(100);
		noWifi.save();
		gym = Fixtures.location("Gym", "GymNet");
		gym.setRingerVolume(40);
		gym.setNotificationVolume(20);
		gym.setVibration(1);
		// These quiet hours run past midnight, and the clock below starts at 12:00, outside them.
		gym.setQuietStartTime("22:0");
		gym.setQuietEndTime("7:0");
		gym.save();
		Fixtures.at(12, 0);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Idling the main looper makes registered receivers run before the test checks state.
	 */
	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String active() {
		// Returns the name of the applied location, or an empty string if none has been applied
		// yet.
		return prefs.getString("activeLocation", "");
	}

	private PendingIntent quietAlarm() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Returns the next scheduled alarm's PendingIntent, or null when no alarm is scheduled.
		return shadowOf(alarms).peekNextScheduledAlarm() == null ? null
				: shadowOf(alarms).peekNextScheduledAlarm().operation;
	}

	@Test
	public void wifiBroadcastAppliesTheLocationOfTheConnectedNetwork() {
		Fixtures.connect("GymNet");
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		assertEquals("Gym", active());
		// Volumes are stored as percents and checked through Fixtures.percentOf, so the expected
		// index follows the shadowed maximum for each stream.
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_RING, 40), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_NOTIFICATION, 20), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// Gym's vibration choice of 1 is expected to set vibrate mode.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// Gym has quiet hours, so applying it schedules an alarm.
		assertNotNull(quietAlarm());
	}

	@Test
	public void wifiBroadcastFallsBackToTheDefaultLocation() {
		Fixtures.connect("Elsewhere");
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("No match", "No WiFi", active());

		// activeLocation is cleared before each case, so a value left over from the case before
		// cannot make it pass.
		prefs.edit().putString("activeLocation", "").commit();
		// A disabled location is skipped even when its network is connected.
		gym.enable(false);
		gym.save();
		Fixtures.connect("GymNet");
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals("Disabled match", "No WiFi", active());

		prefs.edit().putString("activeLocation", "").commit();
		// Null network info means there is no connection at all.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals("No connection", "No WiFi", active());
		// "No WiFi" has no quiet hours, so no alarm is scheduled.
		assertNull("No quiet hours, no alarm", quietAlarm());
	}

	@Test
	public void nothingIsAppliedWhileTheAppIsDisabled() {
		prefs.edit().putBoolean("app_enabled", false).commit();
		Fixtures.connect("GymNet");
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		broadcast(Intent.ACTION_BOOT_COMPLETED);

		assertEquals("", active());
	}

	@Test
	public void bootReappliesTheActiveLocationButAWifiBroadcastDoesNot() {
		Fixtures.connect("GymNet");
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The ring volume is changed by hand to see whether later broadcasts override it.
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);

		// The same network again does not change the location, so the volume set by hand stays.
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));

		// Boot applies the active location again in full.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_RING, 40), audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void quietAlarmReappliesTheActiveLocationUnlessItIsGone() throws Exception {
		Fixtures.connect("GymNet");
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Kept so it can be fired by hand at chosen clock times.
		PendingIntent alarm = quietAlarm();

		// 23:00 falls inside 22:0 to 7:0, so firing the alarm applies the quiet settings and the
		// notification volume drops to 0.
		Fixtures.at(23, 0);
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Quiet hours silence notifications", 0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		// After the rename, "Gym" in activeLocation matches no location, so the next alarm changes
		// nothing. Notifications stay at 0 even at 12:00, outside quiet hours.
		gym.setLocationName("Gym 2");
		gym.save();
		Fixtures.at(12, 0);
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals("Gym", active());
	}
}
