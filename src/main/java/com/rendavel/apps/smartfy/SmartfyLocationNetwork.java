/*
 * Models one network entry linked to a location by its id, stored in its own table with an SSID, a
 * BSSID and a strict flag. As in the location class, load() parses vData after super.load(), and
 * save() copies the fields into vData before super.save(). The location class builds these entries
 * through getList with a WHERE clause on the location column.
 */
package com.rendavel.apps.smartfy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.rendavel.apps.smartfy.helpers.DatabaseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartfyLocationNetwork extends DatabaseObject {
	private Integer location;
	private String essid;
	private String bssid;
	private Boolean strict;
	
	// constructs a new location network item
	public SmartfyLocationNetwork(final Context context) {
		super(context);
		vTable = "location_networks";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = 2325622658201820014L;
			{
				put("location"	, "INTEGER");
				put("essid"		, "TINYINT");
				put("bssid"		, "TINYINT");
				put("strict"	, "TINYINT");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.bssid	= "";
		this.strict	= false;
	}
	
	public SmartfyLocationNetwork(final Context context, final Integer id) {
		super(context);
		vTable = "location_networks";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = 2325622658201820014L;
			{
				put("location"	, "INTEGER");
				put("essid"		, "TINYINT");
				put("bssid"		, "TINYINT");
				put("strict"	, "TINYINT");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.bssid	= "";
		this.strict	= false;
		
		this.init(id);
	}
	
	/**
	 * Builds an unsaved entry from the given values; nothing is written until save(), which needs
	 * location and strict to be non-null.
	 */
	public SmartfyLocationNetwork(final Context context, final Integer location, final String essid, final String bssid, final Boolean strict) {
		super(context);
		vTable = "location_networks";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = 2325622658201820014L;
			{
				put("location"	, "INTEGER");
				put("essid"		, "TINYINT");
				put("bssid"		, "TINYINT");
				put("strict"	, "TINYINT");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.bssid	= "";
		this.strict	= false;
		
		this.location = location;
		this.essid = essid;
		this.bssid = bssid;
		this.strict = strict;
	}
	
	/**
	 * Loads through init(sql) instead of by id.
	 */
	public SmartfyLocationNetwork(final Context context, final String sql) {
		super(context);
		vTable = "location_networks";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = 2325622658201820014L;
			{
				put("location"	, "INTEGER");
				put("essid"		, "TINYINT");
				put("bssid"		, "TINYINT");
				put("strict"	, "TINYINT");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.bssid	= "";
		this.strict	= false;
		
		this.init(sql);
	}
	
	// gets a list of the location networks matching the given filters
	public ArrayList<SmartfyLocationNetwork> getList(Context context, String filters) {
		ArrayList<Integer> IDs = this.getIdList(filters);
		ArrayList<SmartfyLocationNetwork> networks = new ArrayList<SmartfyLocationNetwork>();
		// Each id becomes a separate instance that loads its own row through the id constructor.
		for (Integer i:IDs) networks.add(new SmartfyLocationNetwork(context, i));
		
		return networks;
	}
	public ArrayList<SmartfyLocationNetwork> getList(Context context) { return this.getList(context, ""); }
	
	@Override
	public void load() {
		super.load();
		this.location = Integer.valueOf(this.vData.get("location"));
		this.essid = this.vData.get("essid");
		this.bssid = this.vData.get("bssid");
		// Boolean.valueOf turns anything other than true, including null, into false.
		this.strict = Boolean.valueOf(this.vData.get("strict"));
	}
	
	@Override
	public void save() {
		this.vData.put("location", this.location.toString());
		this.vData.put("essid", this.essid);
		this.vData.put("bssid", this.bssid);
		this.vData.put("strict", this.strict.toString());
		super.save();
	}
	
	// accessor methods
	public String getSsid() { return this.essid; }
	public Integer getLocation() { return this.location; }
	
	// updates a single list item within a view
	public void updateListItem(View view) {
		TextView nameLabel = (TextView)view.findViewById(R.id.locationNetworkSsidLabel);
		nameLabel.setText(this.essid);
		
		TextView statusLabel = (TextView)view.findViewById(R.id.locationNetworkOtherLabel);
		// An empty BSSID labels the entry as covering every network with that SSID; bssid must be
		// non-null at this point.
		if (this.bssid.length() > 0) {
			statusLabel.setText("strict match: " + this.bssid);
		} else {
			statusLabel.setText("all networks with this SSID");
		}
	}

	@Override
	public void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is kept when upgrading to version 2 or 3 and is otherwise dropped and
		// recreated, which loses its rows; for example, a newVersion of 4 rebuilds it.
		if (newVersion < 2 || newVersion > 3) {
			db.execSQL("DROP TABLE IF EXISTS " + vTable);
    		this.onCreateUser(db);
		}
	}
}
