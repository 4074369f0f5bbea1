/*
 * Pairs an album id with a bitmap in public final fields, set once by the constructor and read
 * directly.
 */
package com.galrovan.music.data.models;

import android.graphics.Bitmap;

/**
 * New cover art for an album's files; a null artwork removes the art.
 */
public class ArtworkInfo {
    public final int albumId;
    public final Bitmap artwork;

    public ArtworkInfo(int albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }
}
