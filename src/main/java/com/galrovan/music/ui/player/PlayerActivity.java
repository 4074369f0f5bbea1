/*
 * Shows the current song and play state from PlayerController and turns button taps into actions
 * for the playback service. It listens for playback changes only between onResume and onPause,
 * redrawing the whole display on resume and on song, state and stop events; the other listener
 * callbacks do nothing here.
 */
package com.galrovan.music.ui.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.pservices.listeners.PlaybackListener;
import com.galrovan.music.ui.base.BaseActivity2;

import galrovan.team.music.player.R;

/**
 * The player screen: the current song's title and artist with previous, play/pause and next.
 */
public class PlayerActivity extends BaseActivity2 implements PlaybackListener, View.OnClickListener {

    private TextView tvTitle;
    private TextView tvArtist;
    private Button btnPlayPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        tvTitle = findViewById(R.id.tv_player_title);
        tvArtist = findViewById(R.id.tv_player_artist);
        btnPlayPause = findViewById(R.id.btn_player_play_pause);
        btnPlayPause.setOnClickListener(this);
        findViewById(R.id.btn_player_previous).setOnClickListener(this);
        findViewById(R.id.btn_player_next).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyThemeBackground(findViewById(com.utility.R.id.container));
        // Added on every resume and removed on every pause, so the listener is held only while
        // this screen is in front.
        addPlaybackListener(this);
        // Refreshed now because changes made while paused were not delivered.
        showCurrentSong();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removePlaybackListener(this);
    }

    @Override
    public void onClick(View view) {
        String action;
        // Previous and next map to the rewind and skip actions; any other view with this listener,
        // the play/pause button, toggles pause.
        if (view.getId() == R.id.btn_player_previous) action = "galrovan.team.music.player.rewind";
        else if (view.getId() == R.id.btn_player_next) action = "galrovan.team.music.player.skip";
        else action = "galrovan.team.music.player.togglepause";
        // With no service running, the tap does nothing.
        if (PlayerController.service != null) {
            PlayerController.service.sendAction(action);
        }
    }

    private void showCurrentSong() {
        Song song = PlayerController.getCurrentSong();
        tvTitle.setText(song.title);
        tvArtist.setText(song.artistName);
        // The label names what a tap will do: pause while playing, play otherwise.
        btnPlayPause.setText(PlayerController.isPlaying() ? R.string.player_pause : R.string.player_play);
    }

    @Override
    public void onSongChanged() {
        showCurrentSong();
    }

    @Override
    public void onPlaybackStateChanged() {
        showCurrentSong();
    }

    @Override
    public void onMediaStopped() {
        showCurrentSong();
    }

    @Override
    public void onMediaReset() {
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetadataChanged() {
    }

    @Override
    public void onLibraryChanged() {
    }
}
