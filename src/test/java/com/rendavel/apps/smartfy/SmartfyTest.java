/*
 * Robolectric tests of Smartfy.applySettings against the shadowed audio, ringtone, wallpaper and
 * alarm services. Each test starts from a saved Gym location with a quiet window of 22:00 to 7:00
 * and a clock that reads 12:00. Each test then edits that in-memory location and applies it
 * directly, without saving it again. Tests that need quiet hours move the clock to 23:00, and
 * restoreZone puts the default time zone back after each test.
 */
package com.rendavel.apps.smartfy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TimeZone;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SmartfyTest {
	private final TimeZone zone = TimeZone.getDefault();
	private Context context;
	private AudioManager audio;
	private SmartfyLocation gym;

	@Before
	public void quietGym() throws Exception {
		context = Fixtures.context();
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		gym = Fixtures.location("Gym", "GymNet");
		gym.setQuietStartTime("22:0");
		gym.setQuietEndTime("7:0");
		// Noon lies outside the 22:00 to 7:00 window, so by default every test runs in normal
		// hours.
		Fixtures.at(12, 0);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Applies the location from the given ringer mode and returns the ringer mode it leaves. */
	private int ringerModeAfter(int before) {
		// Sets the starting mode first, because some vibration settings depend on the mode already
		// in place; for example, quiet vibration 0 keeps vibrate but silences normal ringing.
		audio.setRingerMode(before);
		Smartfy.applySettings(context, gym);
		return audio.getRingerMode();
	}

	private String picture(String name, int width) throws Exception {
		File file = new File(context.getFilesDir(), name);
		// Writes a blank PNG whose width is the only thing the tests compare, since the wallpaper
		// shadow hands back the bitmap it was given.
		ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void applySetsTheSoundsAndTheWallpaperOfTheTimeOfDay() throws Exception {
		gym.setRingtone("content://media/internal/audio/media/1");
		gym.setNotificationSound("content://media/internal/audio/media/2");
		gym.setAlarmSound("content://media/internal/audio/media/3");
		gym.setWallpaper(picture("day.png", 40));
		gym.setQuietWallpaper(picture("night.png", 20));
		WallpaperManager wallpapers = WallpaperManager.getInstance(context);

		// At 12:00 the day wallpaper (width 40) is set; after the move to 23:00, inside the quiet
		// window, the quiet wallpaper (width 20) replaces it.
		Smartfy.applySettings(context, gym);
		assertEquals(Uri.parse(gym.getRingtone()), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
		assertEquals(Uri.parse(gym.getNotificationSound()), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(Uri.parse(gym.getAlarmSound()), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
		assertEquals(40, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		Fixtures.at(23, 0);
		Smartfy.applySettings(context, gym);
		assertEquals(20, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void volumesAreLevelsSameAsRingOrLeftAlone() {
		// Music starts at level 3, so a media volume of -2 can be seen to leave the stream
		// unchanged.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		gym.setRingerVolume(40);
		gym.setNotificationVolume(-1);
		gym.setMediaVolume(-2);
		// 100% maps to the alarm stream's maximum.
		gym.setAlarmVolume(100);
		Smartfy.applySettings(context, gym);
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_RING, 40), audio.getStreamVolume(AudioManager.STREAM_RING));
		// A notification volume of -1 copies the ringer's percentage: the stream ends at 40% of
		// its own maximum, not at the ring stream's level.
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_NOTIFICATION, 40), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

		// A ringer left alone keeps its level through the vibration change, and "same as ring" then
		// leaves the stream alone too.
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
		gym.setRingerVolume(-1);
		gym.setMediaVolume(50);
		gym.setVibration(1);
		Smartfy.applySettings(context, gym);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// Media now has a percentage of its own, so the music stream moves from 3 to half its
		// maximum.
		assertEquals(Fixtures.percentOf(AudioManager.STREAM_MUSIC, 50), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void vibrationOutsideQuietHours() {
		gym.setRingerVolume(40);
		gym.setVibration(1);
		// Outside quiet hours, vibration 1 gives vibrate mode and vibration 2 gives normal
		// ringing, whatever the mode was before.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringerModeAfter(AudioManager.RINGER_MODE_NORMAL));
		gym.setVibration(2);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerModeAfter(AudioManager.RINGER_MODE_VIBRATE));
		gym.setVibration(0);
		// With vibration 0, a silent ringer stays silent.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerModeAfter(AudioManager.RINGER_MODE_SILENT));
		gym.setRingerVolume(0);
		gym.setVibration(2);
		// A ringer volume of 0 gives silent mode even though vibration 2 would otherwise leave the
		// phone ringing.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerModeAfter(AudioManager.RINGER_MODE_NORMAL));
	}

	@Test
	public void vibrationInQuietHours() throws Exception {
		// 23:00 lies inside quiet hours, so the quiet vibration and quiet ringer settings apply
		// instead of the normal ones.
		Fixtures.at(23, 0);
		gym.setVibration(1);
		gym.setQuietVibration(1);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringerModeAfter(AudioManager.RINGER_MODE_NORMAL));
		// With the quiet settings at their defaults, the notification stream is also muted to
		// level 0.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		gym.setQuietVibration(2);
		// Quiet vibration 2 silences the ringer completely while the quiet ringer setting keeps
		// its default.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerModeAfter(AudioManager.RINGER_MODE_VIBRATE));
		gym.setQuietVibration(0);
		// Quiet vibration 0 keeps vibrate when the phone is already vibrating, but turns normal
		// ringing into silent.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringerModeAfter(AudioManager.RINGER_MODE_VIBRATE));
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerModeAfter(AudioManager.RINGER_MODE_NORMAL));

		// With the ringer not silenced, quiet vibration 2 keeps the ringer on.
		gym.setQuietRinger(false);
		gym.setQuietVibration(2);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerModeAfter(AudioManager.RINGER_MODE_VIBRATE));
	}

	@Test
	public void theQuietAlarmIsSetForTheNextSwitchTodayOrTomorrow() throws Exception {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Each case is {hour now, minutes until the next quiet switch}: at 12:00 the next switch
		// is 22:00, 600 minutes ahead; at 23:00 it is 7:00 tomorrow, 480 ahead; at 5:00 it is 7:00
		// today, 120 ahead.
		int[][] cases = { { 12, 10 * 60 }, { 23, 8 * 60 }, { 5, 2 * 60 } };
		for (int[] c : cases) {
			Fixtures.at(c[0], 0);
			Smartfy.applySettings(context, gym);
			long trigger = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
			// Adding 59999 before dividing rounds up to whole minutes, so the few seconds that
			// pass after Fixtures.at still give exactly 600, 480 or 120.
			assertEquals("at " + c[0] + ":00", c[1], (trigger - System.currentTimeMillis() + 59999) / 60000);
			// Exactly one scheduled alarm after each apply shows that a new apply replaces the
			// earlier alarm instead of adding another.
			assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		}
	}
}
