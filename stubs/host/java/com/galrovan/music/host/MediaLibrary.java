package com.galrovan.music.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Host stand-in (test class path only) for the device's media scanner, with the entry points the
 * start class and the tests call: install() registers MediaLibraryProvider for authority
 * "media"; scanFolder() fills it from a folder; scanPath() is what the MediaScannerConnection
 * stand-in runs for each file: it reads the file's tags and real duration with jaudiotagger,
 * writes its row and tells Robolectric's MediaPlayer the duration, so the file can be played by
 * path or by its content URI.
 */
public final class MediaLibrary {
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "aac", "flac", "ogg", "wma", "amr", "aif", "aiff");

    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private MediaLibrary() {
    }

    /**
     * Registers the stand-in media provider for authority "media" unless it is there already; it
     * takes the place of Robolectric's own fake, which refuses the _data column the app writes.
     */
    public static void install(Context context) {
        if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof MediaLibraryProvider))
            Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
    }

    /** Scans every audio file under the folder (all depths); returns how many were added. */
    public static int scanFolder(Context context, File folder) {
        install(context);
        int n = 0;
        File[] files = folder.listFiles();
        if (files == null) return 0;
        Arrays.sort(files);
        for (File f : files) {
            // A folder holding a .nomedia file is still scanned here, with all its files added,
            // where the Android media scanner leaves such folders out.
            if (f.isDirectory()) n += scanFolder(context, f);
            else if (scanPath(context, f.getAbsolutePath()) != null) n++;
        }
        return n;
    }

    /**
     * Scans one path as the media scanner does: an audio file gets its row (added or updated)
     * and its content URI is returned; a path that no longer exists loses its row; anything else
     * gives null.
     */
    public static Uri scanPath(Context context, String path) {
        install(context);
        File file = new File(path);
        Uri volume = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (!file.exists()) {
            context.getContentResolver().delete(volume, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (file.isDirectory() || !AUDIO.contains(ext)) return null;

        String title = dot < 0 ? name : name.substring(0, dot);
        String artist = MediaStore.UNKNOWN_STRING;
        String album = file.getParentFile().getName();
        String albumArtist = null, genre = null, composer = null;
        int track = 0, year = 0, duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orElse(tag.getFirst(FieldKey.TITLE), title);
                artist = orElse(tag.getFirst(FieldKey.ARTIST), artist);
                album = orElse(tag.getFirst(FieldKey.ALBUM), album);
                albumArtist = orElse(tag.getFirst(FieldKey.ALBUM_ARTIST), null);
                genre = orElse(tag.getFirst(FieldKey.GENRE), null);
                composer = orElse(tag.getFirst(FieldKey.COMPOSER), null);
                track = number(tag.getFirst(FieldKey.TRACK));
                year = number(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // Unreadable tags or header: the row keeps the file's name and folder, duration 0.
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        // An m4a file gets "audio/m4a" here, where Android gives it audio/mp4.
        v.put(MediaStore.MediaColumns.MIME_TYPE, "mp3".equals(ext) ? "audio/mpeg" : "wav".equals(ext) ? "audio/x-wav" : "audio/" + ext);
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        v.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        v.put("album_artist", albumArtist);
        v.put("genre", genre);
        v.put(MediaStore.Audio.AudioColumns.COMPOSER, composer);
        v.put(MediaStore.Audio.AudioColumns.TRACK, track);
        v.put(MediaStore.Audio.AudioColumns.YEAR, year);
        v.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Every file is marked as music, even under Ringtones, Alarms, Notifications or Podcasts
        // folders, where the Android scanner sets is_ringtone, is_alarm, is_notification or
        // is_podcast instead.
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        Uri uri = context.getContentResolver().insert(volume, v);

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info);
        if (uri != null) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
        return uri;
    }

    private static String orElse(String s, String def) {
        return s == null || s.trim().isEmpty() ? def : s.trim();
    }

    /** The leading number of a tag value such as "3/12" or "2019-05-01"; 0 when none. */
    private static int number(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d+)").matcher(s == null ? "" : s);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
