/*
 * Looks up a file's title and artist in the media library by its path. When the library has no row
 * for the file, or the row has no title, it builds a title from the file name instead.
 */
package com.galrovan.music.ui.editor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of an audio file: the media library's when it knows the file, otherwise the
 * file name without its extension as the title and no artist.
 */
public class MediaInfo {
    public String title;
    public String artist;

    public MediaInfo(Context context, String path) {
        // The match is on the DATA column, so path must be spelled exactly as the library stored
        // it. Try-with-resources closes the cursor, and it closes nothing when the cursor is null.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
            }
        }
        if (title == null) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            // A dot at index 0 is not treated as an extension: "track.mp3" gives "track", but
            // ".ogg" stays ".ogg".
            title = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
