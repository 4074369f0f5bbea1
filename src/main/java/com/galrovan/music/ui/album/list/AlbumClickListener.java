/*
 * Two callbacks from the album list: open an album, or show its menu for the tapped view and the
 * album's position.
 */
package com.galrovan.music.ui.album.list;

import android.view.View;

import com.galrovan.music.data.models.Album;

/**
 * Told by AlbumAdapter of taps on an album and on its menu button.
 */
public interface AlbumClickListener {

    void showAlbumDetails(Album album);

    void showAlbumMenu(View view, Album album, int position);
}
