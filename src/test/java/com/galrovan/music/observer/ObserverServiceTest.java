/*
 * Drives ObserverService through its start intents and checks which folders it watches and which
 * songs reach the library. Each test starts from an external storage Music folder with both
 * storage permissions granted and the media library installed. It then sends actions built from
 * ACTION plus a name, with an optional "path" extra. File events are simulated by calling a
 * folder's FileObserver directly, read from the service's private observers map by reflection. Any
 * service intents that the observer started are then fed back into onStartCommand, and the library
 * is read through AppRepository's song list.
 */
package com.galrovan.music.observer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v7.widget.RecyclerView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.songs.SongsTabTest;
import com.galrovan.music.utils.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galrovan.team.music.player.R;

@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    /**
     * Shared prefix: send appends the action name, so "start_observe" becomes the full action the
     * service is started with.
     */
    private static final String ACTION = "com.galrovan.filemanager.";
    private Application app;
    private ObserverService service;
    private File music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front; withoutStoragePermissionNothingIsWatched revokes
        // one to check that the service then watches nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaLibrary.install(app);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // setupService runs onCreate, so the service is ready before the first command is sent.
        service = Robolectric.setupService(ObserverService.class);
    }

    private void send(String action, String path) {
        // Flags and startId are both zero, and path is null for actions that take no path.
        service.onStartCommand(new Intent(ACTION + action).putExtra("path", path), 0, 0);
    }

    /** Runs the add_path requests the observers sent, as Android would deliver them. */
    private void event(File dir, int event, String name) {
        observer(dir).onEvent(event, name);
        // Drains the started-service queue until it returns null, so every request one event
        // queued is processed before the test asserts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private FileObserver observer(File dir) {
        try {
            // The map is keyed by absolute path, so lookups use getAbsolutePath; a null result is
            // how the tests check that a folder is not watched.
            Field f = ObserverService.class.getDeclaredField("observers");
            f.setAccessible(true);
            Map<String, FileObserver> observers = (Map<String, FileObserver>) f.get(service);
            return observers.get(dir.getAbsolutePath());
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so it fails the test instead of
            // needing a throws clause.
            throw new AssertionError(e);
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Rebuilt from the data manager on every call, so it reflects the latest scan.
        for (Song s : AppRepository.init(app).getDataManager().getSongList()) titles.add(s.title);
        return titles;
    }

    private File mp3(File dir, String title) throws Exception {
        // Writes a 1000 ms track tagged with the title, "Artist" and "Album"; 1000 ms is why the
        // songs row later shows "0:01".
        return TestAudio.writeMp3(new File(dir, title + ".mp3"), 1000, title, "Artist", "Album");
    }

    @Test
    public void startWalksStorageSkippingHiddenAndExcludedFolders() {
        File rock = new File(music, "Rock"), hidden = new File(music, ".hidden/sub"), excluded = new File(music, "Skip/sub");
        rock.mkdirs();
        hidden.mkdirs();
        excluded.mkdirs();
        // Exclusion is set on "Skip", the parent, so the asserts below also show that its
        // subfolder is left out.
        AppRepository.init(app).getDatabaseHelper().setFolderExcluded(excluded.getParent(), true);
        send("start_observe", null);
        assertNotNull(observer(music));
        assertNotNull(observer(rock));
        // The dot folder is skipped, and its child "sub" is not watched either, so the walk does
        // not descend below a skipped folder.
        assertNull(observer(hidden.getParentFile()));
        assertNull(observer(hidden));
        assertNull(observer(excluded.getParentFile()));
        assertNull(observer(excluded));
    }

    @Test
    public void withoutStoragePermissionNothingIsWatched() {
        // Only the write permission is revoked while read stays granted, and that alone leaves
        // nothing watched.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("start_observe", null);
        assertNull(observer(music));
        // A removal with nothing watched yet is no error.
        send("remove_path", music.getAbsolutePath());
        assertNull(observer(music));
    }

    @Test
    public void mp3CopiedIntoWatchedFolderJoinsLibraryAndSongsTabAndLeavesWhenDeleted() throws Exception {
        // The songs tab is opened before observing starts, so the row check below shows that the
        // list updates live.
        RecyclerView list = SongsTabTest.fragment(SongsTabTest.start().getSupportFragmentManager().getFragments(),
                SongsFragment.class).getView().findViewById(R.id.rv_songs);
        send("start_observe", null);
        File song = mp3(music, "Copied");
        // The event carries only the file name, as a real FileObserver does, and the observer of
        // the folder receives it.
        event(music, FileObserver.CLOSE_WRITE, song.getName());
        assertTrue(titles().contains("Copied"));
        // Lets the tab's refresh run before its rows are read; a row is title, artist and duration
        // joined by "|".
        SongsTabTest.idle();
        assertTrue(SongsTabTest.rows(list).contains("Copied|Artist|0:01"));

        // The file is removed from disk before the DELETE event, in the order the system would
        // report it.
        song.delete();
        event(music, FileObserver.DELETE, song.getName());
        assertFalse(titles().contains("Copied"));
    }

    @Test
    public void newSubfolderIsWatchedAndFileMovedIntoItJoinsLibrary() throws Exception {
        send("start_observe", null);
        File sub = new File(music, "New");
        sub.mkdir();
        event(music, FileObserver.CREATE | 0x40000000, "New");  // with the kernel's "is a folder" flag
        assertNotNull(observer(sub));
        // The observer for "New" exists only because the create event above registered it.
        event(sub, FileObserver.MOVED_TO, mp3(sub, "Moved").getName());
        assertTrue(titles().contains("Moved"));
    }

    @Test
    public void untrackedPathIsNotScannedUntilUntrackListIsCleared() throws Exception {
        send("start_observe", null);
        File song = mp3(music, "Untracked");
        // Untracking takes the file's full path, and the CLOSE_WRITE for that file is then
        // ignored.
        send("untrack_path", song.getAbsolutePath());
        event(music, FileObserver.CLOSE_WRITE, song.getName());
        assertFalse(titles().contains("Untracked"));

        // Sent without a path, it clears the whole untrack list, so the same event now adds the
        // song.
        send("remove_untrack_path", null);
        event(music, FileObserver.CLOSE_WRITE, song.getName());
        assertTrue(titles().contains("Untracked"));
    }

    @Test
    public void stopObserveDropsEveryObserver() {
        new File(music, "Rock").mkdirs();
        send("start_observe", null);
        send("stop_observe", null);
        assertNull(observer(music));
        assertNull(observer(new File(music, "Rock")));
    }

    @Test
    public void onlyAudioFilesCountAsMedia() throws Exception {
        assertTrue(StorageUtils.isMediaFile(mp3(music, "Upper")));
        // The rename to upper case checks that the extension test ignores case.
        assertTrue(new File(music, "Upper.mp3").renameTo(new File(music, "UPPER.MP3")));
        assertTrue(StorageUtils.isMediaFile(new File(music, "UPPER.MP3")));
        File text = new File(music, "notes.txt");
        assertTrue(text.createNewFile());
        assertFalse(StorageUtils.isMediaFile(text));
        // A folder named like an mp3 is rejected, so the check looks at more than the name.
        assertTrue(new File(music, "folder.mp3").mkdir());
        assertFalse(StorageUtils.isMediaFile(new File(music, "folder.mp3")));
    }
}
