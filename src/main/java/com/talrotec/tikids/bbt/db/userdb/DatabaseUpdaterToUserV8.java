/*
 * Upgrades the user database to version 8 by adding four attachment columns to SchoolInformBean.
 * Any chained updater runs first.
 */
package com.talrotec.tikids.bbt.db.userdb;

import android.database.sqlite.SQLiteDatabase;

import com.talrotec.tikids.bbt.db.DatabaseUpdater;

/** 
 * User数据库升级到V8
 */

public class DatabaseUpdaterToUserV8 extends DatabaseUpdater{
	
	SQLiteDatabase db;
	
	int newVersion;
	
	public DatabaseUpdaterToUserV8(){
		
	}
	
	public DatabaseUpdaterToUserV8(SQLiteDatabase db,int newVersion){
		this.db=db;
		this.newVersion=newVersion;
	}

	@Override
	public void update() {
		if (getmUpdater() != null) {
			getmUpdater().update();
		}
		
		// The defaults give existing rows '' (or '0' for affixLength) instead of NULL.
		db.execSQL("ALTER TABLE  SchoolInformBean  ADD COLUMN affixPathName TEXT default ''");
		db.execSQL("ALTER TABLE  SchoolInformBean  ADD COLUMN affixFileName TEXT default ''");
		db.execSQL("ALTER TABLE  SchoolInformBean  ADD COLUMN affixFileType  TEXT default ''");
		// affixLength is a TEXT column, so its default is the string '0', not a number.
		db.execSQL("ALTER TABLE  SchoolInformBean  ADD COLUMN affixLength TEXT default '0'");
	}
	
	

}
