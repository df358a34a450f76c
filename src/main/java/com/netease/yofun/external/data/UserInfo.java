/*
 * Holds a user's id, token, profile fields and gender. Every String field starts as an empty
 * string and gender starts at 0, so getters return non-null values unless a setter was given null.
 * toString renders all six fields as one JSON object.
 */
package com.netease.yofun.external.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {

    private String uid = "";
    private String token = "";
    private String nickName = "";
    private String avatarUrl = "";
    // 0 = unknown, 1 = male, 2 = female
    private byte gender = 0;
    private String extra = "";

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExtra() {
        return extra;
    }

    public byte getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Only 1 and 2 count as a known gender. Any other byte, such as 0 or 5, makes this false, and
     * isMale and isFemale are then both false as well.
     */
    public boolean hasGender() {
        return gender == 1 || gender == 2;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    public boolean isMale() {
        return gender == 1;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The value is not range-checked. Storing 3 is allowed and is then treated exactly like 0.
     */
    public void setGender(byte gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // A field set to null is left out of the object rather than written as null. A
        // JSONException from put is swallowed, so the string still holds every key added before
        // the failure.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("token", token);
            object.put("nickName", nickName);
            object.put("avatarUrl", avatarUrl);
            object.put("gender", gender);
            object.put("extra", extra);
        } catch (JSONException e) {
        }
        return object.toString();
    }
}
