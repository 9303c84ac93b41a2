/*
 * Callback contract through which a screen can consume the back key.
 */
package com.obbedex.services.external.hex;

public interface BackPressListener2 {

    /**
     * 是否消耗返回键事件
     *
     * @return true:消耗；false不消耗
     */
    boolean onBackPressed();
}
