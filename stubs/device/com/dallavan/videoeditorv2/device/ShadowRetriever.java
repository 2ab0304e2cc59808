// Stand-in for the device's android.media.MediaMetadataRetriever (a Robolectric shadow): metadata and frames of
// the real file, read by ffprobe and ffmpeg.
package com.dallavan.videoeditorv2.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaMetadataRetriever.class)
public class ShadowRetriever {
    /** Frames are scaled down to at most this width. */
    private static final int FRAME_WIDTH = 320;

    private String path;
    private Probe probe;

    @Implementation
    protected void setDataSource(String source) {
        path = Probe.pathOf(source);
        probe = path == null ? null : Probe.of(path);
        if (probe == null) {
            throw new IllegalArgumentException("No media in " + source);
        }
    }

    /** Glide's video thumbnails come this way: the file that the descriptor has open (whole files only). */
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            // Offset and length are ignored and the whole file is read, unlike Android, which
            // reads only that range of the descriptor.
            setDataSource(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException("No file open on " + fd, e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (probe == null) {
            return null;
        }
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(probe.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return probe.hasVideo ? String.valueOf(probe.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return probe.hasVideo ? String.valueOf(probe.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return probe.hasVideo ? String.valueOf(probe.rotation) : null;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return String.valueOf(probe.bitrate);
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return probe.hasAudio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return probe.hasVideo ? "yes" : null;
            // Title, artist, album and all other keys give null here even when the file has them,
            // unlike Android.
            default:
                return null;
        }
    }

    /**
     * Every getFrameAtTime and getScaledFrameAtTime variant comes here: the frame at timeUs (ffmpeg seeks to the
     * exact time whatever the option), fitted into dstWidth x dstHeight when given, else at most FRAME_WIDTH wide.
     */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        if (probe == null || !probe.hasVideo) {
            return null;
        }
        return Probe.frame(path, timeUs, dstWidth > 0 ? dstWidth : FRAME_WIDTH, dstHeight > 0 ? dstHeight : 4 * FRAME_WIDTH);
    }
}
