/*
 * File cache of user profiles, kept in one file per uid, where entries are matched by their
 * numeric uid.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class UidItemStore extends FileCache<UserProfile> {
    public UidItemStore(Context context, String uid) {
        super(context, uid + "_mumu_sdk_uc.dat.release");
    }

    @Override
    protected boolean contains(UserProfile obj, ArrayList<UserProfile> items) {
        // Profiles that are null or have a negative uid are never reported as present.
        if (obj != null && obj.getUid() >= 0) {
            for (UserProfile item : items) {
                if (item.getUid() == obj.getUid()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected UserProfile findInList(String key, ArrayList<UserProfile> items) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        for (UserProfile item : items) {
            // The key is parsed as an integer, so a key that is not a number throws
            // NumberFormatException.
            if (item.getUid() == Integer.valueOf(key)) {
                return item;
            }
        }

        return null;
    }

    @Override
    protected boolean addOrUpdate(UserProfile obj, ArrayList<UserProfile> items) {
        // Null profiles and profiles with a negative uid are rejected with false.
        if (obj == null || obj.getUid() < 0) {
            return false;
        }

        UserProfile itemToRemove = null;
        for (UserProfile item : items) {
            if (item.getUid() == obj.getUid()) {
                itemToRemove = item;
            }
        }
        // The old entry is removed and the new one appended, so an updated profile moves to the
        // end; with duplicate uids only the last match is removed.
        if (itemToRemove != null) {
            items.remove(itemToRemove);
        }
        items.add(obj);
        return true;
    }
}
