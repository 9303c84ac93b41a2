/*
 * Stores LoginResult accounts in one SQLite table, with bytes turned by CryptoUtils serialization
 * and the inherited encrypt and decrypt. saveAccount replaces any row with the same hashed uid.
 * findPriorLogin returns the first row flagged as prior login. loadAll decodes every row, puts
 * prior-login accounts first and deletes rows that cannot be decoded. createTable defines the
 * table that every query here uses.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stores accounts keyed by the hash of their uid. The serialized bytes are encrypted on write and
 * decrypted on read.
 */
public class SdkAccountDao extends BaseByteCipherDao<LoginResult> {

    public SdkAccountDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db){
        // sdk_flag is 1 for a prior-login account, sdk_key holds the hashed uid and sdk_info the
        // encrypted serialized account.
        db.execSQL("create table MUMU_SDK_1(_id integer primary key autoincrement, sdk_flag INTEGER , sdk_key TEXT , sdk_info TEXT )");
    }

    private byte[] serialize(Serializable object){
        final byte[] encrypted = CryptoUtils.serialize(object);
        // A failed serialization returns null, which toContentValues then stores in sdk_info.
        if(encrypted == null) return null;
        return encrypt(encrypted);
    }

    private static String hashKey(String key){
        // A null or empty key throws, so saving or deleting an account whose uid string is empty
        // fails here.
        if(TextUtils.isEmpty(key)) throw new NullPointerException("Tag can't be null!");
        // The key is the decimal hashCode of the uid string, e.g. "abc" gives "96354".
        return String.valueOf(key.hashCode());
    }

    private ContentValues toContentValues(LoginResult account){
        ContentValues values = new ContentValues();
        values.put("sdk_flag", account.isPriorLogin() ? 1 : 0);
        values.put("sdk_key", hashKey(account.getUid() + ""));
        // The cast throws ClassCastException if the LoginResult is not Serializable.
        values.put("sdk_info", serialize((Serializable) account));
        return values;
    }

    private LoginResult deserialize(byte[] plain){
        // The blob is decrypted first and then deserialized; a null result returns null, which
        // loadAll treats as an undecodable row.
        final byte[] encrypted = decrypt(plain);
        final Object object = CryptoUtils.deserialize(encrypted);
        if(object == null) return null;
        return (LoginResult)object;
    }

    private void deleteByKey(String key){
        // Takes the already-hashed key, not the raw uid; the existsKey check skips the delete when
        // no row matches.
        if(!TextUtils.isEmpty(key) && existsKey(key)) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("MUMU_SDK_1", "sdk_key = ? ",
                new String[]{key});
        }
    }

    public void deleteAccount(LoginResult account){
        if(account == null) return;
        deleteByKey(hashKey(account.getUid() + ""));
    }

    /**
     * Returns true when a row has exactly this key; any exception is logged and gives false.
     */
    boolean existsKey(String key) {
        try {
            Cursor cursor = getReadableDatabase().query("MUMU_SDK_1", new String[]{"sdk_key"},
                    "sdk_key = ?", new String[]{key}, null, null, null);
            // A null cursor skips the loop and gives false.
            while (cursor != null && cursor.moveToNext()) {
                if (key.equals(cursor.getString(cursor.getColumnIndex("sdk_key")))) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch(Exception e){
            Logger.error(e);
            return false;
        }
    }

    public void saveAccount(LoginResult account){
        // Deleting before inserting keeps one row per hashed uid; the new row gets a fresh _id.
        String key = hashKey(account.getUid() + "");
        SQLiteDatabase db = getWritableDatabase();
        // 先删除以前的记录，再存这条记录
        db.delete("MUMU_SDK_1", "sdk_key = ? ",
            new String[]{key});
        db.insert("MUMU_SDK_1", null, toContentValues(account));
    }

    public LoginResult findPriorLogin(){
        Cursor cursor = getReadableDatabase().query("MUMU_SDK_1",
                new String[]{"sdk_flag", "sdk_info"},
                "sdk_flag = ?",
                new String[]{"1"}, null, null, null);
        // Uses the first flagged row the query returns; with no flagged row, or one that decodes
        // to null, it returns null.
        LoginResult account = cursor.moveToFirst() ?
                deserialize(cursor.getBlob(cursor.getColumnIndex("sdk_info"))) : null;
        cursor.close();
        return account;
    }

    public ArrayList<LoginResult> loadAll() {
        ArrayList<LoginResult> result = new ArrayList<>();
        ArrayList<String> errors = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from MUMU_SDK_1", null);
        while (cursor.moveToNext()) {
            byte[] plain = cursor.getBlob(cursor.getColumnIndex("sdk_info"));
            LoginResult account = deserialize(plain);
            if(account != null) {
                // Prior-login accounts go to index 0, so if several are flagged the last one read
                // ends up first.
                if(account.isPriorLogin()) result.add(0, account);
                else result.add(account);
            } else {
                String key = cursor.getString(cursor.getColumnIndex("sdk_key"));
                if(key != null) errors.add(key);
            }
        }
        cursor.close();
        // Undecodable rows are deleted only after the cursor is closed, so the deletes never run
        // during the read loop.
        for(String key : errors){
            deleteByKey(key);
        }
        return result;
    }

}
