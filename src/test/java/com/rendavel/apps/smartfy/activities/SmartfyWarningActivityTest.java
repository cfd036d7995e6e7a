/*
 * Checks, under Robolectric, the warning shown when Wi-Fi goes off. A Wi-Fi state broadcast starts
 * SmartfyWarningActivity once for each stretch of time that Wi-Fi is off. No warning starts at all
 * once the "wifi_disable_confirmation" preference is false. Each of the warning dialog's three
 * buttons closes the screen: positive turns Wi-Fi on, negative sets that preference to false, and
 * neutral changes neither.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rendavel.apps.smartfy.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmartfyWarningActivityTest {
	private final WifiManager wifi = (WifiManager) Fixtures.context().getSystemService(Context.WIFI_SERVICE);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());

	/**
	 * Sets the shadowed Wi-Fi state, sends the state-change broadcast, and runs the main looper so
	 * receivers handle it. It returns the next activity started on the application, or null if
	 * none was started.
	 */
	private Intent wifiChanged(boolean enabled) {
		wifi.setWifiEnabled(enabled);
		Fixtures.context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the warning, clicks one of its buttons and says whether the screen closed. */
	private static boolean click(int button) {
		SmartfyWarningActivity activity = Robolectric.buildActivity(SmartfyWarningActivity.class).setup().get();
		// The prompt is taken to be the latest AlertDialog that Robolectric saw.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.isFinishing();
	}

	@Test
	public void wifiOffStartsTheWarningOncePerWifiOffPeriod() {
		Fixtures.location("No WiFi");
		assertEquals(SmartfyWarningActivity.class.getName(), wifiChanged(false).getComponent().getClassName());
		// A second off broadcast in the same off stretch starts nothing.
		assertNull(wifiChanged(false));

		// Turning Wi-Fi on starts nothing, but it ends the stretch, so the next off warns again.
		assertNull(wifiChanged(true));
		assertEquals(SmartfyWarningActivity.class.getName(), wifiChanged(false).getComponent().getClassName());

		// With the preference false, neither state change brings up a warning.
		prefs.edit().putBoolean("wifi_disable_confirmation", false).commit();
		assertNull(wifiChanged(true));
		assertNull(wifiChanged(false));
	}

	@Test
	public void itsButtonsEnableWifiStopAskingOrOnlyClose() {
		// Wi-Fi starts off, so the positive button's effect can be seen.
		wifi.setWifiEnabled(false);

		assertTrue(click(DialogInterface.BUTTON_NEUTRAL));
		assertFalse(wifi.isWifiEnabled());
		// Neutral leaves the preference alone. Reading it with a default of true also passes when
		// the key was never written.
		assertTrue(prefs.getBoolean("wifi_disable_confirmation", true));

		assertTrue(click(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(prefs.getBoolean("wifi_disable_confirmation", true));

		// Each click builds a new activity and dialog, while Wi-Fi and the preferences carry over,
		// so these checks depend on running in this order.
		assertTrue(click(DialogInterface.BUTTON_POSITIVE));
		assertTrue(wifi.isWifiEnabled());
	}
}
