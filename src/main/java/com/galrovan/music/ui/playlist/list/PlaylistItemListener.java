/*
 * Callbacks from a playlist row: a row tap asks for details, and a menu tap also passes the tapped
 * view and position.
 */
package com.galrovan.music.ui.playlist.list;

import android.view.View;

import com.galrovan.music.data.models.Playlist;

/**
 * Told by PlaylistAdapter of taps on a playlist row and on its menu button.
 */
public interface PlaylistItemListener {

    void showPlaylistDetails(Playlist playlist);

    void showPlaylistMenu(View view, Playlist playlist, int position);
}
