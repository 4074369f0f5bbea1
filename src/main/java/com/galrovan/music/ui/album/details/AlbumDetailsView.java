package com.galrovan.music.ui.album.details;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.ui.songs.SongItemListener;

import java.util.List;

/**
 * The album details screen as AlbumDetailsPresenter sees it.
 */
public interface AlbumDetailsView extends SongItemListener {

    /**
     * Shows these songs of the album in place of the list shown so far.
     */
    void showSongs(List<Song> songs);
}
