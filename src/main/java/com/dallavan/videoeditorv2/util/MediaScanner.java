package com.dallavan.videoeditorv2.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.File;

/**
 * Keeps the media store in step with the files the app writes, renames and deletes.
 */
public class MediaScanner {

    /** Scans a path: a new file is added to the media store, a deleted one dropped from it. */
    public static void scanFile(Context context, String path) {
        // There are no mime types and no callback, so the scan runs asynchronously and its result
        // is not observed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Renames a video file to newPath and its media store row (path and title) with it. The
     * extension argument is the file's, kept in newPath by the caller.
     */
    public static void renameMedia(String name, String extension, AbsModel model, Context context, String newPath) {
        // The file is renamed first, and the store row is updated only after that succeeds, so a
        // failure changes neither.
        if (!new File(model.getPath()).renameTo(new File(newPath))) {
            // Type 3 is ToastHelper's error kind and 1 its success kind.
            ToastHelper.makeText(context, context.getString(R.string.fail_rename), ToastHelper.DURATION, 3).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DATA, newPath);
        // The row is matched by its old path, so model.getPath() must still return the pre-rename
        // path here.
        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Video.Media.DATA + " = ?", new String[]{model.getPath()});
        ToastHelper.makeText(context, context.getString(R.string.success_rename), ToastHelper.DURATION, 1).show();
    }
}
