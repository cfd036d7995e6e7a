/*
 * Maps simple records to rows of a SQLite table in the "Smartfy" database, schema version 3.
 * vTable and vFields, left null here, name the table and its columns; a record loads one row into
 * vData by ID or by a query and writes vData back with save(). vID stays null until a load or an
 * insert fills it, and save() uses it to choose between INSERT and UPDATE. Schema creation and
 * upgrades run through a plain DatabaseObject, which builds each class in Users by reflection and
 * has it create or recreate its own table.
 */
package com.rendavel.apps.smartfy.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseObject extends SQLiteOpenHelper {

	protected final static String vDB = "Smartfy";
	protected Integer vID = null;
	protected String vTable = null;
	protected Map<String, String> vFields = null;
    protected Map<String, String> vData = null;
    
    // Classes whose tables are created and upgraded through this helper
    private ArrayList<String> Users = new ArrayList<String>();
    protected Context context;

    public DatabaseObject(Context context){
    	super(context, vDB, null, 3);
    	this.Users.add("com.rendavel.apps.smartfy.SmartfyLocation");
    	this.Users.add("com.rendavel.apps.smartfy.SmartfyLocationNetwork");
        this.context = context;
        vData = new HashMap<String, String>();
    }
    /**
     * onCreate builds tables only when a plain DatabaseObject opens the database first; if a
     * subclass instance opens it first, table creation is skipped.
     */
    public void initialize() {
    	SQLiteDatabase db = this.getWritableDatabase();    
    	db.close();
    }
    public DatabaseObject(Context context, Integer objectID) {
        this(context);
    }
    /**
     * Loads only for a positive ID; otherwise it just logs and the record stays unloaded.
     */
    protected void init(Integer objectID) {
        if (objectID != null && objectID > 0) {
            this.loadWithID(objectID);
        } else {
            Debug.log("[DB] Invalid ID: " + objectID);
        }
    }
    protected void init(String sql) {
        this.loadWithSQL(sql);
    }
    public Integer getID() {
        return vID;
    }
    /**
     * filters is appended raw after the table name, so "WHERE x = 1" gives SELECT * FROM table
     * WHERE x = 1; returns every matching id, or an empty list.
     */
    protected ArrayList<Integer> getIdList(String filters) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "SELECT * FROM " + vTable + " " + filters;
	    ArrayList<Integer> IDs = new ArrayList<Integer>();
	    Cursor cur = db.rawQuery( sql, new String[0] );
	    if (cur.moveToFirst()) {
	    	do {
				IDs.add(cur.getInt(cur.getColumnIndex("id")));
	    	} while (cur.moveToNext());
	    }
	    cur.close();
	    db.close();    
	    return IDs;
    }
    /**
     * Deletes only a stored record with a positive vID; the id is passed as a quoted literal such
     * as '5'.
     */
    public void delete() {
	if (vID > 0) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "DELETE FROM " + vTable + 
	    		" WHERE id = " + 
	    		DatabaseUtils.sqlEscapeString(vID.toString());
	    db.execSQL( 
	    		sql 
	    	);
	    db.close();
	}
    }
    
    /**
     * Drops the table, compacts the file with VACUUM and recreates the table empty, so all rows
     * are lost but the table still exists.
     */
    public void deleteEverything() {
    	    	
	    SQLiteDatabase db = this.getWritableDatabase();
	    String sql = "DROP TABLE " + vTable ;
	    db.execSQL( 
	    		sql 
	    	);
	    sql = "VACUUM";
	    db.execSQL( 
	    		sql, 
	    		new String[0] 
	    	);
	    onCreateUser(db);
	    db.close();
    }
    protected void loadWithID(Integer objectID) {
    	String sql = "SELECT * FROM " + vTable + " WHERE id = " +  DatabaseUtils.sqlEscapeString(objectID.toString());
    	this.loadWithSQL(sql);
    }
    /**
     * {table} in the query is replaced by vTable. Only the first row is read: a positive id sets
     * vID, copies each vFields column into vData as a string, then calls load(). With no row, vID
     * and vData stay as they were.
     */
    protected void loadWithSQL(String sql) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cur = db.rawQuery( 
	    		sql.replace("{table}", vTable), 
	    		new String[] {}
	    	);
	    Integer objectID;
	    if (cur.moveToFirst()) {
	    	objectID = cur.getInt(cur.getColumnIndex("id"));
	    	if (objectID != null && objectID > 0) {
    			vID = objectID;
		    	for(String key : vFields.keySet() ) {
		    		vData.put(key, cur.getString(cur.getColumnIndex(key)));
		    	}
		    	this.load();
	    	}
	    }
	    cur.close();
	    db.close();    	
    }
    public Boolean hasLoaded() {
        return vID != null && vID > 0;
    }
    /**
     * Hook run after a row is copied into vData; it does nothing here.
     */
    protected void load() {
    	
    }
    // Strips a trailing comma
    protected String fixSQL(String sql) {
    	// Removes one comma only, so "a,b," becomes "a,b"; sql must be non-empty.
    	return sql.substring(sql.length() - 1).contentEquals(",") ? sql.substring(0, sql.length() - 1) : sql;
    }
    /**
     * With vFields null nothing is written. Both loops walk the same unchanged keySet, so columns
     * and values line up, and any field missing from vData is written as ''. For example, fields
     * name and essid with only essid set give INSERT INTO t (name,essid) VALUES ('','Home');
     */
    public void save() {
    	String sql = "";
    	if (this.vFields == null) {
    		Debug.log("NO FIELDS");
    	}
    	else {
		    SQLiteDatabase db = this.getWritableDatabase();
	    	if (this.vID == null) {
	        	sql += "INSERT INTO " + vTable + " (";
	        	for(String key : this.vFields.keySet() ) {	            	
	        		sql += key + ",";
	        	}
		        sql = fixSQL(sql);
	        	sql += ") VALUES (";		        	
	        	for(String key : this.vFields.keySet() ) {	 
		            if (vData.containsKey(key))
		            	sql += DatabaseUtils.sqlEscapeString(vData.get(key)) + ",";
		            else
				        sql += "'',";
	        	}
		        sql = fixSQL(sql);
	        	sql += ");";
	    	} else {
	        	sql += "UPDATE " + vTable + " SET ";
	        	for(String key : this.vFields.keySet() ) {	            	
	        		sql += key + " = ";
		            if (vData.containsKey(key))
		            	sql += DatabaseUtils.sqlEscapeString(vData.get(key)) + ",";
			        else
				        sql += "'',";		            
	        	}
		        sql = fixSQL(sql);
	        	sql += " WHERE id = '" + vID + "'";
	    	}
	        db.execSQL( sql );
	        if (vID == null) {
		        // last_insert_rowid() is per connection, so it has to run on this db before
		        // close() to read the new row's id.
		        sql = "select last_insert_rowid() AS id";
			    Cursor cur = db.rawQuery( sql, new String[] {} );
			    cur.moveToFirst();
			    vID = cur.getInt(0);
			    cur.close();
	        }
		    db.close();
	    }
    }
    @Override
    public void onCreate(SQLiteDatabase db){
        // Each class in Users needs a public (Context) constructor; a class that fails is logged
        // and skipped, and the rest still get their tables.
        if (this.getClass().getName().equals("com.rendavel.apps.smartfy.helpers.DatabaseObject")) {
        	for(String userClass : this.Users) {
        		try {
		        	DatabaseObject userObject =  (DatabaseObject)Class.forName(userClass).getConstructor( Context.class ).newInstance( context );
		        	userObject.onCreateUser(db);
        		} catch(Exception e) {
        			Debug.log("Reflection error in onCreate" , e);
        		}
        	}
        }
    }
    public void onCreateUser(SQLiteDatabase db) {
        if (vTable != null) {
        	// Columns have no declared types, for example CREATE TABLE t(id INTEGER PRIMARY KEY
        	// AUTOINCREMENT, name, essid).
        	String sql = "CREATE TABLE "+vTable+"(id INTEGER PRIMARY KEY AUTOINCREMENT";
        	if (vFields != null) {
	        	for(String key : vFields.keySet() ) {
	        		sql += ", " + key;
	        	}
        	}
        	sql += ");";
        	db.execSQL(sql);
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if (this.getClass().getName().equals("com.rendavel.apps.smartfy.helpers.DatabaseObject")) {
        	for(String userClass : this.Users) {
        		try {
		        	DatabaseObject userObject =  (DatabaseObject)Class.forName(userClass).getConstructor( Context.class ).newInstance( context );
		        	userObject.onUpgradeUser(db, oldVersion, newVersion);
        		} catch(Exception e) {
        			Debug.log("Reflection error in onUpgrade" , e);
        		}
        	}
        }
    }
    /**
     * Any version change drops the table and recreates it empty, so stored rows are lost.
     */
    public void onUpgradeUser(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + vTable);
        onCreateUser(db);
    }

}
