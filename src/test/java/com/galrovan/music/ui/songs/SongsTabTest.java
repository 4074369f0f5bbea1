/*
 * Robolectric tests of the songs tab, plus helpers that the other test classes reuse. start()
 * writes three tagged MP3s into the external Music folder, scans that folder, creates the music
 * service and main activity, and then drains the main looper. Each test reads the tab's
 * RecyclerView through rows(), which forces a layout so that row views exist. search and sortBy
 * drive the search field and the sort popup, then idle the looper so that posted updates land
 * before any assertion.
 */
package com.galrovan.music.ui.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.main.MainActivity;

import galrovan.team.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    /**
     * Root view of the SongsFragment; setUp replaces it with a fresh one before every test.
     */
    private View tab;

    /** Starts the app on a music folder of three tagged MP3s, as the start command does. */
    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the scan and before the activity starts, so
        // its startup already finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Lengths of 5000, 2000 and 3000 ms show as 0:05, 0:02 and 0:03, and sorting by duration
        // gives Beta, Gamma, Alpha. Albums One, One and Two give the album list its first album,
        // One, with two songs.
        TestAudio.writeMp3(new File(music, "a.mp3"), 5000, "Alpha", "Ann", "One");
        TestAudio.writeMp3(new File(music, "b.mp3"), 2000, "Beta", "Bob", "One");
        TestAudio.writeMp3(new File(music, "c.mp3"), 3000, "Gamma", "Cid", "Two");
        MediaLibrary.scanFolder(app, music);
        Robolectric.buildService(MusicService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted during setup, so the tab is already filled when setUp
        // hands it to a test.
        idle();
        return activity;
    }

    /**
     * Under Robolectric's paused looper, posted tasks only run when idle() drains the queue, so
     * every UI action here is followed by a call to it.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        // Returns the first attached fragment of the class; when there is none, the test fails
        // here instead of receiving null.
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Each shown row as "title|artist|duration" (song rows) or its first text (album rows). */
    public static List<String> rows(RecyclerView list) {
        // A RecyclerView creates row views only during layout, so the list is measured and laid
        // out at 1000x3000 first, which is tall enough for the few rows these tests show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_item_song_title);
            // Album rows have no song-title view, so findViewById gives null and the album name is
            // read instead; this lets TagEditorTest reuse the helper on the album list.
            rows.add(title == null ? ((TextView) row.findViewById(R.id.tv_item_album_name)).getText().toString()
                    : title.getText() + "|" + text(row, R.id.tv_item_song_artist) + "|" + text(row, R.id.tv_item_song_duration));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Keeps the text before the first "|", so "Beta|Bob|0:02" gives "Beta"; the pipe is
        // escaped because split takes a regex.
        for (String row : rows(tab.findViewById(R.id.rv_songs))) titles.add(row.split("\\|")[0]);
        return titles;
    }

    private void search(String text) {
        ((TextView) tab.findViewById(R.id.actv_song_search_track)).setText(text);
        idle();
    }

    private void sortBy(String label) {
        // The sort button opens a popup that Robolectric never shows, so the matching item's
        // listener is called directly; a label that matches nothing clicks nothing and fails no
        // check.
        tab.findViewById(R.id.btn_sort_list).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (label.equals(item.getTitle().toString())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        idle();
    }

    @Before
    public void setUp() throws Exception {
        MainActivity activity = start();
        tab = fragment(activity.getSupportFragmentManager().getFragments(), SongsFragment.class).getView();
    }

    @Test
    public void listsEverySongAndSearchNarrowsIt() {
        // The title counts all three scanned songs.
        assertEquals("Search songs (3)", text(tab, R.id.txt_search_title));
        assertEquals("[Alpha|Ann|0:05, Beta|Bob|0:02, Gamma|Cid|0:03]", rows(tab.findViewById(R.id.rv_songs)).toString());

        // "BOB" finds the song by artist Bob, so the search ignores case and also looks at the
        // artist.
        search("BOB");
        assertEquals("[Beta]", titles().toString());
        search("nothing like it");
        assertEquals("[]", titles().toString());
        // An empty result shows the no-data text and hides the sort button.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.btn_sort_list).getVisibility());
        // Clearing the search brings back the full list in its first order.
        search("");
        assertEquals("[Alpha, Beta, Gamma]", titles().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void sortMenuReordersTheShownList() {
        // Ascending duration, 2000 < 3000 < 5000 ms, gives Beta, Gamma, Alpha; Descending then
        // reverses that order.
        sortBy("Duration");
        assertEquals("[Beta, Gamma, Alpha]", titles().toString());
        sortBy("Descending");
        assertEquals("[Alpha, Gamma, Beta]", titles().toString());
        // the order stays with a search
        search("a");
        assertEquals("[Alpha, Gamma, Beta]", titles().toString());
    }

    @Test
    public void tappingASongPlaysItAndMarksItsRowAndShuffleAllPlays() {
        RecyclerView list = tab.findViewById(R.id.rv_songs);
        // Lays out the list first, so that child 2 exists; in the default order that child is
        // Gamma.
        rows(list);
        list.getChildAt(2).performClick();
        idle();
        assertTrue(PlayerController.isPlaying());
        assertEquals("Gamma", PlayerController.getCurrentSong().getTitle());
        // Lays out again so that the rebound rows show the playing mark, which only Gamma's row
        // (index 2) should have.
        rows(list);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.GONE,
                    list.getChildAt(i).findViewById(R.id.iv_item_song_visualization).getVisibility());
        }

        // Pauses first, so the isPlaying check below can only pass because of the shuffle button.
        PlayerController.service.sendAction("galrovan.team.music.player.pause");
        tab.findViewById(R.id.btn_shuft_list).performClick();
        idle();
        assertTrue(PlayerController.isPlaying());
        // Shuffle mode 1 and a playlist holding all three songs.
        assertEquals(1, PlayerController.service.getShuffleMode());
        assertEquals(3, PlayerController.service.getPlaylist().size());
    }
}
