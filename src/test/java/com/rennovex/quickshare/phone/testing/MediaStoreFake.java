package com.rennovex.quickshare.phone.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The phone's media store under Robolectric: one table of files (images, audio, video, documents)
 * that the media screens query through MediaStore's URIs; thumbnails and album art are none.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the media store for this test. */
    public static MediaStoreFake install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(MediaStoreFake.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key, kind text, title text, _display_name text, _data text,"
                + " mime_type text, _size integer, duration integer, artist text, album text, album_id integer,"
                + " resolution text, description text, date_modified integer, datetaken integer)");
        return true;
    }

    /** Adds a file of kind "images", "audio", "video" or "file"; returns its id. */
    public long add(String kind, File file, String mimeType, long durationMillis) {
        ContentValues row = new ContentValues();
        row.put("kind", kind);
        row.put("title", file.getName());
        row.put("_display_name", file.getName());
        row.put("_data", file.getAbsolutePath());
        row.put("mime_type", mimeType);
        row.put("_size", file.length());
        row.put("duration", durationMillis);
        row.put("artist", "Test artist");
        row.put("album", "Test album");
        row.put("album_id", 1);
        row.put("date_modified", file.lastModified() / 1000);
        return db.insert("files", null, row);
    }

    private static String kind(Uri uri) {
        // content://media/external/images/media, .../audio/media, .../video/media, .../file
        return uri.getPathSegments().size() > 2 && uri.getPathSegments().get(2).equals("media") ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = kind(uri);
        if (!kind.equals("images") && !kind.equals("audio") && !kind.equals("video") && !kind.equals("file")) {
            return new MatrixCursor(projection);
        }
        String where = kind.equals("file") ? "1" : "kind = '" + kind + "'";
        return db.query("files", projection, selection == null ? where : where + " and (" + selection + ")", selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
