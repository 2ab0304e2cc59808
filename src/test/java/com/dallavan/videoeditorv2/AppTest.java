/*
 * Boots MainActivity under Robolectric once the Device helpers are installed and storage
 * permission is granted, then checks the home screen and the step into My Studio. The single test
 * reads the toolbar title and requires each of the six home buttons to be visible with non-blank
 * text. It then taps My Studio and compares the shown tab titles, in order, against the expected
 * list.
 */
package com.dallavan.videoeditorv2;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.device.Device;
import com.editormv.video.vhai.std.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.install();
        Device.grantStoragePermissions(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume; idle() then runs
        // everything queued on the main looper, so fragment work posted during startup is finished
        // before any view is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnHomeAndOpensTheStudio() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.video_editor), toolbar.getTitle().toString());
        int[] buttons = {R.id.iv_video_editor, R.id.iv_my_studio, R.id.iv_speed, R.id.iv_merger, R.id.iv_more_app,
                R.id.iv_mp3_convert};
        for (int id : buttons) {
            TextView button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().trim().isEmpty());
        }

        activity.findViewById(R.id.iv_my_studio).performClick();
        // The click only queues the move to My Studio; idling lets it finish before the tab layout
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(tabs.isShown());
        // The tabs as shown: one titled view per tab.
        String[] titles = {activity.getString(R.string.video_editor), activity.getString(R.string.mp3_convert), "GIF"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }
}
