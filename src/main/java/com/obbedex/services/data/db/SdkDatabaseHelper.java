/*
 * Opens the "mumu_sdk.db" database at version 1. When the file is first created it builds the
 * login, device info and client id tables. Every BaseTable constructs its own helper on this same
 * file.
 */
package com.obbedex.services.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SdkDatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "mumu_sdk.db";

  private static final int DATABASE_VERSION = 1;

  public SdkDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTables(db);
  }

  void createTables(SQLiteDatabase db) {
    LoginInfoTable.createTable(db);
    DeviceInfoTable.createTable(db);
    ClientIdTable.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
