/*
 * Reloads the location whose name is stored under the "activeLocation" preference and reapplies
 * its settings through Smartfy whenever this broadcast arrives.
 */
package com.rendavel.apps.smartfy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.rendavel.apps.smartfy.Smartfy;
import com.rendavel.apps.smartfy.SmartfyLocation;

public class SmartfyQuietStateHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String activeLocation = PreferenceManager.getDefaultSharedPreferences(context).getString("activeLocation", "");
		// sqlEscapeString quotes the stored name, so apostrophes in it stay literal inside the
		// query.
		SmartfyLocation location = new SmartfyLocation(context, "SELECT * FROM {table} WHERE locationname = " + DatabaseUtils.sqlEscapeString(activeLocation));
		// Settings are applied only when a matching row loaded.
		if (location.hasLoaded()) {
			Smartfy.applySettings(context, location);
		}
	}

}
