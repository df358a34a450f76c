/*
 * Holds a user's message list and builds it from a server envelope, copying id, created time,
 * message type, red-dot flag and title for each item.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.api.envelope.MessageEnvelop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户消息
 */
public class MessageInfo implements Serializable {
    /**
     * uid
     */
    private int uid;
    private ArrayList<MessageItem> items;

    /**
     * Returns null for a null envelope, and an envelope without items gives an object whose items
     * stay null rather than an empty list. uid is left at 0 here, and MessageStore matches stored
     * entries by uid, so set it before saving.
     */
    public static MessageInfo convert(MessageEnvelop envelop) {
        if (envelop == null) {
            return null;
        }
        MessageInfo messageInfo = new MessageInfo();
        ArrayList<MessageEnvelop.Item> envelopItems = envelop.getItems();
        ArrayList<MessageItem> messageItems = new ArrayList<>();
        if (envelopItems == null) {
            return messageInfo;
        }
        for (MessageEnvelop.Item item : envelopItems) {
            MessageItem messageItem = new MessageItem();
            messageItem.setId(item.getId());
            messageItem.setCreatedTime(item.getCreatedTime());
            messageItem.setMsgType(item.getMsgType());
            messageItem.setRedot(item.getRedot());
            messageItem.setTitle(item.getTitle());
            messageItems.add(messageItem);
        }
        messageInfo.setItems(messageItems);
        return messageInfo;
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
