package com.galrovan.music.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

/**
 * Host stand-in (test class path only) for the device's media library: Android's MediaStore
 * provider (authority "media"), which does not exist under Robolectric. Serves
 * MediaStore.Audio.Media (content://media/VOLUME/audio/media[/ID]) from SQLite with the usual
 * audio columns; album_id and artist_id follow the album and artist names as MediaStore gives
 * them. Other media URIs answer nothing. MediaLibrary installs it; the scanner stand-in fills it.
 */
public class MediaLibraryProvider extends ContentProvider {
    static final String TABLE = "audio";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host-media-library.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, artist TEXT,"
                        + " artist_id INTEGER, album TEXT, album_id INTEGER, album_artist TEXT, composer TEXT,"
                        + " genre TEXT, track INTEGER, year INTEGER, duration INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_podcast INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isAudio(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Only audio/media URIs are served; images, video, audio albums, artists and the other
        // MediaStore tables give null or 0 here, where the device provider answers them.
        return s.size() >= 3 && "audio".equals(s.get(1)) && "media".equals(s.get(2));
    }

    /** Adds "_id = id" when the URI names one row. */
    private static String select(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isAudio(uri)) return null;
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, select(uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Inserts a file's row, or updates the row that already has its _data. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isAudio(uri)) return null;
        values = new ContentValues(values);
        fillIds(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = -1;
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            try (Cursor c = db.query(TABLE, new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
                if (c.moveToFirst()) id = c.getLong(0);
            }
        }
        if (id >= 0) db.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
        else id = db.insert(TABLE, null, values);
        Uri volume = uri.getPathSegments().size() > 3 ? Uri.parse(uri.toString().replaceAll("/\\d+$", "")) : uri;
        getContext().getContentResolver().notifyChange(volume, null);
        return ContentUris.withAppendedId(volume, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) return 0;
        values = new ContentValues(values);
        fillIds(values);
        int n = helper.getWritableDatabase().update(TABLE, values, select(uri, selection), selectionArgs);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) return 0;
        int n = helper.getWritableDatabase().delete(TABLE, select(uri, selection), selectionArgs);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Single-row URIs also get the directory type here, where MediaStore gives
        // vnd.android.cursor.item/audio for them.
        return isAudio(uri) ? "vnd.android.cursor.dir/audio" : null;
    }

    /** Gives album_id and artist_id for the album and artist names the values carry. */
    private void fillIds(ContentValues values) {
        if (values.containsKey(MediaStore.Audio.AudioColumns.ALBUM))
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, idOf("album_ids", values.getAsString(MediaStore.Audio.AudioColumns.ALBUM)));
        if (values.containsKey(MediaStore.Audio.AudioColumns.ARTIST))
            values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, idOf("artist_ids", values.getAsString(MediaStore.Audio.AudioColumns.ARTIST)));
    }

    private long idOf(String table, String name) {
        if (name == null) name = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(table, new String[]{"_id"}, "name=?", new String[]{name}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.insert(table, null, v);
    }
}
