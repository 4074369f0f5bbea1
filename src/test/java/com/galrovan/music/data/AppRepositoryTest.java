/*
 * Robolectric tests of the data layer against a small music library. setUp writes three tagged
 * audio files, installs the test media library, scans each file, then takes the DataManager and
 * DatabaseHelper from the repository. The tests cover song, album, artist and folder lists under
 * different sort preferences, and folder exclusion. They also cover playlists surviving a new
 * repository, play history and favourites, and reading back the saved current song.
 */
package com.galrovan.music.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.data.models.sorts.SongSort;
import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.pservices.smartplaylist.FavoriteSongs;
import com.galrovan.music.pservices.smartplaylist.MostPlayedSongs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
    private Context context;
    private File music, other;
    private DataManager data;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        other = new File(music, "Other");
        // Fixture: Beta, 3 s, by Ann on First; Alpha, 31 s, by Ann on Second; Gamma, 1 s, by Bob
        // on Second, in the Other subfolder.
        TestAudio.writeMp3(new File(music, "b.mp3"), 3000, "Beta", "Ann", "First");
        TestAudio.writeMp3(new File(music, "a.mp3"), 31000, "Alpha", "Ann", "Second");
        TestAudio.writeWav(new File(other, "g.wav"), 1000, "Gamma", "Bob", "Second");
        // The library is installed before the files are handed to the scanner one by one.
        MediaLibrary.install(context);
        for (File f : new File[]{music, other})
            for (File audio : f.listFiles(File::isFile))
                MediaScannerConnection.scanFile(context, new String[]{audio.getPath()}, null, null);
        AppRepository repository = AppRepository.init(context);
        data = repository.getDataManager();
        db = repository.getDatabaseHelper();
    }

    @Test
    public void libraryGivesTaggedSongsAlbumsArtistsSortedByPreferences() {
        List<Song> songs = data.getSongList();
        // With no sort set, the list is by title, ascending.
        assertEquals("[Alpha, Beta, Gamma]", titles(songs));
        Song alpha = songs.get(0);
        assertEquals("Ann", alpha.getArtistName());
        assertEquals("Second", alpha.getAlbumName());
        assertEquals(new File(music, "a.mp3").getPath(), alpha.getData());
        // The mp3 duration is checked within 30 ms; the wav duration is checked exactly.
        assertEquals(31000, alpha.getDuration(), 30);
        assertEquals(1000, songs.get(2).getDuration());

        CurrentSongReader.setSortMode(context, "SONG", SongSort.DURATION.getValue());
        CurrentSongReader.setSortOrder(context, "SONG", CurrentSongReader.SORT_DESC);
        // By duration descending the order is 31 s, 3 s, 1 s; ascending reverses it.
        assertEquals("[Alpha, Beta, Gamma]", titles(data.getSongList()));
        CurrentSongReader.setSortOrder(context, "SONG", CurrentSongReader.SORT_ASC);
        assertEquals("[Gamma, Beta, Alpha]", titles(data.getSongList()));
        CurrentSongReader.setSortMode(context, "SONG", SongSort.HIDE_DURATION.getValue());
        // Hiding by duration leaves only Alpha, the one song longer than 3 s.
        assertEquals("[Alpha]", titles(data.getSongList()));
        CurrentSongReader.setSortMode(context, "SONG", SongSort.ARTIST.getValue());
        // The search ignores case and matches the album "Second". Sorted by artist, Ann's Alpha
        // comes before Bob's Gamma.
        assertEquals("[Alpha, Gamma]", titles(data.searchSongs("SECOND")));

        List<Album> albums = data.getAlbumList();
        assertEquals(2, albums.size());
        assertEquals("First", albums.get(0).getAlbumName());
        assertEquals(1, albums.get(0).getNoOfTracks());
        Album second = albums.get(1);
        // Second spans two folders and two artists, yet counts as one album of two tracks.
        assertEquals(2, second.getNoOfTracks());
        assertEquals(2, data.getSongListInAlbum(second.getId()).size());

        List<Artist> artists = data.getArtistList();
        assertEquals("Ann", artists.get(0).getArtistName());
        // Ann has one song on each of her two albums.
        assertEquals(2, artists.get(0).getNoOfAlbums());
        assertEquals(2, artists.get(0).getNoOfTracks());
        assertEquals("Bob", artists.get(1).getArtistName());
        assertEquals("[Gamma]", titles(data.getSongListOfArtist(artists.get(1).getId())));
    }

    @Test
    public void excludedFolderLeavesItsSongsOutButStillListsThem() {
        db.setFolderExcluded(other.getPath(), true);
        // Excluding Other removes Gamma, and with it Bob from the artists and one track from
        // Second.
        assertEquals("[Alpha, Beta]", titles(data.getSongList()));
        assertEquals(1, data.getArtistList().size());
        assertEquals(1, data.getAlbumList().get(1).getNoOfTracks());
        assertTrue(db.isExcludedFolder(new File(other, "x.mp3").getPath()));
        // Matching is by whole folder: a file under Other counts, but a path that only starts with
        // some of Other's letters does not.
        assertFalse(db.isExcludedFolder(music.getPath() + "/Oth"));

        List<Folder> folders = data.getFolderList();
        assertEquals(2, folders.size());
        // The folder list still holds the excluded folder, second, and its songs can still be read
        // through it.
        Folder excluded = folders.get(1);
        assertTrue(excluded.isExcluded());
        assertEquals("Other", excluded.getName());
        assertEquals("[Gamma]", titles(data.getSongListInFolder(excluded.getId(),
                CurrentSongReader.getSongSortMode(context), CurrentSongReader.getSongSortOrder(context))));

        // This overload takes the Folder itself; clearing the mark brings all three songs back.
        db.setFolderExcluded(excluded, false);
        assertEquals(3, data.getSongList().size());
    }

    @Test
    public void playlistKeepsItsSongsAcrossANewRepository() {
        long id = db.createPlaylist("Road");
        db.addSongToPlaylist(id, data.getSongList().get(2));
        // In title order, index 2 is Gamma and index 0 is Alpha. Adding Alpha a second time
        // returns false.
        db.addSongToPlaylist(id, data.getSongList().get(0));
        assertFalse(db.addSongToPlaylist(id, data.getSongList().get(0)));

        // A repository built directly, not through init, reads the same stored playlist.
        DatabaseHelper fresh = new AppRepository(context).getDatabaseHelper();
        // The name check ignores case and the leading space.
        assertTrue(fresh.isPlaylistExisted(" road"));
        Playlist road = fresh.getPlaylists().get(0);
        assertEquals("Road", road.getShowedPlaylistName());
        // Songs keep the order they were added in, and the first song added gives the playlist's
        // picture.
        assertEquals("[Gamma, Alpha]", titles(road.getSongShowInPlaylist()));
        assertEquals("Gamma", road.getSongAvatar().title);
        fresh.deletePlaylist(id);
        assertFalse(fresh.isPlaylistExisted("Road"));
    }

    @Test
    public void historyCountsPlaysForSmartPlaylists() {
        List<Song> songs = data.getSongList();
        db.addSongToHistory(songs.get(1));
        db.addSongToHistory(songs.get(0));
        db.addSongToHistory(songs.get(0));
        // A blank Song is not counted, so the history holds two songs although four plays were
        // added.
        db.addSongToHistory(new Song());
        assertEquals(2, db.getSongCountInHistory());
        // Most played puts Alpha, played twice, before Beta, played once.
        assertEquals("[Alpha, Beta]", titles(MostPlayedSongs.getMostPlayedSongs(context)));
        db.addSongToHistory(songs.get(1));
        // History lists the latest play first, so Beta's new play moves it ahead of Alpha.
        assertEquals("[Beta, Alpha]", titles(db.getSongListInPlaylist(Playlist.ID_HISTORY)));

        db.addToFavorites(songs.get(2));
        assertEquals("[Gamma]", titles(FavoriteSongs.getFavoriteSongs(context)));
        db.removeFromFavorites(songs.get(2));
        assertTrue(FavoriteSongs.getFavoriteSongs(context).isEmpty());
    }

    @Test
    public void currentSongAndPathLookUp() {
        // Before anything is saved, the current song reads back with cursorId -1.
        assertEquals(-1, CurrentSongReader.read(context).cursorId);
        Song beta = db.getSongByPath(new File(music, "b.mp3").getPath());
        CurrentSongReader.save(context, beta);
        Song read = CurrentSongReader.read(context);
        assertEquals(beta.cursorId, read.cursorId);
        assertEquals("Beta", read.title);
        assertEquals(beta.duration, read.duration);
        assertNull(db.getSongByPath("/nowhere.mp3"));

        new File(music, "b.mp3").delete();
        // Scanning a deleted path drops its song from the library.
        MediaScannerConnection.scanFile(context, new String[]{new File(music, "b.mp3").getPath()}, null, null);
        assertEquals("[Alpha, Gamma]", titles(data.getSongList()));
    }

    /**
     * Joins the titles in list form, for example "[Alpha, Beta]", so a whole list compares in one
     * assertion.
     */
    private static String titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.title);
        return t.toString();
    }
}
