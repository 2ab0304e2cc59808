// Ad-service stand-in that shows no ad: the maker's banner loader leaves its frame empty.
package com.dallavan.core;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

public class BannerAdLoader {
    public BannerAdLoader(Context context, ViewGroup container) {
    }

    public BannerAdLoader setAdSize(AdSize size) {
        return this;
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    /** Would load a banner into the container; loads none. */
    public void load() {
    }
}
