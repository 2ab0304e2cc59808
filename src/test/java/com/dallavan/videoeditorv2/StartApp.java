/*
 * Prepares the device and a 320x240 sample, starts MainActivity and lets the main looper run, then
 * draws the window's decor view into an ARGB bitmap and writes it as a PNG. Native graphics mode
 * makes Canvas drawing produce real pixels. The test has no assertions, so it fails only on an
 * exception.
 */
package com.dallavan.videoeditorv2;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.SampleMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity on a phone-sized device under Robolectric and saves a picture of its first screen
 * to target/home.png. Run with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install();
        Device.grantStoragePermissions(app);
        // Something real for the video lists to show.
        SampleMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies/sample.mp4"), 320, 240, 5, true);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A decor view that was never laid out has a zero size, which createBitmap refuses. The
        // fallback of 1080x1920 matches the qualifiers: 360dp and 640dp at xxhdpi's factor of 3.
        if (width == 0 || height == 0) {
            width = 1080;
            height = 1920;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, so the picture lands under
        // wherever the test is run from.
        File picture = new File("target/home.png").getAbsoluteFile();
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + picture);
    }
}
