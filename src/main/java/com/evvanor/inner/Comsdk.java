/*
 * Holds a VIP label and image URL in one shared instance that is created lazily; vipLabel starts
 * at 0 and vipImageUrl at null.
 */
package com.evvanor.inner;

public class Comsdk {
    public int vipLabel;
    public String vipImageUrl;
    private static Comsdk comsdk;

    private Comsdk(){
        vipLabel = 0;
    }

    public static Comsdk getInstance(){
        if (comsdk == null) {
            comsdk = new Comsdk();
        }
        return comsdk;
    }


}
