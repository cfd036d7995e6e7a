/*
 * Checks, under Robolectric, the picker that lists configured Wi-Fi networks for one location. The
 * test expects SSIDs without their quotes, duplicates that differ only in case shown once, and
 * networks already given to another location left out. The rows come in sorted order. Ticked rows
 * are saved to the location when the add item is pressed, which also closes the screen.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartfyWifiNetworksActivityTest {

	@Test
	public void listsFreeNetworksOnceEachSortedAndSavesTheTickedOnes() {
		Fixtures.location("No WiFi");
		Fixtures.location("Home", "HomeNet");
		SmartfyLocation gym = Fixtures.location("Gym");
		WifiManager wifi = (WifiManager) Fixtures.context().getSystemService(Context.WIFI_SERVICE);
		// Traced: HomeNet already belongs to Home and is left out. "cafe" and "Cafe" collapse into
		// one row. Attic has no quotes. That leaves attic, cafe and zebra.
		for (String ssid : new String[] { "\"Zebra\"", "\"HomeNet\"", "\"cafe\"", "\"Cafe\"", "Attic" }) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = ssid;
			wifi.addNetwork(config);
		}
		SmartfyWifiNetworksActivity activity = Fixtures.open(SmartfyWifiNetworksActivity.class, gym.getID());
		ListView list = (ListView) activity.findViewById(R.id.wifiNetworkList);

		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Labels are lowercased before comparing, so the test does not depend on which
			// spelling of the cafe pair is kept.
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.wifiNetworkSsidLabel))
					.getText().toString().toLowerCase());
		}
		assertEquals(Arrays.asList("attic", "cafe", "zebra"), shown);

		// In the sorted list, positions 0 and 2 are Attic and Zebra.
		for (int position : new int[] { 0, 2 }) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		// The checkbox is read from a newly built row view, so a tick must be kept in the
		// adapter's state, not only in the clicked view.
		assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.selectedCheckbox)).isChecked());
		// On this screen the add item saves the ticked networks.
		shadowOf(activity).clickMenuItem(R.id.action_new);

		List<String> saved = new ArrayList<String>();
		for (SmartfyLocationNetwork network : new SmartfyLocation(activity, gym.getID()).getNetworks()) {
			saved.add(network.getSsid());
		}
		// Saved SSIDs keep their original case and lose the quotes that the configuration held for
		// Zebra.
		assertEquals(Arrays.asList("Attic", "Zebra"), saved);
		assertTrue(activity.isFinishing());
	}
}
