/*
 * Models a stored location profile: one row of volume, vibration, sound, wallpaper and quiet-hours
 * settings, plus the network entries linked to it. Each constructor sets up the column map and
 * in-memory defaults. The id and SQL constructors then call the inherited init and, except for id
 * 1, fetch the linked networks by location id. load() turns the string map vData into typed fields
 * after super.load() has filled it, and save() writes the typed fields back into vData before
 * super.save(), so every value round-trips as a string. The remaining methods answer enabled,
 * active and quiet-time questions and render one list row.
 */
package com.rendavel.apps.smartfy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.rendavel.apps.smartfy.activities.SmartfyActivity;
import com.rendavel.apps.smartfy.helpers.DatabaseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Id 1 is treated throughout as the default location: it never loads networks and counts as
 * enabled without them.
 */
public class SmartfyLocation extends DatabaseObject {
	private String locationName;
	private Boolean enabled;
	/**
	 * These are Integers so that save() can call toString() on them, which means none of them may
	 * be null when save() runs.
	 */
	private Integer ringerVolume, notificationVolume, mediaVolume, alarmVolume, vibration;
	private ArrayList<SmartfyLocationNetwork> networks;
	private String wallpaper, ringtone, notificationSound, alarmSound;
	private Integer quietVibration;
	private Boolean quietRinger, quietNotification;
	private String quietWallpaper, quietStartTime, quietEndTime;
	
	// constructs a new location item
	public SmartfyLocation(final Context context) {
		super(context);
		vTable = "locations";
		// The keys must match those read in load() and written in save(), and the columns that
		// onUpgradeUser adds appear here as well.
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = -1558675299265687175L;
			{
				put("enabled"			, "TINYINT");
				put("locationname"		, "VARCHAR(128)");
				put("ringervolume"		, "TINYINT");
				put("notificationvolume", "TINYINT");
				put("mediavolume"		, "TINYINT");
				put("alarmvolume"		, "TINYINT");
				put("vibration"			, "TINYINT");
				put("wallpaper"			, "VARCHAR(256)");
				put("ringtone"			, "VARCHAR(256)");
				put("notificationsound"	, "VARCHAR(256)");
				put("alarmsound"		, "VARCHAR(256)");
				put("quietstarttime"	, "VARCHAR(5)");
				put("quietendtime"		, "VARCHAR(5)");
				put("quietvibration"	, "TINYINT");
				put("quietringer"		, "TINYINT");
				put("quietnotification"	, "TINYINT");
				put("quietwallpaper"	, "VARCHAR(256)");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.networks = new ArrayList<SmartfyLocationNetwork>();
		this.enabled = true;
		// These are starting values; load() overwrites them for a stored row, and an unsaved
		// location keeps them until a setter changes them.
		this.ringerVolume = -1;
		this.notificationVolume = -2;
		this.mediaVolume = -2;
		this.alarmVolume = -2;
		this.vibration = 0;
		this.wallpaper = "";
		this.ringtone = "";
		this.notificationSound = "";
		this.alarmSound = "";
		this.quietVibration = 0;
		this.quietRinger = true;
		this.quietNotification = true;
		this.quietWallpaper = "";
		this.quietStartTime = "";
		this.quietEndTime = "";
	}
	
	/**
	 * Loads the row with the given id through init(id) and then fetches its networks. The id must
	 * be non-null, since the comparison with 1 unboxes it.
	 */
	public SmartfyLocation(final Context context, final Integer id) {
		super(context);
		vTable = "locations";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = -1558675299265687175L;
			{
				put("enabled"			, "TINYINT");
				put("locationname"		, "VARCHAR(128)");
				put("ringervolume"		, "TINYINT");
				put("notificationvolume", "TINYINT");
				put("mediavolume"		, "TINYINT");
				put("alarmvolume"		, "TINYINT");
				put("vibration"			, "TINYINT");
				put("wallpaper"			, "VARCHAR(256)");
				put("ringtone"			, "VARCHAR(256)");
				put("notificationsound"	, "VARCHAR(256)");
				put("alarmsound"		, "VARCHAR(256)");
				put("quietstarttime"	, "VARCHAR(5)");
				put("quietendtime"		, "VARCHAR(5)");
				put("quietvibration"	, "TINYINT");
				put("quietringer"		, "TINYINT");
				put("quietnotification"	, "TINYINT");
				put("quietwallpaper"	, "VARCHAR(256)");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.networks = new ArrayList<SmartfyLocationNetwork>();
		this.enabled = true;
		this.ringerVolume = -1;
		this.notificationVolume = -2;
		this.mediaVolume = -2;
		this.alarmVolume = -2;
		this.vibration = 0;
		this.wallpaper = "";
		this.ringtone = "";
		this.notificationSound = "";
		this.alarmSound = "";
		this.quietVibration = 0;
		this.quietRinger = true;
		this.quietNotification = true;
		this.quietWallpaper = "";
		this.quietStartTime = "";
		this.quietEndTime = "";
		
		init(id);
		
		if (id != 1) { // load all networks if this is not the default location
			SmartfyLocationNetwork networkList = new SmartfyLocationNetwork(context);
			// The filter is passed as a raw WHERE clause; for id 5 it becomes WHERE location =
			// '5'.
			this.networks = networkList.getList(context, "WHERE location = '" + id + "'");
		}
	}
	
	/**
	 * Loads through init(sql) instead of an id; while hasLoaded() is false the network list stays
	 * empty and no network query runs.
	 */
	public SmartfyLocation(final Context context, final String sql) {
		super(context);
		vTable = "locations";
		vFields = new HashMap<String, String>() { // override for explicit field definition
			private static final long serialVersionUID = -1558675299265687175L;
			{
				put("enabled"			, "TINYINT");
				put("locationname"		, "VARCHAR(128)");
				put("ringervolume"		, "TINYINT");
				put("notificationvolume", "TINYINT");
				put("mediavolume"		, "TINYINT");
				put("alarmvolume"		, "TINYINT");
				put("vibration"			, "TINYINT");
				put("wallpaper"			, "VARCHAR(256)");
				put("ringtone"			, "VARCHAR(256)");
				put("notificationsound"	, "VARCHAR(256)");
				put("alarmsound"		, "VARCHAR(256)");
				put("quietstarttime"	, "VARCHAR(5)");
				put("quietendtime"		, "VARCHAR(5)");
				put("quietvibration"	, "TINYINT");
				put("quietringer"		, "TINYINT");
				put("quietnotification"	, "TINYINT");
				put("quietwallpaper"	, "VARCHAR(256)");
			}
		};
		this.vData	= new HashMap<String, String>();
		this.networks = new ArrayList<SmartfyLocationNetwork>();
		this.enabled = true;
		this.ringerVolume = -1;
		this.notificationVolume = -2;
		this.mediaVolume = -2;
		this.alarmVolume = -2;
		this.vibration = 0;
		this.wallpaper = "";
		this.ringtone = "";
		this.notificationSound = "";
		this.alarmSound = "";
		this.quietVibration = 0;
		this.quietRinger = true;
		this.quietNotification = true;
		this.quietWallpaper = "";
		this.quietStartTime = "";
		this.quietEndTime = "";
		init(sql);
		
		if (this.hasLoaded() && this.getID() != 1) { // load all networks if this is not the default location
			SmartfyLocationNetwork networkList = new SmartfyLocationNetwork(context);
			this.networks = networkList.getList(context, "WHERE location = '" + this.getID() + "'");
		}
	}
	
	// gets a list of the locations matching the given filters
	public ArrayList<SmartfyLocation> getList(Context context, String filters) {
		// Runs one query for matching ids, then builds each location through the id constructor.
		// Every result therefore loads its own row and, except for id 1, runs its own network
		// query.
		ArrayList<Integer> IDs = this.getIdList(filters);
		ArrayList<SmartfyLocation> locations = new ArrayList<SmartfyLocation>();
		for (Integer i:IDs) locations.add(new SmartfyLocation(context, i));
		
		return locations;
	}
	public ArrayList<SmartfyLocation> getList(Context context) { return this.getList(context, ""); }
	
	@Override
	public void load() {
		// super.load() has to run first, because every line below parses values that it leaves in
		// vData.
		super.load();
		
		// interpret data
		this.enabled = Boolean.valueOf(this.vData.get("enabled"));
		this.locationName = this.vData.get("locationname");
		// Integer.valueOf throws NumberFormatException for null or non-numeric text, so these
		// columns must hold digits.
		this.ringerVolume = Integer.valueOf(this.vData.get("ringervolume"));
		this.notificationVolume = Integer.valueOf(this.vData.get("notificationvolume"));
		this.mediaVolume = Integer.valueOf(this.vData.get("mediavolume"));
		this.alarmVolume = Integer.valueOf(this.vData.get("alarmvolume"));
		this.vibration = Integer.valueOf(this.vData.get("vibration"));
		// String columns are copied as they are and may become null, which is why the has* checks
		// and save() guard the sound fields.
		this.wallpaper = this.vData.get("wallpaper");
		this.ringtone = this.vData.get("ringtone");
		this.notificationSound = this.vData.get("notificationsound");
		this.alarmSound = this.vData.get("alarmsound");
		this.quietVibration = Integer.valueOf(this.vData.get("quietvibration"));
		this.quietRinger = Boolean.valueOf(this.vData.get("quietringer"));
		this.quietNotification = Boolean.valueOf(this.vData.get("quietnotification"));
		this.quietWallpaper = this.vData.get("quietwallpaper");
		this.quietStartTime = this.vData.get("quietstarttime");
		this.quietEndTime = this.vData.get("quietendtime");
	}
	
	@Override
	public void save() {
		// avoid null exceptions for null-able argument
		if (this.ringtone == null) this.ringtone = "";
		if (this.notificationSound == null) this.notificationSound = "";
		if (this.alarmSound == null) this.alarmSound = "";
		
		// make sure the data buffer has the correct values to save to database
		this.vData.put("enabled", this.enabled.toString());
		this.vData.put("locationname", this.locationName);
		this.vData.put("ringervolume", this.ringerVolume.toString());
		this.vData.put("notificationvolume", this.notificationVolume.toString());
		this.vData.put("mediavolume", this.mediaVolume.toString());
		this.vData.put("alarmvolume", this.alarmVolume.toString());
		this.vData.put("vibration", this.vibration.toString());
		this.vData.put("wallpaper", this.wallpaper);
		this.vData.put("ringtone", this.ringtone);
		this.vData.put("notificationsound", this.notificationSound);
		this.vData.put("alarmsound", this.alarmSound);
		this.vData.put("quietvibration", this.quietVibration.toString());
		this.vData.put("quietringer", this.quietRinger.toString());
		this.vData.put("quietnotification", this.quietNotification.toString());
		this.vData.put("quietwallpaper", this.quietWallpaper);
		this.vData.put("quietstarttime", this.quietStartTime);
		this.vData.put("quietendtime", this.quietEndTime);
		super.save();
	}
	
	// reloads all the networks for the location
	public void reloadNetworks() {
		SmartfyLocationNetwork networkList = new SmartfyLocationNetwork(context);
		// Unlike the constructors, this also queries for id 1, and it replaces the list object, so
		// a list obtained earlier from getNetworks() no longer reflects this location.
		this.networks = networkList.getList(context, "WHERE location = '" + this.getID() + "'");
	}
	
	// deletes a location and every network set to the given location
	@Override
	public void delete() {
		// Linked networks are deleted before the location row, using the in-memory list; rows
		// linked after the last load or reloadNetworks() are not included.
		if (this.networks.size() > 0) for (SmartfyLocationNetwork network:this.networks) network.delete();
		super.delete();
	}
	
	// accessor methods
	public String getLocationName() { return this.locationName; }
	/**
	 * Returns the live list rather than a copy, so adding to it changes what isEnabled() and
	 * delete() see.
	 */
	public ArrayList<SmartfyLocationNetwork> getNetworks() { return this.networks; }
	public Integer getRingerVolume() { return this.ringerVolume; }
	public Integer getNotificationVolume() { return this.notificationVolume; }
	public Integer getMediaVolume() { return this.mediaVolume; }
	public Integer getAlarmVolume() { return this.alarmVolume; }
	public Integer getVibration() { return this.vibration; }
	public String getWallpaper() { return this.wallpaper; }
	public String getRingtone() { return this.ringtone; }
	public String getNotificationSound() { return this.notificationSound; }
	public String getAlarmSound() { return this.alarmSound; }
	/**
	 * True only for a non-null, non-empty value; save() stores a missing sound as an empty string.
	 */
	public Boolean hasRingtone() { return this.ringtone != null && this.ringtone.length() > 0; }
	public Boolean hasNotificationSound() { return this.notificationSound != null && this.notificationSound.length() > 0; }
	public Boolean hasAlarmSound() { return this.alarmSound != null && this.alarmSound.length() > 0; }
	public Integer getQuietVibration() { return this.quietVibration; }
	public Boolean getQuietRinger() { return this.quietRinger; }
	public Boolean getQuietNotification() { return this.quietNotification; }
	public String getQuietWallpaper() { return this.quietWallpaper; }
	public String getQuietStartTime() { return this.quietStartTime; }
	public String getQuietEndTime() { return this.quietEndTime; }
	
	// mutator methods
	public void setLocationName(String name) { this.locationName = name; }
	public void setRingerVolume(Integer vol) { this.ringerVolume = vol; }
	public void setNotificationVolume(Integer vol) { this.notificationVolume = vol; }
	public void setMediaVolume(Integer vol) { this.mediaVolume = vol; }
	public void setAlarmVolume(Integer vol) { this.alarmVolume = vol; }
	public void setVibration(Integer state) { this.vibration = state; }
	public void setWallpaper(String image) { this.wallpaper = image; }
	public void setRingtone(String tone) { this.ringtone = tone; }
	public void setNotificationSound(String tone) { this.notificationSound = tone; }
	public void setAlarmSound(String tone) { this.alarmSound = tone; }
	public void setQuietVibration(Integer state) { this.quietVibration = state; }
	public void setQuietRinger(Boolean state) { this.quietRinger = state; }
	public void setQuietNotification(Boolean state) { this.quietNotification = state; }
	public void setQuietWallpaper(String image) { this.quietWallpaper = image; }
	public void setQuietStartTime(String time) { this.quietStartTime = time; }
	public void setQuietEndTime(String time) { this.quietEndTime = time; }
	
	// enable/disable adjustment (a non-default location without networks never counts as enabled)
	public void enable(Boolean state) { this.enabled = state; }
	/**
	 * Example: location 5 with enabled set to true but no networks reports false, while location 1
	 * reports just its enabled flag.
	 */
	public Boolean isEnabled() { return (this.getID() == 1 || this.networks.size() > 0) && this.enabled; }
	
	// determines if this location is the active location to the system
	public Boolean isActive(Context context) { 
		// Matching is by name against the activeLocation preference, not by id, so two locations
		// with the same name would both report active.
		if (context == null) return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String activeLocation = prefs.getString("activeLocation", "");
		return activeLocation.equals(this.getLocationName());
	}
	
	// determines if the current time lies within the quiet time window
	public Boolean isInQuietTime() {
		// Only the start time is checked for emptiness. Both times are split on the colon into
		// hours and minutes, so a non-empty start needs an end in the same HH:MM form.
		if (this.getQuietStartTime().length() == 0) return false;
		Calendar currentCalendar = new GregorianCalendar();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		
		String[] start = this.getQuietStartTime().split(":");
		String[] end = this.getQuietEndTime().split(":");
		
		Integer sh = Integer.valueOf(start[0]), sm = Integer.valueOf(start[1]), eh = Integer.valueOf(end[0]), em = Integer.valueOf(end[1]);
		
		// Equal start and end times take this branch and never match, because no minute is both at
		// or after the start and before the same end.
		if (sh <= eh && (sh != eh || sm <= em)) { // start comes before end
			// The start is inclusive and the end exclusive. Example: 09:30 to 17:00 matches 09:30
			// through 16:59, but not 17:00.
			if (
				(
					currentCalendar.get(Calendar.HOUR_OF_DAY) > sh || 
					(
						currentCalendar.get(Calendar.HOUR_OF_DAY) == sh &&
						currentCalendar.get(Calendar.MINUTE) >= sm
					)
				) && 
				(
					currentCalendar.get(Calendar.HOUR_OF_DAY) < eh || 
					(
						currentCalendar.get(Calendar.HOUR_OF_DAY) == eh &&
						currentCalendar.get(Calendar.MINUTE) < em
					)
				)
			) return true; // current time comes after the start time and before the end time
		} else { // start comes after end
			// The window wraps past midnight. Example: 22:00 to 07:00 matches 23:15 (hour above
			// 22) and 06:59 (hour below 7), but not 07:00 or 12:00.
			if (
				(   
					currentCalendar.get(Calendar.HOUR_OF_DAY) > sh || 
					(
						currentCalendar.get(Calendar.HOUR_OF_DAY) == sh &&
						currentCalendar.get(Calendar.MINUTE) >= sm
					) 
				) || 
				(
					currentCalendar.get(Calendar.HOUR_OF_DAY) < eh || 
					(
						currentCalendar.get(Calendar.HOUR_OF_DAY) == eh &&
						currentCalendar.get(Calendar.MINUTE) < em
					)
				)
			) return true; // current time comes after the start time OR before the end time
		}
		return false;
	}
	
	// adds a network with the given SSID to this location
	public void addNetwork(String ssid) {
		// Only a location that already has a positive id can own networks; otherwise the call does
		// nothing. The new entry has an empty BSSID and strict set to false, and it is saved
		// before it is appended to the in-memory list.
		if (this.getID() > 0) {
			SmartfyLocationNetwork ln = new SmartfyLocationNetwork(context, this.getID(), ssid, "", false);
			ln.save();
			this.networks.add(ln);
		}
	}
	
	// updates a single list item within a view
	public void updateListItem(View view) {
		// With no activity instance the view is left unchanged, since the labels take their text
		// from it.
		if (SmartfyActivity.instance != null) {
			TextView nameLabel = (TextView)view.findViewById(R.id.locationNameLabel);
			nameLabel.setText(this.getLocationName());
			
			TextView statusLabel = (TextView)view.findViewById(R.id.statusLabel);
			
			Switch enabledSwitch = (Switch)view.findViewById(R.id.enabledSwitch);
			enabledSwitch.setChecked(this.isEnabled());
			enabledSwitch.setOnClickListener(null);
			enabledSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-default location without networks ignores the click, so neither the
					// stored flag nor isEnabled() changes.
					if (getID() > 1 && networks.size() == 0) return;
					Switch enabledSwitch = (Switch)v.findViewById(R.id.enabledSwitch);
					enable(enabledSwitch.isChecked());
					save();
					SmartfyActivity.instance.itemsChanged();
				}
			});
			
			// The active check comes first, so an active location shows as active even when
			// isEnabled() is false.
			if (this.isActive(SmartfyActivity.instance)) {
				statusLabel.setText(SmartfyActivity.instance.getString(R.string.active));
				statusLabel.setTextColor(0xFF6EF074);
			} else if (!this.isEnabled()) {
				statusLabel.setText(SmartfyActivity.instance.getString(R.string.disabled));
				statusLabel.setTextColor(0xFFF06E6E);
			} else {
				statusLabel.setText(SmartfyActivity.instance.getString(R.string.enabled));
				statusLabel.setTextColor(0xFF6ECBF0);
			}
			
			// The network count is appended after the status text; for example, two networks add
			// (nets: 2).
			if (this.getID() > 1) { // show network count if this is NOT the Default location
				statusLabel.setText(statusLabel.getText() + " (nets: " + this.networks.size() + ")");
			}
		}
	}
	
	@Override
	public void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade steps are cumulative. From version 1 or below both blocks run and five columns
		// are added, and from version 2 only the three sound columns are added. From version 3 or
		// above neither block runs, so the table is dropped and rebuilt through onCreateUser,
		// which discards the stored locations.
		boolean updated = false;
		if (oldVersion <= 1) {
			db.execSQL("ALTER TABLE " + vTable + " ADD COLUMN quietringer TINYINT");
			db.execSQL("ALTER TABLE " + vTable + " ADD COLUMN quietnotification TINYINT");
			updated = true;
		}
		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE " + vTable + " ADD COLUMN ringtone VARCHAR(256)");
			db.execSQL("ALTER TABLE " + vTable + " ADD COLUMN notificationsound VARCHAR(256)");
			db.execSQL("ALTER TABLE " + vTable + " ADD COLUMN alarmsound VARCHAR(256)");
			updated = true;
		}
		if (!updated) {
			db.execSQL("DROP TABLE IF EXISTS " + vTable);
			this.onCreateUser(db);
		}
	}
}
