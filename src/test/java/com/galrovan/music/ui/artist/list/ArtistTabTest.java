/*
 * Checks the Artists tab: each artist's album and song counts, the row menu's Play all, opening an
 * artist's songs in a child fragment, playing one, and closing it with its back button. Its rows
 * helper lays a list out at a fixed size and reads chosen text views from each shown row, and
 * PlaylistTabTest uses it too.
 */
package com.galrovan.music.ui.artist.list;

import static com.galrovan.music.ui.songs.SongsTabTest.fragment;
import static com.galrovan.music.ui.songs.SongsTabTest.idle;
import static com.galrovan.music.ui.tageditor.TagEditorTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrovan.music.host.TestAudio;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtistTabTest {

    /** Each shown row as the texts of those of the views it has, joined by "|". */
    public static List<String> rows(RecyclerView list, int... ids) {
        // Measuring at exactly 1000 by 3000 px and laying out makes the RecyclerView bind child
        // views for the rows that fit, so getChildCount and getChildAt see them without a real
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<CharSequence> texts = new ArrayList<>();
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                // Ids a row lacks are skipped, so a header row holding only one of the ids yields
                // one text with no separators; with no ids every row is an empty string.
                if (text != null) texts.add(text.getText());
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    @Test
    public void artistsShowTheirCountsAndOpenTheirSongs() throws Exception {
        // Written before the app starts, so Delta joins the library: Ann then has Alpha and Delta
        // on two albums, giving "2 albums, 2 songs", and its 1000 ms length shows as 0:01.
        TestAudio.writeMp3(new File(Environment.getExternalStorageDirectory(), "Music/d.mp3"), 1000, "Delta", "Ann", "Three");
        MainActivity activity = SongsTabTest.start();
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(2);
        ArtistFragment tab = fragment(activity.getSupportFragmentManager().getFragments(), ArtistFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.rv_artists);
        assertEquals("[Ann|2 albums, 2 songs, Bob|1 album, 1 song, Cid|1 album, 1 song]",
                rows(list, R.id.tv_item_artist_name, R.id.tv_item_artist_info).toString());

        // Row 1 is Bob, whose only song is Beta, so Play all must make Beta current.
        list.getChildAt(1).findViewById(R.id.ib_item_artist_more).performClick();
        choose("Play all");
        idle();
        assertEquals("Beta", PlayerController.getCurrentSong().getTitle());

        list.getChildAt(0).performClick();
        idle();
        Fragment details = tab.getChildFragmentManager().findFragmentById(R.id.fr_artist_details);
        RecyclerView songs = details.getView().findViewById(R.id.rv_details);
        assertEquals("[Alpha|Ann|0:05, Delta|Ann|0:01]", SongsTabTest.rows(songs).toString());
        // Row 1 of Ann's songs is Delta, which checks that the tapped row is the one played.
        songs.getChildAt(1).performClick();
        idle();
        assertEquals("Delta", PlayerController.getCurrentSong().getTitle());

        details.getView().findViewById(R.id.ib_details_back).performClick();
        idle();
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.fr_artist_details));
    }
}
