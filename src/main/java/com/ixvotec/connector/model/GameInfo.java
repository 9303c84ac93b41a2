/*
 * Session model for the game: the relogin flag and uid live only in memory, while the game URL is
 * stored through SpUtils under the key GAME_URL using the context given to onCreate, so onCreate
 * must run before the URL accessors.
 */
package com.ixvotec.connector.model;

import com.ixvotec.connector.base.BaseMvpModel;
import com.evvanor.utils.storage.SpUtils;

public class GameInfo extends BaseMvpModel {

    private final String GAME_URL="GAME_URL";
    private boolean isRelogin;

    private String uid;

    public boolean isRelogin() {
        return isRelogin;
    }

    public void setRelogin(boolean relogin) {
        isRelogin = relogin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameUrl(){
        return SpUtils.getStringValue(getContext(),GAME_URL);
    }

    public void setGameUrl(String url){
        SpUtils.setStringValue(getContext(),GAME_URL,url);
    }




}
