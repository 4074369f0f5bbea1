/*
 * Walks through excluding a music folder and taking it back in the exclude screen opened from the
 * main menu, checking that the main screen's Songs, Albums and Artists lists shrink and recover
 * while it stays open. The helpers share the activity field: list and names read the folder list
 * inside either the normal or the excluded folder container, tickAndSave ticks a row and saves,
 * and counts reads the main screen's row counts after laying each list out.
 */
package com.galrovan.music.ui.exclude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExcludeSongActivityTest {
    /**
     * Set once the exclude screen is built; list, names and tickAndSave all read it, so they must
     * not be called before that.
     */
    private ExcludeSongActivity activity;

    private RecyclerView list(int containerId) {
        // Both containers use the same rv_folders id, so the container id picks which list is
        // read.
        RecyclerView list = activity.findViewById(containerId).findViewById(R.id.rv_folders);
        // A fixed-size measure and layout makes the RecyclerView create its visible rows for
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private List<String> names(int containerId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(containerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        return names;
    }

    /** Ticks the row's box and presses Save. */
    private void tickAndSave(int containerId, int row) {
        list(containerId).getChildAt(row).findViewById(R.id.cb_folder).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Drains pending main-thread work so the saved exclusion reaches both screens before the
        // checks.
        SongsTabTest.idle();
    }

    /** How many rows the main screen's Songs, Albums and Artists tabs show. */
    private static String counts(MainActivity main) {
        List<Integer> counts = new ArrayList<>();
        for (int id : new int[]{R.id.rv_songs, R.id.rv_albums, R.id.rv_artists}) {
            RecyclerView list = main.findViewById(id);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);
            counts.add(list.getChildCount());
        }
        return counts.toString();
    }

    @Test
    public void excludeFolderFromTheMenuAndTakeItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the main screen starts, so it shows its tabs without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        TestAudio.writeMp3(new File(music, "Rock/r1.mp3"), 1000, "R1", "Rocker", "Stones");
        TestAudio.writeMp3(new File(music, "Rock/r2.mp3"), 1000, "R2", "Rocker", "Stones");
        TestAudio.writeMp3(new File(music, "Jazz/j1.mp3"), 1000, "J1", "Jazzer", "Blue");
        // Three songs: two by Rocker on Stones and one by Jazzer on Blue, giving 3 songs, 2 albums
        // and 2 artists, the "[3, 2, 2]" below.
        MediaLibrary.scanFolder(app, music);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_exclude_song);
        // The exclude screen is built from the intent the menu item started, as the system would
        // build it.
        activity = Robolectric.buildActivity(ExcludeSongActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SongsTabTest.idle();
        assertEquals("[3, 2, 2]", counts(main));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem save = toolbar.getMenu().findItem(R.id.action_save);
        assertEquals("Exclude folders", toolbar.getTitle());
        // Save stays hidden until the add button lists folders.
        assertFalse(save.isVisible());

        activity.findViewById(R.id.btn_add_excluded_folder).performClick();
        SongsTabTest.idle();
        // Folders come sorted by name, so Rock is row 1.
        assertEquals(Arrays.asList("Jazz", "Rock"), names(R.id.fr_normal_folder));
        assertTrue(save.isVisible());
        list(R.id.fr_normal_folder).getChildAt(1).performClick();
        SongsTabTest.idle();
        SongsIncludeExclueFragment songs = (SongsIncludeExclueFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fr_normal_folder).getChildFragmentManager().findFragmentByTag("SONGS_IN_FOLDER");
        assertEquals("Songs in 'Rock'", ((TextView) songs.getView().findViewById(R.id.tv_title_dialog_song_in_folder)).getText().toString());
        assertEquals(Arrays.asList("R1|Rocker|0:01", "R2|Rocker|0:01"), SongsTabTest.rows(songs.getView().findViewById(R.id.rv_songs)));
        songs.dismiss();

        tickAndSave(R.id.fr_normal_folder, 1);
        assertEquals(Arrays.asList("Rock"), names(R.id.fr_exclude_folder));
        assertEquals("Exclude folders", toolbar.getTitle());
        assertTrue(save.isVisible());
        // Excluding Rock removes its two songs, its album and its artist, leaving Jazz's one of
        // each.
        assertEquals("[1, 1, 1]", counts(main));

        // Unticking row 0 of the excluded list and saving brings Rock back, empties the list and
        // hides Save again.
        tickAndSave(R.id.fr_exclude_folder, 0);
        assertTrue(names(R.id.fr_exclude_folder).isEmpty());
        assertFalse(save.isVisible());
        assertEquals("[3, 2, 2]", counts(main));
    }
}
