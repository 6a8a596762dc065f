/*
 * Checks the SQLite model base class through a subclass, Kid, on in-memory databases under
 * Robolectric. The tests cover adding missing columns to an older table, saving by id as
 * insert-or-update, queries by id or by where clause, columns kept out of an update, and paging of
 * queryAll.
 */
package com.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractDBModelTest {

	public static class Base extends AbstractDBModel {
		public String name;
	}

	public static class Kid extends Base {
		public static final int CONSTANT = 1;
		public int clic;
		public long born;
		public double height;
		/**
		 * A static constant and a list field sit beside the column fields; the tests save and read
		 * Kid with both present.
		 */
		public List<String> notAColumn;

		static Kid of(String id, String name, int clic) {
			Kid kid = new Kid();
			kid._id = id;
			kid.name = name;
			kid.clic = clic;
			return kid;
		}
	}

	@Test
	public void createTableAddsMissingColumnsAndSaveIsAnUpsert() {
		// A null path opens an in-memory database, so each test starts empty.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Kid (_id TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("INSERT INTO Kid (_id, name) VALUES ('old', 'from v1')");
		// The table already exists with two of Kid's columns and one row. Two calls must add the
		// missing columns, then add nothing more, without failing.
		new Kid().createTable(db);
		new Kid().createTable(db);

		Kid kid = Kid.of("k1", "小明", 1);
		kid.born = 1234567890123L;
		kid.height = 98.5;
		assertTrue(kid.saveToDB(db));
		kid.name = "小明明";
		assertTrue(kid.saveToDB(db));
		// Two rows, the old one and k1, show that the second save updated k1 rather than inserting
		// a copy.
		assertEquals(2, new Kid().queryAll(db).size());

		Kid read = new Kid();
		assertTrue(read.query(db, "k1"));
		assertEquals("小明明", read.name);
		assertEquals(1234567890123L, read.born);
		assertEquals(98.5, read.height, 0);
		// The same query method takes a where clause as well as an id.
		assertTrue(read.query(db, "name = 'from v1'"));
		assertEquals("old", read._id);

		Kid missing = new Kid();
		assertFalse(missing.query(db, "nobody"));
		// A failed query leaves the object unfilled.
		assertNull(missing._id);
	}

	@Test
	public void excludedFieldsKeepTheirStoredValueOnlyOnUpdate() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		new Kid().createTable(db);
		Kid.of("k1", "a", 1).saveToDB(db);
		// Excluding clic keeps k1's stored 1 on this update. The insert of k2 just below still
		// writes its 5.
		Kid.of("k1", "b", 0).saveToDB(db, Collections.singletonMap("clic", 0));
		Kid.of("k2", "c", 5).saveToDB(db, Collections.singletonMap("clic", 0));

		List<Kid> kids = new Kid().queryAll(db, null, null, "_id");
		assertEquals("b", kids.get(0).name);
		assertEquals(1, kids.get(0).clic);
		assertEquals(5, kids.get(1).clic);
	}

	@Test
	public void queryAllPagesFromOneAndNonPositiveCountMeansAll() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		new Kid().createTable(db);
		for (int i = 0; i < 25; i++) {
			Kid.of(String.format("k%02d", i), "n", i).saveToDB(db);
		}
		// Ten rows per page, counting pages from 1: page 3 of 25 rows holds rows 20 to 24.
		List<Kid> page3 = new Kid().queryAll(db, null, null, "_id", 10, 3);
		assertEquals(5, page3.size());
		assertEquals("k20", page3.get(0)._id);
		// With one number, page 2 begins at the eleventh row, k10.
		assertEquals("k10", ((Kid) new Kid().queryAll(db, null, null, "_id", 2).get(0))._id);
		// A count of -1 returns all 25 rows.
		assertEquals(25, new Kid().queryAll(db, null, null, "_id", -1, 1).size());
		assertEquals(3, new Kid().queryAll(db, "clic < ?", new String[] { "3" }).size());
		// A null database gives an empty list, not an exception.
		assertEquals(0, new Kid().queryAll(null).size());
	}
}
