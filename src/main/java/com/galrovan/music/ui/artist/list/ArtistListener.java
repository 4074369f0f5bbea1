/*
 * Two callbacks: one opens an artist, the other asks for the row menu, anchored at the tapped
 * view, along with the row's position.
 */
package com.galrovan.music.ui.artist.list;

import android.view.View;

import com.galrovan.music.data.models.Artist;

/**
 * Told by ArtistAdapter of taps on an artist row and on its menu button.
 */
public interface ArtistListener {

    void openDetails(Artist artist);

    void showArtistMenu(View view, Artist artist, int position);
}
