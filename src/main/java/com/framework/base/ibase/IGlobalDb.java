/*
 * Hooks that create the global database tables, handle upgrades between versions, and supply the
 * version ApplicationHelper uses.
 */
package com.framework.base.ibase;

import android.database.sqlite.SQLiteDatabase;

public interface IGlobalDb {


    /**
     * 创建数据库表等 .
     */
    public void initGlobalDBTables(SQLiteDatabase db);

    /**
     * 升级时调用.
     */
    public void onUpgradeGlobal(SQLiteDatabase db, int oldVersion,
                                int newVersion);
    /**
     * 此处为DB的版本号
     * @return
     */
    public int getGlobalDBVersion();
}
