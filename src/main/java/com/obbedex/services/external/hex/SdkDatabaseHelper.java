/*
 * Opens the mumu_sdk.db SQLite database at schema version 1. When the database is first created,
 * onCreate calls createTables, which has the account, device-info and client-id DAOs create their
 * tables in that order.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sdk database helper
 */
public class SdkDatabaseHelper extends SQLiteOpenHelper {

    public SdkDatabaseHelper(Context context) {
        super(context, "mumu_sdk.db", null, 1);
    }

    void createTables(SQLiteDatabase db) {
        SdkAccountDao.createTable(db);
        DeviceInfoDao.createTable(db);
        ClientIdDao.createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
