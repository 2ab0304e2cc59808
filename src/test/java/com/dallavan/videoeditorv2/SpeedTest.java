/*
 * Opens Home > Speed with an mp4 and an avi sample in Movies. One test opens the mp4, checks the
 * radio group keeps exactly the last tapped speed ticked, then saves at 2x as "fast" and probes
 * the result. The other taps the avi and expects a refusal toast and no speed screen. Screens are
 * read through top(), the last child of the fragment container, and text searches wait through
 * waitFor(), since the list fills in the background.
 */
package com.dallavan.videoeditorv2;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.Probe;
import com.dallavan.videoeditorv2.device.SampleMedia;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home > Speed: the video list, the .avi refusal, and a 2x save through SpeedFragment into My Studio. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // The fourth argument is 4, so a 2x save is expected near 2000 ms.
        SampleMedia.video(new File(movies, "clip.mp4"), 160, 120, 4, true);
        SampleMedia.video(new File(movies, "old.avi"), 160, 120, 1, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.iv_speed).performClick();
        idle();
    }

    @Test
    public void savesAt2xHalfTheLengthIntoTheStudio() throws Exception {
        row("clip").performClick();
        idle();
        Toolbar toolbar = top().findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.speed), toolbar.getTitle().toString());
        RadioGroup speeds = top().findViewById(R.id.rg_speed);
        // Exactly the speed tapped last is ticked.
        for (String tap : new String[]{"0.5x", "2x"}) {
            List<String> ticked = new ArrayList<>();
            for (int i = 0; i < speeds.getChildCount(); i++) {
                RadioButton button = (RadioButton) speeds.getChildAt(i);
                if (button.getText().toString().equals(tap)) {
                    button.performClick();
                }
            }
            for (int i = 0; i < speeds.getChildCount(); i++) {
                RadioButton button = (RadioButton) speeds.getChildAt(i);
                if (button.isChecked()) {
                    ticked.add(button.getText().toString());
                }
            }
            assertEquals(Collections.singletonList(tap), ticked);
        }

        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_name_file)).setText("fast");
        nameDialog.findViewById(R.id.btn_local_ok).performClick();
        idle();

        File output = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/fast.mp4");
        // The wait is for the top screen to show "fast", the studio listing the new file, before
        // the file is probed.
        waitFor("fast");
        Probe probe = Probe.of(output.getPath());
        assertNotNull("no video written", probe);
        assertEquals(2000, probe.durationMs, 150);
        // The output keeps both a video and an audio track.
        assertTrue(probe.hasVideo && probe.hasAudio);
        // My Studio opens on its video tab, which lists the new file.
        RecyclerView studio = top().findViewById(R.id.recycle_view);
        assertTrue(studio.isShown());
        assertNotNull(find(studio, "fast"));
    }

    @Test
    public void refusesAnAviPick() throws Exception {
        // Waiting for the clip row first makes sure the list has loaded before the avi row is
        // tapped.
        assertNotNull(row("clip"));
        row("old").performClick();
        idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(R.string.not_support_this_file), ((TextView) toast.getView()).getText().toString());
        // The speed screen did not open: the top screen has no speed radio group.
        assertNull(top().findViewById(R.id.rg_speed));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top: the last view in the fragments' container. */
    private ViewGroup top() {
        ViewGroup container = activity.findViewById(R.id.view_container);
        // The last child is the most recently added screen's view; the container is taken to be
        // non-empty.
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    /** Waits up to 60 s for the top screen to show the text. */
    private View waitFor(String text) throws InterruptedException {
        // Up to 600 rounds of 100 ms, about 60 s; on timeout it returns null without failing,
        // leaving the check to the caller.
        for (int i = 0; i < 600 && find(top(), text) == null; i++) {
            idle();
            Thread.sleep(100);
        }
        return find(top(), text);
    }

    /** The list row showing the given name. */
    private View row(String name) throws InterruptedException {
        RecyclerView list = top().findViewById(R.id.recycle_view);
        View view = waitFor(name);
        // Walks up from the text to the view the list holds as a row.
        while (list.getChildViewHolder(view) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // The text must match exactly and the view must be shown, so hidden views with the same
        // text are passed over.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
