// Stand-in for the host's media provider (Robolectric has none): MediaStore image and video rows kept in SQLite, for authority "media".
package com.soltara.hdwallpaper.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://media/external/images/media and content://media/external/video/media from the
 * tables images and video. Nothing in the app updates rows.
 */
public final class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public final boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "video"}) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " title TEXT, _data TEXT, _size INTEGER, width INTEGER,"
                            + " height INTEGER, date_added INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        // Changes no row and returns 0, unlike the platform's media provider, which updates the
        // rows that match.
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        // Gives null for every uri, unlike the platform's media provider, which reports a MIME
        // type for its image and video collections.
        return null;
    }

    /** The table is the path's second segment: images or video. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
