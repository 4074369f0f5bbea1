package com.galrovan.music.ui.album.list;

import com.galrovan.music.data.models.Album;

import java.util.List;

/**
 * The albums tab as AlbumPresenter sees it.
 */
public interface AlbumView extends AlbumClickListener {

    /**
     * Shows these albums in place of the list shown so far.
     */
    void showAlbums(List<Album> albums);

    /**
     * Shows the albums as a grid (true) or as a list.
     */
    void setGridLayout(boolean isGrid);
}
