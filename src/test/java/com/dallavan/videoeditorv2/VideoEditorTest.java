/*
 * Exercises the video editor from Home under Robolectric. Each test writes sample videos under
 * Movies, starts MainActivity, opens the video list and then the trim screen, and drives the
 * Cutter, Gif and add-music tabs through real touches and dialogs. Saved files must land in the
 * app's output folder, probe with the expected length and size, get a MediaDatabaseHelper row and
 * show up in the My Studio that each save opens. start must run after the sample files exist and
 * before any navigation helper. top, find, names and click all work on the topmost BaseFragment,
 * so they follow whichever screen the app has moved to.
 */
package com.dallavan.videoeditorv2;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.Probe;
import com.dallavan.videoeditorv2.device.SampleMedia;
import com.dallavan.videoeditorv2.fragment.AudioListFragment;
import com.dallavan.videoeditorv2.fragment.BaseFragment;
import com.dallavan.videoeditorv2.fragment.ListVideoFragment;
import com.dallavan.videoeditorv2.fragment.MainTabsFragment;
import com.dallavan.videoeditorv2.fragment.TrimVideoFragment;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import com.editormv.video.vhai.std.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > Video editor, the Cutter (fast, slow, refusals), the Gif tab and add music. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    /**
     * Kept so a test can drive the lifecycle itself, as the refusal test does with pause.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File storage;
    /**
     * The app's output folder. Refusal tests check that nothing new appears in it, or that it does
     * not exist at all.
     */
    private File saved;

    @Before
    public void setUp() {
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        storage = Environment.getExternalStorageDirectory();
        saved = new File(storage, "BsVideoEditor");
    }

    @Test
    public void listsVideosKeepsSortOrderAndOpensEditor() throws Exception {
        File alps = video("alps", 320, 240, 3, false);
        File beach = video("beach", 320, 240, 3, false);
        // alps is dated one hour earlier (3,600,000 ms), so the default newest-first order shows
        // beach first.
        alps.setLastModified(System.currentTimeMillis() - 3600_000);
        start();
        openVideoList();
        assertEquals(Arrays.asList("beach", "alps"), names(top().getView()));

        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        // A–Z sorting reverses the order to alps, beach.
        toolbar.getMenu().performIdentifierAction(R.id.item_a_z, 0);
        await(() -> names(top().getView()).equals(Arrays.asList("alps", "beach")));
        // The stored order is the one shown, however often the list is opened again.
        for (int i = 0; i < 5; i++) {
            // Each pass goes back and reopens the list; the list must keep A–Z every time.
            activity.onBackPressed();
            idle();
            openVideoList();
            assertEquals(Arrays.asList("alps", "beach"), names(top().getView()));
        }
        toolbar = top().getView().findViewById(R.id.toolbar);
        // The reopened toolbar must also show A–Z as the checked sort.
        assertTrue(toolbar.getMenu().findItem(R.id.item_a_z).isChecked());

        click(top().getView(), "beach");
        await(() -> top() instanceof TrimVideoFragment);
        // The editor receives the chosen video's model and its resolution as arguments.
        VideoModel model = top().getArguments().getParcelable("video_model");
        assertEquals(beach.getPath(), model.getPath());
        assertEquals("320x240", top().getArguments().getString("video_resolution"));
        // The timeline must know the clip is 3 s long, within 100 ms.
        assertEquals(3000, ((VideoTimelineView) find(R.id.video_timeline)).getVideoLength(), 100);
        // Three tabs: index 1 is the GIF tab and index 2 is add music, as the later tests use
        // them.
        assertEquals(3, ((TabLayout) find(R.id.tabLayout)).getChildCount());
    }

    @Test
    public void cutterTrimsFastAndSlow() throws Exception {
        File source = video("clip", 640, 480, 6, true);
        start();
        openEditor("clip");
        // On a 6 s clip, the fractions 1/6 and 4/6 mark the span from 1 s to 4 s, which is 3 s.
        span(1 / 6f, 4 / 6f);

        saveDialog().findViewById(R.id.view_fast_convert).performClick();
        File fast = confirmName("fast", ".mp4");
        Probe p = Probe.of(fast.getPath());
        // A stream copy starts at the key frame before the span (here the first frame).
        assertTrue(p.durationMs >= 2900 && p.durationMs <= 4100);
        assertEquals(640, p.width);
        assertEquals(480, p.height);
        assertStudioRow(fast, 0);
        // Trimming writes a new file and leaves the 6 s source untouched.
        assertTrue(Probe.of(source.getPath()).durationMs > 5000);

        // Back leaves My Studio for the trim screen, with the same span kept.
        activity.onBackPressed();
        idle();
        Dialog dialog = saveDialog();
        dialog.findViewById(R.id.view_slow_convert).performClick();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // The offered output sizes start with the source's 640x480.
        assertEquals(Arrays.asList("640x480", "426x320", "320x240"), spinnerItems(spinner));
        // Index 2 picks 320x240.
        spinner.setSelection(2);
        idle();
        File slow = confirmName("slow", ".mp4");
        p = Probe.of(slow.getPath());
        // The slow path re-encodes and cuts exactly, so the result is 3 s within 300 ms.
        assertEquals(3000, p.durationMs, 300);
        assertEquals(320, p.width);
        assertEquals(240, p.height);
        assertStudioRow(slow, 0);
    }

    @Test
    public void cutterRefusesBadNamesShortSpansAndExistingFiles() throws Exception {
        video("clip", 320, 240, 4, false);
        File taken = new File(saved, "taken.mp4");
        saved.mkdirs();
        assertTrue(taken.createNewFile());
        start();
        openEditor("clip");
        // Baseline row count, so the refusals can be shown to add no row.
        int rows = MediaDatabaseHelper.getInstance(activity).getAllVideos().size();

        // Pairs of typed name and expected toast: empty, an illegal ':' and a name already in the
        // output folder.
        String[][] refusals = {{"", getString(R.string.name_file_can_not_empty)},
                {"a:b", getString(R.string.name_file_can_not_contain_character)},
                {"taken", getString(R.string.name_file_exist)}};
        for (String[] refusal : refusals) {
            Dialog dialog = saveDialog();
            ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(refusal[0]);
            dialog.findViewById(R.id.tv_ok).performClick();
            idle();
            assertEquals(refusal[1], toast());
            // Each dialog is dismissed so the next saveDialog opens a fresh one.
            dialog.dismiss();
        }
        // The existing empty file must not be overwritten.
        assertEquals(0, taken.length());

        // 0.5 to 0.6 of a 4 s clip is 0.4 s, short enough to be refused before any dialog opens.
        span(0.5f, 0.6f);
        // Clears the latest dialog so the assertNull below proves that this tap opened none.
        ShadowDialog.reset();
        find(R.id.tv_trim).performClick();
        idle();
        assertEquals(getString(R.string.time_fail), toast());
        assertNull(ShadowDialog.getLatestDialog());
        // The output folder still holds only the file the test created.
        assertEquals(Arrays.asList("taken.mp4"), Arrays.asList(saved.list()));
        assertEquals(rows, MediaDatabaseHelper.getInstance(activity).getAllVideos().size());

        // Play polls for the span's end; leaving the screen stops the polling.
        find(R.id.foreground_video).performClick();
        // The screen's private "handler" field is read by reflection, and the shadow method is
        // called the same way to see whether anything is queued.
        Handler poll = ReflectionHelpers.getField(top(), "handler");
        assertTrue(ReflectionHelpers.callInstanceMethod(poll, "hasMessagesOrCallbacks"));
        // Pausing the activity must remove the pending poll.
        controller.pause();
        assertFalse(ReflectionHelpers.callInstanceMethod(poll, "hasMessagesOrCallbacks"));
    }

    @Test
    public void gifTabMakesGifsOfOneToTwentySeconds() throws Exception {
        video("long", 160, 120, 22, false);
        start();
        openEditor("long");
        TabLayout tabs = find(R.id.tabLayout);
        // Tab 1 is the GIF tab; it relabels the trim button.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(getString(R.string.convert_to_gif), ((TextView) find(R.id.tv_trim)).getText().toString());

        // The default span is the whole 22 s clip, which is refused.
        find(R.id.tv_trim).performClick();
        idle();
        assertEquals(getString(R.string.not_convert_to_gif), toast());
        // 0.5 to 0.52 of 22 s is 0.44 s, also refused, and no output folder is created.
        span(0.5f, 0.52f);
        find(R.id.tv_trim).performClick();
        idle();
        assertEquals(getString(R.string.not_convert_to_gif), toast());
        assertFalse(saved.exists());

        // 2/22 to 5/22 of 22 s is 2 s to 5 s, so a 3 s GIF.
        span(2 / 22f, 5 / 22f);
        find(R.id.tv_trim).performClick();
        File gif = saveAs("anim", ".gif");
        Probe p = Probe.of(gif.getPath());
        assertEquals(3000, p.durationMs, 500);
        // The GIF is 480 pixels wide even though the source is only 160.
        assertEquals(480, p.width);
        assertStudioRow(gif, 2);
    }

    @Test
    public void addMusicMixesChosenMusicIntoNewVideo() throws Exception {
        video("clip", 320, 240, 4, true);
        // Music the app made before: the chooser lists the app's own sounds.
        for (String track : new String[]{"tune", "hum"}) {
            File music = new File(storage, "BsVideoEditor/Audio/" + track + ".m4a");
            music.getParentFile().mkdirs();
            // Three-second sine tracks in the app's own Audio folder, each given a type-1 row with
            // duration 3000.
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3", music.getPath());
            MediaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                    .insertMedia(track, music.getPath(), 3000, String.valueOf(music.length()), 1, "", "");
        }
        start();
        openEditor("clip");
        TabLayout tabs = find(R.id.tabLayout);
        // Tab 2 is add music.
        tabs.getChildAt(2).performClick();
        idle();
        Toolbar toolbar = find(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        // Saving before any music is chosen gives the you_not_add_music toast.
        assertEquals(getString(R.string.you_not_add_music), toast());

        ((SeekBar) find(R.id.seekbar_music)).setProgress(40);
        ((SeekBar) find(R.id.seekbar_volume)).setProgress(70);
        // Back from the chooser, each time, the music page shows as it was left.
        for (String track : new String[]{"tune", "hum"}) {
            find(R.id.view_choose_music).performClick();
            await(() -> top() instanceof AudioListFragment && names(top().getView()).contains(track));
            click(top().getView(), track);
            // Waits until the screen is back and ffmpeg has finished with the chosen track before
            // reading the page.
            await(() -> top() instanceof TrimVideoFragment && !ffmpegRunning());
            toolbar = find(R.id.toolbar);
            assertEquals(getString(R.string.add_music), String.valueOf(toolbar.getTitle()));
            assertEquals(40, ((SeekBar) find(R.id.seekbar_music)).getProgress());
            assertEquals(70, ((SeekBar) find(R.id.seekbar_volume)).getProgress());
            // Any progress or other dialog must be closed by then.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        File mixed = saveAs("mixed", ".mp4");
        Probe p = Probe.of(mixed.getPath());
        // The result follows the 4 s video, not the 3 s music.
        assertEquals(4000, p.durationMs, 300);
        assertTrue(p.hasAudio && p.hasVideo);
        assertEquals(320, p.width);
        assertStudioRow(mixed, 0);
    }

    // --- driving the app

    private void start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void openVideoList() throws Exception {
        activity.findViewById(R.id.iv_video_editor).performClick();
        // Waits until the list screen is on top and at least one row is laid out.
        await(() -> top() instanceof ListVideoFragment && !names(top().getView()).isEmpty());
    }

    private void openEditor(String name) throws Exception {
        openVideoList();
        click(top().getView(), name);
        await(() -> top() instanceof TrimVideoFragment);
    }

    /** Drags the timeline's markers to the given fractions of the video. */
    private void span(float left, float right) {
        // The timeline must already be laid out, or the pixel maths below means nothing.
        VideoTimelineView timeline = find(R.id.video_timeline);
        assertTrue(timeline.getWidth() > 0);
        // Markers are taken to sit 12 dp in from each end, and progress p maps to x = handle + p *
        // track. For example, a 1000 px view at density 1 gives handle 12 and track 976, so p =
        // 0.25 lies at 256 px.
        float handle = 12 * activity.getResources().getDisplayMetrics().density;
        float track = timeline.getWidth() - 2 * handle;
        // The left marker is dragged first, then the right one from its current position, so the
        // new left must stay left of the old right.
        drag(timeline, handle + timeline.getLeftProgress() * track, handle + left * track);
        drag(timeline, handle + timeline.getRightProgress() * track, handle + right * track);
        // Both progress values must land within 0.001 of the requested fractions.
        assertEquals(left, timeline.getLeftProgress(), 0.001);
        assertEquals(right, timeline.getRightProgress(), 0.001);
    }

    private void drag(View view, float from, float to) {
        // The three events share one timestamp and the view's vertical centre: down at from, then
        // move and up at to.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, to, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], xs[i], view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the Cutter's trim and returns the save dialog it opens. */
    private Dialog saveDialog() {
        find(R.id.tv_trim).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The edt_file_name field marks the Cutter's own name dialog, not the generic save dialog.
        assertNotNull(dialog.findViewById(R.id.edt_file_name));
        return dialog;
    }

    /** Names the Cutter's clip, confirms, and waits for My Studio. */
    private File confirmName(String name, String extension) throws Exception {
        // Uses the Cutter dialog's ids, edt_file_name and tv_ok; saveAs uses the other dialog's
        // ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        return awaitSaved(name, extension);
    }

    /** Names the file in the save-name dialog, confirms, and waits for My Studio. */
    private File saveAs(String name, String extension) throws Exception {
        // Idles first so the dialog opened by the previous tap is showing and is the latest.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        dialog.findViewById(R.id.btn_local_ok).performClick();
        return awaitSaved(name, extension);
    }

    private File awaitSaved(String name, String extension) throws Exception {
        // A save ends in My Studio; the file is then expected at name plus extension in the output
        // folder.
        await(() -> top() instanceof MainTabsFragment);
        File file = new File(saved, name + extension);
        assertTrue(file.isFile());
        assertNotNull(Probe.of(file.getPath()));
        return file;
    }

    /** The file's database row is of its type (0 video, 2 GIF) and the studio opened on that tab shows it. */
    private void assertStudioRow(File file, int type) throws Exception {
        MediaDatabaseHelper db = MediaDatabaseHelper.getInstance(activity);
        List<String> paths = new ArrayList<>();
        // Type 0 reads the video rows; any other type reads the GIF rows.
        for (Object m : type == 0 ? db.getAllVideos() : db.getGifList()) {
            paths.add(((com.dallavan.videoeditorv2.model.AbsModel) m).getPath());
        }
        assertTrue(paths.contains(file.getPath()));
        // The list shows names without their extension, so "fast.mp4" is looked for as "fast".
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        ViewPager pager = find(R.id.viewPager);
        // My Studio opens on the page whose index equals the type code: 0 for videos, 2 for GIFs.
        assertEquals(type, pager.getCurrentItem());
        // instantiateItem is used to reach the page object the pager already holds for that
        // position.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, type);
        await(() -> names(page.getView()).contains(name));
    }

    // --- helpers

    private File video(String name, int w, int h, int seconds, boolean audio) throws Exception {
        // Samples go under Movies, outside the app's output folder, so only saved results appear
        // there.
        return SampleMedia.video(new File(storage, "Movies/" + name + ".mp4"), w, h, seconds, audio);
    }

    private static void run(String... command) throws Exception {
        // A non-zero exit fails the test; inheritIO shows the command's errors in the test log.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** The screen on top (Glide's headless fragment aside). */
    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Drops fragments that are not BaseFragment, and the last one left is taken as the top
        // screen; there must be at least one.
        fragments.removeIf(f -> !(f instanceof BaseFragment));
        return fragments.get(fragments.size() - 1);
    }

    private <T extends View> T find(int id) {
        return top().getView().findViewById(id);
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    private static boolean ffmpegRunning() {
        return com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(null).isFFmpegCommandRunning();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        if (toast == null) {
            return null;
        }
        // Falls back to ShadowToast's text when the toast's view is not a TextView.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    private static List<String> spinnerItems(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each adapter item is read through String.valueOf, so sizes compare as text such as
            // "640x480".
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Texts of the list rows' names (R.id.tv_name) under root, in order. */
    private static List<String> names(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> names = new ArrayList<>();
        for (TextView v : views) {
            names.add(v.getText().toString());
        }
        return names;
    }

    private static void collect(View view, List<TextView> out) {
        // Skips hidden views and everything under them, so off-screen rows are not counted.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth first with a parent before its children, which keeps on-screen order.
        if (view.getId() == R.id.tv_name && view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the list row named name. */
    private void click(View root, String name) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView v : views) {
            if (v.getText().toString().equals(name)) {
                View row = v;
                // Climbs from the name text to the nearest ancestor with a click listener, which
                // is taken as the row.
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                idle();
                return;
            }
        }
        // The error lists the names that were visible, to show what was on screen.
        throw new AssertionError("no row " + name + " in " + names(root));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each idle, up to 600 times with 100 ms sleeps, about 60 s;
        // the final assert fails the test if the condition never holds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
