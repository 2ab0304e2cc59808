// Stand-in for Android's media provider (MediaStore, authority "media"): answers from the media files really
// in the device's shared storage, scanned at each query, with durations and sizes read by ffprobe.
package com.dallavan.videoeditorv2.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tables external/video/media, external/audio/media, external/images/media and external/file, and their items. */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] TYPES = {"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
            "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime",
            "flv", "video/x-flv", "ts", "video/mp2ts", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac",
            "wav", "audio/x-wav", "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
            "gif", "image/gif", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "webp", "image/webp"};
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|LIKE)\\s*(\\?|'[^']*'|-?\\d+)\\s*",
            Pattern.CASE_INSENSITIVE);
    /** Row ids, stable per path (and album ids per album name) for the whole run. */
    private static final Map<String, Long> IDS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_ID = new AtomicLong();
    /** Values written by insert and update, by path; they win over what the file says. */
    private static final Map<String, ContentValues> WRITTEN = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static long id(String key) {
        return IDS.computeIfAbsent(key, k -> LAST_ID.incrementAndGet());
    }

    /** The path of a media store item Uri, or null. */
    static String pathOf(Uri uri) {
        try {
            long id = ContentUris.parseId(uri);
            for (Map.Entry<String, Long> e : IDS.entrySet()) {
                if (e.getValue() == id && new File(e.getKey()).isFile()) {
                    return e.getKey();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPES.length; i += 2) {
            if (name.endsWith("." + TYPES[i])) {
                return TYPES[i + 1];
            }
        }
        return null;
    }

    private static void scan(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, out);
            } else if (mimeOf(f) != null) {
                out.add(f);
            }
        }
    }

    private static Map<String, Object> row(File file) {
        Map<String, Object> r = new HashMap<>();
        String path = file.getAbsolutePath();
        String name = file.getName();
        String mime = mimeOf(file);
        r.put(MediaStore.MediaColumns._ID, id(path));
        r.put(MediaStore.MediaColumns.DATA, path);
        r.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        r.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        r.put(MediaStore.MediaColumns.SIZE, file.length());
        r.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        r.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        r.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Probe p = Probe.of(path);
        if (p != null) {
            if (p.title != null && !mime.startsWith("image/")) {
                r.put(MediaStore.MediaColumns.TITLE, p.title);
            }
            r.put(MediaStore.MediaColumns.DURATION, p.durationMs);
            r.put(MediaStore.MediaColumns.WIDTH, p.width);
            r.put(MediaStore.MediaColumns.HEIGHT, p.height);
            r.put(MediaStore.Video.VideoColumns.RESOLUTION, p.width + "x" + p.height);
            String album = p.album == null ? MediaStore.UNKNOWN_STRING : p.album;
            r.put(MediaStore.Audio.AudioColumns.ARTIST, p.artist == null ? MediaStore.UNKNOWN_STRING : p.artist);
            r.put(MediaStore.Audio.AudioColumns.ALBUM, album);
            r.put(MediaStore.Audio.AudioColumns.ALBUM_ID, id("album:" + album));
        }
        ContentValues written = WRITTEN.get(path);
        if (written != null) {
            for (String key : written.keySet()) {
                r.put(key, written.get(key));
            }
        }
        return r;
    }

    /** The rows of the table or item that uri names, matching the selection. */
    private static List<Map<String, Object>> rows(Uri uri, String selection, String[] args) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        String prefix = table.equals("images") ? "image/" : table.equals("file") ? "" : table + "/";
        Long item = segments.size() > 3 || (table.equals("file") && segments.size() > 2)
                ? ContentUris.parseId(uri) : null;
        List<File> files = new ArrayList<>();
        // Storage is rescanned at every query, so a file is listed as soon as it exists on disk;
        // on Android a file written directly appears in the media store only after a media scan or
        // an insert.
        scan(Environment.getExternalStorageDirectory(), files);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File f : files) {
            if (!mimeOf(f).startsWith(prefix)) {
                continue;
            }
            Map<String, Object> r = row(f);
            if ((item == null || item.equals(r.get(MediaStore.MediaColumns._ID))) && matches(r, selection, args)) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** Terms "column = value" and "column LIKE pattern" joined by AND; values are ?, quoted text or numbers. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                // Only "column = value" and "column LIKE pattern" terms joined by AND are
                // understood here, and anything else throws; Android's media provider accepts any
                // SQLite WHERE clause, including OR, comparisons, IN and parentheses.
                throw new IllegalArgumentException("Selection not understood: " + selection);
            }
            String value = m.group(3).equals("?") ? args[arg++]
                    : m.group(3).startsWith("'") ? m.group(3).substring(1, m.group(3).length() - 1) : m.group(3);
            Object cell = row.get(m.group(1));
            String text = cell == null ? null : cell instanceof Boolean ? ((Boolean) cell ? "1" : "0") : cell.toString();
            if (text == null) {
                return false;
            }
            if (m.group(2).equals("=") ? !text.equals(value) : !likes(text, value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean likes(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("((?<=[%_])|(?=[%_]))")) {
            regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    /** Sort terms "column [ASC|DESC]" separated by commas: numbers by value, text ignoring case. */
    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        if (sortOrder == null) {
            return result;
        }
        for (String term : sortOrder.split(",")) {
            String[] words = term.trim().split("\\s+");
            // Only the first word is taken as the column and only a final DESC is understood, so a
            // term such as "title COLLATE NOCASE" sorts by title ascending; on Android ORDER BY is
            // full SQLite syntax.
            String column = words[0];
            Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(column), b.get(column));
            result = result.thenComparing(words.length > 1 && words[words.length - 1].equalsIgnoreCase("DESC")
                    ? c.reversed() : c);
        }
        return result;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Text is compared ignoring case here, while SQLite's default BINARY collation on Android
        // orders text case-sensitively.
        return a.toString().compareToIgnoreCase(b.toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = rows(uri, selection, selectionArgs);
        rows.sort(order(sortOrder));
        if (projection == null) {
            TreeSet<String> all = new TreeSet<>();
            rows.forEach(r -> all.addAll(r.keySet()));
            projection = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection, rows.size());
        for (Map<String, Object> r : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                Object v = r.get(projection[i]);
                values[i] = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Records the values for the file at DATA (which need not exist yet) and returns its item Uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        WRITTEN.put(path, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id(path));
    }

    /** Writes the values into the matching rows; a new DATA moves the row, keeping its id, to that path. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = rows(uri, selection, selectionArgs);
        for (Map<String, Object> r : rows) {
            String path = (String) r.get(MediaStore.MediaColumns.DATA);
            String target = values.containsKey(MediaStore.MediaColumns.DATA)
                    ? values.getAsString(MediaStore.MediaColumns.DATA) : path;
            ContentValues written = WRITTEN.remove(path);
            if (written == null) {
                written = new ContentValues();
            }
            written.putAll(values);
            written.put(MediaStore.MediaColumns.DATA, target);
            IDS.put(target, (Long) r.get(MediaStore.MediaColumns._ID));
            WRITTEN.put(target, written);
        }
        return rows.size();
    }

    /** Forgets what was written for the matching rows; the files stay, so a later scan finds them again. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = rows(uri, selection, selectionArgs);
        for (Map<String, Object> r : rows) {
            WRITTEN.remove((String) r.get(MediaStore.MediaColumns.DATA));
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        String path = pathOf(uri);
        return path == null ? null : mimeOf(new File(path));
    }
}
