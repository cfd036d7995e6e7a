/*
 * Lists the device's saved Wi-Fi networks that no location has claimed yet and saves the ones the
 * user ticks under the location ID passed in the launching intent. onCreate wires the list,
 * onResume rebuilds the items each time the screen shows, and the menu either saves the ticks or
 * just closes. The static instance is set from onCreate or onResume until onPause.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;
import com.rendavel.apps.smartfy.WifiNetwork;
import com.rendavel.apps.smartfy.adapters.WifiNetworkAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SmartfyWifiNetworksActivity extends Activity {
	ArrayList<WifiNetwork> wifiNetworkItems;
	public static SmartfyWifiNetworksActivity instance = null;
	private ListView wifiNetworkList = null;
    private WifiNetworkAdapter wifiNetworkAdapter = null;
	private SmartfyLocation location = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SmartfyWifiNetworksActivity.instance = this;
		
		Intent intent = getIntent();
		// A missing "location" extra falls back to ID 1.
		location = new SmartfyLocation(this, intent.getIntExtra("location", 1));

		setContentView(R.layout.activity_smartfy_wifi_networks);

		this.wifiNetworkList = (ListView) findViewById(R.id.wifiNetworkList);
		this.wifiNetworkList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Selection is kept on the WifiNetwork item itself; the save action later reads
				// isSelected() from wifiNetworkItems.
				WifiNetwork item = (WifiNetwork)parent.getAdapter().getItem(position);
				item.toggleSelected(view);
			}
		});

	}
	/**
	 * Needs reloadItems to have built the adapter first.
	 */
	public void itemsChanged() {
		this.wifiNetworkAdapter.notifyDataSetChanged();
	}
	/**
	 * When getConfiguredNetworks() returns null, the list view is left untouched.
	 */
	public void reloadItems() {
		this.wifiNetworkItems = new ArrayList<WifiNetwork>();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
	    if (wifiList != null) {
	        for (WifiConfiguration wifi : wifiList) {
				// Only offer networks that are not yet assigned to a location
				SmartfyLocationNetwork network = new
						SmartfyLocationNetwork(this, "SELECT * FROM {table} WHERE essid = " + ssidLiteral(wifi.SSID) + " COLLATE NOCASE");
				// hasLoaded() is true when the query found a row with a positive id, meaning the
				// SSID is already stored, matched case-insensitively.
				if (!network.hasLoaded()) {
					this.wifiNetworkItems.add( new WifiNetwork(wifi));					
				}
	        }
            // Must run before the adapter is built, because it replaces wifiNetworkItems with a
            // new list.
            removeDuplicates();            
    	    this.wifiNetworkAdapter = new WifiNetworkAdapter(this, R.id.wifiNetworkLayout, this.wifiNetworkItems );
    	    this.wifiNetworkList.setAdapter(this.wifiNetworkAdapter);
    	    this.wifiNetworkAdapter.notifyDataSetChanged();
	    }

	}
	/**
	 * Removes one pair of surrounding double quotes, then sqlEscapeString wraps the text in single
	 * quotes and doubles any inner ones; for example, the quoted SSID Cafe's becomes 'Cafe''s'.
	 */
	private static String ssidLiteral(String ssid) {
		String value = (ssid == null) ? "" : ssid;
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return DatabaseUtils.sqlEscapeString(value);
	}
	/**
	 * Keeps one network per SSID ignoring case, sorted by lowercased SSID; TreeSet keeps the first
	 * of two equal items, so for Home then HOME only Home survives.
	 */
	public void removeDuplicates() {
		// SSIDs are compared case-insensitively
		Set<WifiNetwork> set = new TreeSet<WifiNetwork>(new Comparator<WifiNetwork>() {

			@Override
			public int compare(WifiNetwork first, WifiNetwork second) {
                return first.getSsid().toLowerCase().compareTo(second.getSsid().toLowerCase());
			}
		});
		set.addAll(this.wifiNetworkItems);
		this.wifiNetworkItems = new ArrayList<WifiNetwork>( Arrays.asList( set.toArray(new WifiNetwork[0])));
	}

	protected void onResume() {
		super.onResume();
		SmartfyWifiNetworksActivity.instance = this;
		this.reloadItems();
	}

	protected void onPause() {
		super.onPause();
		SmartfyWifiNetworksActivity.instance = null;
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smartfy_wifi_networks, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SmartfyLocationNetwork newNetwork;
		switch(item.getItemId()) {
			case R.id.action_new:
				// Saves one location-network row per ticked network, then closes even when nothing
				// was ticked.
				for(WifiNetwork network : wifiNetworkItems) {
					if (network.isSelected()) {
						newNetwork = new SmartfyLocationNetwork( this, location.getID(), network.getSsid(), "", false);
						newNetwork.save();
					}
				}
				this.finish();
				break;

			case R.id.action_close:
				this.finish();
				break;
		}
		return true;
	}

}
