/*
 * Opens the common.db SQLite database once and keeps the writable handle in a single shared
 * instance.
 */
package com.uc108.mobile.databasemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The shared database common.db: one key/value table.
 */
public class CommonDaoSupportImpl {
    private static final CommonDaoSupportImpl instance = new CommonDaoSupportImpl();
    private SQLiteDatabase database;

    public static CommonDaoSupportImpl getInstance() {
        return instance;
    }

    /**
     * Opens common.db, creating it on first use.
     */
    public synchronized void init() {
        // Calls after the first successful open return at once. The lock keeps two threads from
        // both opening the file.
        if (database != null) {
            return;
        }
        // Version 1 with an empty upgrade step. getWritableDatabase creates the file and table on
        // first open. If opening throws, database stays null and a later init tries again.
        database = new SQLiteOpenHelper(CtGlobalDataCenter.applicationContext, "common.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE common (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
