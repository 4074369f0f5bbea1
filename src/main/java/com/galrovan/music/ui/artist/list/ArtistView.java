package com.galrovan.music.ui.artist.list;

import com.galrovan.music.data.models.Artist;

import java.util.List;

/**
 * The artists tab as ArtistPresenter sees it.
 */
public interface ArtistView extends ArtistListener {

    /**
     * Shows these artists in place of the list shown so far.
     */
    void showArtists(List<Artist> artists);
}
