package com.galrovan.music.ui.songs;

import com.galrovan.music.data.models.Song;

import java.util.List;

/**
 * The songs tab as SongsPresenter sees it.
 */
public interface SongsView extends SongItemListener {

    /**
     * Shows these songs in place of the list shown so far.
     */
    void showSongs(List<Song> songs);

    /**
     * Stops the refresh spinner when no list comes.
     */
    void hideRefreshing();
}
