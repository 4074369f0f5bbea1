/*
 * Holds one artist as an immutable value: the constructor sets the id, name, album and track
 * counts and the art URI string, and the getters only hand them back.
 */
package com.galrovan.music.data.models;

/**
 * An artist of the media library, grouped from its songs.
 */
public class Artist {
    private final long id;
    private final String artistName;
    private final int noOfAlbums;
    private final int noOfTracks;
    /**
     * Kept exactly as given; nothing here checks, parses or loads it.
     */
    private final String albumArtUri;

    public Artist(long id, String artistName, int noOfAlbums, int noOfTracks, String albumArtUri) {
        this.id = id;
        this.artistName = artistName;
        this.noOfAlbums = noOfAlbums;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    public long getId() {
        return id;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /** Art of one of the artist's albums. */
    public String getAlbumArtUri() {
        return albumArtUri;
    }
}
