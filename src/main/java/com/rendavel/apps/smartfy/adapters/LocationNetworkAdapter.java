/*
 * Backs a ListView of SmartfyLocationNetwork items: getView reuses or inflates a
 * location_network_item row and hands all binding to the item's own updateListItem.
 */
package com.rendavel.apps.smartfy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;

import java.util.List;

/**
 * Shows each SmartfyLocationNetwork in a row inflated from location_network_item; the item fills the row itself.
 * The callers pass a view id as resource, which only ArrayAdapter's own getView would use.
 */
public class LocationNetworkAdapter extends ArrayAdapter<SmartfyLocationNetwork> {
	public LocationNetworkAdapter(Context context, int resource, List<SmartfyLocationNetwork> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is not reset here, so updateListItem has to set every view in the row, or
		// text left by an earlier network stays on screen.
		View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.location_network_item, parent, false);
		getItem(position).updateListItem(view);
		return view;
	}
}
