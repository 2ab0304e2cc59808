/*
 * Reads and renames entries in the device's external MediaStore images table. queryGifs scans that
 * table once, keeps rows whose path contains a given substring, and turns them into GifModel items
 * carrying a size and a millisecond modification date. The static renameImage rewrites a row's
 * title and data path and then renames the file on disk. A lazily created shared instance serves
 * the query.
 */
package com.dallavan.videoeditorv2.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifRepository {
    private static GifRepository instance;

    /**
     * synchronized so that concurrent first calls share one instance instead of each creating
     * their own.
     */
    public static synchronized GifRepository getInstance() {
        if (instance == null) {
            instance = new GifRepository();
        }
        return instance;
    }

    /**
     * Static, so it can be called without getInstance. It matches the images row whose DATA equals
     * the model path's absolute form and sets TITLE to name and DATA to newPath. After that it
     * renames the file if the file still exists, and the result of that rename is not checked.
     */
    public static void renameImage(String name, String extension, AbsModel model, Context context, String newPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Images.ImageColumns.DATA + " = ?", new String[]{model.getPath()}, null);
        ContentValues cv = new ContentValues();
        cv.put(android.provider.MediaStore.Images.ImageColumns.TITLE, name);
        cv.put(android.provider.MediaStore.Images.ImageColumns.DATA, newPath);
        File file = new File(model.getPath());
        try {
            // result counts the updated rows and is only logged. The success toast follows
            // whenever update returns, and only an exception shows the failure toast.
            int result = contentResolver.update(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv, android.provider.MediaStore.Images.ImageColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
            Logger.log("xxxx      " + "______" + result + "______" + newPath);
            ToastHelper.makeText(context, context.getString(R.string.success_rename),
                    ToastHelper.DURATION, 1).show();
        } catch (Exception e) {
            ToastHelper.makeText(context, context.getString(R.string.fail_rename),
                    ToastHelper.DURATION, 3).show();
        }

        if (cursor != null) {
            cursor.close();
        }


        File oldFile = new File(model.getPath());
        if (oldFile.exists()) {
            oldFile.renameTo(new File(newPath));
        }


    }

    /**
     * Uses the same sort codes as AudioRepository.queryAudio: 0 title ascending, 1 title
     * descending, 2 oldest added first, 3 newest added first, and any other value falls back to
     * title. The only filter is the substring test on the path, so passing ".gif" narrows the
     * image rows to GIF files.
     */
    public List<GifModel> queryGifs(Context context, String fileableType, int sort) {
        String sortBy = MediaStore.Images.Media.TITLE;
        switch (sort) {
            case 0:
                sortBy = MediaStore.Images.Media.TITLE;

                break;
            case 1:
                sortBy = MediaStore.Images.Media.TITLE + " DESC";

                break;
            case 2:
                sortBy = MediaStore.Images.Media.DATE_ADDED + " ASC";

                break;
            case 3:
                sortBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                break;

        }
        List<GifModel> musicList = new ArrayList<>();
        Uri musicUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE};
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(musicUri, projection, null, null, sortBy);
        // On a fresh cursor, moveToNext lands on the first row, so a table with no images returns
        // an empty list without entering the loop.
        if (cur != null && cur.moveToNext()) {
            do {
                int size = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.SIZE));
                String Id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.TITLE));
                final String filepath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                String Date = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                Logger.log("audioo       " + filepath);
                if (filepath != null) {

                    try {
                        if (filepath.contains(fileableType)) {
                            GifModel model = new GifModel(Id, name, filepath);
                            // Pad a seconds timestamp to milliseconds
                            if (Date.length() < 13)
                                Date = Date + "000";
                            model.setSize(size);
                            model.setDateModified(Date);
                            musicList.add(model);

                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

            } while (cur.moveToNext());
        }
        // The cursor is closed once the loop ends, and a null cursor from query simply yields the
        // empty list.
        if (cur != null) {
            cur.close();
        }
        return musicList;
    }
}
