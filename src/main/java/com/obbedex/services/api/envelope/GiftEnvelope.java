/*
 * Parses a user's gift codes grouped into UNUSED and EXPIRED lists in GiftMaps, and flattens them
 * through getGiftList. Each Item carries a local expired flag that is not tagged with a key;
 * getGiftList writes it from the group the item came from, so the combined list still tells the
 * two groups apart.
 */
package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

public class GiftEnvelope extends Envelope {

    @Expose
    @SerializedName("gifts")
    public GiftMaps maps;

    /**
     * Marks every UNUSED item as not expired and every EXPIRED item as expired, then appends them
     * in that order to a fresh list; null groups are skipped, and a null maps gives an empty list.
     * Example: 3 unused and 1 expired give 4 items, the last with isExpired true. The flags are
     * written onto the shared Item objects, so the groups see them too.
     */
    public ArrayList<Item> getGiftList() {
        ArrayList<Item> lists = new ArrayList<>();
        if (maps != null) {
            if (maps.getNormal() != null) {
                for (Item item : maps.getNormal()) {
                    item.setExpired(false);
                }
                lists.addAll(maps.getNormal());
            }
            if (maps.getExpired() != null) {
                for (Item item : maps.getExpired()) {
                    item.setExpired(true);
                }
                lists.addAll(maps.getExpired());
            }
        }
        return lists;
    }

    /**
     * The UNUSED list is held in a field named normal, and unlike CouponsEnvelope there is no USED
     * group.
     */
    public static class GiftMaps {
        @Expose
        @SerializedName("UNUSED")
        public ArrayList<GiftEnvelope.Item> normal;

        @Expose
        @SerializedName("EXPIRED")
        public ArrayList<Item> expired;

        public ArrayList<Item> getNormal() {
            return normal;
        }

        public ArrayList<Item> getExpired() {
            return expired;
        }

        public void setNormal(ArrayList<Item> normal) {
            this.normal = normal;
        }

        public void setExpired(ArrayList<Item> expired) {
            this.expired = expired;
        }
    }

    public static class Item {
        @Expose
        @SerializedName("gift_code_id")
        private String id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("sn")
        private String sn;

        @Expose
        @SerializedName("begin_use_time")
        private long beginUseTime;

        @Expose
        @SerializedName("expired_time")
        private long expiredTime;

        @Expose
        @SerializedName("content")
        private String content;

        @Expose
        @SerializedName("instructions")
        private String instructions;

        @Expose
        @SerializedName("show_redot")
        private int showRedot;

        /**
         * Carries no key, so it stays false until getGiftList or setExpired sets it.
         */
        private boolean expired;

        /**
         * Starts at 0 and has no key, so only setMore changes it.
         */
        private  byte more = 0;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public void setBeginUseTime(long beginUseTime) {
            this.beginUseTime = beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public int getShowRedot() {
            return showRedot;
        }

        public void setShowRedot(int showRedot) {
            this.showRedot = showRedot;
        }

        public boolean isExpired() {
            return expired;
        }

        public void setExpired(boolean expired) {
            this.expired = expired;
        }

        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }
    }
}
