/*
 * Robolectric tests of SmartfyLocationActivity, which adds a location when started without a
 * location extra and edits one when started with it. Adding saves the row, finishes the screen and
 * restarts it with the new id. Editing lists the networks, opens each settings screen with the
 * same id and saves a new name. Fixtures.location also creates the tables, so each test calls it
 * before the screen starts.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationActivityTest {

	private static SmartfyLocation byName(String name) {
		// Loads a location by its stored name; hasLoaded on the result tells whether such a row
		// exists.
		return new SmartfyLocation(Fixtures.context(), "SELECT * FROM {table} WHERE locationname = '" + name + "'");
	}

	private static void add(SmartfyLocationActivity activity, String name) {
		((EditText) activity.findViewById(R.id.locationNameField)).setText(name);
		activity.findViewById(R.id.addLocationButton).performClick();
	}

	@Test
	public void addSavesTheLocationAndReopensInEditMode() {
		Fixtures.location("Home");
		SmartfyLocationActivity activity = Robolectric.buildActivity(SmartfyLocationActivity.class).setup().get();
		// Without a location extra the screen is in add mode and hides the edit section.
		assertEquals(View.GONE, activity.findViewById(R.id.editLayout).getVisibility());

		add(activity, "Gym");

		SmartfyLocation gym = byName("Gym");
		assertTrue(gym.hasLoaded());
		assertTrue(activity.isFinishing());
		Intent reopen = shadowOf(activity).getNextStartedActivity();
		assertEquals(SmartfyLocationActivity.class.getName(), reopen.getComponent().getClassName());
		// getIntExtra falls back to 0 here, which Gym's saved id does not equal, so a missing
		// extra would fail.
		assertEquals((int) gym.getID(), reopen.getIntExtra("location", 0));
		SmartfyLocationActivity edit = Robolectric.buildActivity(SmartfyLocationActivity.class, reopen).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.editLayout).getVisibility());
		// In edit mode the add button is hidden and the edit section is shown.
		assertEquals(View.GONE, edit.findViewById(R.id.addLocationButton).getVisibility());
	}

	@Test
	public void addRefusesAnEmptyOrExistingName() {
		Fixtures.location("Home");
		SmartfyLocationActivity activity = Robolectric.buildActivity(SmartfyLocationActivity.class).setup().get();

		add(activity, "");
		// An empty name is refused with a toast and nothing is saved.
		assertEquals("We need a location name.", ShadowToast.getTextOfLatestToast());
		// The duplicate check ignores case: home is refused because Home exists.
		add(activity, "home");
		assertEquals("This location name already exists.", ShadowToast.getTextOfLatestToast());

		// Only Home is stored, so neither attempt saved a row, and the screen stays open.
		assertEquals(1, new SmartfyLocation(activity).getList(activity).size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void editRenamesAndItsButtonsOpenTheLocationScreens() {
		// No WiFi is created first so that it takes id 1, the id this screen treats as the default
		// location.
		Fixtures.location("No WiFi");
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");
		SmartfyLocationActivity activity = Fixtures.open(SmartfyLocationActivity.class, gym.getID());
		// Networks are listed one per line, each followed by a newline.
		assertEquals("GymNet\n", ((TextView) activity.findViewById(R.id.networksField)).getText().toString());

		int[] buttons = { R.id.networksEditButton, R.id.volumesEditButton, R.id.soundsEditButton,
				R.id.quietEditButton, R.id.wallpapersEditButton };
		Class<?>[] screens = { SmartfyLocationNetworksActivity.class, SmartfyLocationVolumesActivity.class,
				SmartfyLocationSoundsActivity.class, SmartfyLocationQuietActivity.class,
				SmartfyLocationWallpapersActivity.class };
		// Each button starts its screen with this location's id in the location extra.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals((int) gym.getID(), started.getIntExtra("location", 0));
		}

		((EditText) activity.findViewById(R.id.locationNameField)).setText("Gym 2");
		// The save item writes the new name and closes the screen.
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertEquals("Gym 2", new SmartfyLocation(activity, gym.getID()).getLocationName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theDefaultLocationShowsItsExplanationAndNoNetworksButton() {
		// Created first so that it takes id 1, which the screen opens as the default location.
		Fixtures.location("No WiFi");
		SmartfyLocationActivity activity = Fixtures.open(SmartfyLocationActivity.class, 1);

		assertTrue(((TextView) activity.findViewById(R.id.networksField)).getText().toString()
				.startsWith("This is the default location"));
		// The default location has no networks to edit, so its networks button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.networksEditButton).getVisibility());
	}
}
