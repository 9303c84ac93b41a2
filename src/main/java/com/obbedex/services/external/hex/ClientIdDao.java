/*
 * Keeps a single client id in its own SQLite table, passing it through the inherited encrypt on
 * the way in and decrypt on the way out. saveClientId replaces whatever is stored and
 * clearClientId empties the table. getClientId reads back the first row, so callers see either one
 * id or null.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores at most one client id, encrypted.
 */
public class ClientIdDao extends BaseByteCipherDao<StringPair> {

    static final String TABLE_NAME = "MUMU_SDK_client_id";
    private static final String KEY_CLIENT_ID = "client_id";

    public ClientIdDao(Context context) {
        super(context);
    }

    /**
     * Uses IF NOT EXISTS, so calling it on a database that already holds the table leaves existing
     * rows untouched.
     */
    static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, " + KEY_CLIENT_ID + " TEXT )");
    }

    public void saveClientId(String clientId) {
        SQLiteDatabase db = getReadableDatabase();
        // Deleting every row before the insert is what keeps the table at one id; a null clientId
        // throws at getBytes after the old id is already gone.
        db.delete(TABLE_NAME, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CLIENT_ID, encrypt(clientId.getBytes()));
        db.insert(TABLE_NAME, null, contentValues);
    }

    public void clearClientId() {
        getReadableDatabase().delete(TABLE_NAME, null, null);
    }

    public String getClientId() {
        Cursor query = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        String str = null;
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    // Only the first row is read; when decrypt yields null the method returns
                    // null, and the cursor is closed on every path, including a thrown error.
                    byte[] bytes = decrypt(query.getBlob(query.getColumnIndex(KEY_CLIENT_ID)));
                    if (bytes != null) {
                        str = new String(bytes);
                    }
                    if (query != null) {
                        query.close();
                    }
                    return str;
                }
            } catch (Throwable th) {
                if (query != null) {
                    query.close();
                }
                throw th;
            }
        }
        if (query != null) {
            query.close();
        }
        return null;
    }
}
