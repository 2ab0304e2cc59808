/*
 * Drives Home > Merger end to end under Robolectric, with two generated sample videos in Movies.
 * The flow runs from the gallery list to the picks list and the order screen, through reordering
 * and swiping rows, to a save whose output file is probed. setUp leaves every test on
 * SelectFolderFragment, reached by tapping the merger button. The helpers share the one activity:
 * top() finds the screen in front, menu() fires its toolbar items, pick() taps a row by its text
 * and waitFor() lets looper time and real time pass for work done off the main thread.
 */
package com.dallavan.videoeditorv2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.Probe;
import com.dallavan.videoeditorv2.device.SampleMedia;
import com.dallavan.videoeditorv2.fragment.BaseFragment;
import com.dallavan.videoeditorv2.fragment.ListVideoFragment;
import com.dallavan.videoeditorv2.fragment.MainTabsFragment;
import com.dallavan.videoeditorv2.fragment.MergerFragment;
import com.dallavan.videoeditorv2.fragment.SelectFolderFragment;
import com.editormv.video.vhai.std.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The samples differ in size (320x240 and 160x96), in the fourth argument (2 and 3, which
        // the 5000 ms checks below read as seconds) and in the last flag, so the merged file shows
        // which clip set its size.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        SampleMedia.video(new File(movies, "wide.mp4"), 320, 240, 2, true);
        SampleMedia.video(new File(movies, "small.mp4"), 160, 96, 3, false);
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Both samples are written before the activity starts, so the merger's lists can find them
        // on first load.
        activity.findViewById(R.id.iv_merger).performClick();
        idle();
    }

    @Test
    public void mergesTwoPicksOfDifferentSizesInTheOrderSet() {
        assertTrue(top() instanceof SelectFolderFragment);
        // The lists come back in view-tree order; the test takes the first as the gallery of all
        // videos and the second as the picks, as the counts at the next asserts and after the
        // first pick confirm.
        List<RecyclerView> lists = recyclerViews(top().getView());
        RecyclerView left = lists.get(0);
        RecyclerView right = lists.get(1);
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals(names("small", "wide"), rowNames(left));
        // Each row reads size, then duration.
        String info = ((TextView) rows(left).getChildAt(0).findViewById(R.id.size)).getText().toString();
        // The first row is small, whose fourth argument was 3, so its info ends with two spaces
        // and 0:03.
        assertTrue(info, info.endsWith("  0:03"));

        // Fewer than two picks: a warning, no merger.
        menu(R.id.action_select_file);
        assertEquals(activity.getString(R.string.you_need_to_have), lastToast());
        // Each pick adds one row to the right-hand list; one pick is still too few to merge.
        pick(left, "wide");
        assertEquals(1, right.getAdapter().getItemCount());
        // Clearing the toasts makes the next lastToast() see only a toast shown after this point;
        // without it the earlier warning would pass the check by itself.
        ShadowToast.reset();
        menu(R.id.action_select_file);
        assertEquals(activity.getString(R.string.you_need_to_have), lastToast());
        assertTrue(top() instanceof SelectFolderFragment);

        pick(left, "small");
        menu(R.id.action_select_file);
        assertTrue(top() instanceof MergerFragment);
        // 2 s plus 3 s gives 5000 ms, with 300 ms of slack for how the lengths are read.
        assertEquals(5000, top().getArguments().getLong("duration_video_merger"), 300);
        RecyclerView order = top().getView().findViewById(R.id.rv_video);
        // The order screen lists clips in the order they were picked, not in the gallery's order.
        assertEquals(names("wide", "small"), rowNames(order));

        // Drag the first clip by its handle below the second.
        View first = rows(order).getChildAt(0);
        View second = rows(order).getChildAt(1);
        // The handle is pressed before the gesture on the list starts. The list then gets its down
        // 5 px into the first row and its move and up at the middle of the second row: with rows
        // 100 px high starting at 0, that is y 5, then 150.
        touch(first.findViewById(R.id.iv_sort), MotionEvent.ACTION_DOWN, 5, 5);
        float x = first.getWidth() / 2f;
        touch(order, MotionEvent.ACTION_DOWN, x, first.getTop() + 5);
        touch(order, MotionEvent.ACTION_MOVE, x, second.getTop() + second.getHeight() / 2f);
        touch(order, MotionEvent.ACTION_UP, x, second.getTop() + second.getHeight() / 2f);
        idle();
        assertEquals(names("small", "wide"), rowNames(order));

        menu(R.id.item_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name_file);
        assertTrue(name.getText().toString().startsWith("VM_"));
        name.setText("joined");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Saving runs behind a progress dialog; the test polls until the studio's tabs come to the
        // front.
        waitFor(() -> top() instanceof MainTabsFragment);

        File out = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/joined.mp4");
        Probe probe = Probe.of(out.getPath());
        assertNotNull(probe);
        assertEquals(5000, probe.durationMs, 300);
        // The clip now first (160x96) gives the size of the whole.
        assertEquals(160, probe.width);
        assertEquals(96, probe.height);
        assertTrue(probe.hasAudio);
        // The new file has to appear by name on the studio screen, which may load after the screen
        // shows.
        waitFor(() -> findText(top().getView(), "joined"));
    }

    @Test
    public void searchAndPickAddsTheVideoToThePicks() {
        List<RecyclerView> lists = recyclerViews(top().getView());
        // One pick is made before searching, so the search can be checked to leave it out.
        pick(lists.get(0), "wide");
        menu(R.id.item_search);
        assertTrue(top() instanceof ListVideoFragment);
        RecyclerView found = top().getView().findViewById(R.id.recycle_view);
        // Search results fill in after the screen opens, so rows are polled for.
        waitFor(() -> rows(found).getChildCount() > 0);
        // Only the video not yet picked is offered.
        assertEquals(names("small"), rowNames(found));
        pick(found, "small");
        assertTrue(top() instanceof SelectFolderFragment);
        // Picking from the search result also moves the clip: the gallery ends empty and the picks
        // keep pick order.
        assertEquals(names(), rowNames(lists.get(0)));
        assertEquals(names("wide", "small"), rowNames(lists.get(1)));
        menu(R.id.action_select_file);
        assertTrue(top() instanceof MergerFragment);

        // Swiping one clip away leaves one: saving is refused, no name is asked.
        RecyclerView order = top().getView().findViewById(R.id.rv_video);
        View first = rows(order).getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f;
        // Worked example for a row 400 px wide: down at x 100, a small step to 140, then a slide
        // to 400, the row's full width, all at the row's vertical middle.
        float x = first.getWidth() / 4f;
        touch(order, MotionEvent.ACTION_DOWN, x, y);
        touch(order, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(order, MotionEvent.ACTION_MOVE, x * 4, y);
        touch(order, MotionEvent.ACTION_UP, x * 4, y);
        idle();
        assertEquals(names("small"), rowNames(order));
        ShadowToast.reset();
        // Taken before the save so that assertSame proves no new dialog, such as the name dialog,
        // was opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        menu(R.id.item_save);
        assertEquals(activity.getString(R.string.you_need_to_have), lastToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (and real time for ffmpeg and loaders) until done holds, up to 60 s. */
    private void waitFor(BooleanSupplier done) {
        // At most 600 rounds of 100 ms of looper time plus 100 ms of sleep, about 60 s; the final
        // assert makes a timeout fail instead of hanging.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private BaseFragment top() {
        BaseFragment top = null;
        // The last BaseFragment in the manager's list wins; other fragment types are skipped, and
        // the result is null when there is none.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            top = fragment instanceof BaseFragment ? (BaseFragment) fragment : top;
        }
        return top;
    }

    private void menu(int id) {
        Toolbar toolbar = top().getToolbar();
        // performIdentifierAction returns false when no item with that id is in the menu, so a
        // missing item fails the test instead of doing nothing.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Taps the row showing name (gallery rows report it after a 200 ms pressed state). */
    private void pick(RecyclerView list, String name) {
        // Rows are matched by text prefix, so the first row whose text starts with the name is
        // tapped; no match throws.
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            if (findText(rows(list).getChildAt(i), name)) {
                rows(list).getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event comes from
        // a pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown since the last reset; the toast's view is taken to be
        // a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private static List<String> names(String... names) {
        return Arrays.asList(names);
    }

    /** The first text of each row that names a sample, in the order shown. */
    private static List<String> rowNames(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            // Both sample names are checked on each row in a fixed order, so a row matching both
            // would be listed twice.
            for (String name : new String[]{"wide", "small"}) {
                if (findText(rows(list).getChildAt(i), name)) {
                    shown.add(name);
                }
            }
        }
        return shown;
    }

    /** The list's item views, in the order shown. */
    private static ViewGroup rows(RecyclerView list) {
        return (ViewGroup) list.getChildAt(0);
    }

    /**
     * Depth-first search that answers true at the first TextView whose text starts with the given
     * text.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().startsWith(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A RecyclerView is collected without looking inside it, so nested lists are not found; the
     * order follows the child order at each level.
     */
    private static List<RecyclerView> recyclerViews(View view) {
        List<RecyclerView> found = new ArrayList<>();
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(recyclerViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
