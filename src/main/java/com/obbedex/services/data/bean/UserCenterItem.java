/*
 * Bean for one user-center entry whose fields carry Expose and SerializedName annotations naming
 * their JSON keys, while the getters and setters only copy values. Fields never set stay null or
 * 0. Because it is Serializable with no serialVersionUID, any change to its fields changes the
 * computed id, and stored bytes from the earlier shape no longer deserialize.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.io.Serializable;

/**
 * 用户中心入口项，既是用户中心接口的items元素，也随UserCenterInfo缓存。
 * actionType 2 打开网页页面，3 打开新窗口
 */
public class UserCenterItem implements Serializable {
    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("action_type")
    private int actionType;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    /**
     * count and unreadCount are separate ints, and nothing in this class links one to the other.
     */
    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("unread_count")
    private int unreadCount;

    /**
     * The annotated key is label while the field and its accessors say labelUrl; keep the
     * annotation value when renaming the field, or the key it binds to changes.
     */
    @Expose
    @SerializedName("label")
    private String labelUrl;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }
}
