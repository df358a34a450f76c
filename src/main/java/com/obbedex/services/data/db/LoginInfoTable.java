/*
 * Stores each user's LoginInfo as an encrypted, serialized blob, one row per uid. Rows are keyed
 * by the hash code of the uid text, with an integer column marking the prior (current) login.
 * saveLogin replaces a uid's row. getAllLogins decodes every row, moves prior-flagged users to the
 * front and deletes rows that fail to decode. getPriorLogin returns the first row whose flag is 1.
 * The flag column is copied from isPriorLogin at save time, so it matches the object only for rows
 * written through saveLogin.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.util.ObjectSerializer;
import com.obbedex.services.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 已登录用户信息
 */
public class LoginInfoTable extends BaseTable<LoginInfo> {

  /**
   * 表名
   */
  private static final String TABLE = "MUMU_SDK_1";
  /**
   * 主键值
   */
  private static final String COL_ID = "_id";
  /**
   * 是否为优先登录用户
   */
  private static final String COL_PRIOR_LOGIN = "sdk_flag";
  /**
   * 对当前实体类某项特征进行编码的便利字段
   */
  private static final String COL_ENCODE_KEY = "sdk_key";
  /**
   * 实体对象
   */
  private static final String COL_OBJECT = "sdk_info";

  static void createTable(SQLiteDatabase db) {
    db.execSQL(
        "create table " + TABLE + "(" + COL_ID + " integer primary key autoincrement, " + COL_PRIOR_LOGIN
            + " INTEGER , " + COL_ENCODE_KEY + " TEXT , " + COL_OBJECT + " TEXT " + ")");
  }

  public LoginInfoTable(Context context) {
    super(context);
  }

  /**
   * 保存登录信息
   */
  public void saveLogin(LoginInfo loginInfo) {
    // Delete-then-insert works as an upsert. For example, uid 1001 gives the key
    // String.valueOf("1001".hashCode()), and any row with that key is removed before the new row
    // goes in.
    String key = buildKey("" + loginInfo.getUid());
    SQLiteDatabase db = getWritableDatabase();
    db.delete(TABLE, COL_ENCODE_KEY + " = ? ", new String[]{key});
    db.insert(TABLE, null, toContentValues(loginInfo));
  }

  /**
   * 删除登录信息
   */
  public void deleteLogin(LoginInfo loginInfo) {
    if (loginInfo == null) {
      return;
    }
    String encodeKey = buildKey(String.valueOf(loginInfo.getUid()));
    deleteByKey(encodeKey);
  }

  /**
   * 根据编码的key进行登录信息删除
   */
  private void deleteByKey(String encodeKey) {
    if (TextUtils.isEmpty(encodeKey)) {
      return;
    }
    // The delete runs only after hasKey finds a matching row; a lookup error counts as no row.
    if (hasKey(encodeKey)) {
      getWritableDatabase().delete(TABLE, COL_ENCODE_KEY + " = ? ", new String[]{encodeKey});
    }
  }

  /**
   * 获取所有的登录信息
   */
  public ArrayList<LoginInfo> getAllLogins() {
    ArrayList<LoginInfo> users = new ArrayList<>();
    ArrayList<String> needRemoveKeys = new ArrayList<>();
    Cursor c = getReadableDatabase().rawQuery("select * from " + TABLE, null);
    while (c.moveToNext()) {
      LoginInfo parsedLogin = parseLogin(c.getBlob(c.getColumnIndex(COL_OBJECT)));
      if (parsedLogin != null) {
        if (parsedLogin.isPriorLogin()) {
          // Flagged users are inserted at index 0, so if several rows are flagged, the last one
          // read ends up first.
          users.add(0, parsedLogin);
        } else {
          users.add(parsedLogin);
        }
      } else {
        // Rows that fail to decode are remembered by key and deleted only after the cursor is
        // closed. Rows whose key is null are left in place.
        String encodeKey = c.getString(c.getColumnIndex(COL_ENCODE_KEY));
        if (encodeKey != null) {
          needRemoveKeys.add(encodeKey);
        }
      }
    }
    c.close();

    // 移除对应的错误表项
    for (String key : needRemoveKeys) {
      deleteByKey(key);
    }

    return users;
  }

  /**
   * 获取优先登录的用户信息
   */
  public LoginInfo getPriorLogin() {
    // Returns null when no row has flag 1. When several do, the first row the query returns wins.
    Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_PRIOR_LOGIN, COL_OBJECT}, COL_PRIOR_LOGIN + " = ?",
        new String[]{"1"}, null, null, null
    );
    LoginInfo firstLoginInfo = null;
    if (c.moveToFirst()) {
      firstLoginInfo = parseLogin(c.getBlob(c.getColumnIndex(COL_OBJECT)));
    }
    c.close();
    return firstLoginInfo;
  }

  /**
   * 拼装成ContentValues对象
   */
  private ContentValues toContentValues(LoginInfo loginInfo) {
    ContentValues cv = new ContentValues();
    cv.put(COL_PRIOR_LOGIN, loginInfo.isPriorLogin() ? 1 : 0);
    String key = buildKey("" + loginInfo.getUid());
    cv.put(COL_ENCODE_KEY, key);
    cv.put(COL_OBJECT, serializeLogin(loginInfo));
    return cv;
  }

  /**
   * 是否有对应编码key的登录信息
   */
  boolean hasKey(String encodeKey) {
    // Any exception is logged and reported as false, so deleteByKey then skips its delete.
    try {
      Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ENCODE_KEY}, COL_ENCODE_KEY + " = ?",
          new String[]{encodeKey}, null, null, null
      );
      while (c != null && c.moveToNext()) {
        if (encodeKey.equals(c.getString(c.getColumnIndex(COL_ENCODE_KEY)))) {
          c.close();
          return true;
        }
      }
      if (c != null) {
        c.close();
      }
      return false;
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    return false;
  }

  /**
   * 从对应的byte二进制数组中反序列化成实体对象
   */
  private LoginInfo parseLogin(byte[] bytes) {
    byte[] decrypted = decrypt(bytes);

    // Decryption and deserialization both feed this; a null object is reported as null, which
    // getAllLogins treats as a row to remove.
    Object object = ObjectSerializer.deserialize(decrypted);

    if (object == null) {
      return null;
    }
    // The cast assumes the stored object is a LoginInfo.
    return (LoginInfo) object;
  }

  /**
   * 将登录信息序列化成byte加密的二进制数组
   */
  private byte[] serializeLogin(Serializable object) {
    byte[] data = ObjectSerializer.serialize(object);
    // Null is returned when serialization fails, and toContentValues then stores that null in the
    // object column.
    if (data == null) {
      return null;
    }
    return encrypt(data);
  }

  /**
   * 用对应标签的hashCode作为key
   */
  private static String buildKey(String uidValue) {
    // Callers always pass the decimal text of a uid, so the input is never empty there. The key is
    // the decimal text of String.hashCode, which can be negative.
    if (TextUtils.isEmpty(uidValue)) {
      throw new NullPointerException("Tag can't be null!");
    }
    return String.valueOf(uidValue.hashCode());
  }
}
