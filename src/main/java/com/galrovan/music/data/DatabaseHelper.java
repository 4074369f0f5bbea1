/*
 * Stores playlists, favourites, play history and folder flags in SQLite, keyed by file path, and
 * turns stored paths back into songs through DataManager. Song-returning reads first run SQL for
 * paths in the wanted order, then call getSongsByPaths. The order thus comes from SQL, and which
 * songs appear comes from the filtered library. Folder rows are written by
 * DataManager.getFolderList and setFolderExcluded, and DataManager reads the excluded paths back
 * on every list. setDataManager must run before any song-returning method, which AppRepository
 * does in its constructor.
 */
package com.galrovan.music.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.data.models.sorts.PlaylistSort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database: user playlists and their songs, favourites, the play history with
 * counts, and the folders that hold songs with their excluded flag. Songs are kept by path and
 * read back as the library's songs (a song gone from the library or under an excluded folder is
 * left out).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "music.db";
    private static final int DB_VERSION = 1;

    private final Context context;
    /**
     * Set once after construction, because the two objects refer to each other; it is null until
     * then.
     */
    private DataManager dataManager;

    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // playlist_songs points at playlists only through playlist_id, with no foreign key, so
        // deletePlaylist removes those rows itself.
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id INTEGER NOT NULL, path TEXT NOT NULL)");
        // path is the key of favorites and of history, so each song has at most one row in each.
        db.execSQL("CREATE TABLE favorites (path TEXT PRIMARY KEY, date_added INTEGER)");
        db.execSQL("CREATE TABLE history (path TEXT PRIMARY KEY, play_count INTEGER, last_played INTEGER)");
        // path is UNIQUE, which lets addFolder insert with CONFLICT_IGNORE and then read the row
        // back by path.
        db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL, "
                + "name TEXT, excluded INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- playlists ----

    /** Creates a user playlist and returns its id (> 0). */
    public long createPlaylist(String name) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_added", now);
        values.put("date_modified", now);
        // insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("playlists", null, values);
    }

    /** Whether a user playlist has this name, ignoring case and surrounding blanks. */
    public boolean isPlaylistExisted(String name) {
        // Both sides are trimmed and lowered in SQL, so " Rock " matches a stored "rock".
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM playlists WHERE LOWER(TRIM(name)) = LOWER(TRIM(?))", new String[]{name})) {
            return c.moveToFirst();
        }
    }

    public void deletePlaylist(long playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        // The playlist's song rows are deleted by playlist id. An unknown id deletes nothing in
        // either table.
        db.delete("playlist_songs", "playlist_id=?", args(playlistId));
        db.delete("playlists", "_id=?", args(playlistId));
    }

    /** Appends the song to the playlist unless it is there already; true when added. */
    public boolean addSongToPlaylist(long playlistId, Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Duplicates are checked by path within this playlist only, so one song may sit in several
        // playlists.
        try (Cursor c = db.rawQuery("SELECT 1 FROM playlist_songs WHERE playlist_id=? AND path=?",
                new String[]{String.valueOf(playlistId), song.data})) {
            if (c.moveToFirst()) return false;
        }
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("path", song.data);
        db.insert("playlist_songs", null, values);
        // Only a real addition updates date_modified, which the DATE_MODIFIED playlist sort uses.
        touchPlaylist(playlistId);
        return true;
    }

    /** The user playlist of that id with its songs, or null. */
    public Playlist getPlaylist(long playlistId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT _id, name, date_added, date_modified FROM playlists WHERE _id=?", args(playlistId))) {
            return c.moveToFirst() ? readPlaylist(c) : null;
        }
    }

    /** The user playlists with their songs, sorted per the playlist sort preferences. */
    public List<Playlist> getPlaylists() {
        String mode = CurrentSongReader.getPlaylistSortMode(context);
        // The ORDER BY column comes from fixed strings, never from the stored preference text. An
        // unknown mode sorts by name, ignoring case.
        String column = "name COLLATE NOCASE";
        if (PlaylistSort.DATE_ADDED.getValue().equals(mode)) column = "date_added";
        else if (PlaylistSort.DATE_MODIFIED.getValue().equals(mode)) column = "date_modified";
        // Only SORT_DESC gives descending order; anything else is ascending.
        String order = CurrentSongReader.SORT_DESC.equals(CurrentSongReader.getPlaylistSortOrder(context)) ? " DESC" : " ASC";
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT _id, name, date_added, date_modified FROM playlists ORDER BY " + column + order, null)) {
            while (c.moveToNext()) playlists.add(readPlaylist(c));
        }
        return playlists;
    }

    /** The songs of a playlist; the system ids -1, -2 and -3 give history, most played, favourites. */
    public List<Song> getSongListInPlaylist(long playlistId) {
        // The system ids are negative, while AUTOINCREMENT ids start at 1, so they never meet a
        // user playlist.
        if (playlistId == Playlist.ID_HISTORY) return getHistorySongs();
        if (playlistId == Playlist.ID_MOST_PLAYED) return getMostPlayedSongs();
        if (playlistId == Playlist.ID_FAVORITES) return getFavoriteSongs();
        // ORDER BY _id returns songs in the order they were added.
        return songs("SELECT path FROM playlist_songs WHERE playlist_id=? ORDER BY _id", args(playlistId));
    }

    private Playlist readPlaylist(Cursor c) {
        long id = c.getLong(0);
        // Songs are loaded for every playlist read, so getPlaylists reads the library once per
        // playlist.
        return new Playlist(id, c.getString(1), false, c.getLong(2), c.getLong(3), getSongListInPlaylist(id));
    }

    private void touchPlaylist(long playlistId) {
        ContentValues values = new ContentValues();
        values.put("date_modified", System.currentTimeMillis());
        getWritableDatabase().update("playlists", values, "_id=?", args(playlistId));
    }

    // ---- favourites ----

    public void addToFavorites(Song song) {
        ContentValues values = new ContentValues();
        values.put("path", song.data);
        values.put("date_added", System.currentTimeMillis());
        // CONFLICT_IGNORE keeps the first date_added, so favouriting a song again does not move it
        // to the top.
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromFavorites(Song song) {
        getWritableDatabase().delete("favorites", "path=?", new String[]{song.data});
    }

    public boolean isFavorite(Song song) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE path=?", new String[]{song.data})) {
            return c.moveToFirst();
        }
    }

    /** Favourite songs, the latest added first. */
    public List<Song> getFavoriteSongs() {
        return songs("SELECT path FROM favorites ORDER BY date_added DESC", null);
    }

    // ---- history ----

    /** Counts one play of the song and makes it the latest played. */
    public void addSongToHistory(Song song) {
        // Songs without a path are not recorded, since path is the history key.
        if (song == null || song.data == null || song.data.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        // Together the two statements make an upsert: the first creates a zero row for a new path,
        // and the second increments it. A first play ends at play_count 1 and a third play at 3,
        // with last_played set to now each time.
        db.execSQL("INSERT OR IGNORE INTO history (path, play_count, last_played) VALUES (?, 0, 0)",
                new Object[]{song.data});
        db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = ? WHERE path = ?",
                new Object[]{System.currentTimeMillis(), song.data});
    }

    /** Played songs, the latest played first. */
    private List<Song> getHistorySongs() {
        // rowid DESC settles equal last_played times in favour of the row inserted later.
        return songs("SELECT path FROM history ORDER BY last_played DESC, rowid DESC", null);
    }

    public long getSongCountInHistory() {
        // Only history songs still in the filtered library are counted, so the result can be lower
        // than the number of history rows.
        return getHistorySongs().size();
    }

    /** Played songs, the most played first. */
    public List<Song> getMostPlayedSongs() {
        // Songs with equal counts are ordered by their latest play.
        return songs("SELECT path FROM history ORDER BY play_count DESC, last_played DESC", null);
    }

    // ---- songs and folders ----

    /** The library's song at that path, or null when the library doesn't hold it. */
    public Song getSongByPath(String path) {
        // Unlike songs read from playlists, this result is not filtered by excluded folders.
        return dataManager.getSongByPath(path);
    }

    /** Records the folder (if new) and returns it with its id and excluded flag. */
    Folder addFolder(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // The name is the last path segment: "/storage/Music/Rock" gives "Rock".
        values.put("name", new File(path).getName());
        SQLiteDatabase db = getWritableDatabase();
        // A path already recorded is left as it is, keeping its id, name and excluded flag.
        db.insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        try (Cursor c = db.rawQuery("SELECT _id, name, path, excluded FROM folders WHERE path=?", new String[]{path})) {
            // After the insert-or-ignore, a row for this path exists, so the cursor has a first
            // row.
            c.moveToFirst();
            return new Folder(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3) != 0);
        }
    }

    /** The recorded folder of that id, or null. */
    Folder getFolder(long folderId) {
        List<Folder> folders = folders("_id=?", args(folderId));
        return folders.isEmpty() ? null : folders.get(0);
    }

    public List<Folder> getExcludedFolders() {
        return folders("excluded=1", null);
    }

    /** Marks a folder (recorded or new) excluded or not; its songs and those below it follow. */
    public void setFolderExcluded(String path, boolean excluded) {
        // The row is made sure to exist first, so the update below always has a row to change.
        addFolder(path);
        ContentValues values = new ContentValues();
        values.put("excluded", excluded ? 1 : 0);
        getWritableDatabase().update("folders", values, "path=?", new String[]{path});
        // The library's lists leave out excluded folders: the open lists read them again.
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    public void setFolderExcluded(Folder folder, boolean excluded) {
        setFolderExcluded(folder.getPath(), excluded);
    }

    /** Whether the path is an excluded folder or lies under one. */
    public boolean isExcludedFolder(String path) {
        // The excluded folders are read from the database on every call.
        return isUnder(path, getExcludedPaths());
    }

    List<String> getExcludedPaths() {
        List<String> paths = new ArrayList<>();
        for (Folder f : getExcludedFolders()) paths.add(f.getPath());
        return paths;
    }

    static boolean isUnder(String path, List<String> folders) {
        for (String folder : folders) {
            // The separator check limits matches to whole path segments. With "/music/rock"
            // excluded, "/music/rock/a.mp3" is under it but "/music/rockabilly/a.mp3" is not. A
            // folder given with a trailing slash is used as it is.
            if (path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/")) return true;
        }
        return false;
    }

    private List<Folder> folders(String selection, String[] selectionArgs) {
        List<Folder> folders = new ArrayList<>();
        // Rows come ordered by path.
        try (Cursor c = getReadableDatabase().query("folders", new String[]{"_id", "name", "path", "excluded"},
                selection, selectionArgs, null, null, "path")) {
            while (c.moveToNext()) folders.add(new Folder(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3) != 0));
        }
        return folders;
    }

    private List<Song> songs(String sql, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        // getSongsByPaths keeps this SQL order and drops paths that are no longer in the library
        // or lie under an excluded folder.
        return dataManager.getSongsByPaths(paths);
    }

    private static String[] args(long id) {
        return new String[]{String.valueOf(id)};
    }
}
