/*
 * Keeps a shared list of logins in a content provider reached through the ContentResolver. Saving
 * inserts a row with the platform token DES-encrypted, queries decrypt it back into LoginRecord
 * objects, and removal deletes by user id or mobile. init must run on INSTANCE first, because
 * until the resolver is set checkProvider returns false and every operation does nothing. Each
 * operation starts with checkProvider, which also builds loginUri lazily. Provider errors are
 * logged and swallowed.
 */
package com.obbedex.services.login.share;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.data.ServiceData;
import com.obbedex.services.data.bean.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareLoginManager {
    public static final ShareLoginManager INSTANCE = new ShareLoginManager();

    private static String PROVIDER_AUTHORITY = "com.obbedex.store.login.provider";
    private static final String TAG = "ShareLoginMgr";

    private ContentResolver resolver;
    private Uri loginUri;
    private Uri secondaryUri;
    private Activity activity;

    /**
     * Built in init. If construction throws, it stays null, and the later encrypt and decrypt
     * calls fail inside their try blocks.
     */
    private DesHelper cipher;

    private boolean enabled = false;


    /**
     * Must be called before any other method; the activity supplies the resolver that all provider
     * calls use.
     */
    public void init(Activity act) {
        this.activity = act;
        this.resolver = act.getContentResolver();
        try {
            cipher = new DesHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLogin(LoginInfo userInfo) {
        if (!checkProvider()) {
            return;
        }
        // Only a logged-in user with a non-empty platform token is stored. game_user_id is written
        // blank, and timestamp is the current time in milliseconds.
        if (userInfo.isLogin() && !TextUtils.isEmpty(userInfo.getPlatformToken())) {
            ContentValues values = new ContentValues();
            values.put("game_user_id", "");
            values.put("user_id", userInfo.getUid());
            values.put("mobile", userInfo.getMobile());
            values.put("timestamp", System.currentTimeMillis());
            try {
                // If encryption throws, the method returns before the insert, so no row is
                // written.
                values.put("platform_token", cipher.encrypt(userInfo.getPlatformToken()));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Insert failures are only logged, and the caller gets no signal.
                this.resolver.insert(loginUri, values);
            } catch (Exception e) {
                Log.i(TAG, "add: update game info fail");
            }
        }
    }

    /**
     * Deletes by user_id when the uid is positive and stops there. Only a uid of zero or less
     * falls back to deleting by mobile, and only when a mobile is present. A null userInfo does
     * nothing.
     */
    public void removeLogin(LoginInfo userInfo) {
        if (!checkProvider()) {
            return;
        }
        if(userInfo == null)
            return;

        try {
            Log.d(TAG, "remove: game user id = " + userInfo.getUid());
            if (userInfo.getUid() > 0) {
                this.resolver.delete(this.loginUri, "user_id = ?", new String[]{userInfo.getUid() + ""});
                return;
            }

            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                removeByMobile(userInfo.getMobile());
            }
        } catch (Exception e) {
            Log.i(TAG, "remove:process game info fail");
        }
    }

    /**
     * Follows the same rule as removeLogin, applied to a record read back from the provider.
     */
    public void removeRecord(LoginRecord loginRecord) {
        if (!checkProvider()) {
            return;
        }
        if(loginRecord == null)
            return;

        try {
            Log.d(TAG, "remove: game user id = " + loginRecord.getUserId());
            if (loginRecord.getUserId() > 0) {
                this.resolver.delete(this.loginUri, "user_id = ?", new String[]{loginRecord.getUserId() + ""});
                return;
            }

            if (!TextUtils.isEmpty(loginRecord.getMobile())) {
                removeByMobile(loginRecord.getMobile());
            }
        } catch (Exception e) {
            Log.i(TAG, "remove:process game info fail");
        }
    }

    /**
     * Deletes every row whose mobile equals the argument. It checks nothing itself; the remove
     * methods check for an empty mobile before calling it.
     */
    public void removeByMobile(String mobile){
        if (!checkProvider()) {
            return;
        }
        try {
            Log.d(TAG, "remove: game user phone = " + mobile);
            this.resolver.delete(this.loginUri, "mobile = ?", new String[]{mobile});
        } catch (Exception e) {
            Log.i(TAG, "remove:process game info fail");
        }
    }


    /**
     * Returns null rather than an empty list when the provider is unavailable, the query fails, or
     * no row survives decryption, so callers must test for null as hasRecords does.
     */
    public ArrayList<LoginRecord> queryAll() {
        ArrayList<LoginRecord> list = new ArrayList<>();
        Cursor cursor = null;

        if (!checkProvider()) {
            return null;
        }
        try {
            cursor = this.resolver.query(this.loginUri, null, null, null, null);
        } catch (Exception e) {
            Log.d(TAG, "queryAll: process game info fail");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LoginRecord loginRecord = new LoginRecord();
                loginRecord.setGameUserId(cursor.getString(cursor.getColumnIndex("game_user_id")));
                loginRecord.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                loginRecord.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                loginRecord.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));


                // A row whose token fails to decrypt is dropped by continue, whereas queryByUserId
                // still returns such a record with a null token.
                try {
                    String token = cursor.getString(cursor.getColumnIndex("platform_token"));
                    String value = cipher.decrypt(token);
                    loginRecord.setPlatformToken(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                list.add(loginRecord);
            }
            // The list is returned only if at least one row was kept.
            cursor.close();
            if (list.size() > 0) {
                return list;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns only the first matching row. Each column is read only if the cursor has it, so an
     * absent column leaves the field at its default. A token that fails to decrypt leaves
     * platformToken null. Null means no provider, no match or a query error.
     */
    public LoginRecord queryByUserId(int userId) {
        if (!checkProvider()) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = this.resolver.query(this.loginUri, null, "user_id = ?", new String[]{String.valueOf(userId)}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    LoginRecord itemResult = new LoginRecord();
                    int gameUserIdColIndex = cursor.getColumnIndex("game_user_id");
                    if (gameUserIdColIndex >= 0) {
                        itemResult.setGameUserId(cursor.getString(gameUserIdColIndex));
                    }
                    int userIdColIndex = cursor.getColumnIndex("user_id");
                    if (userIdColIndex >= 0) {
                        itemResult.setUserId(cursor.getInt(userIdColIndex));
                    }
                    int mobileColIndex = cursor.getColumnIndex("mobile");
                    if (mobileColIndex >= 0) {
                        itemResult.setMobile(cursor.getString(mobileColIndex));
                    }
                    int timestampColIndex = cursor.getColumnIndex("timestamp");
                    if (timestampColIndex >= 0) {
                        itemResult.setTimestamp(cursor.getString(timestampColIndex));
                    }
                    int platformTokenColIndex = cursor.getColumnIndex("platform_token");
                    if (platformTokenColIndex >= 0) {
                        try {
                            String token = cursor.getString(platformTokenColIndex);
                            String value = cipher.decrypt(token);
                            itemResult.setPlatformToken(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return itemResult;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reports whether the provider can be reached and creates loginUri on the first success.
     * acquireUnstableContentProviderClient exists only from API 16 (Jelly Bean), hence the version
     * gate. The client is acquired only to probe that the authority resolves, and it is released
     * right away.
     */
    private boolean checkProvider() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        if (resolver == null)
            return false;

        ContentProviderClient providerClient = null;
        providerClient = resolver.acquireUnstableContentProviderClient(PROVIDER_AUTHORITY);
        if (providerClient == null) {
            Log.e(TAG, "targetProviderClient is null, return");
            return false;
        }
        if (loginUri == null) {
            loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
        }
        if (secondaryUri == null) {
            secondaryUri = Uri.parse("content://com.obbedex.store.login.provider/login");
        }

        providerClient.release();

        return true;
    }


    /**
     * Decrypts every row just to test whether any exist; returns true only when queryAll returns
     * at least one record.
     */
    public boolean hasRecords() {
        List<LoginRecord> loginRecordList = queryAll();
        return loginRecordList != null && loginRecordList.size() > 0;
    }


    /**
     * Works like hasRecords, but returns false without touching the provider when
     * ServiceData.AccountState.isEnabled() is false.
     */
    public boolean hasRecordsIfEnabled() {
        if (!ServiceData.AccountState.isEnabled()) {
            return false;
        }
        List<LoginRecord> loginRecordList = queryAll();
        return loginRecordList != null && loginRecordList.size() > 0;
    }
}
