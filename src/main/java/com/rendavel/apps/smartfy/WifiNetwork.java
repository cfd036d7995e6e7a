/*
 * Wraps a system WifiConfiguration so that a list row can show its SSID and BSSID and track
 * whether the user ticked it. The selection lives only in this object and is copied onto the row's
 * checkbox.
 */
package com.rendavel.apps.smartfy;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class WifiNetwork {
	private WifiConfiguration data = null;
	private Boolean selected = false;
	
	// constructs a new object from the system's WifiConfiguration object
	public WifiNetwork(WifiConfiguration data) {
		this.data = data;
	}
	
	// updates a single list item within a view
	public void updateListItem(View view) {
		TextView nameLabel = (TextView)view.findViewById(R.id.wifiNetworkSsidLabel);
		nameLabel.setText(this.getSsid());
		
		TextView statusLabel = (TextView)view.findViewById(R.id.wifiNetworkOtherLabel);
		statusLabel.setText(this.data.BSSID);
		
		CheckBox selectedBox = (CheckBox)view.findViewById(R.id.selectedCheckbox);
		selectedBox.setChecked(this.selected);
	}
	
	// toggles this network's selected state
	public void toggleSelected(View view) {
		// Flips the flag and sets the checkbox in the same call, so the stored state and the row
		// stay in step.
		this.selected = !this.selected;
		CheckBox selectedBox = (CheckBox)view.findViewById(R.id.selectedCheckbox);
		selectedBox.setChecked(this.selected);
	}
	
	// accessor methods
	public String getSsid() {
		// An SSID that starts with a quote loses its first and last characters, so Home wrapped in
		// quotes becomes Home. Any other SSID is returned as it is, and the SSID must be non-empty
		// for substring to work.
		return (this.data.SSID.substring(0, 1).equals("\"") ? 
				this.data.SSID.substring(1, this.data.SSID.length() - 1) :
				this.data.SSID);
	}
	public Boolean isSelected() { return this.selected; }
}
