/*
 * Robolectric tests of ReceiverService's receive job. A share is a folder named by its key under
 * ShareStore's root. receive() runs the job for a key directly and drains the main looper. The
 * tests then check the public Music folder, the repository's song list and the songs tab for what
 * arrived.
 */
package com.galrovan.music.utils.sendanywheresdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.helpers.ShareStore;
import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.songs.SongsTabTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import galrovan.team.music.player.R;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {
    private Application app;
    private File musicDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaLibrary.install(app);
        // The public Music folder, where received files are expected to be saved.
        musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Starts the service's job with the key and lets it and the main looper run. */
    private void receive(String key) {
        ReceiverService service = Robolectric.setupService(ReceiverService.class);
        // onHandleWork is called directly on the set-up service, so the job runs on the test
        // thread; the key travels under "key_extra".
        service.onHandleWork(new Intent().putExtra("key_extra", key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The titles come from the repository's song list, not from the files, so a new song only
        // counts once the app has added it.
        for (Song s : AppRepository.init(app).getDataManager().getSongList()) titles.add(s.title);
        return titles;
    }

    @Test
    public void sharedSongsArriveInMusicFolderAndSongsTab() throws Exception {
        // The songs tab is started before anything is received, so the list must update itself to
        // show the new songs.
        RecyclerView list = SongsTabTest.fragment(SongsTabTest.start().getSupportFragmentManager().getFragments(),
                SongsFragment.class).getView().findViewById(R.id.rv_songs);
        // The share folder takes its name from the key, "123456", which is the key passed to
        // receive below.
        File share = new File(ShareStore.getRoot(app), "123456");
        TestAudio.writeMp3(new File(share, "one.mp3"), 1000, "One", "Artist", "Album");
        TestAudio.writeMp3(new File(share, "two.mp3"), 1000, "Two", "Artist", "Album");
        receive("123456");
        assertTrue(new File(musicDir, "one.mp3").isFile());
        assertTrue(new File(musicDir, "two.mp3").isFile());
        assertTrue(titles().containsAll(List.of("One", "Two")));
        // Both songs show as rows with length 0:01.
        assertTrue(SongsTabTest.rows(list).containsAll(List.of("One|Artist|0:01", "Two|Artist|0:01")));
    }

    @Test
    public void emptyKeyDoesNothingAndUnknownKeySaysSo() {
        // An empty key shows no toast at all, while an unknown key shows the not-found message.
        receive("");
        assertEquals(0, ShadowToast.shownToastCount());
        receive("999999");
        assertEquals(app.getString(R.string.msg_receive_key_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(titles().isEmpty());
        // list() gives null when the folder does not exist, so both null and an empty array count
        // as nothing saved.
        String[] saved = musicDir.list();
        assertTrue(saved == null || saved.length == 0);
    }
}
