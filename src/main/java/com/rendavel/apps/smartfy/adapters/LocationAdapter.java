/*
 * Backs a ListView of SmartfyLocation items: getView reuses or inflates a location_item row and
 * hands all binding to the item's updateListItem.
 */
package com.rendavel.apps.smartfy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import java.util.List;

/**
 * Shows each SmartfyLocation in a row inflated from location_item; the item fills the row itself.
 * The callers pass a view id as resource, which only ArrayAdapter's own getView would use.
 */
public class LocationAdapter extends ArrayAdapter<SmartfyLocation> {
	public LocationAdapter(Context context, int resource, List<SmartfyLocation> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it stands, so updateListItem has to set every view in the
		// row, or values from an earlier location stay visible.
		View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.location_item, parent, false);
		getItem(position).updateListItem(view);
		return view;
	}
}
