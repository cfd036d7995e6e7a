/*
 * Lets the user edit the volume settings of one stored location. onCreate loads a SmartfyLocation
 * using the "location" int extra and maps its stored values onto spinners and seek bars. Listeners
 * show a seek bar only when its spinner picks an explicit level. The save action runs save(),
 * which maps the widgets back into coded values, persists the location and then finishes. The
 * ringer uses one code, -1 for position 0. Notifications, media and alarms use two codes, -2 for
 * position 0 and -1 for position 1, so spinner positions and these numbers must change together in
 * both directions.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

public class SmartfyLocationVolumesActivity extends Activity {
	
	/**
	 * Loaded in onCreate from the id in the "location" extra; save() writes back through this same
	 * instance.
	 */
	private SmartfyLocation location = null;
	private Spinner vibrationSpinner, ringerSpinner, notificationsSpinner, mediaSpinner, alarmsSpinner;
	private SeekBar ringerSeekbar, notificationsSeekbar, mediaSeekbar, alarmsSeekbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_location_volumes);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			// A missing extra yields the default 0, and any id of 0 or below finishes the activity
			// and returns early, skipping all view setup.
			Integer locationId = intent.getIntExtra("location", 0);
			
			if(locationId <= 0) {
				finish();
				return;
			}
			
			location = new SmartfyLocation(this, locationId);
		}
		
		vibrationSpinner = (Spinner)findViewById(R.id.vibrationSpinner);
		ringerSpinner = (Spinner)findViewById(R.id.ringerSpinner);
		notificationsSpinner = (Spinner)findViewById(R.id.notificationsSpinner);
		mediaSpinner = (Spinner)findViewById(R.id.mediaSpinner);
		alarmsSpinner = (Spinner)findViewById(R.id.alarmsSpinner);
		ringerSeekbar = (SeekBar)findViewById(R.id.ringVolumeSeek);
		notificationsSeekbar = (SeekBar)findViewById(R.id.notificationsVolumeSeek);
		mediaSeekbar = (SeekBar)findViewById(R.id.mediaVolumeSeek);
		alarmsSeekbar = (SeekBar)findViewById(R.id.alarmsVolumeSeek);
		
		// Vibration
		vibrationSpinner.setSelection(location.getVibration());
		
		// Ringer
		if(location.getRingerVolume() == -1) {
			ringerSpinner.setSelection(0);
		}
		else {
			ringerSpinner.setSelection(1);
			ringerSeekbar.setProgress(location.getRingerVolume());
		}
		
		// Notifications
		if(location.getNotificationVolume() == -2) {
			notificationsSpinner.setSelection(0);
		}
		else if(location.getNotificationVolume() == -1) {
			notificationsSpinner.setSelection(1);
		}
		else {
			notificationsSpinner.setSelection(2);
			notificationsSeekbar.setProgress(location.getNotificationVolume());
		}
		
		// Media
		if(location.getMediaVolume() == -2) {
			mediaSpinner.setSelection(0);
		}
		else if(location.getMediaVolume() == -1) {
			mediaSpinner.setSelection(1);
		}
		else {
			mediaSpinner.setSelection(2);
			mediaSeekbar.setProgress(location.getMediaVolume());
		}
		
		// Alarm
		if(location.getAlarmVolume() == -2) {
			alarmsSpinner.setSelection(0);
		}
		else if(location.getAlarmVolume() == -1) {
			alarmsSpinner.setSelection(1);
		}
		else {
			alarmsSpinner.setSelection(2);
			alarmsSeekbar.setProgress(location.getAlarmVolume());
		}
		
		// Ringer Selection
		ringerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(ringerSpinner.getSelectedItemPosition()) {
				case 0:
					// Do not change
					ringerSeekbar.setVisibility(View.GONE);
					break;
				case 1:
					// Set volume level
					ringerSeekbar.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Notification Selection
		notificationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(notificationsSpinner.getSelectedItemPosition()) {
				// Position 0 has no break and falls through to the silence case, so both "do not
				// change" and "silence" hide the seek bar.
				case 0:
					// Do not change
				case 1:
					// Silence
					notificationsSeekbar.setVisibility(View.GONE);
					break;
				case 2:
					// Set volume level
					notificationsSeekbar.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Media Selection
		mediaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(mediaSpinner.getSelectedItemPosition()) {
				case 0:
					// Do not change
				case 1:
					// Silence
					mediaSeekbar.setVisibility(View.GONE);
					break;
				case 2:
					// Set volume level
					mediaSeekbar.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Alarm Selection
		alarmsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(alarmsSpinner.getSelectedItemPosition()) {
				case 0:
					// Do not change
				case 1:
					// Silence
					alarmsSeekbar.setVisibility(View.GONE);
					break;
				case 2:
					// Set volume level
					alarmsSeekbar.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_location_volumes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_save:
	        	// The activity closes only when save() returns true; save() here always returns
	        	// true, so a save press always finishes.
	        	if(save()) finish();
	            break;
	        case R.id.action_close:
	        	finish();
	        	break;
	    }
	    
	    // Returning true marks the item as handled even when its id matches neither case.
	    return true;
	}
	
	/**
	 * Reverses the mapping done in onCreate. Each spinner position becomes either a code or the
	 * seek bar's progress, e.g. notifications at position 2 with progress 7 stores 7, and at
	 * position 1 stores -1. Seek bar values are ignored whenever a code is chosen.
	 */
	private Boolean save() {
		// Vibration
		location.setVibration(vibrationSpinner.getSelectedItemPosition());
		
		// Ringer
		if(ringerSpinner.getSelectedItemPosition() == 0) location.setRingerVolume(-1);
		else location.setRingerVolume(ringerSeekbar.getProgress());
		
		// Notifications
		if(notificationsSpinner.getSelectedItemPosition() == 0) location.setNotificationVolume(-2);
		else if(notificationsSpinner.getSelectedItemPosition() == 1) location.setNotificationVolume(-1);
		else location.setNotificationVolume(notificationsSeekbar.getProgress());
		
		// Media
		if(mediaSpinner.getSelectedItemPosition() == 0) location.setMediaVolume(-2);
		else if(mediaSpinner.getSelectedItemPosition() == 1) location.setMediaVolume(-1);
		else location.setMediaVolume(mediaSeekbar.getProgress());
		
		// Alarm
		if(alarmsSpinner.getSelectedItemPosition() == 0) location.setAlarmVolume(-2);
		else if(alarmsSpinner.getSelectedItemPosition() == 1) location.setAlarmVolume(-1);
		else location.setAlarmVolume(alarmsSeekbar.getProgress());
		
		// Called once, after all five setters have updated the in-memory location.
		location.save();
		return true;
	}

}
