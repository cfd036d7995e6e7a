/*
 * A one-screen preference activity: onCreate inflates the pref_general XML with the deprecated
 * addPreferencesFromResource, and the framework then stores each switch on its own.
 */
package com.rendavel.apps.smartfy.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.rendavel.apps.smartfy.R;

/**
 * The switches that Smartfy and the main screen read from the default shared preferences.
 */
public class SmartfySettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
	}
}
