/*
 * Reads and writes login records, keyed by user_id, in an external content provider, storing the
 * platform token encrypted with the cipher. A single static instance is used. init must run first
 * to set the resolver and cipher, and every operation starts with ensureProvider, which fails if
 * init has not run or the provider is absent. Queries rebuild ShareLoginInfo objects and decrypt
 * tokens, while save, the removals and updateMobile write rows; failures are logged rather than
 * thrown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareLoginStore {
    private ContentResolver resolver;
    private Uri loginUri;
    private Uri loginUriAlt;
    public static final ShareLoginStore instance = new ShareLoginStore();
    private DesCipher cipher;

    /**
     * Probes that the provider exists by acquiring a client and releasing it at once; the URIs are
     * built lazily on the first success. Returns false before init because resolver is still null.
     */
    private boolean ensureProvider() {
        if (this.resolver != null) {
            ContentProviderClient providerClient = this.resolver.acquireUnstableContentProviderClient("com.obbedex.store.login.provider");
            if (providerClient == null) {
                Logger.logWarning("ShareLoginMgr", "targetProviderClient is null, return");
                return false;
            } else {
                if (loginUri == null) {
                    loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
                }

                if (loginUriAlt == null) {
                    loginUriAlt = Uri.parse("content://com.obbedex.store.login.provider/login");
                }

                providerClient.release();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only the first matching row. Columns missing from the cursor are skipped, and a
     * token that fails to decrypt leaves the token null.
     */
    public ShareLoginInfo findByUserId(int uid) {
        if (!this.ensureProvider()) {
            return null;
        } else {
            Cursor cursor = null;

            try {
                cursor = this.resolver.query(this.loginUri, null, "user_id = ?", new String[]{String.valueOf(uid)}, null);
                while (cursor != null && cursor.moveToNext()) {
                    ShareLoginInfo result = new ShareLoginInfo();
                    int index;

                    index = cursor.getColumnIndex("game_user_id");
                    if (index >= 0) {
                        result.setGameUserId(cursor.getString(index));
                    }

                    index = cursor.getColumnIndex("user_id");
                    if (index >= 0) {
                        result.setUid(cursor.getInt(index));
                    }

                    index = cursor.getColumnIndex("mobile");
                    if (index >= 0) {
                        result.setMobile(cursor.getString(index));
                    }

                    index = cursor.getColumnIndex("timestamp");
                    if (index >= 0) {
                        result.setTimestamp(cursor.getString(index));
                    }

                    index = cursor.getColumnIndex("platform_token");
                    if (index >= 0) {
                        try {
                            String token = cipher.decrypt(cursor.getString(index));
                            result.setPlatformToken(token);
                        } catch (Exception cipherError) {
                            Logger.logError(cipherError);
                        }
                    }

                    return result;
                }

            } catch (Exception queryError) {
                Logger.logError(queryError);
            } finally {
                // Closing in finally covers the return from inside the loop as well as query
                // errors.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                        Logger.logError(ignored);
                    }
                }
            }
        }
        return null;
    }

    /**
     * If the cipher cannot be built, it stays null, so later encrypt or decrypt calls throw and
     * land in the callers' catch blocks. save stops, findByUserId leaves the token unset and
     * queryAll drops the row.
     */
    public void init(Activity activity) {
        this.resolver = activity.getContentResolver();
        try {
            this.cipher = new DesCipher();
        } catch (Exception initFailure) {
            Logger.logError(initFailure);
        }

    }

    public void save(LoginResult loginData) {
        // Only a logged-in result with a non-empty token is stored; the timestamp is wall-clock
        // milliseconds.
        if (this.ensureProvider() && loginData.isLogin() && !TextUtils.isEmpty(loginData.getPlatformToken())) {
            ContentValues values = new ContentValues();
            values.put("user_id", loginData.getUid());
            values.put("mobile", loginData.getMobile());
            values.put("timestamp", System.currentTimeMillis());

            try {
                String platformToken = loginData.getPlatformToken();
                if (platformToken != null && !platformToken.isEmpty()) {
                    values.put("platform_token", this.cipher.encrypt(platformToken));
                }
            } catch (Exception encryptError) {
                // An encryption failure aborts the write, so a row is never inserted without its
                // token.
                Logger.logError(encryptError);
                return;
            }

            try {
                this.resolver.insert(loginUri, values);
            } catch (Exception updateFail) {
                Logger.logError("ShareLoginMgr", "add: update game info fail");
            }

        }
    }

    /**
     * Deletes every row for that user; null input or a uid of 0 or below does nothing.
     */
    public void removeGameUser(ShareLoginInfo shareDate) {
        if (this.ensureProvider()) {
            try {
                if (shareDate != null && shareDate.getUid() > 0) {
                    this.resolver.delete(loginUri, "user_id = ?", new String[]{shareDate.getUid() + ""});
                }
            } catch (Exception removeFailure) {
                Logger.logError("ShareLoginMgr", "remove:process game info fail");
            }

        }
    }

    /**
     * Only fills a mobile that is NULL or empty, so an existing number is never overwritten; a
     * userId of 0 or below skips the update.
     */
    public void updateMobile(String phone, int userId) {
        if (this.ensureProvider()) {
            try {
                ContentValues value = new ContentValues();
                value.put("mobile", phone);
                if (userId > 0) {
                    String selection = "user_id = ? And (mobile is NULL OR mobile = '')";
                    String[] args = new String[]{userId + ""};
                    this.resolver.update(loginUri, value, selection, args);
                }
            } catch (Exception updateFailure) {
                Logger.logError(updateFailure);
            }

        }
    }

    /**
     * Unlike hasAny, this returns false without touching the provider when
     * LoginCache.needShareLogin is false.
     */
    public boolean hasLogin() {
        if (!LoginCache.needShareLogin()) {
            return false;
        } else {
            List<ShareLoginInfo> loginList = this.queryAll();
            return loginList != null && loginList.size() > 0;
        }
    }

    /**
     * Performs the same delete as removeGameUser, keyed on a LoginResult; the uid is logged before
     * the positive check.
     */
    public void removeByLogin(LoginResult loginData) {
        if (this.ensureProvider() && loginData != null) {
            try {
                Logger.logInfo("ShareLoginMgr", "remove: game user id = " + loginData.getUid());
                int id = loginData.getUid();
                if (id > 0) {
                    this.resolver.delete(this.loginUri, "user_id = ?", new String[]{loginData.getUid() + ""});
                }

            } catch (Exception removeFail) {
                Logger.logError("ShareLoginMgr", "remove:process game info fail");
            }
        }
    }

    public boolean hasAny() {
        List<ShareLoginInfo> loginList = this.queryAll();
        return loginList != null && loginList.size() > 0;
    }

    /**
     * Returns null, never an empty list, when nothing usable is found, so callers must check for
     * null as hasLogin and hasAny do.
     */
    public ArrayList<ShareLoginInfo> queryAll() {
        if (this.ensureProvider()) {
            Cursor cursor = null;

            try {
                cursor = this.resolver.query(this.loginUri, null, null, null, null);
            } catch (Exception err) {
                Logger.logInfo("ShareLoginMgr", "queryAll: process game info fail");
            }

            if (cursor != null) {
                ArrayList<ShareLoginInfo> resultList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    ShareLoginInfo gameUser = new ShareLoginInfo();
                    gameUser.setGameUserId(cursor.getString(cursor.getColumnIndex("game_user_id")));
                    gameUser.setUid(cursor.getInt(cursor.getColumnIndex("user_id")));
                    gameUser.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                    gameUser.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                    try {
                        String str = cursor.getString(cursor.getColumnIndex("platform_token"));
                        // A null stored token becomes an empty string, while a decryption failure
                        // skips the row entirely through continue.
                        if (str != null) {
                            gameUser.setPlatformToken(this.cipher.decrypt(str));
                        } else {
                            gameUser.setPlatformToken("");
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                        gameUser.setPlatformToken("");
                        continue;
                    }

                    resultList.add(gameUser);
                }

                // The cursor is closed only after the loop; the list is returned only when at
                // least one row was kept.
                cursor.close();
                if (resultList.size() > 0) {
                    return resultList;
                }
            }

            return null;
        } else {
            return null;
        }
    }
}
