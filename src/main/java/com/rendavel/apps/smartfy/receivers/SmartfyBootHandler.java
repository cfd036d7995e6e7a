package com.rendavel.apps.smartfy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavel.apps.smartfy.Smartfy;

/**
 * This receiver fires on device boot. We also fire when the WiFi State changes.
 * 
 */
public class SmartfyBootHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Passes true to checkWifi, where the WiFi state handler passes false for the same check.
	    Smartfy.checkWifi(context, true);
	}

}
