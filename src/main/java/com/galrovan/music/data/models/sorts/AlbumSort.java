/*
 * Lists the ways albums can be sorted, each tied to the fixed string that getValue returns.
 */
package com.galrovan.music.data.models.sorts;

public enum AlbumSort {
    NAME("Name"),
    NO_OF_TRACKS("No_of_tracks");

    protected String value;

    public String getValue() {
        return value;
    }

    AlbumSort(String value) {
        this.value = value;
    }
}
