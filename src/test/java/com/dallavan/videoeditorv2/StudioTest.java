/*
 * Drives My Studio end to end under Robolectric, using real media files that the app had saved.
 * setUp writes sample files with SampleMedia and ffmpeg and records each one through MediaScanner
 * and MediaDatabaseHelper. It then opens My Studio from Home and waits until the three list tabs
 * show all five rows. Each test works through views, sheets, dialogs and the toolbar, then checks
 * the result on disk, in the media store, in the app database, in toasts and in started intents.
 * The helpers more, rename and answer read ShadowDialog's latest dialog, so each must run straight
 * after the click that opens it.
 */
package com.dallavan.videoeditorv2;

import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.device.Device;
import com.dallavan.videoeditorv2.device.SampleMedia;
import com.dallavan.videoeditorv2.fragment.AudioListFragment;
import com.dallavan.videoeditorv2.fragment.GifFragment;
import com.dallavan.videoeditorv2.fragment.GifListFragment;
import com.dallavan.videoeditorv2.fragment.MainTabsFragment;
import com.dallavan.videoeditorv2.fragment.VideoListFragment;
import com.dallavan.videoeditorv2.fragment.VideoPlayerFragment;
import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.repository.AudioRepository;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Studio on files the app saved: lists, search, playback, the "more" sheet and multi-select. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Used to backdate beach's row and to build the expected day header and detail date; 24*60*60
     * is the int 86400, and multiplying by 1000L makes 86,400,000 as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private MainActivity activity;
    /**
     * Kept so tests can check, after a rename or delete, whether each sample file still exists and
     * what its path is.
     */
    private File beach, party, song, tune, cat;

    @Before
    public void setUp() throws Exception {
        Device.install();
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any file is written or the activity queries storage.
        Device.grantStoragePermissions(app);
        File root = Environment.getExternalStorageDirectory();
        // The type argument to save is 0 for video, 1 for sound and 2 for GIF. beach is a 2 s,
        // 160x120 clip with an audio track.
        beach = save(SampleMedia.video(new File(root, "BsVideoEditor/Video/beach.mp4"), 160, 120, 2, true), 0, "");
        // beach was saved the day before
        MediaDatabaseHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE media SET date = date - " + DAY);
        // party is a 1 s clip with no audio, saved after beach, so it heads the video list.
        party = save(SampleMedia.video(new File(root, "BsVideoEditor/Video/party.mp4"), 160, 120, 1, false), 0, "");
        // The two sounds differ only in tone. tune is saved second, so it is newer and listed
        // first.
        song = save(ffmpeg(new File(root, "BsVideoEditor/Audio/song.mp3"), "sine=frequency=440"), 1, "128");
        tune = save(ffmpeg(new File(root, "BsVideoEditor/Audio/tune.mp3"), "sine=frequency=880"), 1, "128");
        // cat is the only GIF, so every GIF test uses row 0.
        cat = save(ffmpeg(new File(root, "BsVideoEditor/Gif/cat.gif"), "testsrc=size=80x60:rate=5"), 2, "");

        // The activity is built only after all rows exist, so the lists find them on their first
        // load.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.iv_my_studio).performClick();
        // The lists fill asynchronously, so the test polls until there are 2 videos, 2 sounds and
        // 1 GIF.
        waitFor(() -> rows(VideoListFragment.class).size() == 2 && rows(AudioListFragment.class).size() == 2
                && rows(GifListFragment.class).size() == 1);
    }

    /** Writes a 2 s sound or 1 s GIF from a lavfi source. */
    private static File ffmpeg(File file, String source) throws Exception {
        // The folders under external storage may not exist yet, and ffmpeg does not create missing
        // directories.
        file.getParentFile().mkdirs();
        // -f lavfi reads the filter source as input, and -y overwrites any existing file. The -t
        // value comes from the extension: cat.gif gets "1" and song.mp3 gets "2". inheritIO sends
        // ffmpeg's error output to the test log, and a non-zero exit fails setUp.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-t",
                file.getName().endsWith(".gif") ? "1" : "2", file.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return file;
    }

    /** Records the file as the save paths do: media scan and a database row (GIFs without duration). */
    private File save(File file, int type, String bitrate) {
        // The scan adds the file to the media store. That is what storeTitle and the share and
        // ringtone checks later read.
        String path = file.getAbsolutePath();
        MediaScanner.scanFile(app, path);
        // The regex strips only the last extension, so "song.mp3" is stored as "song". GIFs get
        // duration 0L without probing, and the size is stored as the file length in text.
        MediaDatabaseHelper.getInstance(app).insertMedia(file.getName().replaceAll("\\.[^.]*$", ""), path,
                type == 2 ? 0L : MediaUtils.getDuration(path), String.valueOf(file.length()), type, "", bitrate);
        return file;
    }

    /**
     * Runs every task queued on the main looper. Clicks and list updates post work there and do
     * not finish without it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 600 times with a 100 ms sleep, about 60 s in all, idling the looper before each
     * check. If the time runs out, the final assertTrue fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns null once My Studio has left the activity; the back-arrow test asserts exactly that.
     */
    private MainTabsFragment tabs() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTabsFragment) return (MainTabsFragment) f;
        }
        return null;
    }

    /**
     * Looks only at the activity's own fragment manager, not at the pages nested inside My Studio.
     */
    private boolean shows(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    /**
     * The list pages are children of MainTabsFragment, so My Studio must be showing. A missing
     * page type fails as an assertion naming the class.
     */
    private Fragment list(Class<? extends Fragment> type) {
        for (Fragment f : tabs().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type);
    }

    private List<View> rows(Class<? extends Fragment> type) {
        // Rows are the children of the first child of the recycle_view view, so only rows
        // currently laid out are counted.
        ViewGroup content = (ViewGroup) ((ViewGroup) list(type).getView().findViewById(R.id.recycle_view)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) rows.add(content.getChildAt(i));
        return rows;
    }

    private List<String> names(Class<? extends Fragment> type) {
        List<String> names = new ArrayList<>();
        // Names come back in the order the rows are laid out, which is the order shown.
        for (View row : rows(type)) names.add(text(row, R.id.tv_name));
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Expects the latest toast's view to be a TextView; a toast with any other view makes the cast
     * throw.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Opens the "more" sheet of a row and presses one of its buttons. */
    private void more(Class<? extends Fragment> type, int row, int button) {
        // row is an index into the list as currently ordered, newest first. The sheet must be
        // showing before its button is pressed.
        rows(type).get(row).findViewById(R.id.iv_more).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(button).performClick();
        idle();
    }

    /** Renames through the sheet's rename dialog. */
    private void rename(Class<? extends Fragment> type, int row, String name) {
        // The rename button opens a second dialog, which is then the latest one for the lines
        // below.
        more(type, row, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        dialog.findViewById(R.id.btn_local_ok).performClick();
        idle();
    }

    /** Answers the latest confirmation: yes (BUTTON_POSITIVE) or no. */
    private void answer(int button) {
        // Clicks the given button of whichever AlertDialog was shown last, so it must follow the
        // click that raised the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The media store title of the file at path, or null if it has no row. */
    private String storeTitle(Uri table, String path) {
        // Matches on the DATA column equal to the absolute path. The cursor closes when the block
        // ends, and an empty result gives null.
        try (Cursor c = app.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.TITLE},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** How many registrations receive the action. */
    private int receivers(String action) {
        // A bare Intent with only the action is enough to match the lists' action-only
        // registrations.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    private static String day(long millis) {
        // Uses the same yyyy/MM/dd pattern and default locale the tests expect in the row day
        // headers.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void listsNewestFirstWithDayHeadersSearchAndBack() throws Exception {
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        // One tab each for videos, sounds and GIFs.
        assertEquals(3, tabLayout.getChildCount());
        assertEquals(Arrays.asList("party", "beach"), names(VideoListFragment.class));
        assertEquals(Arrays.asList("tune", "song"), names(AudioListFragment.class));
        assertEquals(Arrays.asList("cat"), names(GifListFragment.class));
        long now = System.currentTimeMillis();
        List<View> videos = rows(VideoListFragment.class);
        // The top row (party) carries today's header and the second (beach) carries yesterday's,
        // because setUp backdated beach by one DAY.
        assertEquals(day(now), text(videos.get(0), R.id.tv_first_item));
        assertEquals(day(now - DAY), text(videos.get(1), R.id.tv_first_item));
        assertTrue(videos.get(1).findViewById(R.id.tv_first_item).isShown());
        List<View> sounds = rows(AudioListFragment.class);
        assertEquals(View.VISIBLE, sounds.get(0).findViewById(R.id.tv_first_item).getVisibility());
        // Both sounds were saved on the same day, so only the first row of that day shows a
        // header; the second hides it with GONE.
        assertEquals(View.GONE, sounds.get(1).findViewById(R.id.tv_first_item).getVisibility());
        assertEquals(View.VISIBLE, rows(GifListFragment.class).get(0).findViewById(R.id.tv_first_item).getVisibility());
        // Each list takes each broadcast once.
        assertEquals(3, receivers("clear_action_mode"));
        // Each list also takes the sort-order broadcast once, so there are three registrations.
        assertEquals(3, receivers("update_choose_sort_order"));

        Toolbar toolbar = tabs().getToolbar();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // The filter is a case-insensitive substring match applied to all three lists. "UN"
        // matches "tune" but not "song", "party", "beach" or "cat".
        search.setQuery("UN", false);
        idle();
        assertEquals(Arrays.asList(), names(VideoListFragment.class));
        assertEquals(Arrays.asList("tune"), names(AudioListFragment.class));
        // "a" matches party, beach and cat, while neither sound name contains an "a", so the sound
        // list empties.
        search.setQuery("a", false);
        idle();
        assertEquals(Arrays.asList("party", "beach"), names(VideoListFragment.class));
        assertEquals(Arrays.asList("cat"), names(GifListFragment.class));
        assertEquals(Arrays.asList(), names(AudioListFragment.class));

        // The back arrow goes Home.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is found by comparing its drawable with the toolbar's
            // navigation icon, since the test holds no direct reference to that button.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        idle();
        assertNull(tabs());
        assertTrue(activity.findViewById(R.id.iv_my_studio).isShown());
        // Leaving My Studio removes every list's registration for both actions.
        assertEquals(0, receivers("clear_action_mode"));
        assertEquals(0, receivers("update_choose_sort_order"));
    }

    @Test
    public void tapPlaysVideoSoundAndGif() throws Exception {
        // Row 0 of the videos is party, the newest.
        rows(VideoListFragment.class).get(0).performClick();
        idle();
        BetterVideoPlayer player = activity.findViewById(R.id.bvp);
        assertNotNull(player);
        assertTrue(shows(VideoPlayerFragment.class));
        // The player prepares asynchronously, so the test waits until it reports playing.
        waitFor(player::isPlaying);
        assertEquals("party", ((Toolbar) activity.findViewById(R.id.view_container1).findViewById(R.id.toolbar))
                .getTitle().toString());
        // Popping the back stack removes the player screen, so its view is gone afterwards.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertNull(activity.findViewById(R.id.bvp));

        // Row 1 of the sounds is song, the older one.
        rows(AudioListFragment.class).get(1).performClick();
        idle();
        DialogFragment playback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        Dialog dialog = playback.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("song", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        // The dialog's private "player" field is read by reflection so its state and data source
        // can be checked.
        MediaPlayer sound = ReflectionHelpers.getField(playback, "player");
        assertTrue(sound.isPlaying());
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(sound).getDataSource());
        // Each tap on play/pause flips the state: the first pauses, the second resumes.
        dialog.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(sound.isPlaying());
        dialog.findViewById(R.id.iv_play_pause).performClick();
        assertTrue(sound.isPlaying());
        dialog.dismiss();
        idle();
        // END means the player was released when the dialog closed, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_playback"));

        // Tapping the only GIF opens GifFragment with an image already loaded.
        rows(GifListFragment.class).get(0).performClick();
        idle();
        GifImageView gif = activity.findViewById(R.id.iv_gif);
        assertNotNull(gif.getDrawable());
        assertTrue(gif.isShown());
        assertTrue(shows(GifFragment.class));

        // The shown GIF's arguments survive being parcelled, as when the system saves the screen.
        Parcel parcel = Parcel.obtain();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GifFragment) f.getArguments().writeToParcel(parcel, 0);
        }
        parcel.setDataPosition(0);
        // The GIF model is stored under the "action_show_gif" key; it is read back with the
        // model's class loader so the parcelable can be rebuilt.
        GifModel saved = parcel.readBundle(GifModel.class.getClassLoader()).getParcelable("action_show_gif");
        assertEquals(cat.getPath(), saved.getPath());
    }

    @Test
    public void tapOnASoundThatCannotPlaySaysSoAndLeavesNoDialog() throws Exception {
        // With song's file gone, tapping its row must fail without opening the playback dialog.
        assertTrue(song.delete());
        rows(AudioListFragment.class).get(1).performClick();
        idle();
        assertEquals(activity.getString(R.string.not_support_this_file), toast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_playback"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes whether no dialog was ever shown or the last one has already closed.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void renameMovesFileStoreAndRowAndRefusesBadNames() throws Exception {
        // Parallel arrays indexed by tab: row 0 of each list is party, tune and cat, and taken
        // holds another existing name in the same list.
        Class<?>[] types = {VideoListFragment.class, AudioListFragment.class, GifListFragment.class};
        File[] files = {party, tune, cat};
        String[] taken = {"beach", "song", "cat"};
        Uri[] tables = {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (int i = 0; i < 3; i++) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> type = (Class<? extends Fragment>) types[i];
            String ext = MediaUtils.getExtension(files[i].getPath());
            // The extension is appended right after the new name, so it must carry its dot:
            // party.mp4 becomes new0.mp4.
            File renamed = new File(files[i].getParent(), "new" + i + ext);
            String name = "new" + i;
            rename(type, 0, name);
            // Renaming completes asynchronously, so the test waits for the new name to appear in
            // the list.
            waitFor(() -> names(type).contains(name));
            assertFalse(files[i].exists());
            assertTrue(renamed.exists());
            // The media store row moves with the file and takes the new name as its title.
            assertEquals("new" + i, storeTitle(tables[i], renamed.getAbsolutePath()));
            // The database query matches the tab: videos for 0, sounds for 1, GIFs for 2.
            List<? extends AbsModel> rows = i == 0 ? MediaDatabaseHelper.getInstance(app).getAllVideos()
                    : i == 1 ? MediaDatabaseHelper.getInstance(app).getAllAudio() : MediaDatabaseHelper.getInstance(app).getGifList();
            boolean found = false;
            // The row must have both the new path and the new name; the loop ORs the match over
            // every row.
            for (AbsModel m : rows) found |= m.getPath().equals(renamed.getAbsolutePath()) && m.getName().equals("new" + i);
            assertTrue(found);

            // Refusals, each with its message, and nothing renamed.
            if (i < 2) {
                rename(type, 0, taken[i]);
                assertEquals(activity.getString(R.string.name_file_exist), toast());
            }
            // A name of spaces only counts as empty.
            rename(type, 0, "  ");
            assertEquals(activity.getString(R.string.name_file_can_not_empty), toast());
            // A slash is refused with the illegal-character message rather than treated as a
            // folder.
            rename(type, 0, "a/b");
            assertEquals(activity.getString(R.string.name_file_can_not_contain_character), toast());
            idle();
            // After the three refusals, the file is still at its new name.
            assertTrue(renamed.exists());
        }
    }

    @Test
    public void storeSoundsKeepIdDurationAndPathThroughAParcelAndRename() throws Exception {
        MusicModel track = null;
        // The query results are filtered by path to find tune's entry.
        for (MusicModel m : AudioRepository.getInstance().queryAudio(app, "/BsVideoEditor/Audio", 3)) {
            if (tune.getAbsolutePath().equals(m.getPath())) track = m;
        }
        assertNotNull(track);
        // The text id and the numeric media id describe the same store row.
        assertEquals(Long.parseLong(track.getId()), track.getMediaId());
        // tune was written with -t 2, so about 2000 ms, with 100 ms allowed for encoder padding.
        assertEquals(2000, track.getDuration(), 100);
        Parcel parcel = Parcel.obtain();
        // Writing and rereading from position 0 must keep id, duration and path unchanged.
        track.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MusicModel back = MusicModel.CREATOR.createFromParcel(parcel);
        assertEquals(track.getMediaId(), back.getMediaId());
        assertEquals(track.getDuration(), back.getDuration());
        assertEquals(track.getPath(), back.getPath());

        File hum = new File(tune.getParent(), "hum.mp3");
        // The arguments are the new name, its extension, the model, a context and the target path.
        // Both the file and its media store title must change.
        AudioRepository.getInstance().renameAudio("hum", ".mp3", track, app, hum.getAbsolutePath());
        assertTrue(hum.exists());
        assertEquals("hum", storeTitle(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, hum.getAbsolutePath()));
    }

    @Test
    public void deleteAfterYesRemovesFileStoreAndRow() throws Exception {
        // Row 1 of the videos is beach.
        more(VideoListFragment.class, 1, R.id.btn_delete);
        // Answering no must leave the file in place.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(beach.exists());
        more(VideoListFragment.class, 1, R.id.btn_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting completes asynchronously, so the test waits until only party is listed.
        waitFor(() -> names(VideoListFragment.class).equals(Arrays.asList("party")));
        assertFalse(beach.exists());
        // Deleting beach removes its media store row as well as its file and database row.
        assertNull(storeTitle(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, beach.getAbsolutePath()));
        assertEquals(1, MediaDatabaseHelper.getInstance(app).getAllVideos().size());

        // Row 0 of the sounds is tune, and row 0 of the GIFs is cat.
        more(AudioListFragment.class, 0, R.id.btn_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        more(GifListFragment.class, 0, R.id.btn_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(AudioListFragment.class).size() == 1 && rows(GifListFragment.class).isEmpty());
        assertFalse(tune.exists());
        assertFalse(cat.exists());
        // Only song's row is left among the sounds.
        assertEquals(1, MediaDatabaseHelper.getInstance(app).getAllAudio().size());
        assertTrue(MediaDatabaseHelper.getInstance(app).getGifList().isEmpty());
    }

    @Test
    public void shareAndOpenSendTheFilesContentUri() throws Exception {
        Class<?>[] types = {VideoListFragment.class, AudioListFragment.class, GifListFragment.class};
        File[] files = {party, tune, cat};
        String[] mimes = {"video/*", "audio/*", "image/*"};
        for (int i = 0; i < 3; i++) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> type = (Class<? extends Fragment>) types[i];
            // The expected content Uri is the app's provider authority, then the "root" path
            // segment, then the file's absolute path.
            Uri expected = Uri.parse("content://com.editor.video.videomaker.std.provider/root" + files[i].getAbsolutePath());
            more(type, 0, R.id.btn_share);
            // getNextStartedActivity consumes the intent, so the open-file check below reads only
            // its own intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(mimes[i], send.getType());
            Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(expected, shared);
            // The Uri serves the file itself.
            try (java.io.InputStream in = app.getContentResolver().openInputStream(shared)) {
                // Reading through the Uri must yield exactly the file's length in bytes.
                assertEquals(files[i].length(), in.readAllBytes().length);
            }

            more(type, 0, R.id.btn_open_file);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(expected, view.getData());
            assertEquals(mimes[i], view.getType());
            // Without the read grant, the receiving app could not open the content Uri.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void detailsShowTitleSizePathDurationAndDate() throws Exception {
        // Details are opened for beach, which is row 1.
        more(VideoListFragment.class, 1, R.id.btn_detail);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each detail line is a label, ": " and a value, so the test checks only the ending.
        assertTrue(text(details, R.id.tvTitle).endsWith(": beach"));
        assertTrue(text(details, R.id.tvSize).endsWith(": " + MediaUtils.formatSize(beach.length())));
        assertTrue(text(details, R.id.tvFilePath).endsWith(": " + beach.getAbsolutePath()));
        // beach is 2 s long, which shows as "0:02".
        assertTrue(text(details, R.id.tvDuaration).endsWith(": 0:02"));
        // Shows the backdated save day in dd/MM/yyyy, followed by a space and further text.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - DAY));
        assertTrue(text(details, R.id.tvDateTime).contains(": " + date + " "));

        more(AudioListFragment.class, 0, R.id.btn_detail);
        details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(details, R.id.tvTitle).endsWith(": tune"));
        assertTrue(text(details, R.id.tvFilePath).endsWith(": " + tune.getAbsolutePath()));
        assertTrue(text(details, R.id.tvDuaration).endsWith(": 0:02"));

        more(GifListFragment.class, 0, R.id.btn_detail);
        details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(details, R.id.tvSize).endsWith(": " + MediaUtils.formatSize(cat.length())));
        // GIFs were recorded with duration 0, and their details hide the duration line.
        assertEquals(View.GONE, details.findViewById(R.id.tvDuaration).getVisibility());
        details.findViewById(R.id.btn_yes_detail).performClick();
        idle();
        // The yes button closes the details dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The user's choice for "modify system settings" for this app. */
    private void writeSettings(int mode) {
        // Sets the app-op for the app's own uid and package; Settings.System.canWrite reads it, as
        // the next asserts show.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void setAsRingtoneWhenAllowedElseAsksForTheSettingsScreen() throws Exception {
        // The sheet is only opened here, to show that videos have no ringtone button.
        rows(VideoListFragment.class).get(0).findViewById(R.id.iv_more).performClick();
        idle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_ringtone).getVisibility());

        // With the permission refused, the button sends the user to this app's write-settings page
        // and sets no ringtone.
        writeSettings(AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(app));
        more(AudioListFragment.class, 1, R.id.btn_set_ringtone);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // No default ringtone exists yet, so any later value comes from the app.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertTrue(Settings.System.canWrite(app));
        // Row 1 of the sounds is song.
        more(AudioListFragment.class, 1, R.id.btn_set_ringtone);
        assertEquals(activity.getString(R.string.default_ringtone_success_message), toast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone Uri must point to song's store row with IS_RINGTONE set to 1.
        try (Cursor c = app.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(song.getAbsolutePath(), c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void longPressSelectsChecksAllDeletesAndTabSwitchEnds() throws Exception {
        rows(VideoListFragment.class).get(0).performLongClick();
        idle();
        // The activity's action mode is read from the decor view's private mPrimaryActionMode
        // field, since the test has no other handle to it.
        android.view.ActionMode mode = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode");
        assertNotNull(mode);
        List<View> rows = rows(VideoListFragment.class);
        // The checkbox id is reached through another library's R class, where the shared resource
        // id is also declared.
        assertTrue(rows.get(0).findViewById(com.karumi.dexter.R.id.checkbox).isShown());
        // The action mode title is the number of selected rows.
        assertEquals("1", mode.getTitle().toString());
        // While selecting, a tap toggles a row's selection instead of opening it: 1 becomes 2,
        // then back to 1.
        rows.get(1).performClick();
        idle();
        assertEquals("2", mode.getTitle().toString());
        rows.get(1).performClick();
        idle();
        assertEquals("1", mode.getTitle().toString());
        // Check all selects every row in the list, giving 2.
        mode.getMenu().performIdentifierAction(R.id.item_check_all, 0);
        idle();
        assertEquals("2", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        idle();
        // Deleting asks for confirmation, and yes removes both videos.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(VideoListFragment.class).isEmpty());
        assertFalse(party.exists());
        assertFalse(beach.exists());
        assertTrue(MediaDatabaseHelper.getInstance(app).getAllVideos().isEmpty());
        // The action mode closes once the deletion is done.
        assertNull(ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode"));

        // A selection in the sounds ends when another tab is chosen; nothing is deleted.
        rows(AudioListFragment.class).get(1).performLongClick();
        idle();
        mode = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode");
        assertEquals("1", mode.getTitle().toString());
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        assertNull(ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode"));
        // Ending the selection also hides the row's checkbox.
        assertEquals(View.GONE, rows(AudioListFragment.class).get(1).findViewById(com.karumi.dexter.R.id.checkbox).getVisibility());
        assertTrue(song.exists() && tune.exists());
    }
}
