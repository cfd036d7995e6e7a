/*
 * Checks, under Robolectric, a location's sound screen. Each select button sends the system
 * ringtone picker with the matching ringtone type, and the picked URI comes back as an activity
 * result. The preview button plays the picked ringtone through a MediaPlayer. Saving stores the
 * URIs as strings, and an alarms spinner at position 0 clears the stored alarm sound. The pick
 * helper answers the picker itself, in place of the user.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Spinner;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationSoundsActivityTest {

	/** Clicks a select button and answers the system's ringtone picker with the given sound. */
	private static void pick(SmartfyLocationSoundsActivity activity, int button, int type, Uri sound) {
		activity.findViewById(button).performClick();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		// The default of -1 matches no RingtoneManager type constant, so a missing type extra
		// fails this check.
		assertEquals(type, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		// The result is delivered against the picker's own intent, so the activity can match it to
		// the request it made.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
	}

	@Test
	public void pickedSoundsAreStoredPreviewedAndDontChangeClearsOne() {
		SmartfyLocation gym = Fixtures.location("Gym");
		// A stored alarm sound makes the alarms spinner open at position 1, as checked just below.
		// Position 0 later clears the sound on save.
		gym.setAlarmSound("content://media/internal/audio/media/9");
		gym.save();
		Uri ring = Uri.parse("content://media/internal/audio/media/1");
		Uri note = Uri.parse("content://media/internal/audio/media/2");
		SmartfyLocationSoundsActivity activity = Fixtures.open(SmartfyLocationSoundsActivity.class, gym.getID());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.alarmsSpinner)).getSelectedItemPosition());

		pick(activity, R.id.ringtoneSelectButton, RingtoneManager.TYPE_RINGTONE, ring);
		pick(activity, R.id.notificationSelectButton, RingtoneManager.TYPE_NOTIFICATION, note);
		DataSource ringSource = DataSource.toDataSource(activity.getApplicationContext(), ring);
		// ShadowMediaPlayer needs media info registered for a data source before it will play it.
		// A duration of 100 ms with no preparation delay lets the preview start at once.
		ShadowMediaPlayer.addMediaInfo(ringSource, new ShadowMediaPlayer.MediaInfo(100, 0));
		activity.findViewById(R.id.ringtonePreviewButton).performClick();
		// mediaPlayer is a private field read by reflection, so renaming it breaks this test.
		MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer");
		assertTrue(player.isPlaying());
		// The player's source must equal the picked URI resolved the same way, so the preview
		// plays the new pick.
		assertEquals(ringSource, shadowOf(player).getDataSource());

		((Spinner) activity.findViewById(R.id.ringerSpinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.notificationsSpinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.alarmsSpinner)).setSelection(0);
		// Ringer and notifications at position 1 keep the picked sounds, while alarms at position
		// 0 drops the stored one.
		shadowOf(activity).clickMenuItem(R.id.action_save);

		SmartfyLocation saved = new SmartfyLocation(activity, gym.getID());
		assertEquals(ring.toString(), saved.getRingtone());
		assertEquals(note.toString(), saved.getNotificationSound());
		assertEquals("", saved.getAlarmSound());
		// Saving also closes the screen.
		assertTrue(activity.isFinishing());
	}
}
