/*
 * Robolectric tests of the main screen, SmartfyActivity, and the welcome and settings screens it
 * opens. The first start creates the default locations No WiFi, Home and Work, and tests address
 * Home by id 2. Most tests add a location through Fixtures and then pause and resume the main
 * screen so that the list shows the new row. Rows are read through Fixtures.rows from the laid-out
 * list, or built fresh through the adapter.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.ActionMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.ads.AdView;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartfyActivityTest {

	/** The screens here are never paused, so the next test class must not meet this one's screen. */
	@After
	public void forgetTheScreen() {
		SmartfyActivity.instance = null;
	}

	private static ListView list(SmartfyActivity activity) {
		return (ListView) activity.findViewById(R.id.locationList);
	}

	private static View row(SmartfyActivity activity, int position) {
		// Asks the adapter for a new row rather than the list's child, so a row exists even if it
		// is not laid out; the null convertView forces a fresh inflate.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** Long-presses a row as the list does and returns the action mode it opens. */
	private static ActionMode longPress(SmartfyActivity activity, int position) {
		ListView list = list(activity);
		// Calls the listener directly and passes the position as the id too, which matches the ids
		// that an ArrayAdapter reports.
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position, position);
		// The listener returns only a boolean, so the mode it opened is read from the activity's
		// private actionMode field.
		return (ActionMode) ReflectionHelpers.getField(activity, "actionMode");
	}

	@Test
	public void firstStartListsTheDefaultLocationsWithTheirStatus() {
		// On the first start only No WiFi is enabled and active; Home and Work have no networks
		// and show as disabled with a count of 0.
		assertEquals(Arrays.asList("No WiFi | Active", "Home | Disabled (nets: 0)", "Work | Disabled (nets: 0)"),
				Fixtures.rows(start()));
	}

	/** The main screen started and made visible, so that its list lays out the rows that Fixtures.rows reads. */
	private static ActivityController<SmartfyActivity> visibleMain() {
		// Returns the controller, so tests can pause and resume the same screen after they change
		// the database.
		return Robolectric.buildActivity(SmartfyActivity.class).setup().visible();
	}

	private static SmartfyActivity start() {
		return visibleMain().get();
	}

	private static int shown(SmartfyActivity activity, int banner) {
		return activity.findViewById(banner).getVisibility();
	}

	@Test
	public void bannersFollowWifiScanningAndTheWarningsSettingAndTheirTapsAskForThem() {
		WifiManager wifi = (WifiManager) Fixtures.context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off and always-available scanning switched off, both warnings are due on
		// start.
		shadowOf(wifi).setIsScanAlwaysAvailable(false);
		SmartfyActivity activity = start();
		assertEquals(View.VISIBLE, shown(activity, R.id.warningWifiOff));
		assertEquals(View.VISIBLE, shown(activity, R.id.warningWifiScanWhenOff));

		// Tapping the Wi-Fi-off banner turns Wi-Fi on and hides that banner at once.
		activity.findViewById(R.id.warningWifiOff).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(View.GONE, shown(activity, R.id.warningWifiOff));
		activity.findViewById(R.id.warningWifiScanWhenOff).performClick();
		// The scanning banner asks the system for always-available scanning with the platform's
		// request action, started for a result.
		assertEquals("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE",
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		wifi.setWifiEnabled(false);
		// commit writes synchronously, so a screen started next sees warnings switched off and
		// shows neither banner, although Wi-Fi is off again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("warnings", false).commit();
		SmartfyActivity quiet = start();
		assertEquals(View.GONE, shown(quiet, R.id.warningWifiOff));
		assertEquals(View.GONE, shown(quiet, R.id.warningWifiScanWhenOff));
	}

	@Test
	public void theAdSitsOnTopUntilOptedOutAndWelcomeOpensOnTheFirstStartOnly() {
		ActivityController<SmartfyActivity> controller = Robolectric.buildActivity(SmartfyActivity.class).setup();
		LinearLayout main = (LinearLayout) controller.get().findViewById(R.id.mainLayout);
		// Without the opt-out, an ad view is inserted as the first child of mainLayout.
		assertTrue(main.getChildAt(0) instanceof AdView);
		// The first start also launches the welcome screen.
		assertEquals(SmartfyWelcomeActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("ads_optout", true).commit();
		// A pause and a resume are enough for the opt-out to remove the ad from the same layout,
		// without recreating the screen.
		controller.pause().resume();
		assertFalse(main.getChildAt(0) instanceof AdView);
		// A second main screen does not open welcome again, so the first start is remembered
		// across screen instances.
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void applyMakesTheLocationOfTheConnectedNetworkActive() {
		ActivityController<SmartfyActivity> controller = visibleMain();
		Fixtures.location("Gym", "GymNet");
		// The pause and resume make the screen pick up the Gym location that was added after it
		// started.
		SmartfyActivity activity = controller.pause().resume().get();
		Fixtures.connect("GymNet");

		// With GymNet connected, apply makes Gym active and leaves No WiFi merely enabled.
		shadowOf(activity).clickMenuItem(R.id.action_apply);

		assertEquals(Arrays.asList("No WiFi | Enabled", "Home | Disabled (nets: 0)", "Work | Disabled (nets: 0)",
				"Gym | Active (nets: 1)"), Fixtures.rows(activity));
	}

	@Test
	public void welcomeOpensFromTheMenuAndCloses() {
		SmartfyActivity activity = start();
		// Drains the welcome intent from the first start, so the next started activity is the one
		// the menu opens.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.action_welcome);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SmartfyWelcomeActivity.class.getName(), intent.getComponent().getClassName());

		// Starts welcome from the very intent that the menu produced.
		SmartfyWelcomeActivity welcome = Robolectric.buildActivity(SmartfyWelcomeActivity.class, intent).setup().get();
		shadowOf(welcome).clickMenuItem(R.id.action_close);
		assertTrue(welcome.isFinishing());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsCarryTheSwitchesTheAppReadsAndTakeEffect() {
		ActivityController<SmartfyActivity> controller = Robolectric.buildActivity(SmartfyActivity.class).setup();
		Fixtures.location("Gym", "GymNet");
		// Drains the first-start welcome intent, so the next intent read is the one from the
		// settings item.
		shadowOf(controller.get()).getNextStartedActivity();
		shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		SmartfySettingsActivity settings = Robolectric.buildActivity(SmartfySettingsActivity.class, intent).setup().get();

		String[] keys = { "app_enabled", "default_on_wifi_off", "warnings", "wifi_disable_confirmation", "ads_optout" };
		for (String key : keys) {
			// Every switch starts on except ads_optout; the key is passed as the message so a
			// failure names it.
			assertEquals(key, !key.equals("ads_optout"), ((SwitchPreference) settings.findPreference(key)).isChecked());
		}
		((SwitchPreference) settings.findPreference("app_enabled")).setChecked(false);
		((SwitchPreference) settings.findPreference("warnings")).setChecked(false);
		// Wi-Fi off would normally bring up the warning, but with warnings switched off above, the
		// resumed main screen has to keep it hidden.
		WifiManager wifi = (WifiManager) Fixtures.context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		SmartfyActivity activity = controller.pause().resume().get();
		assertEquals(View.GONE, shown(activity, R.id.warningWifiOff));

		wifi.setWifiEnabled(true);
		Fixtures.connect("GymNet");
		shadowOf(activity).clickMenuItem(R.id.action_apply);
		// With app_enabled off, apply does not switch to Gym even though GymNet is connected, so
		// the stored activeLocation stays No WiFi.
		assertEquals("No WiFi", PreferenceManager.getDefaultSharedPreferences(activity).getString("activeLocation", ""));
	}

	@Test
	public void rowSwitchSavesTheEnabledStateButNotForALocationWithoutNetworks() {
		ActivityController<SmartfyActivity> controller = visibleMain();
		// Id 2 is Home from the first start; saving it as disabled means a click that took effect
		// would enable it.
		SmartfyLocation home = new SmartfyLocation(Fixtures.context(), 2);
		home.enable(false);
		home.save();
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");
		SmartfyActivity activity = controller.pause().resume().get();
		// Gym is row 3, after the three default locations.
		assertEquals("Gym | Enabled (nets: 1)", Fixtures.rows(activity).get(3));

		((Switch) row(activity, 3).findViewById(R.id.enabledSwitch)).performClick();
		// The switch writes to the database at once: a fresh load sees Gym disabled.
		assertFalse(new SmartfyLocation(activity, gym.getID()).isEnabled());
		assertEquals("Gym | Disabled (nets: 1)", Fixtures.rows(activity).get(3));

		// Home has no networks: its switch is ignored, so it stays stored as disabled.
		((Switch) row(activity, 1).findViewById(R.id.enabledSwitch)).performClick();
		// The network is added only after the click, so the click happened while Home had none.
		new SmartfyLocation(activity, 2).addNetwork("HomeNet");
		assertFalse(new SmartfyLocation(activity, 2).isEnabled());
	}

	@Test
	public void deleteRemovesTheLocationAndItsNetworksButIsNotOfferedForTheDefault() {
		ActivityController<SmartfyActivity> controller = visibleMain();
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");
		SmartfyActivity activity = controller.pause().resume().get();

		// The default row at position 0 offers no delete item.
		assertNull(longPress(activity, 0).getMenu().findItem(R.id.action_delete));
		((ActionMode) ReflectionHelpers.getField(activity, "actionMode")).finish();

		ActionMode mode = longPress(activity, 3);
		assertNotNull(mode.getMenu().findItem(R.id.action_delete));
		// A long press on the default row while Gym's menu is open leaves the menu acting on Gym.
		assertEquals(mode, longPress(activity, 0));
		// Running delete from the menu returns true and removes Gym, the location that opened the
		// menu.
		assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));

		// hasLoaded is false after a fresh load by id, so no row is left for Gym.
		assertFalse(new SmartfyLocation(activity, gym.getID()).hasLoaded());
		// Its network row is gone too, checked with a raw query on the essid column.
		assertFalse(new SmartfyLocationNetwork(activity, "SELECT * FROM {table} WHERE essid = 'GymNet'").hasLoaded());
		// The default location with id 1 is kept.
		assertTrue(new SmartfyLocation(activity, 1).hasLoaded());
		// The list falls back to the three default locations.
		assertEquals(3, Fixtures.rows(activity).size());
	}
}
