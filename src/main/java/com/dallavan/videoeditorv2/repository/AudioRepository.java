/*
 * Reads and renames audio entries in the device's external MediaStore audio table through a lazily
 * created shared instance. getAudioList and queryAudio each run one query, turn every qualifying
 * row into a MusicModel and close the cursor before returning a list that may be empty but is not
 * null. A row that fails parsing is dropped without ending the scan. renameAudio rewrites a row's
 * title and data path in the table and then renames the file on disk.
 */
package com.dallavan.videoeditorv2.repository;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioRepository {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static AudioRepository instance;

    /**
     * synchronized so that two threads making the first call at the same time cannot each build
     * their own instance.
     */
    public static synchronized AudioRepository getInstance() {
        if (instance == null) {
            instance = new AudioRepository();
        }
        return instance;
    }

    /**
     * Finds the MediaStore row whose DATA equals the model's path, sets its TITLE to name and its
     * DATA to newPath, and only after that renames the file itself. The table therefore points at
     * newPath before the file has been moved there. The outcome of the file rename goes only to
     * the log.
     */
    public void renameAudio(String name, String extension, AbsModel model, Context context, String newPath) {
        ContentResolver contentResolver = context.getContentResolver();
        // The cursor opened here is closed after the update, whether the update succeeded or
        // threw.
        Cursor cursor = contentResolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{model.getPath()}, null);
        ContentValues cv = new ContentValues();
        cv.put(android.provider.MediaStore.Audio.AudioColumns.TITLE, name);
        cv.put(android.provider.MediaStore.Audio.AudioColumns.DATA, newPath);
        File file = new File(model.getPath());


        try {
            // The selection argument is the absolute form of model.getPath(), so a relative path
            // is resolved against the working directory before it is matched. result counts the
            // updated rows and is only logged. The success toast depends solely on update
            // returning without throwing, and only an exception shows the failure toast.
            int result = contentResolver.update(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, android.provider.MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
            ToastHelper.makeText(context, context.getString(R.string.success_rename),
                    ToastHelper.DURATION, 1).show();
            Logger.log("xxxx      " + "______" + result + "______" + newPath);
        } catch (Exception e) {
            ToastHelper.makeText(context, context.getString(R.string.fail_rename),
                    ToastHelper.DURATION, 3).show();
        }

        if (cursor != null) {
            cursor.close();
        }

        // Guarded by exists(): if the file is already gone, only the MediaStore row has changed by
        // this point.
        File oldFile = new File(model.getPath());
        if (oldFile.exists()) {
            Log.e("xxx ", " frename    " + oldFile.renameTo(new File(newPath)));
        }
    }

    /**
     * Lists every external audio row sorted by title ascending. A row is kept only if its duration
     * is over one second and its path is not null and contains none of .flac, .ac3 or .ape as a
     * substring. Each kept MusicModel gets its id parsed as a long, its duration in milliseconds
     * and its path. For example, a 900 ms clip is dropped, a 3000 ms track at /music/a.mp3 is
     * kept, and /music/a.flac.bak is dropped because the test is a substring match.
     */
    @SuppressLint("Range")
    public List<MusicModel> getAudioList(Context context) {
        List<MusicModel> musicList = new ArrayList<>();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_MODIFIED};
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(musicUri, projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        // On a fresh cursor, moveToNext steps onto the first row, so an empty result skips the
        // do-while and the list stays empty.
        if (cur != null && cur.moveToNext()) {
            do {
                String Id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                final String filepath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                final String duration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                final int ALBUM_ID = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String Date = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                Uri albumArt = ContentUris.withAppendedId(albumArtUri, ALBUM_ID);
                String albumArtPath = albumArt.toString();
                // A null duration skips the row before any parsing is attempted.
                if (duration != null) {

                    try {
                        long millisecond = Long.parseLong(duration);

                        // The comparison is strict, so a clip of exactly 1000 ms is excluded.
                        if (millisecond > 1000) {

                            // Skip formats that are not supported
                            if (filepath != null && (
                                    !filepath.contains(".flac") && !filepath.contains(".ac3") && !filepath.contains(".ape"))
                            ) {
                                MusicModel model = new MusicModel(Id, name, filepath, Long.parseLong(Id));
                                model.setDuration(millisecond);
                                model.setPath(filepath);
                                musicList.add(model);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric duration or id drops only this row, and the loop moves on
                        // to the next.
                        e.printStackTrace();
                    }
                }

            } while (cur.moveToNext());
        }
        // The cursor is closed on every normal path; if query returned null, the method just
        // returns the empty list.
        if (cur != null) {
            cur.close();
        }
        return musicList;

    }


    /**
     * Lists external audio rows whose path contains fileableType as a plain substring, ordered by
     * sort. Sort 0 is title ascending, 1 title descending, 2 oldest added first and 3 newest added
     * first. Any other value keeps the title default set just below. Each MusicModel also carries
     * its size in bytes and DATE_MODIFIED as a millisecond string. For example, ".mp3" with sort 3
     * returns mp3 tracks, newest first.
     */
    @SuppressLint({"Range", "RestrictedApi"})
    public List<MusicModel> queryAudio(Context context, String fileableType, int sort) {
        String sortBy = MediaStore.Audio.Media.TITLE;
        switch (sort) {
            case 0:
                sortBy = MediaStore.Audio.Media.TITLE;

                break;
            case 1:
                sortBy = MediaStore.Audio.Media.TITLE + " DESC";

                break;
            case 2:
                sortBy = MediaStore.Audio.Media.DATE_ADDED + " ASC";

                break;
            case 3:
                sortBy = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                break;

        }
        List<MusicModel> musicList = new ArrayList<>();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE};
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(musicUri, projection, null, null, sortBy);
        if (cur != null && cur.moveToNext()) {
            do {
                // Size is read as a long here, while GifRepository reads the same column as an
                // int.
                long size = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String Id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                final String filepath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                final String duration = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                final int ALBUM_ID = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String Date = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                Uri albumArt = ContentUris.withAppendedId(albumArtUri, ALBUM_ID);
                String albumArtPath = albumArt.toString();

                Logger.log("audioo       " + filepath);
                // Rows with a null path are skipped before the substring test, so contains never
                // runs on null.
                if (filepath != null) {

                    try {
                        if (filepath.contains(fileableType)) {
                            // Unlike getAudioList, no length filter applies here; a null duration
                            // makes parseLong throw NumberFormatException, and a null date a
                            // NullPointerException, either of which drops the row.
                            MusicModel model = new MusicModel(Id, name, filepath, Long.parseLong(Id));
                            model.setDuration(Long.parseLong(duration));
                            model.setPath(filepath);
                            // Pad a seconds timestamp to milliseconds
                            if (Date.length() < 13)
                                Date = Date + "000";
                            // Worked example: a 10-digit value gains three zeros and becomes 13
                            // digits, while a value of 13 or more digits is stored unchanged.
                            model.setDate(Date);
                            model.setSize(size);
                            musicList.add(model);

                        }

                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                    }

                }


            } while (cur.moveToNext());
        }
        // As in getAudioList, a null cursor leads straight to returning the empty list.
        if (cur != null) {
            cur.close();
        }
        return musicList;
    }
}
