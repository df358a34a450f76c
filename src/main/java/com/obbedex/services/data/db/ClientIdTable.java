/*
 * Stores one client id, encrypted as a blob, in its own table. saveClientId deletes all rows
 * before inserting, so these methods leave at most one row. getClientId reads the first row and
 * returns null when the table is empty or decryption yields null.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.data.bean.DeviceInfo;

public class ClientIdTable extends BaseTable<DeviceInfo> {

  private static final String TABLE = "MUMU_SDK_client_id";
  private static final String COL_ID = "_id";
  private static final String COL_CLIENT_ID = "client_id";

  /**
   * IF NOT EXISTS lets this run without error against a database that already has the table.
   */
  static void createTable(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + COL_ID + " integer primary key autoincrement, " + COL_CLIENT_ID
            + " TEXT " + ")");
  }

  public ClientIdTable(Context context) {
    super(context);
  }

  public String getClientId() {
    Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    try {
      if (c != null && c.moveToNext()) {
        byte[] bytes =
            decrypt(c.getBlob(c.getColumnIndex(COL_CLIENT_ID)));
        if (bytes != null) {
          // Decoded with the platform default charset, matching getBytes in saveClientId.
          return new String(bytes);
        }
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return null;
  }

  public void saveClientId(String clientId) {
    SQLiteDatabase db = getReadableDatabase();
    db.delete(TABLE, null, null);

    ContentValues cv = new ContentValues();
    cv.put(COL_CLIENT_ID, encrypt(clientId.getBytes()));
    db.insert(TABLE, null, cv);
  }

  public void clearClientId() {
    getReadableDatabase().delete(TABLE, null, null);
  }
}
