/*
 * Hooks that create the user database tables, handle upgrades between versions, and supply the
 * version ApplicationHelper uses.
 */
package com.framework.base.ibase;

import android.database.sqlite.SQLiteDatabase;

public interface IUserDb {
    /**
     * 创建数据库表等 .
     */
    public void initUserDBTables(SQLiteDatabase db);

    /**
     * 升级时调用.
     */
    public void onUpgradeUser(SQLiteDatabase db, int oldVersion,
                                int newVersion);
    /**
     * 此处为DB的版本号
     * @return
     */
    public int getUserDBVersion();
}
