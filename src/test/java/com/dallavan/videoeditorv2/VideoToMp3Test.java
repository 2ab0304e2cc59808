/*
 * Robolectric tests of the MP3 converter, driven through MainActivity from the Home screen. setUp
 * resets the device, and start writes a sample video under Movies before the activity is built;
 * the assigned activity field is what every UI helper reads. A test opens the converter, drags the
 * trim markers, picks a format or bitrate from a popup menu and saves through the name dialog. It
 * then checks the written file with the ffprobe program, the app's audio database row and the
 * studio tab. The last test runs ffmpeg directly to check the MediaUtils parsers against real
 * output.
 */
package com.dallavan.videoeditorv2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.SampleMedia;
import com.dallavan.videoeditorv2.fragment.ListVideoFragment;
import com.dallavan.videoeditorv2.fragment.MainTabsFragment;
import com.dallavan.videoeditorv2.fragment.VideoToMp3Fragment;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > MP3 convert, a video's sound saved as an audio file of the chosen span. */
@RunWith(RobolectricTestRunner.class)
public class VideoToMp3Test {
    /**
     * Set only by start, so every helper that reads it needs start to have run first; the parsing
     * test never calls start and never touches it.
     */
    private MainActivity activity;
    /**
     * Folder the converter is expected to write into; converted and the cancel test look for their
     * files here.
     */
    private File saveDir;

    @Before
    public void setUp() {
        // Runs before the activity exists, so the app's database and preference singletons start
        // empty and the media provider is registered before any media query.
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        saveDir = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor");
    }

    private void start(String file, int seconds, boolean audio) throws Exception {
        // A 160x120 clip of the given length, with or without a sound track, put under Movies so
        // the provider's scan of external storage lists it.
        SampleMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies/" + file), 160, 120, seconds, audio);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers what the activity posted to the main looper during setup.
        idle();
    }

    private static void idle() {
        // Runs every task due on the main looper now; work on other threads is not waited for,
        // which is why waitFor exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times with 100 ms sleeps, about 60 s, running the looper each time so
        // results posted from worker threads get delivered; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Fragment> T top(Class<T> type) {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // Searches from the last-added fragment back, so the newest fragment of the type wins;
        // null when there is none, which studio() and its callers rely on.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.isInstance(list.get(i))) {
                return type.cast(list.get(i));
            }
        }
        return null;
    }

    /** Home > MP3 convert, then a tap on the listed video: the converter screen. */
    private View openConverter() throws Exception {
        activity.findViewById(R.id.iv_mp3_convert).performClick();
        idle();
        // The list's rows sit in its one content child.
        waitFor(() -> rows().getChildCount() > 0);
        // The first row is the sample video written by start, the only media file in storage.
        rows().getChildAt(0).performClick();
        idle();
        VideoToMp3Fragment fragment = top(VideoToMp3Fragment.class);
        assertNotNull(fragment);
        return fragment.getView();
    }

    private ViewGroup rows() {
        RecyclerView list = top(ListVideoFragment.class).getView().findViewById(R.id.recycle_view);
        return (ViewGroup) list.getChildAt(0);
    }

    /** Drags the marker of the trim strip at fraction from of the video to fraction to. */
    private static void drag(View timeline, float from, float to) {
        // The marker track excludes a 12 dp handle at each side; for example, at density 1 and
        // width 600 px, handle is 12, track is 576, and fraction 1/6 lands at x = 12 + 96 = 108.
        float handle = 12 * timeline.getResources().getDisplayMetrics().density;
        float track = timeline.getWidth() - 2 * handle;
        float y = timeline.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; the down picks the marker at from, and the move
        // and up leave it at to.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, handle + from * track, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, handle + to * track, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, handle + to * track, y, 0));
    }

    private static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the item listener directly instead of clicking a shown menu; the latest popup is
        // the one the preceding performClick opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Save in the toolbar, then the name typed in the name dialog and OK. */
    private void save(View screen, String name) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_name_file);
        // The suggested name is AC_, eight digits, an underscore and six digits; it is checked
        // before being replaced.
        assertTrue(field.getText().toString().matches("AC_\\d{8}_\\d{6}"));
        field.setText(name);
        // OK may start a conversion or only show a toast, depending on the name and span.
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    /** ffprobe's duration (s) and codec of the file's only stream, which must be audio. */
    private static String[] probe(File file) throws Exception {
        // With csv=p=0 ffprobe prints one line per stream and then the format duration, so two
        // lines means exactly one stream, for example "aac,audio" then "3.000000".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name:format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                lines.add(line);
            }
        }
        // The exit code is not checked; the assert below carries the lines in its message so a
        // failure shows what ffprobe printed.
        p.waitFor();
        assertEquals(lines.toString(), 2, lines.size());
        return new String[]{lines.get(0), lines.get(1)};
    }

    private static MusicModel audioRow(String name) {
        // First row whose name equals the argument, or null.
        for (MusicModel m : MediaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllAudio()) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void convertsTheSpanToM4aMp3AndAacCopyIntoTheStudio() throws Exception {
        start("clip.mp4", 6, true);
        View screen = openConverter();
        View timeline = screen.findViewById(R.id.video_timeline);
        // A 6 s clip: the start marker moves from 0 to 1 s and the end marker from 6 s to 4 s,
        // giving the 3 s span that converted checks.
        drag(timeline, 0f, 1 / 6f);
        drag(timeline, 1f, 4 / 6f);

        screen.findViewById(R.id.view_format).performClick();
        pick(R.id.item_m4a);
        // M4A shows 128kbps, so the accepted range is 100 to 140 kbps.
        assertEquals("128kbps", text(screen, R.id.tv_show_bitrate));
        converted(screen, "tune", "m4a", "aac", 100, 140);

        // Back from the studio to the converter: MP3 at 192 kbps, then the fast copy of the AAC track.
        activity.getSupportFragmentManager().popBackStack();
        // popBackStack is asynchronous; idle carries it out before the converter's views are used
        // again.
        idle();
        screen.findViewById(R.id.view_format).performClick();
        pick(R.id.item_mp3);
        assertEquals("MP3", text(screen, R.id.tv_show_format));
        // Switching to MP3 keeps 128kbps; picking 192 then gives the 180 to 200 kbps range below.
        assertEquals("128kbps", text(screen, R.id.tv_show_bitrate));
        screen.findViewById(R.id.view_bitrate).performClick();
        pick(R.id.item_192);
        assertEquals("192kbps", text(screen, R.id.tv_show_bitrate));
        converted(screen, "song", "mp3", "mp3", 180, 200);

        activity.getSupportFragmentManager().popBackStack();
        idle();
        screen.findViewById(R.id.view_format).performClick();
        pick(R.id.item_aac_copy);
        // A grey bitrate shows the setting does not apply to this format, so the expected 60 to 80
        // kbps differs from both menu values.
        assertEquals(Color.GRAY, ((TextView) screen.findViewById(R.id.tv_show_bitrate)).getCurrentTextColor());
        converted(screen, "fast", "aac", "aac", 60, 80);
    }

    @Test
    public void convertsAnAviToTheShownMp3ThenToM4a() throws Exception {
        start("old.avi", 6, true);
        View screen = openConverter();
        View timeline = screen.findViewById(R.id.video_timeline);
        drag(timeline, 0f, 1 / 6f);
        drag(timeline, 1f, 4 / 6f);
        // No format is picked first: for this AVI the converter already shows MP3.
        assertEquals("MP3", text(screen, R.id.tv_show_format));
        converted(screen, "plain", "mp3", "mp3", 100, 140);

        activity.getSupportFragmentManager().popBackStack();
        idle();
        screen.findViewById(R.id.view_format).performClick();
        pick(R.id.item_m4a);
        converted(screen, "boxed", "m4a", "aac", 100, 140);
    }

    /** Saves the 1..4 s span as name.ext and checks the file, its database row and the studio's MP3 tab. */
    private void converted(View screen, String name, String ext, String codec, int minKbps, int maxKbps) throws Exception {
        save(screen, name);
        // The studio appearing marks the end of the conversion; the success toast is read only
        // after it.
        waitFor(() -> studio() != null);
        assertEquals(activity.getString(R.string.save_audio_success), toast());
        File file = new File(saveDir, name + "." + ext);
        String[] p = probe(file);
        assertEquals(codec + ",audio", p[0]);
        // The 1 to 4 s span must give 3 s within 0.1 s, and the database row's duration is in
        // milliseconds, 3000 within 100.
        assertEquals(3.0, Double.parseDouble(p[1]), 0.1);
        MusicModel row = audioRow(name);
        assertNotNull(row);
        assertEquals(file.getPath(), row.getPath());
        assertEquals(3000, row.getDuration(), 100);
        // The bitrate is stored as text holding a whole number; parseInt fails the test otherwise.
        int kbps = Integer.parseInt(row.getBitrate());
        assertTrue(row.getBitrate(), kbps >= minKbps && kbps <= maxKbps);
        View tabs = studio().getView();
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // The studio must open on its second tab (index 1), and the new name must then become
        // visible there.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shows(tabs, name));
    }

    private MainTabsFragment studio() {
        return top(MainTabsFragment.class);
    }

    @Test
    public void cancelStopsFfmpegAndRemovesThePartialFile() throws Exception {
        // A 300 s clip keeps the encoder busy long enough for Cancel to land mid-conversion.
        start("long.mp4", 300, true);
        View screen = openConverter();
        // MP3 encodes the sound (the default AAC copy can end before Cancel is tapped).
        screen.findViewById(R.id.view_format).performClick();
        pick(R.id.item_mp3);
        save(screen, "partial");
        File file = new File(saveDir, "partial.mp3");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // ffmpeg writes on its own thread; the main looper is not run meanwhile.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(file.length() > 0);
        // Tapping the negative button must stop ffmpeg, close the dialog and delete the partial
        // file before anything else runs.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(FFmpeg.getInstance(activity).isFFmpegCommandRunning());
        assertFalse(progress.isShowing());
        assertFalse(file.exists());
        // Another 3 s of looper runs catches a late callback that could recreate the file, add a
        // database row or open the studio.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(100);
        }
        assertFalse(file.exists());
        assertNull(audioRow("partial"));
        assertNull(studio());
    }

    @Test
    public void refusesShortSpansBadNamesAndFailedConversions() throws Exception {
        start("silent.mp4", 6, false);
        View screen = openConverter();
        View timeline = screen.findViewById(R.id.video_timeline);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Remembered so that, after the refused save, the test can prove no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();

        // The end marker goes from 6 s to 0.4 s, leaving a 0 to 0.4 s span that Save refuses with
        // time_fail.
        drag(timeline, 1f, 0.4f / 6);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        assertEquals(activity.getString(R.string.time_fail), toast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // Moves the marker at 0.4 s back to the end so the later saves pass the length check.
        drag(timeline, 0.4f / 6, 1f);

        // A blank name and a name with a colon each give their toast; neither starts a conversion,
        // so no progress dialog appears.
        save(screen, "  ");
        assertEquals(activity.getString(R.string.name_file_can_not_empty), toast());
        save(screen, "a:b");
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The video has no sound, so ffmpeg fails.
        save(screen, "mute");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog closes when ffmpeg reports failure.
        waitFor(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.can_not_convert), toast());
        assertNull(audioRow("mute"));
        assertNull(studio());
    }

    @Test
    public void parsesBitrateAndProgressOfRealFfmpegOutput() throws Exception {
        // A 4 s clip is cut to 3 s by -t 3 and encoded at 256 kbps by -b:a 256k, hence the 250 to
        // 270 range and the 3 s progress end.
        File video = SampleMedia.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 160, 120, 4, true);
        File out = new File(saveDir, "parsed.mp3");
        saveDir.mkdirs();
        List<String> lines = new ArrayList<>();
        String[] output = new String[1];
        // Run as the converter runs it, through the app's ffmpeg runner.
        FFmpeg.getInstance(RuntimeEnvironment.getApplication()).execute(new String[]{"-i", video.getPath(), "-t", "3", "-b:a", "256k", out.getPath()}, new ExecuteBinaryResponseHandler() {
            public void onProgress(String line) { lines.add(line); }
            public void onSuccess(String message) { output[0] = message; }
            public void onFailure(String message) { output[0] = "failed " + message; }
        });
        // Set by exactly one of the two callbacks; a failure gives a text that will not parse as a
        // bitrate.
        waitFor(() -> output[0] != null);
        // The fragment keeps the whole number of the last "bitrate= N.Nkbits/s".
        String bitrate = MediaUtils.parseBitrate(output[0]);
        assertTrue(bitrate, bitrate.matches("bitrate= \\d+\\.\\dkbits/s"));
        // For example "bitrate= 256.3kbits/s" splits to "256.3", then to "256".
        int kbps = Integer.parseInt(bitrate.split(" ")[1].split("\\.")[0]);
        assertTrue(bitrate, kbps >= 250 && kbps <= 270);
        // An N/A bitrate gives the empty string, not null.
        assertEquals("", MediaUtils.parseBitrate("size=       0kB time=00:00:00.00 bitrate=N/A speed=N/A"));

        // Progress lines give the seconds reached, up to the clip length; other lines give 0.
        float last = -1;
        String end = null;
        for (String line : lines) {
            // Lines with time=N/A carry no position and are skipped; the rest must never go
            // backwards.
            if (line.contains("time=") && !line.contains("time=N/A")) {
                float seconds = MediaUtils.parseProgress(line, 3);
                assertTrue(line, seconds >= last);
                last = seconds;
                end = line;
            }
        }
        assertEquals(3f, last, 0.05f);
        // The last line reaches 3 s, but with 2 as the second argument the result is 2, so the
        // value is capped by it.
        assertEquals(2f, MediaUtils.parseProgress(end, 2), 0f);
        assertEquals(0f, MediaUtils.parseProgress("Stream mapping:", 3), 0f);
        // 00:01:30.50 is 60 + 30.5 = 90.5 s, under the cap of 100.
        assertEquals(90.5f, MediaUtils.parseProgress("size= 10kB time=00:01:30.50 bitrate= 1.0kbits/s", 100), 0.001f);
    }

    private static boolean shows(View root, String text) {
        // A match counts only if the view is shown; otherwise the depth-first search continues,
        // ending true at the first shown match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
