/*
 * A static welcome screen that shows a fixed layout and offers a menu whose close item finishes
 * the activity.
 */
package com.rendavel.apps.smartfy.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rendavel.apps.smartfy.R;

/**
 * Tells a new user what the app does; opened on the first run and from the main menu.
 */
public class SmartfyWelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartfy_welcome);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smartfy_welcome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_close) {
			finish();
		}
		// Returns true even for items other than close, so every menu item counts as handled and
		// none reaches the superclass.
		return true;
	}
}
