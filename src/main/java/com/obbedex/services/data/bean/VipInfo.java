/*
 * Bean for VIP level data that only stores and returns values, with each field annotated with its
 * JSON key. level, currentExp and promotionProgress are ints and the other five fields are
 * Strings, as declared. It is Serializable with no serialVersionUID, so any change to its fields
 * alters the computed id, and copies stored under the old shape fail to deserialize.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

/**
 * VIP信息，既是用户中心接口的vip_info，也随UserCenterInfo缓存
 */
public class VipInfo implements Serializable {
    @Expose
    @SerializedName("level")
    private int level;

    @Expose
    @SerializedName("level_name")
    private String levelName;

    /**
     * Kept as text, and no date parsing or formatting happens in this class.
     */
    @Expose
    @SerializedName("expired_at")
    private String expiredAt;

    /**
     * This is a String, so any arithmetic on it needs the caller to parse it first.
     */
    @Expose
    @SerializedName("next_level_distance")
    private String nextLevelDistance;

    @Expose
    @SerializedName("current_exp")
    private int currentExp;

    @Expose
    @SerializedName("exp_promotion")
    private String expPromotion;

    /**
     * No range is enforced, and setPromotionProgress stores any int.
     */
    @Expose
    @SerializedName("promotion_progress")
    private int promotionProgress;

    @Expose
    @SerializedName("url")
    private String url;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getNextLevelDistance() {
        return nextLevelDistance;
    }

    public void setNextLevelDistance(String nextLevelDistance) {
        this.nextLevelDistance = nextLevelDistance;
    }

    public int getCurrentExp() {
        return currentExp;
    }

    public void setCurrentExp(int currentExp) {
        this.currentExp = currentExp;
    }

    public String getExpPromotion() {
        return expPromotion;
    }

    public void setExpPromotion(String expPromotion) {
        this.expPromotion = expPromotion;
    }

    public int getPromotionProgress() {
        return promotionProgress;
    }

    public void setPromotionProgress(int promotionProgress) {
        this.promotionProgress = promotionProgress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
