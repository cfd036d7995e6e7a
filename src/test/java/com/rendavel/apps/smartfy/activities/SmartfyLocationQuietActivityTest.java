/*
 * Checks, under Robolectric, a location's quiet-hours screen. Ticking the quiet check shows the
 * settings block. Saving stores the start and end times, the vibration choice and the ringer and
 * notification flags on the location, and reopening the screen shows them again. Unticking the
 * check and saving empties both times.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationQuietActivityTest {

	/**
	 * TimePicker's setCurrentHour and setCurrentMinute are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void quietHoursAreStoredShownAgainAndClearedWhenOff() {
		SmartfyLocation gym = Fixtures.location("Gym");
		SmartfyLocationQuietActivity activity = Fixtures.open(SmartfyLocationQuietActivity.class, gym.getID());
		// For a location with no quiet hours, the settings stay hidden until the check is ticked.
		assertEquals(View.GONE, activity.findViewById(R.id.quietSettingsLayout).getVisibility());

		((CheckBox) activity.findViewById(R.id.quietCheck)).setChecked(true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quietSettingsLayout).getVisibility());
		TimePicker start = (TimePicker) activity.findViewById(R.id.quietStartPicker);
		start.setCurrentHour(22);
		start.setCurrentMinute(30);
		TimePicker end = (TimePicker) activity.findViewById(R.id.quietEndPicker);
		end.setCurrentHour(6);
		end.setCurrentMinute(5);
		((Spinner) activity.findViewById(R.id.quietVibrationSpinner)).setSelection(2);
		((CheckBox) activity.findViewById(R.id.quietRingerCheck)).setChecked(false);
		shadowOf(activity).clickMenuItem(R.id.action_save);

		SmartfyLocation saved = new SmartfyLocation(activity, gym.getID());
		assertEquals("22:30", saved.getQuietStartTime());
		// Times are stored as hour:minute with no zero padding, so 6:05 becomes "6:5" rather than
		// "06:05". The receiver test writes its quiet times in the same form, "22:0".
		assertEquals("6:5", saved.getQuietEndTime());
		assertEquals(2, (int) saved.getQuietVibration());
		assertFalse(saved.getQuietRinger());
		// The notification flag was never touched here, yet it is saved as true.
		assertTrue(saved.getQuietNotification());

		SmartfyLocationQuietActivity reopened = Fixtures.open(SmartfyLocationQuietActivity.class, gym.getID());
		assertTrue(((CheckBox) reopened.findViewById(R.id.quietCheck)).isChecked());
		TimePicker shownEnd = (TimePicker) reopened.findViewById(R.id.quietEndPicker);
		// Reading hour and minute back in the same unpadded form checks that the stored "6:5" is
		// put back into the picker.
		assertEquals("6:5", shownEnd.getCurrentHour() + ":" + shownEnd.getCurrentMinute());
		assertEquals(2, ((Spinner) reopened.findViewById(R.id.quietVibrationSpinner)).getSelectedItemPosition());
		assertFalse(((CheckBox) reopened.findViewById(R.id.quietRingerCheck)).isChecked());

		((CheckBox) reopened.findViewById(R.id.quietCheck)).setChecked(false);
		shadowOf(reopened).clickMenuItem(R.id.action_save);
		saved = new SmartfyLocation(activity, gym.getID());
		// Turning quiet hours off empties both times rather than keeping the old values.
		assertEquals("", saved.getQuietStartTime());
		assertEquals("", saved.getQuietEndTime());
	}
}
