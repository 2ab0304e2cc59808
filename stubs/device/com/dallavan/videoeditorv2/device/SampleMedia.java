// Test media for the device's storage, made by Debian's ffmpeg (test picture and tone), for the start and tests.
package com.dallavan.videoeditorv2.device;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SampleMedia {
    /** Writes a video of the given picture size and length in seconds, with a 440 Hz tone if audio is set. */
    public static File video(File file, int width, int height, int seconds, boolean audio)
            throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25"));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440"));
        }
        cmd.addAll(Arrays.asList("-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getAbsolutePath()));
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg could not make " + file);
        }
        return file;
    }
}
