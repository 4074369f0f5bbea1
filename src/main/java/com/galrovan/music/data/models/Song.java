/*
 * Holds one audio file's metadata in public, mutable fields that callers may read directly or
 * through the getters, which add nothing.
 */
package com.galrovan.music.data.models;

/**
 * One audio file of the media library. A Song made with the no-arg constructor has cursorId -1,
 * which the player and the widgets read as "no song".
 */
public class Song {
    /** _ID of the file in MediaStore.Audio.Media; -1 for no song. */
    public long cursorId = -1;
    /**
     * The text fields start empty rather than null, so a Song built with no arguments can be shown
     * without null checks.
     */
    public String title = "";
    public String artistName = "";
    public String albumName = "";
    /**
     * albumId, artistId, duration, dateModified, trackNumber and year stay 0 when the no-arg
     * constructor is used.
     */
    public long albumId;
    public long artistId;
    /** Length in milliseconds. */
    public int duration;
    /** Absolute path of the file. */
    public String data = "";
    /** Seconds since the epoch, as MediaStore keeps it. */
    public long dateModified;
    public int trackNumber;
    public int year;

    public Song() {
    }

    /**
     * Stores each argument unchanged; a null title or path passed here replaces the empty default,
     * so the fields are not guaranteed non-null after this constructor.
     */
    public Song(long cursorId, String title, String artistName, String albumName, long albumId,
                long artistId, int duration, String data, long dateModified, int trackNumber, int year) {
        this.cursorId = cursorId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.albumId = albumId;
        this.artistId = artistId;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.trackNumber = trackNumber;
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getYear() {
        return year;
    }
}
