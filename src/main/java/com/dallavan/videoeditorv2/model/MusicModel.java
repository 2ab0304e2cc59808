/*
 * Describes a music track with a media id, album, duration, file path and selection flag alongside
 * the AbsModel fields, and supports Android Parcel transfer. writeToParcel writes the superclass
 * state, then mediaId, duration, album, selected and path, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicModel extends AbsModel {
    private long mediaId;
    private String album;
    private long duration;
    private boolean selected;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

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

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public MusicModel() {
    }

    /**
     * The path argument goes only to the AbsModel constructor, so this class's own path field
     * stays null until setPath is called.
     */
    public MusicModel(String c, String name, String path, long mMediaId) {
        super(c, name, path);
        mediaId = mMediaId;
    }

    /**
     * Reads fields in the same order that writeToParcel writes this class's own fields: two longs,
     * a string, a byte, then a string.
     */
    protected MusicModel(Parcel in) {
        mediaId = in.readLong();
        duration = in.readLong();
        album = in.readString();
        selected = in.readByte() != 0;
        path = in.readString();
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mediaId);
        dest.writeLong(duration);
        dest.writeString(album);
        // Stored as 1 or 0, and any nonzero byte reads back as selected.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };
}
