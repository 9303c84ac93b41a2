/*
 * Banner ad handle whose load and destroy are left to subclasses.
 */
package com.evvanor.common.feature;

public abstract class QxBannerView {
    public abstract void destroy();

    public abstract void load();
}
