/*
 * Upgrades the user database to version 7. It adds voice and content-type columns to
 * SplendidMomentsBean and a teacherMessage column to TodayGeneralSituationBean. Any chained
 * updater runs before these ALTER statements.
 */
package com.talrotec.tikids.bbt.db.userdb;

import android.database.sqlite.SQLiteDatabase;

import com.talrotec.tikids.bbt.db.DatabaseUpdater;

/** 
 * User数据库升级到V7
 */

public class DatabaseUpdaterToUserV7 extends DatabaseUpdater{
	
	SQLiteDatabase db;
	
	int newVersion;
	
	public DatabaseUpdaterToUserV7(){
		
	}
	
	public DatabaseUpdaterToUserV7(SQLiteDatabase db,int newVersion){
		this.db=db;
		this.newVersion=newVersion;
	}

	@Override
	public void update() {
		// Running the chained updater first keeps upgrades in version order, so earlier columns
		// exist before these are added.
		if (getmUpdater() != null) {
			getmUpdater().update();
		}
		
		// ADD COLUMN fails with an SQLiteException if the column already exists, so this step must
		// run only once per database.
		db.execSQL("ALTER TABLE  SplendidMomentsBean  ADD COLUMN voiceUrl TEXT");
		db.execSQL("ALTER TABLE  SplendidMomentsBean  ADD COLUMN voiceTime TEXT");
		db.execSQL("ALTER TABLE  SplendidMomentsBean  ADD COLUMN contentType TEXT");
		
		db.execSQL("ALTER TABLE  TodayGeneralSituationBean  ADD COLUMN teacherMessage TEXT");
		
	}
	
	

}
