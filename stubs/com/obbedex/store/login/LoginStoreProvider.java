// Stand-in for the channel's account store on the device (another app's ContentProvider, authority
// com.obbedex.store.login.provider): the logins that the games of this device saved (ShareLoginStore),
// one row a user in table "login" (user_id, game_user_id, mobile, timestamp, platform_token), kept in an
// in-memory database. Not part of this app: a device that has the store registers it
// (tests: Robolectric.setupContentProvider(LoginStoreProvider.class, AUTHORITY)).
package com.obbedex.store.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LoginStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "com.obbedex.store.login.provider";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE login (user_id INTEGER PRIMARY KEY, game_user_id TEXT, mobile TEXT,"
                + " timestamp TEXT, platform_token TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("login", projection, selection, selectionArgs, null, null, sortOrder == null ? "timestamp DESC" : sortOrder);
    }

    /** A user saved again replaces the row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("login", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("login", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
