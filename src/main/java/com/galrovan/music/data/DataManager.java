/*
 * Builds every song list from one MediaStore query, then filters, groups and sorts it in memory.
 * Each public list calls getLibrarySongs. Except for folder views, that drops songs under the
 * excluded folders read from DatabaseHelper. The result is then filtered by id, or grouped by
 * album or artist into LinkedHashMaps, before sorting. DatabaseHelper calls getSongsByPaths to
 * turn stored paths into songs. Both classes therefore read the library on every call, and nothing
 * is cached between calls.
 */
package com.galrovan.music.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.data.models.sorts.AlbumSort;
import com.galrovan.music.data.models.sorts.ArtistSort;
import com.galrovan.music.data.models.sorts.SongSort;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's media library (MediaStore.Audio.Media): songs, and the albums, artists and
 * folders grouped from them. Songs under an excluded folder of the app's database are left out
 * of every list except a folder's own. Lists come sorted by the given mode (a sorts enum's
 * value) and order (CurrentSongReader.SORT_ASC / SORT_DESC); the overloads without them use the
 * preferences.
 */
public class DataManager {
    /** Songs shorter than this are hidden by the sort mode SongSort.HIDE_DURATION. */
    private static final int HIDE_DURATION_MS = 30000;
    /**
     * albumArtUri appends an album id to this base, so album 42 gets the path segment 42.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * This column order fixes the indices that query() reads: 0 is _ID, 1 is TITLE and so on
     * through 10 for YEAR. Adding or moving a column means changing those indices too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR};

    private final Context context;
    private final DatabaseHelper databaseHelper;

    DataManager(Context context, DatabaseHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /** Every song of the library that no excluded folder holds. */
    public List<Song> getSongList(String sortMode, String sortOrder) {
        // getLibrarySongs returns a fresh list each call, so sortSongs may sort it in place.
        return sortSongs(getLibrarySongs(false), sortMode, sortOrder);
    }

    public List<Song> getSongList() {
        return getSongList(CurrentSongReader.getSongSortMode(context), CurrentSongReader.getSongSortOrder(context));
    }

    /** Songs whose title, artist or album contains the query, ignoring case. */
    public List<Song> searchSongs(String query) {
        // The query is trimmed and lowered once here, because contains() expects it lowered. A
        // blank query becomes "" and matches every song, since text() leaves no title null.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<Song> result = new ArrayList<>();
        // This searches the preference-sorted list, so results keep that order.
        for (Song song : getSongList()) {
            if (contains(song.title, q) || contains(song.artistName, q) || contains(song.albumName, q))
                result.add(song);
        }
        return result;
    }

    public List<Song> getSongListInAlbum(long albumId, String sortMode, String sortOrder) {
        List<Song> result = new ArrayList<>();
        // Songs are matched by MediaStore album id, not album name, so two albums with the same
        // name stay apart.
        for (Song song : getLibrarySongs(false)) if (song.albumId == albumId) result.add(song);
        return sortSongs(result, sortMode, sortOrder);
    }

    public List<Song> getSongListInAlbum(long albumId) {
        return getSongListInAlbum(albumId, CurrentSongReader.getSongSortMode(context), CurrentSongReader.getSongSortOrder(context));
    }

    public List<Song> getSongListOfArtist(long artistId) {
        List<Song> result = new ArrayList<>();
        for (Song song : getLibrarySongs(false)) if (song.artistId == artistId) result.add(song);
        // Unlike the album overload, this always sorts by the song preferences.
        return sortSongs(result, CurrentSongReader.getSongSortMode(context), CurrentSongReader.getSongSortOrder(context));
    }

    /** The songs directly in the folder of that database id, excluded or not. */
    public List<Song> getSongListInFolder(long folderId, String sortMode, String sortOrder) {
        List<Song> result = new ArrayList<>();
        // The id is the app database's folder id as given by getFolderList, not a MediaStore id.
        // An unknown id gives an empty list.
        Folder folder = databaseHelper.getFolder(folderId);
        if (folder == null) return result;
        // Excluded songs are included so that an excluded folder can still be opened. The exact
        // parent comparison leaves out songs in subfolders.
        for (Song song : getLibrarySongs(true)) {
            if (folder.getPath().equals(new File(song.data).getParent())) result.add(song);
        }
        return sortSongs(result, sortMode, sortOrder);
    }

    /**
     * Every folder that directly holds songs, excluded ones included (see Folder.isExcluded()),
     * by path; each is recorded in the app's database, which gives its id.
     */
    public List<Folder> getFolderList() {
        List<String> paths = new ArrayList<>();
        for (Song song : getLibrarySongs(true)) {
            // getParent() is null for a path with no directory part, and such songs are skipped.
            String parent = new File(song.data).getParent();
            if (parent != null && !paths.contains(parent)) paths.add(parent);
        }
        // This is plain String order, which is case-sensitive: uppercase initials sort before
        // lowercase ones.
        Collections.sort(paths);
        List<Folder> folders = new ArrayList<>();
        // Each listing writes any new path into the folders table. Paths already recorded come
        // back unchanged, with their id and excluded flag.
        for (String path : paths) folders.add(databaseHelper.addFolder(path));
        return folders;
    }

    public List<Album> getAlbumList(String sortMode, String sortOrder) {
        // Insertion order keeps albums in first-seen order. The stable sort below leaves ties in
        // that order.
        Map<Long, List<Song>> groups = new LinkedHashMap<>();
        for (Song song : getLibrarySongs(false)) group(groups, song.albumId, song);
        List<Album> albums = new ArrayList<>();
        for (Map.Entry<Long, List<Song>> e : groups.entrySet()) {
            Song first = e.getValue().get(0);
            // Name and artist come from the group's first song, so an album whose songs name
            // different artists shows the first one's.
            albums.add(new Album(e.getKey(), first.albumName, first.artistName, e.getValue().size(), albumArtUri(e.getKey())));
        }
        Comparator<Album> byName = (a, b) -> compareText(a.getAlbumName(), b.getAlbumName());
        // Any mode other than NO_OF_TRACKS, unknown ones included, sorts by name. Equal track
        // counts fall back to name.
        Comparator<Album> cmp = AlbumSort.NO_OF_TRACKS.getValue().equals(sortMode)
                ? (a, b) -> a.getNoOfTracks() != b.getNoOfTracks()
                ? Integer.compare(a.getNoOfTracks(), b.getNoOfTracks()) : byName.compare(a, b)
                : byName;
        // For DESC the whole comparator is reversed, so name tie-breaks also run from Z to A.
        return sort(albums, cmp, sortOrder);
    }

    public List<Album> getAlbumList() {
        return getAlbumList(CurrentSongReader.getAlbumSortMode(context), CurrentSongReader.getAlbumSortOrder(context));
    }

    /** Albums whose name or artist contains the query, ignoring case. */
    public List<Album> searchAlbums(String query) {
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<Album> result = new ArrayList<>();
        for (Album album : getAlbumList()) {
            if (contains(album.getAlbumName(), q) || contains(album.getArtistName(), q)) result.add(album);
        }
        return result;
    }

    public List<Artist> getArtistList(String sortMode, String sortOrder) {
        Map<Long, List<Song>> groups = new LinkedHashMap<>();
        for (Song song : getLibrarySongs(false)) group(groups, song.artistId, song);
        List<Artist> artists = new ArrayList<>();
        for (Map.Entry<Long, List<Song>> e : groups.entrySet()) {
            List<Long> albumIds = new ArrayList<>();
            // Counts the distinct album ids among the artist's songs. Songs from albums 5, 5 and 9
            // give 2 albums and 3 tracks.
            for (Song song : e.getValue()) if (!albumIds.contains(song.albumId)) albumIds.add(song.albumId);
            // The picture is the cover of the artist's first-seen album. albumIds is never empty,
            // because every group holds at least one song.
            artists.add(new Artist(e.getKey(), e.getValue().get(0).artistName, albumIds.size(),
                    e.getValue().size(), albumArtUri(albumIds.get(0))));
        }
        Comparator<Artist> byName = (a, b) -> compareText(a.getArtistName(), b.getArtistName());
        Comparator<Artist> cmp = byName;
        // Modes other than the two counts, unknown ones included, sort by name.
        if (ArtistSort.NO_OF_ALBUMS.getValue().equals(sortMode)) {
            cmp = (a, b) -> a.getNoOfAlbums() != b.getNoOfAlbums()
                    ? Integer.compare(a.getNoOfAlbums(), b.getNoOfAlbums()) : byName.compare(a, b);
        } else if (ArtistSort.NO_OF_TRACKS.getValue().equals(sortMode)) {
            cmp = (a, b) -> a.getNoOfTracks() != b.getNoOfTracks()
                    ? Integer.compare(a.getNoOfTracks(), b.getNoOfTracks()) : byName.compare(a, b);
        }
        return sort(artists, cmp, sortOrder);
    }

    public List<Artist> getArtistList() {
        return getArtistList(CurrentSongReader.getArtistSortMode(context), CurrentSongReader.getArtistSortOrder(context));
    }

    /** Artists whose name contains the query, ignoring case. */
    public List<Artist> searchArtists(String query) {
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<Artist> result = new ArrayList<>();
        for (Artist artist : getArtistList()) if (contains(artist.getArtistName(), q)) result.add(artist);
        return result;
    }

    /** The library's song at that path, or null when the library doesn't hold it. */
    public Song getSongByPath(String path) {
        // This queries by exact path without the IS_MUSIC filter or the excluded-folder check. It
        // can therefore return a song that the lists leave out.
        List<Song> songs = query(MediaStore.Audio.Media.DATA + "=?", new String[]{path});
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** The songs of the library (excluded folders left out) at these paths, in this order. */
    List<Song> getSongsByPaths(List<String> paths) {
        // The filtered library is indexed by path once, so each lookup is a map read. A path
        // repeated in the input yields the song twice, and a path not in the filtered library is
        // dropped.
        Map<String, Song> byPath = new LinkedHashMap<>();
        for (Song song : getLibrarySongs(false)) byPath.put(song.data, song);
        List<Song> result = new ArrayList<>();
        for (String path : paths) {
            Song song = byPath.get(path);
            if (song != null) result.add(song);
        }
        return result;
    }

    private List<Song> getLibrarySongs(boolean withExcluded) {
        // Rows with IS_MUSIC equal to 0 never enter any list, excluded or not.
        List<Song> songs = query(MediaStore.Audio.Media.IS_MUSIC + "!=0", null);
        if (withExcluded) return songs;
        List<String> excluded = databaseHelper.getExcludedPaths();
        // The per-song scan is skipped when nothing is excluded.
        if (excluded.isEmpty()) return songs;
        List<Song> result = new ArrayList<>();
        // Excluded paths are read once per call, and each song's file path is checked against all
        // of them.
        for (Song song : songs) if (!DatabaseHelper.isUnder(song.data, excluded)) result.add(song);
        return result;
    }

    private List<Song> query(String selection, String[] selectionArgs) {
        List<Song> songs = new ArrayList<>();
        // No sort order is requested here; every ordering is done in memory by sortSongs or sort.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, null);
        // A null cursor from the resolver gives an empty list rather than an error.
        if (c == null) return songs;
        try {
            while (c.moveToNext()) {
                // text() turns null strings into "", so compareText and contains never see a null
                // song field. The track value is taken modulo 1000: 2005 becomes 5, and 12 stays
                // 12.
                songs.add(new Song(c.getLong(0), text(c.getString(1)), text(c.getString(2)),
                        text(c.getString(3)), c.getLong(4), c.getLong(5), c.getInt(6),
                        text(c.getString(7)), c.getLong(8), c.getInt(9) % 1000, c.getInt(10)));
            }
        } finally {
            // The cursor is closed in finally, so an exception while reading rows still releases
            // it.
            c.close();
        }
        return songs;
    }

    private static List<Song> sortSongs(List<Song> songs, String sortMode, String sortOrder) {
        // Title is the default mode and the last tie-break of every other mode.
        Comparator<Song> byTitle = (a, b) -> compareText(a.title, b.title);
        Comparator<Song> cmp = byTitle;
        if (SongSort.ALBUM.getValue().equals(sortMode)) {
            cmp = (a, b) -> {
                int r = compareText(a.albumName, b.albumName);
                // ALBUM mode compares album name, then track number, then title. Tracks 2 and 10
                // of one album come out 2 before 10, because the numbers compare as ints.
                return r != 0 ? r : a.trackNumber != b.trackNumber
                        ? Integer.compare(a.trackNumber, b.trackNumber) : byTitle.compare(a, b);
            };
        } else if (SongSort.ARTIST.getValue().equals(sortMode)) {
            cmp = (a, b) -> {
                int r = compareText(a.artistName, b.artistName);
                return r != 0 ? r : byTitle.compare(a, b);
            };
        } else if (SongSort.DURATION.getValue().equals(sortMode)) {
            cmp = (a, b) -> a.duration != b.duration ? Integer.compare(a.duration, b.duration) : byTitle.compare(a, b);
        } else if (SongSort.DATE_MODIFIED.getValue().equals(sortMode)) {
            cmp = (a, b) -> a.dateModified != b.dateModified
                    ? Long.compare(a.dateModified, b.dateModified) : byTitle.compare(a, b);
        } else if (SongSort.HIDE_DURATION.getValue().equals(sortMode)) {
            // HIDE_DURATION only filters, and the rest keep the title comparator. A song of 29999
            // ms is hidden, and one of 30000 ms stays.
            List<Song> kept = new ArrayList<>();
            for (Song song : songs) if (song.duration >= HIDE_DURATION_MS) kept.add(song);
            // Only the local reference is replaced, so the list passed in keeps all its songs.
            songs = kept;
        }
        return sort(songs, cmp, sortOrder);
    }

    private static <T> List<T> sort(List<T> list, Comparator<T> cmp, String sortOrder) {
        // Sorts in place and returns the same list. Any order other than SORT_DESC, null included,
        // is ascending.
        Collections.sort(list, CurrentSongReader.SORT_DESC.equals(sortOrder) ? Collections.reverseOrder(cmp) : cmp);
        return list;
    }

    private static int compareText(String a, String b) {
        // Case-insensitive, so "abba" and "ABBA" compare equal and fall to the next tie-break.
        // Callers pass non-null text.
        return a.compareToIgnoreCase(b);
    }

    private static boolean contains(String text, String lowerQuery) {
        // Null text never matches. Lowering uses the default locale, as the query's lowering does.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lowerQuery);
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    private static void group(Map<Long, List<Song>> groups, long key, Song song) {
        List<Song> list = groups.get(key);
        // The group's list is created on its first song, and later songs append, keeping library
        // order within a group.
        if (list == null) groups.put(key, list = new ArrayList<>());
        list.add(song);
    }

    private static String albumArtUri(long albumId) {
        // withAppendedId adds the id as the last path segment of ALBUM_ART_URI.
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString();
    }
}
