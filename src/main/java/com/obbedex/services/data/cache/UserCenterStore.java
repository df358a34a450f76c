/*
 * Keeps UserCenterInfo objects in one encrypted file per app id, keyed by uid. save replaces the
 * entry with the same uid, and load looks one up by a uid passed as a decimal string.
 */
package com.obbedex.services.data.cache;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.data.bean.UserCenterInfo;

import java.util.ArrayList;

/**
 * 用户中心数据缓存层
 *
 */
public class UserCenterStore extends FileStore<UserCenterInfo> {


    @Override
    protected UserCenterInfo findByKey(String key, ArrayList<UserCenterInfo> persistanceObjs) {
        return findByUid(key, persistanceObjs);
    }

    @Override
    protected boolean contains(UserCenterInfo obj, ArrayList<UserCenterInfo> persistanceObjs) {
        return containsUid(obj, persistanceObjs);
    }

    @Override
    protected boolean upsert(UserCenterInfo obj, ArrayList<UserCenterInfo> persistanceObjs) {
        return upsertUid(obj, persistanceObjs);
    }

    public UserCenterStore(Context context, String appId) {
        // One file per app id, for example "42" gives "42_mumu_sdk_uc.dat.release".
        super(context, appId + "_mumu_sdk_uc.dat.release");
    }

    protected boolean containsUid(UserCenterInfo obj, ArrayList<UserCenterInfo> persistanceObjs) {
        // A null object or a negative uid is treated as absent, which makes save append it rather
        // than replace an entry.
        if (obj == null || obj.getUid() < 0) {
            return false;
        }
        for (UserCenterInfo cachedObj : persistanceObjs) {
            if (cachedObj.getUid() == obj.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the last stored entry with a matching uid and appends obj at the end. It returns
     * false, leaving the list untouched, for a null object or a negative uid.
     */
    protected boolean upsertUid(UserCenterInfo obj, ArrayList<UserCenterInfo> persistanceObjs) {
        if (obj == null || obj.getUid() < 0) {
            return false;
        }
        UserCenterInfo forRemove = null;
        for (UserCenterInfo cachedObj : persistanceObjs) {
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
     * A null or empty key returns null. Any other key is parsed with Integer.valueOf for each
     * entry, so a non-numeric key throws NumberFormatException when the list is not empty. For
     * example, key "12" returns the first entry with uid 12.
     */
    protected UserCenterInfo findByUid(String key, ArrayList<UserCenterInfo> persistanceObjs) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (UserCenterInfo cachedObj : persistanceObjs) {
            if (cachedObj.getUid() == Integer.valueOf(key)) {
                return cachedObj;
            }
        }
        return null;
    }
}
