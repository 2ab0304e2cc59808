// Stand-in for android-gif-drawable's GifDrawable: shows the GIF's first frame, not the animation.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        super((Resources) null, firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        if (!new File(filePath).canRead()) {
            throw new IOException("Can't read " + filePath);
        }
        // Only a still first frame results; the library's GifDrawable would play the animation.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Can't decode " + filePath);
        }
        return bitmap;
    }
}
