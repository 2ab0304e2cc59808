// Stand-in for the device's android.media.MediaPlayer decoder (a Robolectric shadow): Robolectric's simulated
// player, given the real duration of each source set, read by ffprobe.
package com.dallavan.videoeditorv2.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowPlayer extends ShadowMediaPlayer {
    /** Every setDataSource variant comes here; a source without media fails as on a device. */
    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        String path = Probe.pathOf(source);
        Probe probe = path == null ? null : Probe.of(path);
        if (probe == null) {
            throw new IOException("No media in " + source);
        }
        // The second argument is the preparation delay, so preparing finishes at once, unlike a
        // device, where it takes time.
        addMediaInfo(dataSource, new MediaInfo((int) probe.durationMs, 0));
        super.setDataSource(dataSource);
    }
}
