/*
 * Persists one device id and key pair, each encrypted separately into its own blob column.
 * saveDeviceInfo replaces every row with the new pair. getDeviceInfo reads only the first row, and
 * DataManager treats its null result as no stored device info.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.data.bean.DeviceInfo;

/**
 *
 * 设备信息
 */
public class DeviceInfoTable extends BaseTable<DeviceInfo> {

  private static final String TABLE = "MUMU_SDK_device_info";
  private static final String COL_ID = "_id";
  private static final String COL_DEVICE_ID = "device_id";
  private static final String COL_DEVICE_KEY = "device_key";

  static void createTable(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + COL_ID + " integer primary key autoincrement, " + COL_DEVICE_ID
            + " TEXT , " + COL_DEVICE_KEY + " TEXT " + ")");
  }

  public DeviceInfoTable(Context context) {
    super(context);
  }

  /**
   * 获取设备信息
   */
  public DeviceInfo getDeviceInfo() {
    DeviceInfo deviceInfo = null;
    Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    try {
      if (c != null && c.moveToNext()) {
        byte[] deviceIdBytes = decrypt(c.getBlob(c.getColumnIndex(COL_DEVICE_ID)));
        byte[] deviceKeyBytes = decrypt(c.getBlob(c.getColumnIndex(COL_DEVICE_KEY)));
        // Both parts must decrypt. A row where either one gives null produces null rather than a
        // half-filled DeviceInfo.
        if (deviceIdBytes != null && deviceKeyBytes != null) {
          deviceInfo = new DeviceInfo(new String(deviceIdBytes), new String(deviceKeyBytes));
        }
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return deviceInfo;
  }

  /**
   * 保存设备信息
   */
  public void saveDeviceInfo(DeviceInfo deviceInfo) {
    SQLiteDatabase db = getReadableDatabase();
    // All existing rows are removed first, so a read afterwards can only find the pair inserted
    // below.
    db.delete(TABLE, null, null);

    ContentValues cv = new ContentValues();
    // deviceId and deviceKey must be non-null; calling getBytes on null throws before anything is
    // inserted, after the delete above.
    cv.put(COL_DEVICE_ID, encrypt(deviceInfo.deviceId.getBytes()));
    cv.put(COL_DEVICE_KEY, encrypt(deviceInfo.deviceKey.getBytes()));

    db.insert(TABLE, null, cv);
  }

  /**
   * 清除设备信息
   */
  public void clearDeviceInfo() {
    getReadableDatabase().delete(TABLE, null, null);
  }
}
