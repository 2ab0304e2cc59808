/*
 * Holds a GIF item's path, duration and selection flag on top of the fields kept by AbsModel, and
 * lets it pass through an Android Parcel by way of CREATOR, which calls the Parcel constructor.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GifModel extends AbsModel {
    private String path;
    private long duration;
    private boolean selected;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public GifModel() {
    }

    /**
     * Passes all three arguments to the AbsModel constructor, so path, duration and selected keep
     * their defaults until their setters are called.
     */
    public GifModel(String c, String name, String artistTitle) {
        super(c, name, artistTitle);
    }

    protected GifModel(Parcel in) {
        duration = in.readLong();
        path = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written before this class's own, so they come first in the parcel.
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
        dest.writeString(path);
        // Encodes selected as 1 or 0, and the Parcel constructor turns any nonzero byte back into
        // true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GifModel> CREATOR = new Parcelable.Creator<GifModel>() {
        @Override
        public GifModel createFromParcel(Parcel in) {
            return new GifModel(in);
        }

        @Override
        public GifModel[] newArray(int size) {
            return new GifModel[size];
        }
    };
}
