/*
 * Callbacks for player, queue, playlist, metadata and library changes, with one method per kind of
 * change.
 */
package com.galrovan.music.pservices.listeners;

/**
 * Told of the player's changes by BaseActivity2, on the main thread.
 */
public interface PlaybackListener {

    /** Another song was opened. */
    void onSongChanged();

    /** Playback started or paused. */
    void onPlaybackStateChanged();

    /** Playback was stopped. */
    void onMediaStopped();

    void onMediaReset();

    /** The queue, or its shuffle or repeat mode, changed. */
    void onQueueChanged();

    void onPlaylistChanged();

    void onMetadataChanged();

    void onLibraryChanged();
}
