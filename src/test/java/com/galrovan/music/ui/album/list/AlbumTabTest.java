/*
 * Drives the Albums tab of the main screen through user steps, using the launcher, fragment
 * lookup, row-text and looper-draining helpers from SongsTabTest. The first test checks the
 * grid/list switch, opening an album's songs in a child fragment, playing one, and the two-step
 * Back: the first press closes the album and the second finishes the activity. The second test
 * empties an open album under it, by excluding its folder and reloading through a new sort order,
 * and checks that Back still only closes the album.
 */
package com.galrovan.music.ui.album.list;

import static com.galrovan.music.ui.songs.SongsTabTest.fragment;
import static com.galrovan.music.ui.songs.SongsTabTest.idle;
import static com.galrovan.music.ui.songs.SongsTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.album.details.AlbumDetailsFragment;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {

    @Test
    public void albumsOpenTheirSongsWhichPlayAndBackClosesThem() throws Exception {
        MainActivity activity = SongsTabTest.start();
        AlbumFragment albums = fragment(activity.getSupportFragmentManager().getFragments(), AlbumFragment.class);
        RecyclerView list = albums.getView().findViewById(R.id.rv_albums);
        // Grid is the layout before any preference is changed, and both layouts must show the same
        // two albums in the same order.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("[One, Two]", rows(list).toString());
        // the preference switches the layout of the shown tab
        CurrentSongReader.setAlbumGridMode(activity, false);
        // The switch is seen on the same RecyclerView instance, so the shown tab changes its
        // layout manager in place.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("[One, Two]", rows(list).toString());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
        list.getChildAt(0).performClick();
        idle();
        // The album opens inside AlbumFragment's child fragment manager, not the activity's, so
        // lookups of fr_album_details go through albums.
        Fragment details = albums.getChildFragmentManager().findFragmentById(R.id.fr_album_details);
        assertTrue(details instanceof AlbumDetailsFragment);
        RecyclerView songs = details.getView().findViewById(R.id.rv_album_detail);
        assertEquals("[Alpha|Ann|0:05, Beta|Bob|0:02]", rows(songs).toString());
        // Row 1 is Beta, the second song, so the played title shows that the tapped row started
        // playback, not just the album's first song.
        songs.getChildAt(1).performClick();
        idle();
        assertTrue(PlayerController.isPlaying());
        assertEquals("Beta", PlayerController.getCurrentSong().getTitle());

        activity.onBackPressed();
        idle();
        assertEquals(null, albums.getChildFragmentManager().findFragmentById(R.id.fr_album_details));
        // The first Back is taken by the tab to close its album, so the activity stays open.
        assertFalse(activity.isFinishing());
        // with nothing open in the tab, Back leaves
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAnAlbumThatWentEmptyBeforeItClosesItselfLeavesTheTabsOpen() throws Exception {
        MainActivity activity = SongsTabTest.start();
        AlbumFragment albums = fragment(activity.getSupportFragmentManager().getFragments(), AlbumFragment.class);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
        RecyclerView list = albums.getView().findViewById(R.id.rv_albums);
        // The returned rows are unused; the call lays the list out so getChildAt(0) has a row to
        // click.
        rows(list);
        list.getChildAt(0).performClick();
        idle();
        // Its songs' folder is excluded, then a new sort order reloads the album: it is empty now.
        AppRepository.getInstance().getDatabaseHelper().setFolderExcluded(
                new File(Environment.getExternalStorageDirectory(), "Music").getPath(), true);
        CurrentSongReader.setSortOrder(activity, "SONG", CurrentSongReader.SORT_DESC);
        activity.onBackPressed();
        // Moves the main looper's clock 300 ms forward so delayed work posted by the reload and by
        // Back runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(null, albums.getChildFragmentManager().findFragmentById(R.id.fr_album_details));
        // Back must close only the emptied album and not also finish the activity.
        assertFalse(activity.isFinishing());
    }
}
