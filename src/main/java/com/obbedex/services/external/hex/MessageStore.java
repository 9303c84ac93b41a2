/*
 * Stores NoticeList entries in a FileCache whose name is the shared user key plus a fixed suffix,
 * so each key gets its own store. The three overrides identify entries solely by uid: lookup by a
 * numeric string, a membership test, and insert-or-replace.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageStore extends FileCache<NoticeList> {
    public MessageStore(Context context, String shareUserKey) {
        super(context, shareUserKey + "_mumu_sdk_msg.dat.release");
    }

    @Override
    protected NoticeList findInList(String str, ArrayList<NoticeList> arrayList) {
        // A null or empty key returns null; a non-numeric key makes Integer.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Iterator<NoticeList> it = arrayList.iterator();
        while (it.hasNext()) {
            NoticeList messageList = it.next();
            // The key is parsed again on every iteration; the first entry with a matching uid
            // wins.
            if (messageList.getUid() == Integer.valueOf(str).intValue()) {
                return messageList;
            }
        }
        return null;
    }

    @Override
    protected boolean contains(NoticeList noticeList, ArrayList<NoticeList> arrayList) {
        // Null entries and entries with a negative uid never count as contained.
        if (noticeList != null && noticeList.getUid() >= 0) {
            Iterator<NoticeList> it = arrayList.iterator();
            while (it.hasNext()) {
                if (it.next().getUid() == noticeList.getUid()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean addOrUpdate(NoticeList messageList, ArrayList<NoticeList> arrayList) {
        // Negative uids are rejected, matching the rule in contains.
        if (messageList == null || messageList.getUid() < 0) {
            return false;
        }
        NoticeList targetMessageList = null;
        Iterator<NoticeList> it = arrayList.iterator();
        // The whole list is scanned, so with duplicate uids the last match is the one replaced.
        while (it.hasNext()) {
            NoticeList next = it.next();
            if (next.getUid() == messageList.getUid()) {
                targetMessageList = next;
            }
        }
        if (targetMessageList != null) {
            arrayList.remove(targetMessageList);
        }
        // The new entry is always appended, so an update moves it to the end, e.g. [uid 3, uid 5]
        // updated with uid 3 becomes [5, 3].
        arrayList.add(messageList);
        return true;
    }
}
