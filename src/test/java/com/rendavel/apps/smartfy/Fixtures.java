package com.rendavel.apps.smartfy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rendavel.apps.smartfy.helpers.DatabaseObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data: the app's tables, locations with networks, and screens opened on a location. */
public final class Fixtures {
	private Fixtures() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the tables as the main screen does and saves a location with the given networks. */
	public static SmartfyLocation location(String name, String... ssids) {
		new DatabaseObject(context()).initialize();
		SmartfyLocation location = new SmartfyLocation(context());
		location.setLocationName(name);
		location.save();
		for (String ssid : ssids) {
			location.addLocation(ssid);
		}
		return new SmartfyLocation(context(), location.getID());
	}

	/** Opens a screen as the app does, with the location's id in the "location" extra. */
	public static <T extends Activity> T open(Class<T> screen, int locationId) {
		Intent intent = new Intent(context(), screen).putExtra("location", locationId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
