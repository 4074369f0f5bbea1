/*
 * Lists playlist sort orders, each carrying the fixed string that getValue returns, such as
 * DateAdded for DATE_ADDED.
 */
package com.galrovan.music.data.models.sorts;

public enum PlaylistSort {
    NAME("Name"),
    DATE_ADDED("DateAdded"),
    DATE_MODIFIED("DateModified");

    protected String value;

    public String getValue() {
        return value;
    }

    PlaylistSort(String value) {
        this.value = value;
    }
}
