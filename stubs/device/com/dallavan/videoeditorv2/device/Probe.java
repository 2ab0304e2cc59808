// Stand-in for the device's media decoder: what Android's media framework reads from a file, read here by
// Debian's ffprobe and ffmpeg from the real file.
package com.dallavan.videoeditorv2.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Facts of one media file, from ffprobe. */
public class Probe {
    private static final Map<String, Probe> CACHE = new ConcurrentHashMap<>();

    public long durationMs;
    public int width;
    public int height;
    public int rotation;
    public long bitrate;
    public boolean hasVideo;
    public boolean hasAudio;
    public String title;
    public String artist;
    public String album;

    /** The probe of a file, or null when ffprobe finds no media in it. Kept while the file is unchanged. */
    public static Probe of(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String key = path + '|' + file.length() + '|' + file.lastModified();
        Probe probe = CACHE.get(key);
        if (probe == null) {
            probe = run(path);
            if (probe != null) {
                CACHE.put(key, probe);
            }
        }
        return probe;
    }

    private static Probe run(String path) {
        try {
            JSONObject json = new JSONObject(new String(exec("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path), "UTF-8"));
            JSONObject format = json.optJSONObject("format");
            JSONArray streams = json.optJSONArray("streams");
            if (format == null || streams == null || streams.length() == 0) {
                return null;
            }
            Probe p = new Probe();
            p.durationMs = Math.round(format.optDouble("duration", 0) * 1000);
            p.bitrate = format.optLong("bit_rate", 0);
            JSONObject tags = format.optJSONObject("tags");
            if (tags != null) {
                p.title = tags.optString("title", null);
                p.artist = tags.optString("artist", null);
                p.album = tags.optString("album", null);
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                String type = s.optString("codec_type");
                boolean picture = s.optJSONObject("disposition") != null
                        && s.getJSONObject("disposition").optInt("attached_pic") == 1;
                if ("audio".equals(type)) {
                    p.hasAudio = true;
                } else if ("video".equals(type) && !picture && !p.hasVideo) {
                    p.hasVideo = true;
                    p.width = s.optInt("width");
                    p.height = s.optInt("height");
                    p.rotation = rotation(s);
                }
            }
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    /** Clockwise degrees, as Android reports them: from the display matrix (negated there) or the old rotate tag. */
    private static int rotation(JSONObject stream) {
        JSONArray side = stream.optJSONArray("side_data_list");
        for (int i = 0; side != null && i < side.length(); i++) {
            JSONObject d = side.optJSONObject(i);
            if (d != null && d.has("rotation")) {
                return ((-d.optInt("rotation")) % 360 + 360) % 360;
            }
        }
        JSONObject tags = stream.optJSONObject("tags");
        return tags == null ? 0 : tags.optInt("rotate", 0);
    }

    /** The video frame at timeUs, scaled down to fit maxWidth x maxHeight; null if there is none. */
    public static Bitmap frame(String path, long timeUs, int maxWidth, int maxHeight) {
        try {
            byte[] png = exec("ffmpeg", "-v", "error", "-ss", String.format(Locale.US, "%.3f", Math.max(0, timeUs) / 1e6),
                    "-i", path, "-frames:v", "1", "-vf", "scale=w='min(" + maxWidth + ",iw)':h='min(" + maxHeight + ",ih)'"
                            + ":force_original_aspect_ratio=decrease",
                    "-f", "image2pipe", "-vcodec", "png", "-");
            return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file a player or retriever source names: a path, a file: Uri or a media store item Uri; else null. */
    public static String pathOf(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("/")) {
            return source;
        }
        Uri uri = Uri.parse(source);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            return MediaStoreProvider.pathOf(uri);
        }
        // Any other source, such as an http Uri or a content Uri of another provider, gives null
        // here and so fails to open, while Android's MediaPlayer streams http and opens any
        // content Uri through the ContentResolver.
        return null;
    }

    /** Runs a program and returns its standard output; its messages are dropped. */
    static byte[] exec(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.toByteArray();
    }
}
