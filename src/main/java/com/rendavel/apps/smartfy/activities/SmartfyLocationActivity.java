/*
 * Screen for adding or editing one location. A positive location extra loads that location for
 * editing and shows the buttons that open the volumes, sounds, quiet hours, wallpapers and
 * networks screens, each given the location's ID. With no such extra, only the name field and the
 * add button are shown. save requires a name that is non-empty and not used by another location,
 * ignoring case. After a successful add, the activity relaunches itself with the new ID so it
 * reopens in edit mode. Later resumes reload the location from the store, so the network list
 * reflects changes made in the sub-screens.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;
import com.rendavel.apps.smartfy.helpers.Alerts;

public class SmartfyLocationActivity
	extends Activity
{
	private SmartfyLocation location = null;
	private LinearLayout editLayout = null;
	private Button volumesEditButton = null;
	private Button soundsEditButton = null;
	private Button quietEditButton = null;
	private Button wallpapersEditButton = null;
	private EditText locationNameField = null;
	private TextView networksField = null;
	private Button addButton = null;
	private Button networksButton = null;
	/**
	 * Cleared on the first onResume. Every later resume rereads the location from the store,
	 * because the sub-screens change it there.
	 */
	private Boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_smartfy_location);

		Intent intent = getIntent();
		if(intent != null)
		{
			// 0 stands for no ID; any positive value opens edit mode.
			Integer locationID = intent.getIntExtra("location", 0);
			if(locationID > 0)
			{
				location = new SmartfyLocation(this, locationID);
			}
		}

		setupWidgets();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A new or unloadable location has nothing to refresh.
		if(location == null || !location.hasLoaded())
		{
			return;
		}

		if(!firstLoad)
		{
			//Re-load from the database
			location = new SmartfyLocation(this, location.getID());
		}
		else
		{
			firstLoad = false;
		}

		// Only IDs above 1 list networks. Location 1 keeps the default-location text set in
		// setupWidgets.
		if(location.getID() > 1)
		{
			String networks = "";

			// The networks are read again because the networks screen can add or delete them while
			// this screen is paused.
			location.reloadNetworks();
			for(SmartfyLocationNetwork network : location.getNetworks())
			{
				// Each SSID ends in a newline, so networks A and B give the text "A\nB\n".
				networks += network.getSsid() + "\n";
			}
			networksField.setText(networks);
		}
	}

	private void setupWidgets()
	{
		editLayout = (LinearLayout)findViewById(R.id.editLayout);

		volumesEditButton = (Button)findViewById(R.id.volumesEditButton);
		soundsEditButton = (Button)findViewById(R.id.soundsEditButton);
		quietEditButton = (Button)findViewById(R.id.quietEditButton);
		wallpapersEditButton = (Button)findViewById(R.id.wallpapersEditButton);

		locationNameField = (EditText)findViewById(R.id.locationNameField);
		networksField = (TextView)findViewById(R.id.networksField);

		addButton = (Button)findViewById(R.id.addLocationButton);
		networksButton = (Button)findViewById(R.id.networksEditButton);

		// No positive ID came in, so a blank SmartfyLocation is made for save to fill.
		if(location == null)
		{
			//Adding a new location
			editLayout.setVisibility(View.GONE);

			location = new SmartfyLocation(this);
		}
		else
		{
			//Editing a location
			addButton.setVisibility(View.GONE);

			locationNameField.setText(location.getLocationName());
			if(location.getID() > 1)
			{
				String networks = "";
				for(SmartfyLocationNetwork network : location.getNetworks())
				{
					networks += network.getSsid() + "\n";
				}
				networksField.setText(networks);
			}
			else
			{
				networksField.setText("This is the default location, used only when you are not connected to any recognized network.");
				networksButton.setVisibility(View.GONE);
			}
		}

		View.OnClickListener clickHandler = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = null;

				switch(v.getId())
				{
					//Volumes
					case R.id.volumesEditButton:
						intent = new Intent(SmartfyLocationActivity.this, SmartfyLocationVolumesActivity.class);
						break;

					//Sounds
					case R.id.soundsEditButton:
						intent = new Intent(SmartfyLocationActivity.this, SmartfyLocationSoundsActivity.class);
						break;

					//Quiet Hours
					case R.id.quietEditButton:
						intent = new Intent(SmartfyLocationActivity.this, SmartfyLocationQuietActivity.class);
						break;

					//Wallpapers
					case R.id.wallpapersEditButton:
						intent = new Intent(SmartfyLocationActivity.this, SmartfyLocationWallpapersActivity.class);
						break;
				}

				intent.putExtra("location", location.getID());
				startActivity(intent);
			}
		};

		volumesEditButton.setOnClickListener(clickHandler);
		soundsEditButton.setOnClickListener(clickHandler);
		quietEditButton.setOnClickListener(clickHandler);
		wallpapersEditButton.setOnClickListener(clickHandler);

		addButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					add();
				}
			}
		);

		networksButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(SmartfyLocationActivity.this, SmartfyLocationNetworksActivity.class);
					intent.putExtra("location", location.getID());
					startActivity(intent);
				}
			}
		);
	}

	/**
	 * On a successful save, this screen's own intent is relaunched carrying the new ID and this
	 * instance finishes, so the screen comes back in edit mode.
	 */
	private void add()
	{
		if(save())
		{
			Intent intent = getIntent();
			intent.putExtra("location", location.getID());
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_location, menu);
		return true;
	}

	/**
	 * Returns true only after a write. An empty name, or a name another location already uses,
	 * shows an alert and returns false.
	 */
	private Boolean save()
	{
		Boolean isSaved = false;

		if(locationNameField.getText().length() == 0)
		{
			Alerts.showMessage(this, "We need a location name.");
		}
		else
		{
			//Quotes are doubled so the name stays inside the SQL string literal
			String where = "WHERE locationname = '" + locationNameField.getText().toString().replace("'", "''") + "' COLLATE NOCASE";
			// For an existing row its own ID is excluded, so changing only the case, such as Home
			// to HOME, passes. For a new row, any match in any case blocks the save.
			if(location.getID() != null && location.getID() > 0)
			{
				where += " AND id != " + location.getID();
			}

			if(location.getList(this, where).size() > 0)
			{
		    	Alerts.showMessage(this, "This location name already exists.");
			}
			else
			{
				location.setLocationName(locationNameField.getText().toString());

				if(location.getID() != null && location.getID() >= 1)
				{
					location.save();
					isSaved = true;
				}
				else
				{
					location.save();
					isSaved = true;
				}
			}
		}

		return isSaved;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{
			// Save
			case R.id.action_save:

				//We do different things depending on the previous saved status
				if(location.getID() != null && location.getID() >= 1)
				{
					if(save())
					{
						finish();
					}
				}
				else
				{
					// An unsaved location goes through add, which reopens this screen in edit mode
					// instead of just closing.
					add();
				}

				break;

			// Close
			case R.id.action_close:
				finish();
				break;
		}

		return true;
	}
}
