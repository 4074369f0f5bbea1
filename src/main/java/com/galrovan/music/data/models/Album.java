/*
 * Holds one album's id, names, track count and cover URI, as built by DataManager.getAlbumList. It
 * travels between screens as a Parcelable. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR lets Android rebuild an album from a Parcel.
 */
package com.galrovan.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of the media library, grouped from its songs. Parcelable because album details
 * receive it in their arguments.
 */
public class Album implements Parcelable {
    private final long id;
    private final String albumName;
    private final String artistName;
    private final int noOfTracks;
    private final String albumArtUri;

    /**
     * id is the MediaStore album id. noOfTracks counts only the songs outside excluded folders
     * when the list was built.
     */
    public Album(long id, String albumName, String artistName, int noOfTracks, String albumArtUri) {
        this.id = id;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    protected Album(Parcel in) {
        // The read order must match writeToParcel field for field; reordering one side alone
        // shifts every value after it.
        id = in.readLong();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        albumArtUri = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The line shown under the album's name: its artist. */
    public String getAlbumInfo() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    @Override
    public int describeContents() {
        // 0, because the album carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeString(albumArtUri);
    }

    /**
     * Android finds this static field by name to recreate albums from parcels.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
