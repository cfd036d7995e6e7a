/*
 * Shows a Wi-Fi alert with three choices, and each choice finishes the activity. Enable turns
 * Wi-Fi on through WifiManager, the negative button writes false to the
 * "wifi_disable_confirmation" preference, and ignore just closes.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rendavel.apps.smartfy.R;

public class SmartfyWarningActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_warning);
		
		// setCancelable(false) stops the back key and outside touches from dismissing the dialog,
		// so the activity closes only through one of the three buttons.
		new AlertDialog.Builder(this)
	   	.setTitle(R.string.wifi_warn_title)
	   	.setMessage(R.string.wifi_warn_message)
	   	.setPositiveButton(R.string.wifi_warn_enable, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	 			// Changing the Wi-Fi state this way requires the CHANGE_WIFI_STATE permission.
	 			wifiManager.setWifiEnabled(true);
	        	SmartfyWarningActivity.this.finish();
	        }
	   	})
	   	.setNegativeButton(R.string.wifi_warn_disable, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmartfyWarningActivity.this);
		    	// apply() writes the preference asynchronously, so finishing right after does not
		    	// wait for the disk write.
		    	prefs.edit().putBoolean("wifi_disable_confirmation", false).apply();
		    	SmartfyWarningActivity.this.finish();
		     }
	   	})
		.setNeutralButton(R.string.wifi_warn_ignore, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	SmartfyWarningActivity.this.finish();
		     }
	   	})
	   	.setIcon(android.R.drawable.ic_dialog_alert)
	   	.setCancelable(false)
	   	.show();
	}

}
