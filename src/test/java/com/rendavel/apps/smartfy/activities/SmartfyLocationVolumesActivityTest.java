/*
 * Checks, under Robolectric, a location's volume screen. The screen has a spinner for vibration,
 * plus one spinner and one seek bar each for ringer, notifications, media and alarms. The test
 * sets every control, saves, and checks the five stored values. It then checks that reopening
 * shows the same controls, and that the ringer's first spinner choice is stored as -1.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.Spinner;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationVolumesActivityTest {

	/**
	 * These are parallel arrays, where index i pairs a spinner with its seek bar. Vibration has no
	 * seek bar, so its slot holds 0 and is never looked up.
	 */
	private static final int[] SPINNERS = { R.id.vibrationSpinner, R.id.ringerSpinner, R.id.notificationsSpinner,
			R.id.mediaSpinner, R.id.alarmsSpinner };
	private static final int[] SEEKBARS = { 0, R.id.ringVolumeSeek, R.id.notificationsVolumeSeek, R.id.mediaVolumeSeek,
			R.id.alarmsVolumeSeek };

	/**
	 * Flattens the screen into position and level pairs in the same order as chosen below.
	 * Vibration's level is given as 0, so the two arrays compare directly.
	 */
	private static int[] shown(SmartfyLocationVolumesActivity activity) {
		int[] shown = new int[10];
		for (int i = 0; i < SPINNERS.length; i++) {
			shown[2 * i] = ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItemPosition();
			shown[2 * i + 1] = i == 0 ? 0 : ((SeekBar) activity.findViewById(SEEKBARS[i])).getProgress();
		}
		return shown;
	}

	private static String stored(SmartfyLocation l) {
		return Arrays.asList(l.getVibration(), l.getRingerVolume(), l.getNotificationVolume(), l.getMediaVolume(),
				l.getAlarmVolume()).toString();
	}

	@Test
	public void saveStoresEachChoiceAndTheScreenShowsItAgain() {
		SmartfyLocation gym = Fixtures.location("Gym");
		SmartfyLocationVolumesActivity activity = Fixtures.open(SmartfyLocationVolumesActivity.class, gym.getID());
		// position and level for vibration, ringer, notifications, media, alarms
		int[] chosen = { 2, 0, 1, 40, 0, 0, 1, 0, 2, 70 };
		for (int i = 0; i < SPINNERS.length; i++) {
			((Spinner) activity.findViewById(SPINNERS[i])).setSelection(chosen[2 * i]);
			if (i > 0) {
				((SeekBar) activity.findViewById(SEEKBARS[i])).setProgress(chosen[2 * i + 1]);
			}
		}
		shadowOf(activity).clickMenuItem(R.id.action_save);

		assertTrue(activity.isFinishing());
		// Traced: vibration at position 2 stores 2, and ringer at position 2 stores its level, 40.
		// Notifications at position 0 stores -2. Media at position 1 stores -1. Alarms at position
		// 2 stores 70.
		assertEquals("[2, 40, -2, -1, 70]", stored(new SmartfyLocation(activity, gym.getID())));
		SmartfyLocationVolumesActivity reopened = Fixtures.open(SmartfyLocationVolumesActivity.class, gym.getID());
		// The screen must rebuild the same positions and levels from those stored values,
		// including level 0 for the streams stored as -2 and -1.
		assertEquals(Arrays.toString(chosen), Arrays.toString(shown(reopened)));

		// Ringer "don't change" is stored as -1.
		((Spinner) reopened.findViewById(R.id.ringerSpinner)).setSelection(0);
		shadowOf(reopened).clickMenuItem(R.id.action_save);
		// Only the ringer entry changes, from 40 to -1.
		assertEquals("[2, -1, -2, -1, 70]", stored(new SmartfyLocation(activity, gym.getID())));
	}
}
