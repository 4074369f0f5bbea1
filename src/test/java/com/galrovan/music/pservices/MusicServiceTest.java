/*
 * Exercises MusicService through PlayerController, broadcast media-button presses and sendAction.
 * It checks queue position, play state, repeat and shuffle modes, the saved current song and the
 * play history. setUp registers three 1000 ms tracks with ShadowMediaPlayer so they can be played
 * without real files. It creates the service through a controller that tearDown destroys. Commands
 * that the app starts for itself are only recorded by Robolectric, so tests pass them on with
 * deliverCommands before reading state.
 */
package com.galrovan.music.pservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private final List<Song> songs = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            String path = "/music/song" + i + ".mp3";
            // MediaInfo gives each path a 1000 ms duration and no preparation delay, so playback
            // starts at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            // Song ids run from 1 to 3, while queue indexes run from 0 to 2.
            songs.add(new Song(i + 1, "Song " + i, "Artist " + i, "Album", 1, 1, 1000, path, 0, i, 2020));
        }
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Hands the commands the app started MusicService with to the service, as Android would. */
    private void deliverCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents without an action are skipped; the rest are delivered with startId 1.
            if (intent.getAction() != null) service.onStartCommand(intent, 0, 1);
        }
    }

    /** Sends a key press as the system does: the key event alone, with no "state" extra. */
    private void pressKey(int keyCode, long time) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Down time and event time are the same, and only ACTION_DOWN is sent. The tests space
        // presses thousands of ms apart, except for the 5000/5200 headset pair.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        app.sendBroadcast(intent);
        // The broadcast reaches the app's receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        PlayerController.playSongs(songs, 0, true);
        assertTrue(PlayerController.isPlaying());
        assertEquals(songs.get(0).data, PlayerController.getCurrentSong().data);

        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT, 1000);
        deliverCommands();
        assertEquals(1, service.getCurrentIndex());
        // The skip must also update the saved current song, both its cursorId and its title.
        assertEquals(songs.get(1).cursorId, CurrentSongReader.read(app).cursorId);
        assertEquals(songs.get(1).title, CurrentSongReader.read(app).title);

        // Two headset presses 200 ms apart are a double click: skip, once the 400 ms wait is over.
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK, 5000);
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK, 5200);
        // 500 ms passes the 400 ms double-click wait, after which the skip command moves index 1
        // to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        deliverCommands();
        assertEquals(2, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        pressKey(KeyEvent.KEYCODE_MEDIA_PAUSE, 9000);
        deliverCommands();
        assertFalse(service.isPlaying());
        // Pausing leaves the saved song as the third track.
        assertEquals(songs.get(2).data, CurrentSongReader.read(app).data);
    }

    @Test
    public void playAfterARestartResumesTheSavedSong() {
        // With no queue and no saved song, the first toggle leaves the service stopped.
        service.sendAction("galrovan.team.music.player.togglepause");
        assertFalse(service.isPlaying());
        CurrentSongReader.save(app, songs.get(1));
        // The song saved in between is picked up on this toggle, so playback starts with songs[1]
        // although no queue was given.
        service.sendAction("galrovan.team.music.player.togglepause");
        assertTrue(service.isPlaying());
        assertEquals(songs.get(1).data, PlayerController.getCurrentSong().data);
    }

    @Test
    public void eachPlayedSongIsCountedInHistory() {
        PlayerController.playSongs(songs, 0, true);
        // Song 0 plays, skip moves to song 1, rewind returns to song 0, so song 0 is counted
        // twice.
        service.sendAction("galrovan.team.music.player.skip");
        service.sendAction("galrovan.team.music.player.rewind");
        // Reads the history table directly by path, because the count is only checked there.
        Cursor c = AppRepository.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT play_count FROM history WHERE path = ?", new String[]{songs.get(0).data});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheLastSong() {
        PlayerController.playSongs(songs, 2, true);
        // The queue starts on its last index, 2, so a skip runs past the end.
        service.sendAction("galrovan.team.music.player.skip");
        // Repeat off: the end of the queue stops.
        assertEquals(2, service.getCurrentIndex());
        assertFalse(service.isPlaying());

        service.sendAction("galrovan.team.music.player.repeat");
        // Each repeat action steps the mode 0, 1, 2 and back to 0.
        assertEquals(1, service.getRepeatMode());
        service.sendAction("galrovan.team.music.player.skip");
        // With repeat all, skip wraps from 2 to 0 and rewind wraps from 0 back to 2.
        assertEquals(0, service.getCurrentIndex());
        service.sendAction("galrovan.team.music.player.rewind");
        assertEquals(2, service.getCurrentIndex());

        // Repeat one: the song repeats when it ends, while a skip still moves on.
        service.sendAction("galrovan.team.music.player.repeat");
        assertEquals(2, service.getRepeatMode());
        service.sendAction("galrovan.team.music.player.skip");
        assertEquals(0, service.getCurrentIndex());
        // 1500 ms outlasts the 1000 ms track, so it ends, and repeat one replays index 0 instead
        // of moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.sendAction("galrovan.team.music.player.repeat");
        assertEquals(0, service.getRepeatMode());
    }

    @Test
    public void shuffleSkipsToAnotherRandomSong() {
        PlayerController.playSongs(songs, 0, true);
        service.sendAction("galrovan.team.music.player.shuffle");
        assertEquals(1, service.getShuffleMode());
        boolean jumped = false;
        // Every one of the 30 skips must change the index, and at least one must land somewhere
        // other than the next index in order, (before + 1) % 3.
        for (int i = 0; i < 30; i++) {
            int before = service.getCurrentIndex();
            service.sendAction("galrovan.team.music.player.skip");
            assertNotEquals(before, service.getCurrentIndex());
            jumped |= service.getCurrentIndex() != (before + 1) % 3;
        }
        assertTrue(jumped);
    }
}
