/*
 * Checks, under Robolectric, the screen that lists one location's Wi-Fi networks. Clicking a row
 * starts an action mode, and its delete item removes that network from both the list and the
 * stored location. The add item starts SmartfyWifiNetworksActivity for the same location id. An
 * empty list starts that picker by itself when first shown, but not again after a pause and
 * resume. Stored state is always read back through a fresh SmartfyLocation built from the id.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationNetworksActivityTest {

	/**
	 * Checks that an intent targets the network picker and carries the location id in the
	 * "location" extra. The default of 0 makes a missing extra fail for any id above 0.
	 */
	private static void assertOpensPickerFor(int location, Intent started) {
		assertEquals(SmartfyWifiNetworksActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(location, started.getIntExtra("location", 0));
	}

	@Test
	public void listsTheNetworksAndDeletesATappedOne() {
		Fixtures.location("No WiFi");
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet", "GymGuest");
		SmartfyLocationNetworksActivity activity = Fixtures.open(SmartfyLocationNetworksActivity.class, gym.getID());
		ListView list = (ListView) activity.findViewById(R.id.locationNetworkList);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is expected to be the second SSID given to the fixture, so the rows keep the order
		// the networks were added in.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("GymGuest", ((TextView) row.findViewById(R.id.locationNetworkSsidLabel)).getText().toString());
		assertEquals("all networks with this SSID",
				((TextView) row.findViewById(R.id.locationNetworkOtherLabel)).getText().toString());
		assertNull("A non-empty list opens no picker", shadowOf(activity).getNextStartedActivity());

		// The row click opens the action mode. The mode is read from the private actionMode field
		// by reflection, so renaming that field breaks this test.
		list.performItemClick(row, 1, 1);
		ActionMode mode = (ActionMode) ReflectionHelpers.getField(activity, "actionMode");
		assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));

		assertEquals(1, list.getAdapter().getCount());
		// Reading the location again by id checks that the delete reached storage and not only the
		// adapter.
		List<SmartfyLocationNetwork> left = new SmartfyLocation(activity, gym.getID()).getNetworks();
		assertEquals(1, left.size());
		assertEquals("GymNet", left.get(0).getSsid());

		// The add item must open the picker even when the list is not empty, and with the same
		// location id.
		shadowOf(activity).clickMenuItem(R.id.action_new);
		assertOpensPickerFor(gym.getID(), shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anEmptyListOpensThePickerByItselfOnce() {
		Fixtures.location("No WiFi");
		SmartfyLocation gym = Fixtures.location("Gym");
		// Built by hand rather than through Fixtures.open, so the controller is kept for the pause
		// and resume below.
		Intent intent = new Intent(Fixtures.context(), SmartfyLocationNetworksActivity.class).putExtra("location", gym.getID());
		ActivityController<SmartfyLocationNetworksActivity> controller = Robolectric.buildActivity(
				SmartfyLocationNetworksActivity.class, intent).setup();

		assertOpensPickerFor(gym.getID(), shadowOf(controller.get()).getNextStartedActivity());
		// The list is still empty after the pause and resume, yet the test expects no second
		// picker to start.
		controller.pause().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
