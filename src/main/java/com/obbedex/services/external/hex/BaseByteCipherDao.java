/*
 * Abstract base for data-access classes. Each instance opens a local SQLite database through its
 * own SdkDatabaseHelper, built from the given context. It also turns byte arrays into and out of
 * cipher form with a key looked up from that same context.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * @classname : BaseByteCipherDao
 */
public abstract class BaseByteCipherDao<T> implements ByteCipher<T> {
    private SdkDatabaseHelper dbHelper;
    private Context context;

    public BaseByteCipherDao(Context context) {
        dbHelper = new SdkDatabaseHelper(context);
        this.context = context;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public byte[] encrypt(byte[] bytes) {
        // The key is fetched again on every encrypt and decrypt call, not cached.
        return CipherUtil.encrypt(bytes, CipherUtil.getKey(context));
    }

    public byte[] decrypt(byte[] bytes) {
        return CipherUtil.decrypt(bytes, CipherUtil.getKey(context));
    }
}
