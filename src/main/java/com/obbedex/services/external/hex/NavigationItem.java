/*
 * Serializable mutable holder for one navigation entry: string action, display name, icon, label
 * URL and URL, plus integer action type, count and unread count. Each field has a plain getter and
 * setter with no checks. Strings start as null and ints as 0. No field is transient, so default
 * Java serialization writes them all.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class NavigationItem implements Serializable {

    private String action;
    private int actionType;
    private int count;
    private String displayName;
    private String icon;
    private String labelUrl;
    private int unreadCount;// 未读数
    private String url;

    public String getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String str) {
        action = str;
    }

    public void setActionType(int i) {
        actionType = i;
    }

    public void setCount(int i) {
        count = i;
    }

    public void setDisplayName(String str) {
        displayName = str;
    }

    public void setIcon(String str) {
        icon = str;
    }

    public void setLabelUrl(String str) {
        labelUrl = str;
    }

    public void setUnreadCount(int i) {
        unreadCount = i;
    }

    public void setUrl(String str) {
        url = str;
    }
}
