/*
 * Keeps one device id and device key pair in the MUMU_SDK_device_info table. Each string's bytes
 * pass through the inherited encrypt before writing and through decrypt after reading. save
 * replaces any earlier row, clear empties the table, and load rebuilds the pair from the first
 * row.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceInfoDao extends BaseByteCipherDao<StringPair> {
    public DeviceInfoDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "MUMU_SDK_device_info(_id integer primary key autoincrement, device_id TEXT "
                + ", " + "device_key TEXT " + ")");
    }

    public void save(StringPair data) {

        SQLiteDatabase db = getReadableDatabase();
        // Deleting first keeps at most one row, so the first row that load reads is the latest
        // save.
        db.delete("MUMU_SDK_device_info", null, null);

        ContentValues values = new ContentValues();
        values.put("device_id", encrypt(data.key.getBytes()));
        values.put("device_key", encrypt(data.value.getBytes()));
        db.insert("MUMU_SDK_device_info", null, values);
    }

    public void clear() {
        SQLiteDatabase db = getReadableDatabase();
        db.delete("MUMU_SDK_device_info", null, null);
    }

    public StringPair load() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("MUMU_SDK_device_info", null, null, null, null, null, null);

        StringPair value = null;
        try {
            // The result stays null when the table is empty or when either column decrypts to
            // null.
            if (null != c && c.moveToNext()) {
                byte[] id = decrypt(c.getBlob(c.getColumnIndex("device_id")));
                byte[] key = decrypt(c.getBlob(c.getColumnIndex("device_key")));

                if (null != id && null != key) {
                    // Both here and in save's getBytes the platform default charset is used, so
                    // the strings round-trip on the same device.
                    value = new StringPair(new String(id), new String(key));
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return value;
    }
}
