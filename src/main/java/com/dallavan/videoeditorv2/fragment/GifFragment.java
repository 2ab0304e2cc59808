/*
 * Shows one GIF full screen. initViews sets the window's fullscreen flag, reads a GifModel from
 * the "action_show_gif" argument and plays its file in a GifImageView. setupToolbar puts the
 * model's name in the toolbar next to a back button, and onDestroy clears the flag again.
 */
package com.dallavan.videoeditorv2.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.videoeditorv2.model.GifModel;
import com.hq.adsdk.maindafa.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifFragment extends BaseFragment {
    private GifModel gif;

    /**
     * The bundle must hold a GifModel under "action_show_gif", which initViews reads.
     */
    public static GifFragment newInstance(Bundle bundle) {
        GifFragment gifFragment = new GifFragment();
        gifFragment.setArguments(bundle);
        return gifFragment;
    }

    @Override
    protected int getLayoutId() {
        return com.editormv.video.vhai.std.R.layout.fragment_play_gif;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setNavigationIcon(R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> GifFragment.this.onNavigationClick(view));
        // Reads gif, which initViews sets from the arguments.
        getToolbar().setTitle(this.gif.getName());
    }

    private void onNavigationClick(View view) {
        // Back goes to the previous back-stack entry.
        getFragmentManager().popBackStack();
    }

    @Override
    public void initViews() {
        // onDestroy clears the fullscreen flag so the activity gets its status bar back.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.gif = (GifModel) getArguments().getParcelable("action_show_gif");
        GifImageView v = (GifImageView) findView(com.editormv.video.vhai.std.R.id.iv_gif);
        try {
            // GifDrawable decodes the file at the model's path; if that throws IOException, the
            // trace is only logged and the view shows nothing.
            GifDrawable d = new GifDrawable(this.gif.getPath());
            v.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }
}
