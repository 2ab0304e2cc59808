/*
 * Keeps one SQLite table of the media files the app writes and turns its rows back into video,
 * audio and GIF models. One shared helper is built on the application context, and each insert
 * stamps the current time. Each list query selects the rows of one type, sorted by that time and
 * then by id, both descending, and the shared fill step then copies size and date into every
 * model.
 */
package com.dallavan.videoeditorv2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The files the app has made: type 0 video, 1 audio, 2 GIF. Lists come newest first.
 */
public class MediaDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "media";
    /**
     * Column order fixes the cursor indexes used below: 0 id, 1 name, 2 path, 3 duration, 4 size,
     * 5 date, 6 resolution, 7 bitrate. The type column is filtered on but not selected.
     */
    private static final String COLUMNS = "id, name, path, duration, size, date, resolution, bitrate";
    private static MediaDatabaseHelper instance;

    private MediaDatabaseHelper(Context context) {
        super(context, "media.db", null, 1);
    }

    public static synchronized MediaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity alive.
            instance = new MediaDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date holds epoch milliseconds as an integer, which keeps the newest-first ordering
        // numeric.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT,"
                + " duration INTEGER, size TEXT, type INTEGER, resolution TEXT, bitrate TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** duration in ms, size in bytes as text; the time of the call is the entry's date. */
    public void insertMedia(String name, String path, long duration, String size, int type, String resolution, String bitrate) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("duration", duration);
        values.put("size", size);
        values.put("type", type);
        values.put("resolution", resolution);
        values.put("bitrate", bitrate);
        values.put("date", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<VideoModel> getAllVideos() {
        List<VideoModel> videos = new ArrayList<>();
        // try-with-resources closes the cursor even if building a model throws.
        try (Cursor c = query(0)) {
            while (c.moveToNext()) {
                // The name in column 1 fills three of the constructor's text arguments, and the id
                // comes first as a string.
                VideoModel video = new VideoModel(c.getString(0), c.getString(1), c.getString(1), c.getString(1),
                        c.getString(2), c.getLong(3), null);
                fill(video, c);
                video.setTime(c.getString(6));
                videos.add(video);
            }
        }
        return videos;
    }

    public List<MusicModel> getAllAudio() {
        List<MusicModel> audios = new ArrayList<>();
        try (Cursor c = query(1)) {
            while (c.moveToNext()) {
                // The id is read twice here, as text and as a number.
                MusicModel music = new MusicModel(c.getString(0), c.getString(1), c.getString(1), c.getLong(0));
                music.setPath(c.getString(2));
                music.setDuration(c.getLong(3));
                fill(music, c);
                music.setBitrate(c.getString(7));
                audios.add(music);
            }
        }
        return audios;
    }

    public List<GifModel> getGifList() {
        List<GifModel> gifs = new ArrayList<>();
        try (Cursor c = query(2)) {
            while (c.moveToNext()) {
                GifModel gif = new GifModel(c.getString(0), c.getString(1), c.getString(1));
                gif.setPath(c.getString(2));
                gif.setDuration(c.getLong(3));
                fill(gif, c);
                gifs.add(gif);
            }
        }
        return gifs;
    }

    public void deleteById(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updatePathAndTitle(String path, String title, int id) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("name", title);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The type is bound as a parameter. Rows with equal dates fall back to the higher id first, so
     * two saves in the same millisecond still list the later one first.
     */
    private Cursor query(int type) {
        return getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE type = ? ORDER BY date DESC, id DESC", new String[]{String.valueOf(type)});
    }

    /** Size and dates, shared by the three kinds. */
    private static void fill(AbsModel model, Cursor c) {
        String size = c.getString(4);
        // A missing or empty size counts as 0; any other text must be a whole number of bytes, or
        // parseLong throws.
        model.setSize(size == null || size.isEmpty() ? 0 : Long.parseLong(size));
        // The millisecond count comes back as text and serves as both the date and the modified
        // date.
        model.setDate(c.getString(5));
        model.setDateModified(c.getString(5));
    }
}
