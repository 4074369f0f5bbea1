/*
 * Reads and writes the app's default SharedPreferences through static methods that take a Context.
 * The player's current song is stored field by field under keys built from KEY_SONG. Each list's
 * sort mode and order are stored under keys built from the list name, which DataManager and
 * DatabaseHelper read whenever they sort. Writes use apply(), so they are visible in memory at
 * once and reach disk later.
 */
package com.galrovan.music.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.data.models.sorts.AlbumSort;
import com.galrovan.music.data.models.sorts.ArtistSort;
import com.galrovan.music.data.models.sorts.PlaylistSort;
import com.galrovan.music.data.models.sorts.SongSort;

/**
 * The app's preferences: the song the player saved last and the screens' display choices. Sort
 * modes are the getValue() labels of the data.models.sorts enums; sort orders are SORT_ASC or
 * SORT_DESC.
 */
public class CurrentSongReader {
    public static final String SORT_ASC = "ASC";
    public static final String SORT_DESC = "DESC";

    /**
     * Keys are PREFIX plus a suffix with no separator, so the song sort mode lives under PREFIX +
     * "SORT_MODE_SONG".
     */
    private static final String PREFIX = "galrovan.team.music.player";
    private static final String KEY_SONG = PREFIX + "CURRENT_SONG_";
    private static final String KEY_ALBUM_GRID = PREFIX + "ALBUM_GRID_MODE";
    private static final String KEY_SMART_PLAYLIST = PREFIX + "SMART_PLAYLIST_VISIBLE";
    private static final String KEY_SORT_MODE = PREFIX + "SORT_MODE_";
    private static final String KEY_SORT_ORDER = PREFIX + "SORT_ORDER_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The song the player saved last; cursorId -1 when there is none. */
    public static Song read(Context context) {
        SharedPreferences p = prefs(context);
        Song song = new Song();
        // -1 marks that no song is saved; the other fields then stay as Song() sets them.
        song.cursorId = p.getLong(KEY_SONG + "id", -1);
        if (song.cursorId == -1) return song;
        song.title = p.getString(KEY_SONG + "title", "");
        song.artistName = p.getString(KEY_SONG + "artist", "");
        song.albumName = p.getString(KEY_SONG + "album", "");
        song.albumId = p.getLong(KEY_SONG + "albumId", 0);
        song.artistId = p.getLong(KEY_SONG + "artistId", 0);
        song.duration = p.getInt(KEY_SONG + "duration", 0);
        // Missing keys read as "" or 0, so a partial save still gives non-null strings.
        song.data = p.getString(KEY_SONG + "data", "");
        song.dateModified = p.getLong(KEY_SONG + "dateModified", 0);
        song.trackNumber = p.getInt(KEY_SONG + "track", 0);
        song.year = p.getInt(KEY_SONG + "year", 0);
        return song;
    }

    /** Saves the player's current song; null or a Song() clears it. */
    public static void save(Context context, Song song) {
        if (song == null) song = new Song();
        // Every field is written on every save, so nothing from an earlier song survives alongside
        // the new one.
        prefs(context).edit()
                .putLong(KEY_SONG + "id", song.cursorId)
                .putString(KEY_SONG + "title", song.title)
                .putString(KEY_SONG + "artist", song.artistName)
                .putString(KEY_SONG + "album", song.albumName)
                .putLong(KEY_SONG + "albumId", song.albumId)
                .putLong(KEY_SONG + "artistId", song.artistId)
                .putInt(KEY_SONG + "duration", song.duration)
                .putString(KEY_SONG + "data", song.data)
                .putLong(KEY_SONG + "dateModified", song.dateModified)
                .putInt(KEY_SONG + "track", song.trackNumber)
                .putInt(KEY_SONG + "year", song.year)
                .apply();
    }

    public static boolean isAlbumGridMode(Context context) {
        // Albums show as a grid until the user turns it off.
        return prefs(context).getBoolean(KEY_ALBUM_GRID, true);
    }

    public static void setAlbumGridMode(Context context, boolean grid) {
        prefs(context).edit().putBoolean(KEY_ALBUM_GRID, grid).apply();
    }

    public static boolean isSmartPlaylistVisible(Context context) {
        // Defaults to true, so smart playlists stay visible until hideSmartPlaylist runs.
        return prefs(context).getBoolean(KEY_SMART_PLAYLIST, true);
    }

    public static void hideSmartPlaylist(Context context) {
        prefs(context).edit().putBoolean(KEY_SMART_PLAYLIST, false).apply();
    }

    public static void showSmartPlaylist(Context context) {
        prefs(context).edit().putBoolean(KEY_SMART_PLAYLIST, true).apply();
    }

    public static String getSongSortMode(Context context) {
        // Each list defaults to the NAME mode of its own sort enum.
        return getSortMode(context, "SONG", SongSort.NAME.getValue());
    }

    public static String getSongSortOrder(Context context) {
        return getSortOrder(context, "SONG");
    }

    public static String getAlbumSortMode(Context context) {
        return getSortMode(context, "ALBUM", AlbumSort.NAME.getValue());
    }

    public static String getAlbumSortOrder(Context context) {
        return getSortOrder(context, "ALBUM");
    }

    public static String getArtistSortMode(Context context) {
        return getSortMode(context, "ARTIST", ArtistSort.NAME.getValue());
    }

    public static String getArtistSortOrder(Context context) {
        return getSortOrder(context, "ARTIST");
    }

    public static String getPlaylistSortMode(Context context) {
        return getSortMode(context, "PLAYLIST", PlaylistSort.NAME.getValue());
    }

    public static String getPlaylistSortOrder(Context context) {
        return getSortOrder(context, "PLAYLIST");
    }

    /**
     * The sort mode of a list ("SONG", "ALBUM", "ARTIST" or "PLAYLIST"), def when none is saved.
     */
    public static String getSortMode(Context context, String list, String def) {
        // The list name is part of the key, so any other name gets its own key and falls back to
        // def.
        return prefs(context).getString(KEY_SORT_MODE + list, def);
    }

    public static void setSortMode(Context context, String list, String mode) {
        // The mode is stored as given; the sorting code treats an unknown value as sorting by
        // name.
        prefs(context).edit().putString(KEY_SORT_MODE + list, mode).apply();
    }

    public static String getSortOrder(Context context, String list) {
        // Without a saved order, every list sorts ascending.
        return prefs(context).getString(KEY_SORT_ORDER + list, SORT_ASC);
    }

    public static void setSortOrder(Context context, String list, String order) {
        prefs(context).edit().putString(KEY_SORT_ORDER + list, order).apply();
    }
}
