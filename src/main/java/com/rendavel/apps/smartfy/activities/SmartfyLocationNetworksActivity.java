/*
 * Lists the WiFi networks tied to one location, taken from the location extra, which defaults to
 * 1. Each resume rereads the location and its networks from the store. The first time the list is
 * found empty, SmartfyWifiNetworksActivity opens automatically, and the Add item opens it at any
 * time. Tapping a row starts an action mode whose delete removes that network and rebuilds the
 * list. The static instance is set while the screen is in the foreground and cleared on pause.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;
import com.rendavel.apps.smartfy.adapters.LocationNetworkAdapter;

import java.util.ArrayList;

public class SmartfyLocationNetworksActivity
	extends Activity
{
	private ListView locationList = null;
	private LocationNetworkAdapter locationNetworkAdapter = null;
	private ActionMode actionMode = null;
	private SmartfyLocation location = null;
	/**
	 * Row picked by the last tap, which the action mode's delete acts on.
	 */
	private SmartfyLocationNetwork locationNetwork = null;
	private ArrayList<SmartfyLocationNetwork> locationItems = null;
	/**
	 * Makes the automatic jump to the WiFi list happen at most once per instance, so backing out
	 * of it without choosing a network does not reopen it.
	 */
	private Boolean openedWifiList = false;

	public static SmartfyLocationNetworksActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;

		Intent intent = getIntent();
		// Without an extra, location 1 is used.
		location = new SmartfyLocation(this, intent.getIntExtra("location", 1));

		setContentView(R.layout.activity_smartfy_location_networks);

		locationList = (ListView)findViewById(R.id.locationNetworkList);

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
					locationNetwork = (SmartfyLocationNetwork)parent.getAdapter().getItem(position);

					// A tap while a mode is open finishes that mode and starts a fresh one, so the
					// delete always acts on the row tapped last.
					if(actionMode != null)
					{
						actionMode.finish();
					}

					actionMode = startActionMode(locationMenuCallback);
					view.setSelected(true);
				}
			}
		);
	}

	public void itemsChanged()
	{
		locationNetworkAdapter.notifyDataSetChanged();
	}

	public void reloadItems()
	{
		//Re-load from the database
		location = new SmartfyLocation(this, location.getID());

		locationItems = location.getNetworks();
		locationNetworkAdapter = new LocationNetworkAdapter(this, R.id.locationNetworkLayout, locationItems);
		locationList.setAdapter(locationNetworkAdapter);
		locationNetworkAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		instance = this;

		reloadItems();

		if(locationItems.size() == 0)
		{
			if(!openedWifiList)
			{
				openedWifiList = true;

				Intent intent = new Intent(this, SmartfyWifiNetworksActivity.class);
				intent.putExtra("location", location.getID());
				startActivity(intent);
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
		getMenuInflater().inflate(R.menu.smartfy_location_network, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Add
			case R.id.action_new:
				Intent intent = new Intent(this, SmartfyWifiNetworksActivity.class);
				intent.putExtra("location", location.getID());
				startActivity(intent);
				break;

			// Close
			case R.id.action_close:
				finish();
				break;
		}

		return true;
	}

	private ActionMode.Callback locationMenuCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			mode.getMenuInflater().inflate(R.menu.smartfy_location_network_item, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.action_delete:
					mode.finish();
					// The mode is finished first, then the network is deleted and the list is
					// rebuilt from the store.
					locationNetwork.delete();
					locationNetwork = null;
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
