/*
 * Redraws a song list whenever playback changes what its rows should mark. onResume adds this
 * fragment as a listener of its BaseActivity2 and onPause removes it, so only resumed fragments
 * listen. The subclass must fill adapter before any redraw can happen.
 */
package com.galrovan.music.ui.base;

import com.galrovan.music.pservices.listeners.PlaybackListener;
import com.galrovan.music.ui.songs.SongAdapter;

/**
 * Base of the fragments that show a song list. While resumed inside a BaseActivity2 it listens to
 * playback and redraws the list, so the row of the current song stays marked.
 */
public class BaseFragment2 extends BaseFragment implements PlaybackListener {

    /**
     * Set by the subclass once its list is built.
     */
    protected SongAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // In any other activity the fragment neither listens nor redraws.
        if (getActivity() instanceof BaseActivity2) {
            ((BaseActivity2) getActivity()).addPlaybackListener(this);
            // Changes made while not listening show now.
            redrawList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseActivity2) {
            ((BaseActivity2) getActivity()).removePlaybackListener(this);
        }
    }

    private void redrawList() {
        // adapter is null until the subclass builds its list; early callbacks are ignored.
        if (adapter != null) {
            // Redraws every row rather than only the old and new current song.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongChanged() {
        redrawList();
    }

    @Override
    public void onPlaybackStateChanged() {
        redrawList();
    }

    @Override
    public void onMediaStopped() {
        redrawList();
    }

    @Override
    public void onMediaReset() {
        redrawList();
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetadataChanged() {
        redrawList();
    }

    @Override
    public void onLibraryChanged() {
    }
}
