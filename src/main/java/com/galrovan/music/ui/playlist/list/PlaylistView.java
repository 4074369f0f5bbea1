package com.galrovan.music.ui.playlist.list;

import com.galrovan.music.data.models.Playlist;

import java.util.List;

/**
 * The playlists tab as PlaylistPresenter sees it.
 */
public interface PlaylistView extends PlaylistItemListener {

    /**
     * Shows these playlists, the system ones first, in place of the list shown so far.
     */
    void showPlaylists(List<Playlist> playlists);
}
