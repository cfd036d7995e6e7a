package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.apps.smartfy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartfyActivityTest {

	/** Each row of the main screen's list as "name | status". */
	static List<String> rows(SmartfyActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.locationList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.locationNameLabel)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.statusLabel)).getText());
		}
		return rows;
	}

	@Test
	public void firstStartListsTheDefaultLocationsWithTheirStatus() {
		SmartfyActivity activity = Robolectric.buildActivity(SmartfyActivity.class).setup().get();

		List<String> expected = new ArrayList<String>();
		expected.add("No WiFi | Active");
		expected.add("Home | Disabled (nets: 0)");
		expected.add("Work | Disabled (nets: 0)");
		assertEquals(expected, rows(activity));
	}
}
