/*
 * Serializable list of notices built from a MessageList by copying selected fields into new
 * Message2 objects.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeList implements Serializable {
    private ArrayList<MessageList.Message2> items;
    private int uid;

    /**
     * A null input gives null; input with no items gives a NoticeList whose items are null, not
     * empty. Only id, created time, type, red dot and title are copied, and uid stays 0.
     */
    public static NoticeList convert(MessageList noticeList) {
        if (noticeList == null) {
            return null;
        }
        NoticeList ret = new NoticeList();
        ArrayList<MessageList.Message2> messageRaw = noticeList.getItems();
        // Copies go into a new list, so later edits to the source messages do not reach the
        // result.
        ArrayList<MessageList.Message2> datas = new ArrayList<>();
        if (messageRaw == null) {
            return ret;
        }
        for (MessageList.Message2 raw : messageRaw) {
            MessageList.Message2 info = new MessageList.Message2();
            info.setId(raw.getId());
            info.setCreatedTime(raw.getCreatedTime());
            info.setMsgType(raw.getMsgType());
            info.setRedot(raw.getRedot());
            info.setTitle(raw.getTitle());
            datas.add(info);
        }
        ret.setItems(datas);
        return ret;
    }

    public ArrayList<MessageList.Message2> getItems() {
        return items;
    }

    public int getUid() {
        return uid;
    }

    public void setItems(ArrayList<MessageList.Message2> items) {
        this.items = items;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
