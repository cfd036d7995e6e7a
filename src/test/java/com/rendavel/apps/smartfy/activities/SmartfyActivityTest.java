package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartfyActivityTest {

	/** The screens here are never paused, so the next test class must not meet this one's screen. */
	@After
	public void forgetTheScreen() {
		SmartfyActivity.instance = null;
	}

	/** Each row of the main screen's list as "name | status". */
	static List<String> rows(SmartfyActivity activity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			View row = row(activity, i);
			rows.add(((TextView) row.findViewById(R.id.locationNameLabel)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.statusLabel)).getText());
		}
		return rows;
	}

	private static ListView list(SmartfyActivity activity) {
		return (ListView) activity.findViewById(R.id.locationList);
	}

	private static View row(SmartfyActivity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** Long-presses a row as the list does and returns the action mode it opens. */
	private static ActionMode longPress(SmartfyActivity activity, int position) {
		ListView list = list(activity);
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position, position);
		return (ActionMode) ReflectionHelpers.getField(activity, "actionMode");
	}

	@Test
	public void firstStartListsTheDefaultLocationsWithTheirStatus() {
		SmartfyActivity activity = Robolectric.buildActivity(SmartfyActivity.class).setup().get();

		assertEquals(Arrays.asList("No WiFi | Active", "Home | Disabled (nets: 0)", "Work | Disabled (nets: 0)"),
				rows(activity));
	}

	@Test
	public void rowSwitchSavesTheEnabledStateButNotForALocationWithoutNetworks() {
		ActivityController<SmartfyActivity> controller = Robolectric.buildActivity(SmartfyActivity.class).setup();
		SmartfyLocation home = new SmartfyLocation(Fixtures.context(), 2);
		home.enable(false);
		home.save();
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");
		SmartfyActivity activity = controller.pause().resume().get();
		assertEquals("Gym | Enabled (nets: 1)", rows(activity).get(3));

		((Switch) row(activity, 3).findViewById(R.id.enabledSwitch)).performClick();
		assertFalse(new SmartfyLocation(activity, gym.getID()).isEnabled());
		assertEquals("Gym | Disabled (nets: 1)", rows(activity).get(3));

		// Home has no networks: its switch is ignored, so it stays stored as disabled.
		((Switch) row(activity, 1).findViewById(R.id.enabledSwitch)).performClick();
		new SmartfyLocation(activity, 2).addLocation("HomeNet");
		assertFalse(new SmartfyLocation(activity, 2).isEnabled());
	}

	@Test
	public void deleteRemovesTheLocationAndItsNetworksButIsNotOfferedForTheDefault() {
		ActivityController<SmartfyActivity> controller = Robolectric.buildActivity(SmartfyActivity.class).setup();
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");
		SmartfyActivity activity = controller.pause().resume().get();

		assertNull(longPress(activity, 0).getMenu().findItem(R.id.action_delete));
		((ActionMode) ReflectionHelpers.getField(activity, "actionMode")).finish();

		ActionMode mode = longPress(activity, 3);
		assertNotNull(mode.getMenu().findItem(R.id.action_delete));
		assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));

		assertFalse(new SmartfyLocation(activity, gym.getID()).hasLoaded());
		assertFalse(new SmartfyLocationNetwork(activity, "SELECT * FROM {table} WHERE essid = 'GymNet'").hasLoaded());
		assertEquals(3, rows(activity).size());
	}
}
