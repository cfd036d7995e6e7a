/*
 * Main screen listing the saved locations. On the first run, when location 1 cannot be loaded, it
 * seeds three default locations. Each resume rebuilds the list from the store, refreshes the two
 * warnings for WiFi being off and for scanning not being always available, and adds or removes an
 * ad banner according to the ads_optout preference. Tapping a row opens SmartfyLocationActivity
 * with that row's ID. A long press stores the row in the location field and starts an action mode
 * whose callback reads that field to offer or carry out a delete. The static instance is set while
 * the screen is in the foreground and cleared on pause.
 */
package com.rendavel.apps.smartfy.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.Smartfy;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.adapters.LocationAdapter;
import com.rendavel.apps.smartfy.helpers.DatabaseObject;

import java.util.ArrayList;

public class SmartfyActivity
	extends Activity
{
	private ListView locationList = null;
	private LocationAdapter locationAdapter = null;
	private ActionMode actionMode = null;
	/**
	 * Row picked by the last long press, shared with locationMenuCallback, which has no other way
	 * to know the row; it is cleared after a delete.
	 */
	private SmartfyLocation location = null;
	private TextView warningWifiOff = null;
	private TextView warningScanOff = null;
	private WifiManager wifiManager = null;
	private SharedPreferences preferences = null;
	private LinearLayout mainLayout = null;
	private AdView adView = null;

	/**
	 * Set in onCreate and onResume and cleared in onPause, so it is null whenever this screen is
	 * paused.
	 */
	public static SmartfyActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		DatabaseObject db = new DatabaseObject(this);
		db.initialize();

		setContentView(R.layout.activity_smartfy);

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		SmartfyLocation location;

		location = new SmartfyLocation(this, 1);
		// An unloadable location 1 is taken to mean an empty store, so the three defaults are
		// written, No WiFi first. Elsewhere ID 1 is treated as the default location that has no
		// networks and cannot be deleted.
		if(!location.hasLoaded())
		{
			//No WiFi
			location = new SmartfyLocation(this);

			location.setLocationName("No WiFi");
			location.setRingerVolume(100);
			location.setNotificationVolume(100);
			location.setMediaVolume(-2);
			location.setAlarmVolume(100);
			location.setVibration(1);
			location.save();

			//Home
			location = new SmartfyLocation(this);

			location.setLocationName("Home");
			location.setRingerVolume(100);
			location.setNotificationVolume(-1);
			location.setMediaVolume(-2);
			location.setAlarmVolume(-1);
			location.setVibration(2);
			location.setQuietStartTime("23:00");
			location.setQuietEndTime("07:00");
			location.setQuietVibration(1);
			location.save();

			//Work
			location = new SmartfyLocation(this);

			location.setLocationName("Work");
			location.setRingerVolume(0);
			location.setNotificationVolume(-2);
			location.setMediaVolume(-2);
			location.setAlarmVolume(100);
			location.setVibration(1);
			location.save();
		}

		Smartfy.checkWifi(this, false);

		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		locationList = (ListView)findViewById(R.id.locationList);

		warningScanOff = (TextView)findViewById(R.id.warningWifiScanWhenOff);
		warningWifiOff = (TextView)findViewById(R.id.warningWifiOff);

		locationList.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				public void onItemClick
				(
					AdapterView<?> parent,
					View view,
					int position,
					long id
				)
				{
					// Only the ID is handed on, so SmartfyLocationActivity loads its own copy of
					// the row from the store.
					SmartfyLocation location = (SmartfyLocation)parent.getAdapter().getItem(position);

					Intent intent = new Intent(SmartfyActivity.this, SmartfyLocationActivity.class);
					intent.putExtra("location", location.getID());
					startActivity(intent);
				}
			}
		);

		locationList.setOnItemLongClickListener
		(
			new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick
				(
					AdapterView<?> parent,
					View view,
					int position,
					long id
				)
				{
					// Returning false leaves the long press unconsumed and keeps the existing
					// action mode and the row that its delete acts on.
					if(actionMode != null)
					{
						return false;
					}

					// Stored on the activity rather than passed along, because the action mode
					// callback receives no row.
					SmartfyActivity.this.location = (SmartfyLocation)parent.getAdapter().getItem(position);
					actionMode = startActionMode(locationMenuCallback);
					view.setSelected(true);
					return true;
				}
			}
		);

		prepWarningHandlers();

		//Turn on the welcome screen if it hasn't been seen.
		if(!preferences.getBoolean("welcomeShown", false))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("welcomeShown", true);
			editor.commit();

			startActivity(new Intent(this, SmartfyWelcomeActivity.class));
		}
	}

	private void prepWarningHandlers()
	{
		warningWifiOff.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					enableWifi();
				}
			}
		);

		warningScanOff.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					enableScanning();
				}
			}
		);
	}

	private void enableWifi()
	{
		// The warning is hidden at once, without waiting for WiFi to report that it is on;
		// checkWifi on the next resume shows it again if WiFi is still off.
		wifiManager.setWifiEnabled(true);
		warningWifiOff.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void enableScanning()
	{
		// The warning is refreshed by checkScanning when onResume runs after the system dialog
		// closes.
		Intent intent = new Intent("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE");
		startActivityForResult(intent, 50000);
	}

	/**
	 * Redraws the rows from the current adapter's list without rereading the store.
	 * locationAdapter starts null, so reloadItems must have run first.
	 */
	public void itemsChanged()
	{
		locationAdapter.notifyDataSetChanged();
    }

	public void reloadItems()
	{
		// This SmartfyLocation serves only to call getList. A new adapter replaces the old one so
		// that rows added or deleted elsewhere appear.
		SmartfyLocation locations = new SmartfyLocation(this);
		ArrayList<SmartfyLocation> locationItems = locations.getList(this);
		locationAdapter = new LocationAdapter(this, R.id.locationLayout, locationItems);
		locationList.setAdapter(locationAdapter);
		locationAdapter.notifyDataSetChanged();
	}

	/**
	 * The banner is inserted at index 0 of mainLayout so that it sits above the list. onResume
	 * treats a non-null adView as meaning a banner is present.
	 */
	private void InitAds()
	{
		//Ads.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.ad_id));

		//Add to LinearLayout.
		mainLayout.addView(adView, 0);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		//Start loading the ad.
		adView.loadAd(adRequestBuilder.build());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		instance = this;

		// Runs on every resume so that edits made in the location screens appear when the user
		// comes back.
		reloadItems();
		checkWifi();
		checkScanning();

		Boolean showAds = !preferences.getBoolean("ads_optout", false);
		// A banner is built only if none exists, and an existing one is removed once the user opts
		// out, so repeated resumes never stack banners.
		if(showAds && adView == null)
		{
			InitAds();
		}
		else if(!showAds && adView != null)
		{
			mainLayout.removeView(adView);
			adView = null;
		}
	}

	public void updateView()
	{
		// warningScanOff is only assigned in onCreate, so the view is not touched before its
		// widgets have been found.
		if(warningScanOff != null)
		{
			checkWifi();
			reloadItems();
		}
	}

	private void checkWifi()
	{
		// Both warnings stay hidden while the warnings preference is off; the preference defaults
		// to on.
		if
		(
			preferences.getBoolean("warnings", true)
			&&
			!wifiManager.isWifiEnabled()
		)
		{
			warningWifiOff.setVisibility(View.VISIBLE);
		}
		else
		{
			warningWifiOff.setVisibility(View.GONE);
		}
	}

	/**
	 * isScanAlwaysAvailable only exists from Jelly Bean MR2, so the SDK_INT test keeps older
	 * devices from calling it, and the lint suppression covers that call.
	 */
	@SuppressLint("NewApi")
	private void checkScanning()
	{
		//From Jelly Bean MR2 on, warn when WiFi scanning is not always available.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if
			(
				preferences.getBoolean("warnings", true)
				&&
				!wifiManager.isScanAlwaysAvailable()
			)
			{
				warningScanOff.setVisibility(View.VISIBLE);
			}
			else
			{
				warningScanOff.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		instance = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			//Apply
			case R.id.action_apply:
				// Apply calls Smartfy.checkWifi with true, where startup passes false, then
				// redraws the rows from the adapter's current data.
				Smartfy.checkWifi(this, true);
				itemsChanged();
                break;

			//Add Location
			case R.id.action_new:
				Intent intent = new Intent(this, SmartfyLocationActivity.class);
				startActivity(intent);
				break;

			//Settings
			case R.id.action_settings:
				intent = new Intent(this, SmartfySettingsActivity.class);
				startActivity(intent);
				break;

			//Welcome
			case R.id.action_welcome:
				startActivity(new Intent(this, SmartfyWelcomeActivity.class));
				break;
		}

		return true;
	}

	/**
	 * Context menu for the long-pressed row. onDestroyActionMode clears actionMode, which lets the
	 * next long press start a new mode.
	 */
	private ActionMode.Callback locationMenuCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			mode.getMenuInflater().inflate(R.menu.location_list, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Location 1, the default, never offers a delete.
			if(location != null && location.getID() == 1)
			{
				menu.removeItem(R.id.action_delete);
			}

			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.action_delete:
					// The mode is finished before the delete. The row is then removed from the
					// store and the list is rebuilt, and location is cleared so that no later mode
					// can act on the deleted row.
					mode.finish();
					location.delete();
					location = null;
					reloadItems();
					return true;

				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			actionMode = null;
		}
	};
}
