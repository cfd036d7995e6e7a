/*
 * Lets the user choose a normal wallpaper and a quiet-mode wallpaper for a location loaded from
 * the "location" int extra. Picking takes two request round trips. A button launches a system
 * content picker, and onActivityResult checks the returned type and starts
 * SmartfyWallpaperCropActivity with a target path under the app's files directory. The crop result
 * then stores that path in the location and previews it. An empty path means "do not change", and
 * save() clears a path whenever its spinner is back at position 0 before persisting.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.helpers.Alerts;

import java.io.File;

public class SmartfyLocationWallpapersActivity extends Activity {
	
	private SmartfyLocation location = null;
	private Spinner wallpaperSpinner, quietWallpaperSpinner;
	private Button wallpaperButton, quietWallpaperButton;
	private ImageView wallpaperImageView, quietWallpaperImageView;
	/**
	 * onActivityResult routes only by requestCode, so the picker codes (10000, 10001) and crop
	 * codes (11000, 11001) must all differ.
	 */
	final static private int REQUEST_WALLPAPER = 10000;
	final static private int REQUEST_QUIET_WALLPAPER = 10001;
	final static private int REQUEST_WALLPAPER_CROP = 11000;
	final static private int REQUEST_QUIET_WALLPAPER_CROP = 11001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_location_wallpapers);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			// An absent or non-positive id ends the activity before any view is set up.
			Integer locationId = intent.getIntExtra("location", 0);
			
			if(locationId <= 0) {
				finish();
				return;
			}
			
			location = new SmartfyLocation(this, locationId);
		}
		
		wallpaperSpinner = (Spinner)findViewById(R.id.wallpaperSpinner);
		quietWallpaperSpinner = (Spinner)findViewById(R.id.quietWallpaperSpinner);
		wallpaperButton = (Button)findViewById(R.id.wallpaperSelectButton);
		quietWallpaperButton = (Button)findViewById(R.id.quietWallpaperSelectButton);
		wallpaperImageView = (ImageView)findViewById(R.id.wallpaperImageView);
		quietWallpaperImageView = (ImageView)findViewById(R.id.quietWallpaperImageView);
		
		// Wallpapers
		if(location.getWallpaper().length() == 0) {
			wallpaperSpinner.setSelection(0);
		}
		else {
			wallpaperSpinner.setSelection(1);
			LoadImage(location.getWallpaper(), wallpaperImageView);
		}
		
		// Quiet Mode Wallpapers
		if(location.getQuietWallpaper().length() == 0) {
			quietWallpaperSpinner.setSelection(0);
		}
		else {
			quietWallpaperSpinner.setSelection(1);
			LoadImage(location.getQuietWallpaper(), quietWallpaperImageView);
		}

		// Position 0 hides both the preview and the button, so no picker can be launched; position
		// 1 shows both.
		wallpaperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(wallpaperSpinner.getSelectedItemPosition()) {
				case 0:
					// Do not change
					wallpaperImageView.setVisibility(View.GONE);
					wallpaperButton.setVisibility(View.GONE);
					break;
				case 1:
					// Set wallpaper
					wallpaperImageView.setVisibility(View.VISIBLE);
					wallpaperButton.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		quietWallpaperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(quietWallpaperSpinner.getSelectedItemPosition()) {
				case 0:
					// Do not change
					quietWallpaperImageView.setVisibility(View.GONE);
					quietWallpaperButton.setVisibility(View.GONE);
					break;
				case 1:
					// Set quiet mode wallpaper
					quietWallpaperImageView.setVisibility(View.VISIBLE);
					quietWallpaperButton.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		wallpaperButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select image from a local folder
				Intent intent = new Intent();
				// Any image MIME type is accepted here; the choice is narrowed to JPEG or PNG when
				// the result comes back.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				
				startActivityForResult(intent, REQUEST_WALLPAPER);
			}
		});
		
		quietWallpaperButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select image from a local folder
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				
				startActivityForResult(intent, REQUEST_QUIET_WALLPAPER);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_location_wallpapers, menu);
		return true;
	}
	
	/**
	 * Decodes the file on a new background thread and hands the bitmap to the view on the UI
	 * thread, the only thread allowed to touch views. BitmapFactory returns null for an
	 * undecodable file, which leaves the view without an image. Each call starts its own thread,
	 * so two quick calls may finish in either order.
	 */
	protected void LoadImage(final String file, final ImageView view) {
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	final Bitmap bitmap = BitmapFactory.decodeFile(file);
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	view.setImageBitmap(bitmap);                    
	                }
	            });                
	        }
	    }).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop result carries the written PNG path in its "file" extra; that path becomes the
		// location's wallpaper and is the value save() later checks.
		if(requestCode == REQUEST_WALLPAPER_CROP) {
			if(resultCode == Activity.RESULT_OK) {
				// Set wallpaper
				location.setWallpaper(data.getStringExtra("file"));
				LoadImage(data.getStringExtra("file"), wallpaperImageView);
			}
		}
		else if(requestCode == REQUEST_QUIET_WALLPAPER_CROP) {
			if(resultCode == Activity.RESULT_OK) {
				// Set quiet wallpaper
				location.setQuietWallpaper(data.getStringExtra("file"));
				BitmapFactory.decodeFile(data.getStringExtra("file"));
				LoadImage(data.getStringExtra("file"), quietWallpaperImageView);
			}
		}
		else if(requestCode == REQUEST_WALLPAPER) {
			// Any result other than a cancel is handled. A null type from the resolver is accepted
			// along with JPEG and PNG; any other type shows a failure toast.
			if(resultCode != RESULT_CANCELED) {
				ContentResolver cR = this.getContentResolver();
				String type = cR.getType(data.getData());
				
				if(type == null || type.equals("image/jpeg") || type.equals("image/png")) {
					// Save wallpaper path in location
					String folder = this.getFilesDir().toString();
					folder += "/wallpapers/";
					
					File dir = new File(folder);
					dir.mkdirs();
					
					String wall = folder + location.getID() + ".png";
					
					Intent intent = new Intent(this, SmartfyWallpaperCropActivity.class);
					intent.setData(data.getData());
					intent.putExtra("file", wall);
					startActivityForResult(intent, REQUEST_WALLPAPER_CROP);
				}
				else {
					Toast.makeText(this, getString(R.string.wallpaper_set_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(requestCode == REQUEST_QUIET_WALLPAPER) {
			if(resultCode != RESULT_CANCELED) {
				ContentResolver cR = this.getContentResolver();
				String type = cR.getType(data.getData());
				
				if(type == null || type.equals("image/jpeg") || type.equals("image/png")) {
					// Save quiet mode wallpaper path in location
					String folder = this.getFilesDir().toString();
					folder += "/wallpapers/";
					
					File dir = new File(folder);
					dir.mkdirs();
					
					// Quiet mode adds a ".quiet.png" suffix, e.g. 42.quiet.png, so a location's
					// two wallpapers never share a file.
					String wall = folder + location.getID() + ".quiet.png";
					
					Intent intent = new Intent(this, SmartfyWallpaperCropActivity.class);
					intent.setData(data.getData());
					intent.putExtra("file", wall);
					startActivityForResult(intent, REQUEST_QUIET_WALLPAPER_CROP);
				}
				else {
					Toast.makeText(this, getString(R.string.wallpaper_set_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the normal wallpaper is validated. Choosing "set" without a picked file shows a message
	 * and returns false, which keeps the activity open.
	 */
	private Boolean save() {
		// Input Validation
		if(wallpaperSpinner.getSelectedItemPosition() == 1 && location.getWallpaper().length() == 0) {
			// User wants to change wallpaper but never picked a file for the wallpaper
			Alerts.showMessage(this, "You want to change wallpaper, but have not selected one.");
			return false;
		}

		// Wallpaper
		if(wallpaperSpinner.getSelectedItemPosition() == 0) location.setWallpaper("");
		
		// Quiet Mode Wallpaper
		if(quietWallpaperSpinner.getSelectedItemPosition() == 0) location.setQuietWallpaper("");
		
		location.save();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_save:
	        	// Finishes only when save() returns true, so a failed check leaves the user on the
	        	// screen to pick a file.
	        	if(save()) finish();
	            break;
	        case R.id.action_close:
	        	finish();
	        	break;
	    }
	    
	    return true;
	}

}
