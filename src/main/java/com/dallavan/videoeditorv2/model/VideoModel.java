/*
 * Describes a video item with title, path, duration, album and selection flag on top of AbsModel
 * and supports Parcel transfer. It orders instances by the inherited getSortKey, so lists of
 * VideoModel can be sorted with Collections.sort.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class VideoModel extends AbsModel implements Comparable {
    private String title;
    private String path;
    private long duration;
    private boolean selected;
    private String album;

    @Override
    public int compareTo(@NonNull Object another) {
        return this.compareByKey((VideoModel) another);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public VideoModel() {
    }

    /**
     * name, artistName and s are handed to AbsModel, the remaining arguments fill this class's
     * fields, and selected starts false.
     */
    public VideoModel(String name, String artistName, String title, String s, String data, long duration, String album) {
        super(name, artistName, s);
        this.title = title;
        this.path = data;
        this.duration = duration;
        this.album=album;
    }

    protected VideoModel(Parcel in) {
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
        this.selected = in.readByte() != 0;
        this.album=in.readString();
    }

    /**
     * Returns the long duration as its decimal string, so 5000 becomes "5000", while setDuration
     * takes a long.
     */
    public String getDuration() {
        return String.valueOf(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
        // selected travels as one byte, 1 or 0, and is read back as true for any nonzero value.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(album);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public int compareByKey(@NonNull VideoModel another) {
        // Delegates to the sort keys' own compareTo, so the sign of the result follows their
        // natural order.
        return this.getSortKey().compareTo(another.getSortKey());
    }
}
