/*
 * Shows an image picked through a content URI in a CropImageView and lets the user rotate it. The
 * cropped result is written as a PNG to the path given in the "file" extra. Saving runs in an
 * AsyncTask behind a progress dialog. Success returns RESULT_OK with the same path in "file"; a
 * save failure, an unsupported type or the close action returns RESULT_CANCELED.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.helpers.Dialog;

import java.io.FileOutputStream;

public class SmartfyWallpaperCropActivity extends Activity {
	
	CropImageView cropImageView = null;
	Button rotateButton = null;
	/**
	 * The target path from the caller, echoed back unchanged by Saved() so the caller learns where
	 * the PNG was written.
	 */
	String file = "";
	ProgressDialog waitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_wallpaper_crop);
		
		cropImageView = (CropImageView)findViewById(R.id.cropImageView);
		rotateButton = (Button)findViewById(R.id.rotateButton);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			ContentResolver cR = this.getContentResolver();
			String type = cR.getType(intent.getData());
			
			// JPEG, PNG or an unknown (null) type is loaded; any other type cancels at once.
			if(type == null || type.equals("image/jpeg") || type.equals("image/png")) {
				file = intent.getStringExtra("file");
				// Load the picked image through the content resolver
				
				try {
					// Any failure to read or decode the picked image cancels instead of leaving an
					// empty crop view.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent.getData());
					cropImageView.setImageBitmap(bitmap);
				}
				catch(Exception e) {
					Cancel();
				}
			}
			else {
				Cancel();
			}
		}
		else {
			Cancel();
		}
		
		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Each press rotates by 90 degrees, so four presses return to the starting
					// orientation.
					cropImageView.rotateImage(90);
				}
				catch(Exception e) {
					Cancel();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smartfy_wallpaper_crop, menu);
		return true;
	}
	
	private void Save() {
		BitmapOperation bitmapOperation = new BitmapOperation();
    	bitmapOperation.execute();
	}
	
	/**
	 * doInBackground crops and writes off the UI thread, while onPreExecute and onPostExecute run
	 * on it to show and hide the dialog. PNG is lossless and ignores the quality value 100. A
	 * write failure returns false and leads to Cancel(), and the try-with-resources block closes
	 * the stream even when compress throws.
	 */
	private class BitmapOperation extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap bitmap = cropImageView.getCroppedImage();
			
			try(FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch(Exception e) {
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPreExecute() {
			Dialog.ShowSavingDialog(SmartfyWallpaperCropActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Dialog.HideProgressDialog();
			
			if(result) Saved();
			else Cancel();
		}
	}
	
	/**
	 * Sets RESULT_CANCELED before finishing, so the caller, which acts only on RESULT_OK, stores
	 * no path.
	 */
	private void Cancel() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_save:
	        	Save();
	            break;
	        case R.id.action_close:
	        	Cancel();
	        	break;
	    }
	    
	    return true;
	}
	
	public void Saved() {
		Intent intent = new Intent();
		intent.putExtra("file", file);
		setResult(RESULT_OK, intent);
		finish();
	}

}
