/*
 * Robolectric tests of SmartfyLocation: a full save-and-reload round trip and the quiet-time
 * window check. The quiet-time cases move the JVM default time zone with Fixtures.at so that the
 * wall clock reads a chosen time. restoreZone puts the original zone back after each test, so
 * later tests see the normal clock.
 */
package com.rendavel.apps.smartfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationTest {
	/**
	 * This is captured when JUnit builds the test instance, which happens before any test moves
	 * the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds a location that is never saved and has only its quiet window set, so isInQuietTime is
	 * judged from the two times and the shifted clock alone.
	 */
	private static boolean quietAt(String start, String end, int hour, int minute) throws InterruptedException {
		SmartfyLocation location = new SmartfyLocation(Fixtures.context());
		location.setQuietStartTime(start);
		location.setQuietEndTime(end);
		Fixtures.at(hour, minute);
		return location.isInQuietTime();
	}

	@Test
	public void saveAndLoadKeepEveryColumn() {
		SmartfyLocation location = Fixtures.location("Gym");
		location.setLocationName("Gym 2");
		location.enable(false);
		location.setRingerVolume(10);
		location.setNotificationVolume(20);
		// Negative volumes act as codes rather than levels, so the round trip has to keep the
		// sign.
		location.setMediaVolume(-1);
		location.setAlarmVolume(30);
		location.setVibration(2);
		location.setWallpaper("/w.png");
		location.setRingtone("content://r");
		location.setNotificationSound("content://n");
		location.setAlarmSound("content://a");
		// Times are kept as hour:minute text without zero padding, such as 22:0, and must come
		// back unchanged.
		location.setQuietStartTime("22:0");
		location.setQuietEndTime("6:30");
		location.setQuietVibration(1);
		location.setQuietRinger(false);
		location.setQuietNotification(false);
		location.setQuietWallpaper("/q.png");
		location.save();

		// Loading by id into a fresh object shows that the values come from the database, not from
		// the object that saved them.
		SmartfyLocation l = new SmartfyLocation(Fixtures.context(), location.getID());
		l.addNetwork("GymNet");
		assertEquals(Arrays.asList("Gym 2", false, 10, 20, -1, 30, 2, "/w.png", "content://r", "content://n",
				"content://a", "22:0", "6:30", 1, false, false, "/q.png"),
				Arrays.asList(l.getLocationName(), l.isEnabled(), l.getRingerVolume(), l.getNotificationVolume(),
						l.getMediaVolume(), l.getAlarmVolume(), l.getVibration(), l.getWallpaper(), l.getRingtone(),
						l.getNotificationSound(), l.getAlarmSound(), l.getQuietStartTime(), l.getQuietEndTime(),
						l.getQuietVibration(), l.getQuietRinger(), l.getQuietNotification(), l.getQuietWallpaper()));
	}

	@Test
	public void quietTimeWithinADayStartsAtItsStartAndEndsBeforeItsEnd() throws Exception {
		// The window is half-open: the start minute counts as quiet and the end minute does not,
		// so 17:29 is quiet and 17:30 is not.
		assertTrue(quietAt("8:0", "17:30", 8, 0));
		assertTrue(quietAt("8:0", "17:30", 17, 29));
		assertFalse(quietAt("8:0", "17:30", 17, 30));
		assertFalse(quietAt("8:0", "17:30", 7, 59));
		// Equal start and end times give an empty window rather than a whole day.
		assertFalse(quietAt("9:15", "9:15", 9, 15));
		// Empty times mean there is no quiet window at any hour.
		assertFalse(quietAt("", "", 12, 0));
	}

	@Test
	public void quietTimeAcrossMidnightCoversBothSides() throws Exception {
		// When the start is later than the end, the window wraps past midnight: 22:00 to 7:00
		// covers 23:15 and 6:59 but not 7:00 or 21:59.
		assertTrue(quietAt("22:0", "7:0", 23, 15));
		assertTrue(quietAt("22:0", "7:0", 6, 59));
		assertFalse(quietAt("22:0", "7:0", 7, 0));
		assertFalse(quietAt("22:0", "7:0", 21, 59));
	}
}
