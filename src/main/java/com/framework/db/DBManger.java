/*
 * Base SQLite helper that opens either the shared global.db or a per-user file named by the cached
 * user's name plus _db.db. Creating the database builds the sync timestamp table first and then
 * hands off to the subclass's onCreateTable. Upgrading reruns the same creation path.
 */
package com.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.framework.model.SyncTimeStampTableBean;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;

public abstract class DBManger extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "_db.db";
	private static final String GLOBAL_DATABASE_NAME = "global.db";

	public DBManger(Context context, int version) throws Exception {
		this(context, false, version);
	}

	public DBManger(Context context) throws Exception {
		this(context, false);
	}

	public DBManger(Context context, boolean global) throws Exception {
		this(context, global, DATABASE_VERSION);
	}

	/**
	 * All constructors end here, and a per-user database reads CacheManager's user bean at
	 * construction time. For example, user name u1 opens u1_db.db.
	 */
	public DBManger(Context context, boolean global, int version) throws Exception {
		super(context, global ? GLOBAL_DATABASE_NAME : (CacheManager.getInstance().getUserBean().getUserName() + DATABASE_NAME), null, version);
		KBMCLog.d("open db = ", global ? GLOBAL_DATABASE_NAME : (CacheManager.getInstance().getUserBean().getUserName() + DATABASE_NAME));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		new SyncTimeStampTableBean().createTable(db);

		onCreateTable(db);
	}

	/**
	 * Nothing is dropped here, so both createTable and onCreateTable run again on the existing
	 * database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		onCreate(db);

	}

	public abstract void onCreateTable(SQLiteDatabase db);
}
