package com.framework.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small ORM base: the table is named after the runtime class, and its columns are the public
 * non-static String, int, long and double fields, inherited ones included. _id is the key.
 */
public abstract class AbstractDBModel implements Serializable {

	/** Page size of the queryAll form that takes only a page number. */
	public static final int DEFAULT_PAGE_COUNT = 10;

	public String _id;

	public String getTableName() {
		return getClass().getSimpleName();
	}

	/**
	 * The mapped fields, _id first when withId is set.
	 */
	private List<Field> fields(boolean withId) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || columnType(field) == null)
				continue;
			if (field.getName().equals("_id")) {
				if (withId)
					list.add(0, field);
			} else {
				list.add(field);
			}
		}
		return list;
	}

	private static String columnType(Field field) {
		Class<?> type = field.getType();
		if (type == String.class)
			return "TEXT";
		if (type == int.class || type == long.class)
			return "INTEGER";
		if (type == double.class)
			return "REAL";
		return null;
	}

	/**
	 * The fields that JSON parsing fills: every mapped field but _id, which callers set themselves.
	 */
	public Field[] getDeclaredFields() {
		List<Field> list = fields(false);
		return list.toArray(new Field[list.size()]);
	}

	/**
	 * Creates the table when missing, then adds each mapped field that it has no column for yet.
	 */
	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (_id TEXT PRIMARY KEY)");
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndex("name")).toLowerCase());
		}
		c.close();
		for (Field field : fields(false)) {
			if (!columns.contains(field.getName().toLowerCase()))
				db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + field.getName() + " " + columnType(field));
		}
	}

	private ContentValues toValues(Map excludeFields) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(true)) {
				if (excludeFields != null && excludeFields.containsKey(field.getName()))
					continue;
				Object value = field.get(this);
				if (value == null)
					values.putNull(field.getName());
				else
					values.put(field.getName(), value.toString());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return values;
	}

	public boolean saveToDB(SQLiteDatabase db) {
		return saveToDB(db, null);
	}

	/**
	 * Updates the row with this _id, leaving the columns named by excludeFields' keys as they are;
	 * when there is no such row, inserts one with every field.
	 */
	public boolean saveToDB(SQLiteDatabase db, Map excludeFields) {
		try {
			if (db.update(getTableName(), toValues(excludeFields), "_id = ?", new String[] { _id }) == 0)
				db.insertOrThrow(getTableName(), null, toValues(null));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Callers pass either a where clause such as "uuids = 'x'" or a bare _id.
	 */
	public boolean query(SQLiteDatabase db, String whereOrId) {
		if (whereOrId != null && whereOrId.contains("="))
			return query(db, whereOrId, null);
		return query(db, "_id = ?", new String[] { whereOrId });
	}

	/**
	 * Loads the first matching row into this bean; on a miss the fields stay as they were.
	 */
	public boolean query(SQLiteDatabase db, String where, String[] args) {
		Cursor c = db.query(getTableName(), null, where, args, null, null, null, "1");
		boolean found = c.moveToFirst();
		if (found)
			fillData(c);
		c.close();
		return found;
	}

	public ArrayList queryAll(SQLiteDatabase db) {
		return queryAll(db, null, null);
	}

	public ArrayList queryAll(SQLiteDatabase db, String where, String[] args) {
		return queryAll(db, where, args, null);
	}

	public ArrayList queryAll(SQLiteDatabase db, String where, String[] args, String orderBy) {
		return queryAll(db, where, args, orderBy, 0, 1);
	}

	public ArrayList queryAll(SQLiteDatabase db, String where, String[] args, String orderBy, int pageNum) {
		return queryAll(db, where, args, orderBy, DEFAULT_PAGE_COUNT, pageNum);
	}

	/**
	 * Page pageNum, counted from 1, of pageCount rows; a pageCount of 0 or less gives all rows. A
	 * null db gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList queryAll(SQLiteDatabase db, String where, String[] args, String orderBy, int pageCount, int pageNum) {
		ArrayList list = new ArrayList();
		if (db == null)
			return list;
		String limit = pageCount > 0 ? (pageNum - 1) * pageCount + "," + pageCount : null;
		Cursor c = db.query(getTableName(), null, where, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				AbstractDBModel bean = getClass().getDeclaredConstructor().newInstance();
				bean.fillData(c);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteAll(SQLiteDatabase db) {
		db.delete(getTableName(), null, null);
	}

	public void deleteById(SQLiteDatabase db, String id) {
		db.delete(getTableName(), "_id = ?", new String[] { id });
	}

	public void deleteByWhereClause(SQLiteDatabase db, String where, String[] args) {
		db.delete(getTableName(), where, args);
	}

	/**
	 * Copies the cursor's current row into the fields that have a column in it.
	 */
	public void fillData(Cursor c) {
		try {
			for (Field field : fields(true)) {
				int index = c.getColumnIndex(field.getName());
				if (index < 0)
					continue;
				Class<?> type = field.getType();
				if (type == String.class)
					field.set(this, c.getString(index));
				else if (type == int.class)
					field.setInt(this, c.getInt(index));
				else if (type == long.class)
					field.setLong(this, c.getLong(index));
				else
					field.setDouble(this, c.getDouble(index));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
