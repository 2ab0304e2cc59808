/*
 * Shows one label picked by an integer argument, the trim text for 0 and the GIF text for any
 * other value; newInstance attaches the bundle that initViews reads.
 */
package com.dallavan.videoeditorv2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.editormv.video.vhai.std.R;

public class TrimFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.trim_text_fragment;
    }

    @Override
    public void initViews() {
        TextView tvTrim = (TextView) findView(R.id.tv_trim);
        // A missing key reads as 0 and so also gives the trim label.
        if(getArguments().getInt("actrion") == 0){
            tvTrim.setText(getString(R.string.trim_video));
        }else {
            tvTrim.setText(getString(R.string.convert_to_gif));
        }
        tvTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public static TrimFragment newInstance(Bundle args){
        TrimFragment trimFragment = new TrimFragment();
        trimFragment.setArguments(args);
        return trimFragment;
    }
}
