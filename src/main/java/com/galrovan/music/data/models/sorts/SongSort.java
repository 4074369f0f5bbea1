/*
 * Lists song sort options, each holding the string getValue returns; HIDE_DURATION maps to
 * HideByDuration rather than its own name.
 */
package com.galrovan.music.data.models.sorts;

public enum SongSort {
    NAME("Name"),
    ALBUM("Album"),
    ARTIST("Artist"),
    DURATION("Duration"),
    DATE_MODIFIED("DateModified"),
    HIDE_DURATION("HideByDuration");

    protected String value;

    public String getValue() {
        return value;
    }

    SongSort(String value) {
        this.value = value;
    }
}
