// Stand-in for the FFmpegAndroid library's runner: runs Debian's ffmpeg with the app's arguments,
// as the library ran the binary it carried.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static FFmpeg instance;
    private Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Starts ffmpeg on a background thread. Output lines (stderr merged into stdout) go to onProgress,
     * then the whole output to onSuccess on exit 0 or to onFailure otherwise, then onFinish. A killed run reports
     * nothing more. stdin is empty, so ffmpeg refuses to overwrite a file unless "-y" is given.
     */
    public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        Handler main = new Handler(Looper.getMainLooper());
        handler.onStart();
        // An empty args array still starts ffmpeg here, and ffmpeg then fails into onFailure. The
        // library instead throws IllegalArgumentException for an empty command.
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(args));
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
        } catch (IOException ex) {
            String text = ex.toString();
            main.post(() -> {
                handler.onFailure(text);
                handler.onFinish();
            });
            return;
        }
        Process p = process;
        new Thread(() -> read(p, handler, main), "ffmpeg").start();
    }

    private void read(Process p, ExecuteBinaryResponseHandler handler, Handler main) {
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                String progress = line;
                main.post(() -> handler.onProgress(progress));
            }
        } catch (IOException ignored) {
            // the stream closes when killRunningProcesses() kills the process
        }
        int code;
        try {
            code = p.waitFor();
        } catch (InterruptedException ex) {
            code = -1;
        }
        synchronized (this) {
            if (process != p) {
                return;
            }
            process = null;
        }
        String text = output.toString();
        boolean success = code == 0;
        main.post(() -> {
            if (success) {
                handler.onSuccess(text);
            } else {
                handler.onFailure(text);
            }
            handler.onFinish();
        });
    }

    /** Whether a command is running. */
    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }

    /** Kills the running command; returns whether there was one. */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }
}
