package com.obbedex.example;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the store app, whose provider (content://com.obbedex.store.login.provider/login) the
 * apps with this SDK share their logins through: rows of game_user_id, user_id, mobile, timestamp and
 * platform_token (DES hex, as login/share/DesHelper makes it), newest first, kept in memory. A test
 * registers it: Robolectric.setupContentProvider(ExampleStoreProvider.class, AUTHORITY).
 */
public class ExampleStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.obbedex.store.login.provider";
    public static final Uri LOGIN = Uri.parse("content://" + AUTHORITY + "/login");
    private static final String[] COLUMNS = {"game_user_id", "user_id", "mobile", "timestamp", "platform_token"};

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns always come in COLUMNS order; the projection and sortOrder are ignored. Rows
        // keep list order, newest first.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            if (matches(row, selection, args)) {
                Object[] values = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    values[i] = row.get(COLUMNS[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** A login replaces the row of the same user. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Removes the row for the same user_id first, so each user keeps one row.
        delete(uri, "user_id = ?", new String[]{values.getAsString("user_id")});
        // Stores a copy at index 0 to keep newest first.
        rows.add(0, new ContentValues(values));
        return uri;
    }

    /** Selection: null or "column = ?". */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        // Removal goes through the iterator so the loop does not hit
        // ConcurrentModificationException.
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            if (matches(it.next(), selection, args)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        // Null matches every row. Otherwise the first word is taken as the column and compared
        // with args[0]; for example, "user_id = ?" compares user_id.
        return selection == null || args[0].equals(row.getAsString(selection.split(" ")[0]));
    }
}
