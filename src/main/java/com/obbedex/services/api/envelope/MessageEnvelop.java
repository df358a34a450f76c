package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * A page of user messages. flush 1 tells the client to drop its cached messages.
 */
public class MessageEnvelop extends Envelope {
    @Expose
    @SerializedName("flush")
    private int flush;

    @Expose
    @SerializedName("items")
    private ArrayList<Item> items;

    /**
     * Compare with 1. Any other value, including a missing one read as 0, keeps the cached
     * messages.
     */
    public int getFlush() {
        return flush;
    }

    /**
     * Null when the answer has no items field, so check before iterating.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * One message; created_time is in seconds, msg_type 1 is a system message and redot 2 marks
     * it unread.
     */
    public static class Item {
        @Expose
        @SerializedName("id")
        private int id;

        /**
         * Seconds, not milliseconds, so multiply by 1000 before using it as a Java time value.
         */
        @Expose
        @SerializedName("created_time")
        private long createdTime;

        @Expose
        @SerializedName("msg_type")
        private int msgType;

        /**
         * Only 2 marks the message unread, so test for that value rather than for non-zero.
         */
        @Expose
        @SerializedName("redot")
        private int redot;

        @Expose
        @SerializedName("title")
        private String title;

        public int getId() {
            return id;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public int getMsgType() {
            return msgType;
        }

        public int getRedot() {
            return redot;
        }

        public String getTitle() {
            return title;
        }
    }
}
