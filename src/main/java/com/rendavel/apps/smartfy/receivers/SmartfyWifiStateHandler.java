package com.rendavel.apps.smartfy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavel.apps.smartfy.Smartfy;

/**
 * This receiver fires when the WiFi State changes.
 * 
 */
public class SmartfyWifiStateHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Passes false to checkWifi, where the boot handler passes true.
	    Smartfy.checkWifi(context, false);
	}

}
