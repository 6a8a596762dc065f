/*
 * Row bean for parameter entries, plus raw queries over a table named by the caller. One returns
 * all rows, the other only rows whose fdTypeId matches. The caller owns each returned cursor and
 * has to close it.
 */
package com.framework.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ParameterBean extends AbstractModel {
	public String fdId;
	public String fdTypeId;
	public String fdSubId;
	public String fdValue;
	public String fdMemo;
	public String fdCreateTime;
	public String fdUpdateTime;

	public static Cursor getCardTypes(SQLiteDatabase db, String tableName, String fdTypeId) {
		String sql = "select * from " + tableName + " where fdTypeId=?";
		String[] params = { fdTypeId };
		Cursor c = db.rawQuery(sql, params);
		return c;
	}

	public static Cursor queryAll(SQLiteDatabase db, String tableName) {
		String sql = "select * from " + tableName;

		Cursor c = db.rawQuery(sql, null);
		return c;
	}

}
