package com.galrovan.music.ui.songs;

import android.view.View;

import com.galrovan.music.data.models.Song;

/**
 * Told by SongAdapter of taps on a song row and on its menu button.
 */
public interface SongItemListener {

    void onSongClick(Song song, int position);

    void onSongMenuClick(View view, Song song, int position);
}
