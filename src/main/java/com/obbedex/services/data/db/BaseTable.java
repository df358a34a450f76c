/*
 * Base for the SDK's SQLite tables. Each instance opens its own SdkDatabaseHelper on the shared
 * database file. It gives subclasses readable and writable handles, and encrypt/decrypt helpers
 * that use the key CipherProvider derives from the context.
 */
package com.obbedex.services.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.data.util.CipherProvider;

public abstract class BaseTable<T> {
  private Context context;
  private SdkDatabaseHelper dbHelper;

  public BaseTable(Context context) {
    dbHelper = new SdkDatabaseHelper(context);
    this.context = context;
  }

  protected SQLiteDatabase getWritableDatabase() {
    return dbHelper.getWritableDatabase();
  }

  protected SQLiteDatabase getReadableDatabase() {
    return dbHelper.getReadableDatabase();
  }

    public byte[] encrypt(byte[] inputBytes) {
        return CipherProvider.encrypt(inputBytes, CipherProvider.getKey(context));
    }

    public byte[] decrypt(byte[] inputBytes) {
        return CipherProvider.decrypt(inputBytes, CipherProvider.getKey(context));
    }
}
