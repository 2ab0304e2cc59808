package com.dallavan.videoeditorv2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dallavan.videoeditorv2.fragment.HomeFragment;
import com.editormv.video.vhai.std.R;

/**
 * The one activity: HomeFragment sits in view_container and every screen is added over it;
 * view_container1 lies above for the video player.
 */
public class MainActivity extends AppCompatActivity {
    /** Whether an editing screen has unsaved work; a screen clears it after saving. */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start. After recreation the fragment manager restores HomeFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container, HomeFragment.newInstance())
                    .commit();
        }
    }

    /** Passes on to the HomeFragment in place, which owns the ad. */
    public void showInterstitialAd(boolean isClick) {
        // Stops at the first HomeFragment found; if none is attached, the call does nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).showInterstitialAd(isClick);
                return;
            }
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
