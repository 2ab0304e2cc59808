/*
 * Each test boots MainActivity with one generated clip in Movies and works from Home. The first
 * walks settings into the folder chooser, makes and enters a folder, picks it, and checks that a
 * 2x speed save is written there and not in the default BsVideoEditor folder. The second checks
 * the about dialog and the intents Robolectric records for the feedback and rate rows. The third
 * taps more apps and the ads item and requires home to stay usable. find() searches fragments from
 * the newest back, while top() returns the first fragment of a type that still has a view.
 */
package com.dallavan.videoeditorv2;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.Probe;
import com.dallavan.videoeditorv2.device.SampleMedia;
import com.dallavan.videoeditorv2.fragment.FolderChooserFragment;
import com.dallavan.videoeditorv2.fragment.HomeFragment;
import com.dallavan.videoeditorv2.fragment.SettingFragment;
import com.editormv.video.vhai.std.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's settings (save folder, about, rate, feedback), the folder chooser, more apps and the ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;
    private File storage;

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        storage = Environment.getExternalStorageDirectory();
        // The fourth argument is 2, so a 2x save is expected near 1000 ms below.
        SampleMedia.video(new File(storage, "Movies/clip.mp4"), 160, 120, 2, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void chosenNewFolderIsShownAndTakesTheNextSave() throws Exception {
        openSettings();
        // The default save folder is shown with a trailing slash.
        assertEquals(storage.getAbsolutePath() + "/BsVideoEditor/", text(R.id.tv_show_path));
        find(R.id.view_path).performClick();
        idle();
        assertNotNull(top(FolderChooserFragment.class));
        // The chooser opens on the storage root.
        assertEquals(storage.getAbsolutePath() + "/", text(R.id.tv_path));

        // Create a folder: an empty and an invalid name are refused with their message, the dialog staying open.
        find(R.id.btn_create_folder).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name_file);
        // Each pair is an input and its expected toast: a blank name counts as empty, and a slash
        // is refused.
        String[][] refusals = {{"  ", activity.getString(R.string.name_file_can_not_empty)},
                {"a/b", activity.getString(R.string.name_file_can_not_contain_character)}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            dialog.findViewById(R.id.btn_local_ok).performClick();
            idle();
            assertEquals(refusal[1], ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            assertTrue(dialog.isShowing());
        }
        name.setText("Clips");
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
        // A valid name closes the dialog, creates the folder under the current path and moves the
        // chooser into it.
        assertFalse(dialog.isShowing());
        File clips = new File(storage, "Clips");
        assertTrue(clips.isDirectory());
        assertEquals(clips.getAbsolutePath() + "/", text(R.id.tv_path));

        // Up to the storage root, then into the new folder by its row.
        tapFolder("..");
        assertEquals(storage.getAbsolutePath() + "/", text(R.id.tv_path));
        tapFolder("Clips");
        assertEquals(clips.getAbsolutePath() + "/", text(R.id.tv_path));

        find(R.id.btn_choose_folder).performClick();
        idle();
        // top() returns null once the chooser's view is gone, which shows the choice closed it.
        assertNull(top(FolderChooserFragment.class));
        assertEquals(clips.getAbsolutePath() + "/", text(R.id.tv_show_path));

        // The next save (Home > Speed, 2x) lands in the chosen folder.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        find(R.id.iv_speed).performClick();
        idle();
        RecyclerView list = find(R.id.recycle_view);
        // The list loads in the background.
        for (int i = 0; i < 600 && withText(list, "clip") == null; i++) {
            idle();
            Thread.sleep(100);
        }
        View row = withText(list, "clip");
        // Walks up from the matched text to the view the list holds as a row, which is what takes
        // the click.
        while (list.getChildViewHolder(row) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        RadioGroup speeds = find(R.id.rg_speed);
        for (int i = 0; i < speeds.getChildCount(); i++) {
            if (((RadioButton) speeds.getChildAt(i)).getText().toString().equals("2x")) {
                speeds.getChildAt(i).performClick();
            }
        }
        ((Toolbar) find(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_save, 0);
        idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_name_file)).setText("fast");
        nameDialog.findViewById(R.id.btn_local_ok).performClick();
        File output = new File(clips, "fast.mp4");
        // Polls until Probe.of returns a result, that is, until the output can be read.
        for (int i = 0; i < 600 && Probe.of(output.getPath()) == null; i++) {
            idle();
            Thread.sleep(100);
        }
        // 2 s at 2x gives 1000 ms, with 150 ms of slack.
        assertEquals(1000, Probe.of(output.getPath()).durationMs, 150);
        // The default folder staying empty proves the chosen folder replaced it for this save.
        assertFalse(new File(storage, "BsVideoEditor/fast.mp4").exists());
    }

    @Test
    public void aboutShowsTheVersionAndRateAndFeedbackStartTheirIntents() {
        openSettings();
        find(R.id.view_version).performClick();
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.version) + ": 1.0.8",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_ok).performClick();
        assertFalse(about.isShowing());

        // The application shadow records started activities; getNextStartedActivity returns and
        // removes the oldest one.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Feedback (the row with id view_rate; view_share is the rate row): a mailto chooser.
        find(R.id.view_rate).performClick();
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Rate: the store's market link; with no store app, the web page.
        String id = activity.getPackageName();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + id);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        // With checkActivities(true), starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the web link is registered here, so the market start
        // cannot go through and the web link is the one expected.
        app.checkActivities(true);
        find(R.id.view_share).performClick();
        assertEquals(web, app.getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // Once the market link resolves too, the second tap starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        find(R.id.view_share).performClick();
        assertEquals(market.getData(), app.getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsAndAdsLetTheUserGoOn() {
        find(R.id.iv_more_app).performClick();
        find(R.id.item_ads).performClick();
        idle();
        // After the ads item, the more-apps button is still shown and Home still has its view.
        assertTrue(find(R.id.iv_more_app).isShown());
        assertNotNull(top(HomeFragment.class));
        openSettings();
    }

    /** Home's settings button: the settings screen, titled. */
    private void openSettings() {
        find(R.id.item_setting).performClick();
        idle();
        assertNotNull(top(SettingFragment.class));
        assertTrue(find(R.id.tv_show_path).isShown());
    }

    private void tapFolder(String name) {
        ListView folders = find(R.id.lv_folder);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (name.equals(folders.getAdapter().getItem(i))) {
                // Clicked with no view, and with position and id both set to i; every row whose
                // item equals the name is clicked, followed by one idle.
                folders.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; the first hit is
     * returned, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The view of this id on the screen in front (the last fragment holding one). */
    @SuppressWarnings("unchecked")
    private <V extends View> V find(int id) {
        java.util.List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // Newest fragment first, so when several screens hold the same id the one in front wins;
        // null when none holds it.
        for (int i = list.size() - 1; i >= 0; i--) {
            View view = list.get(i).getView() == null ? null : list.get(i).getView().findViewById(id);
            if (view != null) {
                return (V) view;
            }
        }
        return null;
    }

    private <T extends Fragment> T top(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // List order, first match with a view; a fragment of the type whose view is gone does
            // not count.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
