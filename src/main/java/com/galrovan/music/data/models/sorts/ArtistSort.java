/*
 * Lists artist sort orders; getValue returns each constant's fixed string, such as No_of_albums
 * for NO_OF_ALBUMS.
 */
package com.galrovan.music.data.models.sorts;

public enum ArtistSort {
    NAME("Name"),
    NO_OF_ALBUMS("No_of_albums"),
    NO_OF_TRACKS("No_of_tracks");

    protected String value;

    public String getValue() {
        return value;
    }

    ArtistSort(String value) {
        this.value = value;
    }
}
