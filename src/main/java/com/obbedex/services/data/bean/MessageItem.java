/*
 * Plain mutable bean for one message whose setters store any int or long as given, with unset
 * fields left at 0 or null. It is Serializable with no serialVersionUID, so adding, removing or
 * retyping a field changes the computed id, and bytes written under the old shape then fail to
 * deserialize.
 */
package com.obbedex.services.data.bean;

import java.io.Serializable;

/**
 * 一条用户消息。msgType 1 系统消息；redot 2 未读；createdTime 单位秒
 */
public class MessageItem implements Serializable {
    private int id;
    private long createdTime;
    private int msgType;
    private int redot;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getRedot() {
        return redot;
    }

    public void setRedot(int redot) {
        this.redot = redot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
