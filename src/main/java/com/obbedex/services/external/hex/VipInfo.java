/*
 * Serializable holder of a user's VIP state: level and its name, current and promotion experience,
 * progress, expiry, next-level distance and a URL. The accessors only read and write fields, with
 * no checks, and expiry and distance are kept as strings.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, adding or removing fields changes the computed one, so
 * serialized copies of the old layout no longer deserialize.
 */
public class VipInfo implements Serializable{
    private String expiredAt;
    private String levelName;
    private int expPromotion;
    private int promotionProgress;
    private int currentExp;
    private int level;
    private String url;
    private String nextLevelDistance;

    public int getCurrentExp() {
        return currentExp;
    }

    public int getExpPromotion() {
        return expPromotion;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getNextLevelDistance() {
        return nextLevelDistance;
    }

    public int getPromotionProgress() {
        return promotionProgress;
    }

    public String getUrl() {
        return url;
    }

    public void setCurrentExp(int currentExp) {
        this.currentExp = currentExp;
    }

    public void setExpPromotion(int expPromotion) {
        this.expPromotion = expPromotion;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setNextLevelDistance(String nextLevelDistance) {
        this.nextLevelDistance = nextLevelDistance;
    }

    public void setPromotionProgress(int promotionProgress) {
        this.promotionProgress = promotionProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
