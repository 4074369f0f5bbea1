/*
 * Runs the Playlists tab end to end: creating playlists from the fab's dialog with empty and
 * duplicate names refused, adding Alpha from the song menu, hiding and showing the system
 * playlists, opening a playlist to play it, and deleting it. The activity and list fields are set
 * at the start of the test and shared by the helpers: shown reads header and playlist rows
 * together, add fills the create dialog, alphaMenu picks an item from the first song's menu, and
 * icon reads the smart-playlist fab's current icon.
 */
package com.galrovan.music.ui.playlist.list;

import static com.galrovan.music.ui.artist.list.ArtistTabTest.rows;
import static com.galrovan.music.ui.songs.SongsTabTest.fragment;
import static com.galrovan.music.ui.songs.SongsTabTest.idle;
import static com.galrovan.music.ui.tageditor.TagEditorTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {

    private MainActivity activity;
    private RecyclerView list;

    private String shown() {
        // Headers carry only R.id.title and playlist rows only a name and info, so each row yields
        // one text or a "name|info" pair.
        return rows(list, R.id.title, R.id.tv_playlist_name, R.id.tv_playlist_info).toString();
    }

    /** Types the name into the fab's add dialog and presses Add. */
    private void add(String name) {
        activity.findViewById(R.id.fab_add_playlist).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The create dialog is the latest one shown, so its input and Add button are reached
        // directly.
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Clicks the item in the menu of the first song, Alpha. */
    private void alphaMenu(String item) {
        SongsFragment songs = fragment(activity.getSupportFragmentManager().getFragments(), SongsFragment.class);
        RecyclerView songList = songs.getView().findViewById(R.id.rv_songs);
        // Lays the songs list out so row 0, Alpha, exists and its menu can be opened.
        SongsTabTest.rows(songList);
        songList.getChildAt(0).findViewById(R.id.ib_item_song_more).performClick();
        choose(item);
    }

    private int icon() {
        // The fab's drawable is fetched by reflection through its getIconDrawable method, and its
        // shadow tells which resource it was created from.
        Drawable icon = ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.fab_smart_playlist), "getIconDrawable");
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void playlistsTabCreatesShowsAndPlaysPlaylists() throws Exception {
        activity = SongsTabTest.start();
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(3);
        idle();
        PlaylistFragment tab = fragment(activity.getSupportFragmentManager().getFragments(), PlaylistFragment.class);
        list = tab.getView().findViewById(R.id.rv_playlist);
        assertEquals(View.VISIBLE, activity.fabCreatePlaylist.getVisibility());
        assertEquals("[System playlists (3), History|0 song, Most played|0 song, Favourites|0 song, My playlists (0)]", shown());

        // A name of only a space is refused as empty; the dialog stays open, so it is dismissed
        // before the next add.
        add(" ");
        assertEquals("The playlist name is empty", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        add("Road");
        // "road " is refused against "Road", so the name check ignores case and surrounding
        // spaces.
        add("road ");
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        // The song menu lists user playlists by name, so choosing Road adds Alpha to it.
        alphaMenu("Road");
        alphaMenu("Add to favourites");
        assertEquals("[System playlists (3), History|0 song, Most played|0 song, Favourites|1 song, My playlists (1), Road|1 song]", shown());

        assertEquals(R.drawable.ic_hide_playlist, icon());
        // Each tap toggles the system playlists: while hidden, their header counts 0 and their
        // rows go, and the icon switches between hide and show.
        activity.findViewById(R.id.fab_smart_playlist).performClick();
        assertEquals(R.drawable.ic_show_playlist, icon());
        assertEquals("[System playlists (0), My playlists (1), Road|1 song]", shown());
        activity.findViewById(R.id.fab_smart_playlist).performClick();
        assertEquals(R.drawable.ic_hide_playlist, icon());

        rows(list);
        // Row 5 is Road: the header, History, Most played, Favourites and the second header come
        // first.
        list.getChildAt(5).performClick();
        idle();
        // The create fab is hidden while a playlist's details are open and shown again after Back.
        assertEquals(View.GONE, activity.fabCreatePlaylist.getVisibility());
        Fragment details = tab.getChildFragmentManager().findFragmentById(R.id.fr_playlist_details);
        RecyclerView songs = details.getView().findViewById(R.id.rv_details);
        assertEquals("[Alpha|Ann|0:05]", SongsTabTest.rows(songs).toString());
        songs.getChildAt(0).performClick();
        idle();
        assertTrue(PlayerController.isPlaying());
        assertEquals("Alpha", PlayerController.getCurrentSong().getTitle());

        activity.onBackPressed();
        idle();
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.fr_playlist_details));
        assertEquals(View.VISIBLE, activity.fabCreatePlaylist.getVisibility());
        // the song played is counted in the system playlists shown
        assertEquals("[History|1 song, Most played|1 song]", rows(list, R.id.tv_playlist_name, R.id.tv_playlist_info).subList(1, 3).toString());

        list.getChildAt(5).findViewById(R.id.ib_item_playlist_more).performClick();
        choose("Delete playlist");
        // With Road deleted, row 4 is the user header with a count of 0.
        assertEquals("My playlists (0)", rows(list, R.id.title).get(4));
    }
}
