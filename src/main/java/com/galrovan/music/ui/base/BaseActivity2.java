/*
 * Connects screens to playback. onCreate binds the player service and registers one receiver for
 * MusicService's four broadcasts. Each broadcast is fanned out to the registered PlaybackListeners
 * in the order they were added. Fragments add and remove themselves, and the receiver stays
 * registered from onCreate to onDestroy, so listeners are told even while the screen is stopped.
 */
package com.galrovan.music.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.pservices.listeners.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that plays: it binds the player service and tells its playback listeners of the
 * service's changes (MusicService's local broadcasts), on the main thread.
 */
public class BaseActivity2 extends BaseActivity {

    /**
     * Holds no duplicates, because addPlaybackListener checks contains first.
     */
    private final List<PlaybackListener> playbackListeners = new ArrayList<>();

    /**
     * Only four listener methods are called from here; the other PlaybackListener callbacks get
     * nothing from this receiver.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A copy, so a listener may remove itself while being told.
            for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
                if (MusicService.SONG_CHANGED.equals(action)) listener.onSongChanged();
                else if (MusicService.PLAY_STATE_CHANGED.equals(action)) listener.onPlaybackStateChanged();
                else if (MusicService.QUEUE_CHANGED.equals(action)) listener.onQueueChanged();
                else if (MusicService.MEDIA_STOPPED.equals(action)) listener.onMediaStopped();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerController.bindService(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.SONG_CHANGED);
        filter.addAction(MusicService.PLAY_STATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.MEDIA_STOPPED);
        // Registering a receiver a second time for the same receiver replaces nothing; it is
        // paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
        super.onDestroy();
    }

    public void addPlaybackListener(PlaybackListener listener) {
        // contains uses equals, so an equal listener is not added twice.
        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        // Removing a listener that is not in the list does nothing.
        playbackListeners.remove(listener);
    }
}
