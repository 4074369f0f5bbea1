/*
 * Holds one playlist's id, name, favourite flag and songs; the fixed negative ids tell the system
 * playlists from user ones, and the first song doubles as the playlist's picture.
 */
package com.galrovan.music.data.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: a user playlist of the app's database (id > 0) or a system one (-1 history,
 * -2 most played, -3 favourites).
 */
public class Playlist {
    /**
     * Negative so they can never clash with a user playlist's id, which is above zero.
     */
    public static final long ID_HISTORY = -1;
    public static final long ID_MOST_PLAYED = -2;
    public static final long ID_FAVORITES = -3;

    private final long id;
    private final String playlistName;
    private final boolean favorite;
    private final List<Song> songs;

    /** dateAdded and dateModified are what the database sorts user playlists by; not kept here. */
    public Playlist(long id, String playlistName, boolean favorite, long dateAdded, long dateModified,
                    List<Song> songs) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        // A null list becomes an empty one, so getSongAvatar and other callers never meet null; a
        // given list is stored as is, so later changes to it show here.
        this.songs = songs != null ? songs : new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /** The name shown in the list. */
    public String getShowedPlaylistName() {
        return playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    /** The playlist's songs that the library holds, in playlist order. */
    public List<Song> getSongShowInPlaylist() {
        return songs;
    }

    /** The song whose art stands for the playlist: its first, or null when empty. */
    public Song getSongAvatar() {
        return songs.isEmpty() ? null : songs.get(0);
    }
}
