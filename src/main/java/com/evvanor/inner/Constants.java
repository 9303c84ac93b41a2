/*
 * Appends fixed notify query pairs to the base URL, ending in &.
 */
package com.evvanor.inner;

public class Constants {
    public static String getUrlNotify(String urlTitle){
        return urlTitle + "?ct=notify" +
                "&ac=index&income_way=gowan&";
    }

}
