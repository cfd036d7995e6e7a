/*
 * Edits the quiet-hours settings of one SmartfyLocation, whose id arrives as the "location" int
 * extra. onCreate loads the location and fills the checkboxes, time pickers and vibration spinner
 * from it, treating an empty quiet start time as quiet being off. The master checkbox then only
 * shows or hides the settings block. The Save menu item copies the widget values back through
 * save() and finishes, while Close finishes without saving.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

public class SmartfyLocationQuietActivity extends Activity {

	private CheckBox quietCheckbox;
	private CheckBox quietRingerCheckbox;
	private CheckBox quietNotificationCheckbox;
	private LinearLayout quietSettingsLayout;
	
	private Spinner quietVibrationSpinner;
	private TimePicker quietStartPicker;
	private TimePicker quietEndPicker;
	
	private SmartfyLocation location = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_location_quiet);
		
		Intent intent = getIntent();
		if(intent != null){
			// An id of 0 or below, including a missing extra which defaults to 0, ends the
			// activity before any view is looked up.
			Integer locationId = intent.getIntExtra("location", 0);
			if(locationId.intValue() > 0){
				location = new SmartfyLocation(this, locationId);
			} else {
				finish();
				return;
			}
		}
		
		quietSettingsLayout = (LinearLayout) findViewById(R.id.quietSettingsLayout);
		
		quietCheckbox = (CheckBox) findViewById(R.id.quietCheck);
		quietRingerCheckbox = (CheckBox) findViewById(R.id.quietRingerCheck);
		quietNotificationCheckbox = (CheckBox) findViewById(R.id.quietNotificationCheck);
		
		quietStartPicker = (TimePicker) findViewById(R.id.quietStartPicker);
		quietEndPicker = (TimePicker) findViewById(R.id.quietEndPicker);
		quietVibrationSpinner = (Spinner) findViewById(R.id.quietVibrationSpinner); 
		
		quietStartPicker.setIs24HourView(true);
		quietEndPicker.setIs24HourView(true);
		
		// An empty start string is the stored marker for quiet hours being off; in that case the
		// ringer and notification boxes start checked.
		if(location.getQuietStartTime().length() == 0){
			quietSettingsLayout.setVisibility(View.GONE);
			quietCheckbox.setChecked(false);	
			quietRingerCheckbox.setChecked(true);
			quietNotificationCheckbox.setChecked(true);
		} else {
			quietSettingsLayout.setVisibility(View.VISIBLE);
			quietCheckbox.setChecked(true);
			// Times are stored as "hour:minute" in 24-hour form, so "22:30" splits into 22 and 30
			// for the picker.
			String []quietStart = location.getQuietStartTime().split(":");
			quietStartPicker.setCurrentHour(Integer.valueOf(quietStart[0]));
			quietStartPicker.setCurrentMinute(Integer.valueOf(quietStart[1]));
			
			String []quietEnd = location.getQuietEndTime().split(":");
			quietEndPicker.setCurrentHour(Integer.valueOf(quietEnd[0]));
			quietEndPicker.setCurrentMinute(Integer.valueOf(quietEnd[1]));
			
			// The stored vibration value is the spinner position itself, as written by save().
			quietVibrationSpinner.setSelection(location.getQuietVibration());
			
			quietRingerCheckbox.setChecked(location.getQuietRinger());
			quietNotificationCheckbox.setChecked(location.getQuietNotification());
		}
		
		// Only toggles visibility; nothing reaches the location until Save.
		quietCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					quietSettingsLayout.setVisibility(View.VISIBLE);
				} else {
					quietSettingsLayout.setVisibility(View.GONE);
				}
			}	
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_location_quiet, menu);
		return true;
	}
	
	/**
	 * When quiet is on, every widget value is copied in. When it is off, only the two times are
	 * cleared to the empty marker, and vibration, ringer and notification keep their previous
	 * values. Always returns true.
	 */
	private Boolean save(){
		if(quietCheckbox.isChecked()){
			// Minutes are not zero-padded, so 9:05 is stored as "9:5", which the split in onCreate
			// reads back as 9 and 5.
			location.setQuietStartTime(quietStartPicker.getCurrentHour() + ":" + quietStartPicker.getCurrentMinute());
			location.setQuietEndTime(quietEndPicker.getCurrentHour() + ":" + quietEndPicker.getCurrentMinute());
			location.setQuietVibration(quietVibrationSpinner.getSelectedItemPosition());
			location.setQuietRinger(quietRingerCheckbox.isChecked());
			location.setQuietNotification(quietNotificationCheckbox.isChecked());
		} else {
			location.setQuietStartTime("");
			location.setQuietEndTime("");
		}
		
		location.save();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_save:
			if(save()){
				finish();
			}
			break;
		case R.id.action_close:
			// Leaves without calling save(), so widget changes are dropped.
			finish();
			break;
		}
		return true;
	}

}
