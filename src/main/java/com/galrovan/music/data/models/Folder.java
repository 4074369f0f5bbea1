/*
 * Keeps one folder as an immutable value and flattens it to a Parcel and back, so it can travel
 * inside a Bundle.
 */
package com.galrovan.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder holding songs, as the app's database keeps it (id, name, path, excluded or not).
 * Parcelable because the folder's songs dialog receives it in its arguments.
 */
public class Folder implements Parcelable {
    private final long id;
    private final String name;
    private final String path;
    private final boolean excluded;

    public Folder(long id, String name, String path, boolean excluded) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.excluded = excluded;
    }

    /**
     * Reads the fields in the very order writeToParcel wrote them; changing one side without the
     * other mixes up the values.
     */
    protected Folder(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        // The Parcel carries the flag as an int, written as 1 for excluded and 0 otherwise, so any
        // non-zero value reads as true.
        excluded = in.readInt() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isExcluded() {
        return excluded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(excluded ? 1 : 0);
    }

    /**
     * Android looks this field up by name when it unparcels a Folder; without it the Bundle cannot
     * rebuild the object.
     */
    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
