/*
 * Follows a song from the Songs tab into the player screen: the first tap plays Alpha, a later tap
 * on the same row opens PlayerActivity, and its next, play/pause and previous buttons must update
 * the title, artist and button label as playback changes.
 */
package com.galrovan.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheCurrentSongOpensThePlayerWhichFollowsPlayback() throws Exception {
        MainActivity main = SongsTabTest.start();
        RecyclerView list = SongsTabTest.fragment(main.getSupportFragmentManager().getFragments(), SongsFragment.class)
                .getView().findViewById(R.id.rv_songs);
        // Called to lay the list out so row 0 can be clicked.
        SongsTabTest.rows(list);
        // The first tap starts Alpha; the second, on the now current song, opens the player.
        list.getChildAt(0).performClick();
        SongsTabTest.idle();
        // A row ignores a second tap within 400 ms of real time.
        Thread.sleep(450);
        list.getChildAt(0).performClick();
        // The player is built from the very intent the tap started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Alpha", text(player, R.id.tv_player_title));
        assertEquals("Ann", text(player, R.id.tv_player_artist));
        // The button reads Pause while a song plays and Play while it is paused.
        assertEquals("Pause", text(player, R.id.btn_player_play_pause));

        player.findViewById(R.id.btn_player_next).performClick();
        SongsTabTest.idle();
        assertEquals("Beta", text(player, R.id.tv_player_title));
        player.findViewById(R.id.btn_player_play_pause).performClick();
        SongsTabTest.idle();
        assertEquals("Play", text(player, R.id.btn_player_play_pause));
        player.findViewById(R.id.btn_player_previous).performClick();
        SongsTabTest.idle();
        assertEquals("Alpha", text(player, R.id.tv_player_title));
        // Previous after a pause goes back to Alpha and plays again, so the label returns to
        // Pause.
        assertEquals("Pause", text(player, R.id.btn_player_play_pause));
        // PlayerController.service is reached through the class, so it outlives the activities;
        // its onDestroy is called directly once the checks are done.
        PlayerController.service.onDestroy();
    }
}
