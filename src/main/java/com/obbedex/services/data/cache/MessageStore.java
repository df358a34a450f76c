/*
 * Keeps MessageInfo objects in one encrypted file per app id, keyed by uid. save replaces an entry
 * with the same uid, and load finds an entry by a uid given as a decimal string.
 */
package com.obbedex.services.data.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.data.bean.MessageInfo;

import java.util.ArrayList;

/**
 * 【收件箱】数据缓存层
 *
 */
public class MessageStore extends FileStore<MessageInfo> {

    @Override
    protected MessageInfo findByKey(String key, ArrayList<MessageInfo> persistanceObjs) {
        return findByUid(key, persistanceObjs);
    }

    @Override
    protected boolean contains(MessageInfo obj, ArrayList<MessageInfo> persistanceObjs) {
        return containsUid(obj, persistanceObjs);
    }

    @Override
    protected boolean upsert(MessageInfo obj, ArrayList<MessageInfo> persistanceObjs) {
        return upsertUid(obj, persistanceObjs);
    }

    public MessageStore(Context context, String appId) {
        // One file per app id, for example "42" gives "42_mumu_sdk_msg.dat.release".
        super(context, appId + "_mumu_sdk_msg.dat.release");
    }

    protected boolean containsUid(MessageInfo obj, ArrayList<MessageInfo> persistanceObjs) {
        // A null object or a negative uid counts as not stored, so save appends it instead of
        // replacing.
        if (obj == null || obj.getUid() < 0) {
            return false;
        }
        for (MessageInfo cachedObj : persistanceObjs) {
            if (cachedObj.getUid() == obj.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last entry with the same uid, then appends obj at the end. For a null object or
     * a negative uid it returns false and changes nothing.
     */
    protected boolean upsertUid(MessageInfo obj, ArrayList<MessageInfo> persistanceObjs) {
        if (obj == null || obj.getUid() < 0) {
            return false;
        }
        MessageInfo forRemove = null;
        for (MessageInfo cachedObj : persistanceObjs) {
            if (cachedObj.getUid() == obj.getUid()) {
                forRemove = cachedObj;
            }
        }
        if (forRemove != null) {
            persistanceObjs.remove(forRemove);
        }
        persistanceObjs.add(obj);
        return true;
    }

    /**
     * The key must parse as an int. A null or empty key gives null, but a non-numeric key makes
     * Integer.valueOf throw NumberFormatException once the list has an entry. For example, key "7"
     * returns the first entry whose uid is 7.
     */
    protected MessageInfo findByUid(String key, ArrayList<MessageInfo> persistanceObjs) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (MessageInfo cachedObj : persistanceObjs) {
            if (cachedObj.getUid() == Integer.valueOf(key)) {
                return cachedObj;
            }
        }
        return null;
    }
}
