package com.dallavan.videoeditorv2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.VideoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for media files: device video lists, ffmpeg output parsing and display
 * formatting.
 */
public class MediaUtils {
    /**
     * Matches hours, minutes and seconds with an optional fraction, for example
     * "time=00:01:05.20".
     */
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern BITRATE = Pattern.compile("bitrate=\\s*([0-9.]+)kbits/s");
    /**
     * Matches the first WIDTHxHEIGHT after "Video:", with two to five digits per side; the group
     * keeps the leading comma and space.
     */
    private static final Pattern RESOLUTION = Pattern.compile("Video:.*?(, \\d{2,5}x\\d{2,5})");
    private static final Pattern ASPECT = Pattern.compile("DAR (\\d+:\\d+)");
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Videos from the media store, in sort order 0 title A-Z, 1 Z-A, 2 oldest, 3 newest first.
     * Unless all is set, only those whose path contains folder are kept.
     */
    public static ArrayList<VideoModel> loadVideos(Context context, int sortOrder, String folder, boolean all) {
        // Indexed by sortOrder; a value outside 0..3 throws ArrayIndexOutOfBoundsException.
        String[] orders = {MediaStore.Video.Media.TITLE + " ASC", MediaStore.Video.Media.TITLE + " DESC",
                MediaStore.Video.Media.DATE_ADDED + " ASC", MediaStore.Video.Media.DATE_ADDED + " DESC"};
        // Columns are read by position below, so this order must match the getString and getLong
        // indices.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED};
        ArrayList<VideoModel> videos = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, orders[sortOrder])) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows without a path are skipped, and a null folder keeps every row.
                if (path == null || (!all && folder != null && !path.contains(folder))) {
                    continue;
                }
                String title = cursor.getString(1);
                VideoModel video = new VideoModel(cursor.getString(0), title, title, title, path, cursor.getLong(4), null);
                video.setSize(cursor.getLong(3));
                // The media store gives seconds, multiplied by 1000 for epoch milliseconds:
                // 1700000000 becomes 1700000000000.
                video.setDate(String.valueOf(cursor.getLong(5) * 1000));
                video.setDateModified(String.valueOf(cursor.getLong(6) * 1000));
                videos.add(video);
            }
        }
        return videos;
    }

    /** The entries whose name contains query, ignoring case. */
    public static <T extends AbsModel> ArrayList<T> filterByName(List<T> list, String query) {
        // A null query becomes "", which every name contains, so all entries with a name come
        // back. Locale.ROOT keeps case folding independent of the device language.
        String key = query == null ? "" : query.toLowerCase(Locale.ROOT);
        ArrayList<T> result = new ArrayList<>();
        for (T item : list) {
            if (item.getName() != null && item.getName().toLowerCase(Locale.ROOT).contains(key)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The extension with its dot, e.g. ".mp4"; "" when there is none. */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "/a.b/file" gives "". A null path
        // throws.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
    }

    /**
     * True if any character of the name is in INVALID_CHARS; an empty name passes.
     */
    public static boolean isInvalidName(String name) {
        for (char c : name.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Duration of a media file in milliseconds, 0 when it cannot be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value throws NumberFormatException, which is caught below and gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Errors from release are ignored so they never replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Width x height of an image file, "" when it is not an image. */
    public static String getFileInfo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth is -1 when the file cannot be decoded, and that gives "".
        return options.outWidth > 0 ? options.outWidth + "x" + options.outHeight : "";
    }

    /** Asks the media scanner to look at the shared storage again. */
    public static void refreshGallery(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }

    /** Deletes the audio media store rows of a file. */
    public static void removeFromMediaStore(Context context, String path) {
        // Only the audio table is touched; a video row with the same path stays.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
    }

    /** Seconds reached in an ffmpeg progress line ("time=00:00:03.50"), at most total; 0 if none. */
    public static float parseProgress(String line, long total) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return 0;
        }
        // For example, "time=01:02:03.5" is 3600 + 120 + 3.5 = 3723.5 seconds.
        float seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Float.parseFloat(m.group(3));
        // total must be in seconds for this cap to hold progress at the end.
        return Math.min(seconds, total);
    }

    /** The last "bitrate= N.Nkbits/s" of ffmpeg's output, written with one space; "" if none. */
    public static String parseBitrate(String output) {
        Matcher m = BITRATE.matcher(output);
        String bitrate = "";
        // Each match overwrites the last, so the final one wins.
        while (m.find()) {
            bitrate = "bitrate= " + m.group(1) + "kbits/s";
        }
        return bitrate;
    }

    /** The video size of an ffmpeg probe with its separator, e.g. ", 1280x720"; "" if none. */
    public static String parseResolution(String output) {
        Matcher m = RESOLUTION.matcher(output);
        return m.find() ? m.group(1) : "";
    }

    /** The display aspect ratio of an ffmpeg probe, e.g. "16:9"; "" if none. */
    public static String parseScope(String output) {
        Matcher m = ASPECT.matcher(output);
        return m.find() ? m.group(1) : "";
    }

    /** The last non-blank line of ffmpeg's output: its result or error message. */
    public static String parseOutput(String output) {
        // Trimming first keeps trailing newlines from giving an empty last line. An empty output
        // gives "".
        String[] lines = output.trim().split("\n");
        return lines[lines.length - 1].trim();
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        // The unit index starts before KB; since bytes is at least 1024 here, at least one
        // division runs, so it never stays -1.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // For example, 1536 gives "1.5 KB". Units stop at TB, so larger sizes show as thousands of
        // TB. Locale.US keeps the decimal point.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** "m:ss", or "h:mm:ss" from an hour up, of a duration in milliseconds. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s, so h = 1, m = 2, s = 5, shown as "1:02:05".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Formats epoch milliseconds given as text; a non-number throws NumberFormatException. */
    public static String formatDate(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }
}
