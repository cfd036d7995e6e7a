/*
 * Lets the user decide, per SmartfyLocation, whether a custom ringtone, notification sound and
 * alarm sound apply, pick each one with the system ringtone picker, and preview it. Each of the
 * three spinners chooses between off (position 0) and on (position 1), and its listener shows the
 * matching button row, with the preview button only when a sound URI exists. Picker results come
 * back through onActivityResult, which writes the URI onto location straight away; save() then
 * clears the switched-off sounds and stores the location. Previews share one MediaPlayer field,
 * and mediaCount is bumped by every preview and pause so a delayed stop thread can tell it is
 * stale.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

public class SmartfyLocationSoundsActivity extends Activity {
	
	private Spinner ringerSpinner;
	private Spinner notificationsSpinner;
	private Spinner alarmsSpinner;
	private LinearLayout ringtoneLayout;
	private LinearLayout notificationLayout;
	private LinearLayout alarmLayout;
	private Button ringtoneSelectButton;
	private Button ringtonePreviewButton;
	private Button notificationSelectButton;
	private Button notificationPreviewButton;
	private Button alarmSelectButton;
	private Button alarmPreviewButton;
	
	/**
	 * Loaded in onCreate from the "location" extra; picked URIs are set on it as they arrive,
	 * before any save.
	 */
	private SmartfyLocation location = null;
	
	/**
	 * Holds the current preview player; playMedia replaces it on each preview, and onDestroy
	 * releases the last one.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Generation counter for previews: each preview start and each onPause increments it, so any
	 * stop thread scheduled earlier finds a different value.
	 */
	private int mediaCount = 0;
	
	@Override
	public void onPause(){
		super.onPause();
		// Bumping the counter first means a pending auto-stop thread will find the count changed
		// and leave the player alone.
		mediaCount++;
		mediaPlayer.stop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The last preview's player is released here; it is null when onCreate finished early.
		if(mediaPlayer != null) mediaPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_location_sounds);
		
		Intent intent = getIntent();
		if(intent != null){
			Integer locationId = intent.getIntExtra("location", 0);
			// Both a missing intent and an id of 0 or below close the activity before any views
			// are set up.
			if(locationId.intValue() > 0){
				location = new SmartfyLocation(this, locationId);
			} else {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
		
		// Created here so the first playMedia call has a player to stop and release.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(false);
		
		ringerSpinner = (Spinner) findViewById(R.id.ringerSpinner);
		notificationsSpinner = (Spinner) findViewById(R.id.notificationsSpinner);
		alarmsSpinner = (Spinner) findViewById(R.id.alarmsSpinner);
		ringtoneLayout = (LinearLayout) findViewById(R.id.ringtoneButtonLayout);
		notificationLayout = (LinearLayout) findViewById(R.id.notificationButtonLayout);
		alarmLayout = (LinearLayout) findViewById(R.id.alarmButtonLayout);
		
		ringtoneSelectButton = (Button)findViewById(R.id.ringtoneSelectButton);
		ringtonePreviewButton = (Button)findViewById(R.id.ringtonePreviewButton);
		notificationSelectButton = (Button)findViewById(R.id.notificationSelectButton);
		notificationPreviewButton = (Button)findViewById(R.id.notificationPreviewButton);
		alarmSelectButton = (Button)findViewById(R.id.alarmSelectButton);
		alarmPreviewButton = (Button)findViewById(R.id.alarmPreviewButton);
		
		// Position 1 means a custom sound is set; save() reads the same 0/1 mapping back.
		if(!location.hasRingtone()){
			ringerSpinner.setSelection(0);
		} else {
			ringerSpinner.setSelection(1);
		}
		
		if(!location.hasNotificationSound()){
			notificationsSpinner.setSelection(0);
		} else {
			notificationsSpinner.setSelection(1);
		}
		
		if(!location.hasAlarmSound()){
			alarmsSpinner.setSelection(0);
		}
		else {
			alarmsSpinner.setSelection(1);
		}
		
		// Also runs when the spinner first settles on the selection set above, which gives the
		// button rows their initial visibility.
		ringerSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch(ringerSpinner.getSelectedItemPosition()){
				case 0:
					ringtoneLayout.setVisibility(View.GONE);
					break;
				case 1:
					ringtoneLayout.setVisibility(View.VISIBLE);
					// The preview button stays hidden until a URI exists, since previewing parses
					// the string stored on location.
					if(!location.hasRingtone()){
						ringtonePreviewButton.setVisibility(View.GONE);
					} else {
						ringtonePreviewButton.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		notificationsSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch(notificationsSpinner.getSelectedItemPosition()){
				case 0:
					notificationLayout.setVisibility(View.GONE);
					break;
				case 1:
					notificationLayout.setVisibility(View.VISIBLE);
					if(!location.hasNotificationSound()){
						notificationPreviewButton.setVisibility(View.GONE);
					} else {
						notificationPreviewButton.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		alarmsSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch(alarmsSpinner.getSelectedItemPosition()){
				case 0:
					alarmLayout.setVisibility(View.GONE);
					break;
				case 1:
					alarmLayout.setVisibility(View.VISIBLE);
					if(!location.hasAlarmSound()){
						alarmPreviewButton.setVisibility(View.GONE);
					} else {
						alarmPreviewButton.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}	
		});
		
		ringtoneSelectButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select ringtone:");
				// The silent entry is hidden and the default entry shown; the request code routes
				// the result in onActivityResult.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				startActivityForResult(intent, REQUEST_RINGTONE);
			}
		});
		
		ringtonePreviewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Plays the URI currently on location, which may be one just picked and not yet
				// saved.
				playMedia(Uri.parse(location.getRingtone()));
			}
		});
		
		notificationSelectButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select notification:");
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				startActivityForResult(intent, REQUEST_NOTIFICATION);
			}
		});
		
		notificationPreviewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playMedia(Uri.parse(location.getNotificationSound()));
			}
		});
		
		alarmSelectButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select alarm:");
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
				startActivityForResult(intent, REQUEST_ALARM);
			}
		});
		
		alarmPreviewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playMedia(Uri.parse(location.getAlarmSound()));
			}
		});
	}
	
	/**
	 * Runs on the UI thread, and prepare() is synchronous, so a slow source blocks until it is
	 * ready. If setting the source or preparing throws, the trace is printed and nothing plays,
	 * but the old player has already been released and replaced.
	 */
	private void playMedia(Uri uri){
		// The old player is stopped, released and replaced rather than reused. The new one is
		// prepared synchronously before start is called.
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
		    mediaPlayer.setDataSource(getApplicationContext(), uri);
		    mediaPlayer.prepare();
		} catch (Exception e) {
		    e.printStackTrace();
		    return;
		}
		
		mediaPlayer.setLooping(false);
		
		mediaCount++;
		// getDuration gives milliseconds; when it is not positive no stop thread is scheduled and
		// the preview plays to its natural end.
		final Integer duration = mediaPlayer.getDuration();
		if(duration > 0){
			// Snapshot of the preview counter, taken before the thread starts. If it has changed
			// after the sleep, a newer preview or a pause happened, so this stop is skipped. For
			// example, preview A makes the count 1 and preview B makes it 2; A's thread wakes
			// holding 1, sees 2, and leaves B playing.
			final int countAtStart = mediaCount;
			// Stop the preview after its duration unless another preview started meanwhile
			(new Thread(new Runnable() {
			    @Override
			    public void run() {
			        try {
			            // An interrupt cuts the wait short, restores the flag and still goes on to
			            // the stop check.
			            Thread.sleep(duration);
			        } catch (InterruptedException e) {
			            Thread.currentThread().interrupt();
			        }
		        	// The comparison and stop run on the UI thread, where mediaCount and
		        	// mediaPlayer are also changed, and they stop whatever player the field holds
		        	// by then.
		        	runOnUiThread(new Runnable(){
		        		@Override
		        		public void run(){
		        			if(countAtStart == mediaCount){
		        				mediaPlayer.stop();
		        			}
		        		}
		        	});
			    }
			})).start();
		}
		// Playback starts just after the timer thread is launched, so the sleep is measured from
		// roughly this point.
		mediaPlayer.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_location_volumes, menu);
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
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Only clears the sounds whose spinner is at position 0; sounds switched on keep whatever URI
	 * onActivityResult set, even if none was ever picked. Always returns true.
	 */
	private Boolean save(){
		if(ringerSpinner.getSelectedItemPosition() == 0){
			location.setRingtone("");
		}
		
		if(notificationsSpinner.getSelectedItemPosition() == 0){
			location.setNotificationSound("");
		}
		
		if(alarmsSpinner.getSelectedItemPosition() == 0){
			location.setAlarmSound("");
		}

		location.save();
		return true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled picker leaves the location unchanged, and a null picked URI is ignored as
        // well.
        if(resultCode == Activity.RESULT_OK){
        	Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(uri != null){
            	// The request code from the matching select button decides which of the three
            	// sounds receives the URI, and that sound's preview button is shown at once.
            	if(requestCode == SmartfyLocationSoundsActivity.REQUEST_RINGTONE){
            		location.setRingtone(uri.toString());
            		ringtonePreviewButton.setVisibility(View.VISIBLE);
            	} else if(requestCode == SmartfyLocationSoundsActivity.REQUEST_NOTIFICATION) {
            		location.setNotificationSound(uri.toString());
            		notificationPreviewButton.setVisibility(View.VISIBLE);
            	} else if(requestCode == SmartfyLocationSoundsActivity.REQUEST_ALARM) {
            		location.setAlarmSound(uri.toString());
            		alarmPreviewButton.setVisibility(View.VISIBLE);
            	}
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Distinct request codes passed to startActivityForResult by the three select buttons.
	 */
	public static final int REQUEST_RINGTONE = 10000;
	public static final int REQUEST_NOTIFICATION = 10001;
	public static final int REQUEST_ALARM = 10002;
	
}
