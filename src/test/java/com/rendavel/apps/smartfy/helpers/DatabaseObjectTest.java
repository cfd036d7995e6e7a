/*
 * Checks, under Robolectric, the database helper and the location and network records stored
 * through it. Saving inserts a row, then updates that same row by id. Loading works either by id
 * or by a SQL string whose {table} placeholder is given the record's table. Deleting removes only
 * one row. Upgrading or deleting everything drops tables, which are made again on next use.
 */
package com.rendavel.apps.smartfy.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.SmartfyLocation;
import com.rendavel.apps.smartfy.SmartfyLocationNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseObjectTest {
	private Context context;

	@Before
	public void createTables() {
		context = Fixtures.context();
		// initialize runs before each test, so the tables exist before any save.
		new DatabaseObject(context).initialize();
	}

	@Test
	public void saveInsertsANewRowThenUpdatesTheSameRow() {
		SmartfyLocation location = new SmartfyLocation(context);
		// A name with an apostrophe must not break the insert.
		location.setLocationName("O'Brien's");
		location.save();
		Integer id = location.getID();
		assertTrue(id > 0);

		location.setLocationName("Cafe");
		location.save();

		// Saving again keeps the id and updates in place: there is still one row, now renamed.
		assertEquals(id, location.getID());
		assertEquals(1, location.getList(context).size());
		assertEquals("Cafe", new SmartfyLocation(context, id).getLocationName());
	}

	@Test
	public void loadFindsARowByIdOrSqlAndLeavesNoMatchUnloaded() {
		new SmartfyLocationNetwork(context, 3, "Cafe", "", false).save();
		SmartfyLocationNetwork second = new SmartfyLocationNetwork(context, 4, "Office", "", false);
		second.save();

		SmartfyLocationNetwork byId = new SmartfyLocationNetwork(context, second.getID());
		assertEquals("Office", byId.getSsid());
		assertEquals(4, (int) byId.getLocation());
		// {table} is replaced by the network table's name. LIKE matches 'cafe' against "Cafe" here
		// because SQLite's LIKE ignores ASCII case by default.
		SmartfyLocationNetwork bySql = new SmartfyLocationNetwork(context, "SELECT * FROM {table} WHERE essid LIKE 'cafe'");
		assertEquals(3, (int) bySql.getLocation());

		// An unknown id of 99 and an id of 0 both leave the record unloaded.
		assertFalse(new SmartfyLocationNetwork(context, 99).hasLoaded());
		assertFalse(new SmartfyLocationNetwork(context, 0).hasLoaded());
		SmartfyLocationNetwork none = new SmartfyLocationNetwork(context, "SELECT * FROM {table} WHERE essid = 'Nope'");
		assertFalse(none.hasLoaded());
		// A query with no match leaves the id null.
		assertNull(none.getID());
	}

	@Test
	public void deleteRemovesOnlyItsOwnRow() {
		SmartfyLocationNetwork cafe = new SmartfyLocationNetwork(context, 3, "Cafe", "", false);
		cafe.save();
		new SmartfyLocationNetwork(context, 3, "Office", "", false).save();

		cafe.delete();

		assertFalse(new SmartfyLocationNetwork(context, cafe.getID()).hasLoaded());
		// getList lists every row of the table, and only the Office row is left.
		assertEquals(1, new SmartfyLocationNetwork(context).getList(context).size());
	}

	@Test
	public void aDroppedTableIsCreatedAgainOnUpgradeAndOnDeleteEverything() {
		SmartfyLocation gym = Fixtures.location("Gym", "GymNet");

		// Neither class adds columns past version 3, so both drop their table.
		DatabaseObject helper = new DatabaseObject(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// After the upgrade, the location list is empty and a network can still be saved, so the
		// dropped network table comes back on the next save.
		helper.onUpgrade(db, 3, 4);
		db.close();
		assertEquals(0, gym.getList(context).size());
		new SmartfyLocationNetwork(context, 3, "Cafe", "", false).save();
		assertEquals(1, new SmartfyLocationNetwork(context).getList(context).size());

		// deleteEverything empties the locations. A new location can still be made afterwards, so
		// its table is made again as well.
		gym.deleteEverything();
		assertEquals(0, gym.getList(context).size());
		assertEquals("Office", Fixtures.location("Office").getLocationName());
	}
}
