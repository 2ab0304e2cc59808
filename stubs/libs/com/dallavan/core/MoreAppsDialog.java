// Ad-service stand-in that shows no ad: the maker's "more apps" promotion dialog shows nothing.
package com.dallavan.core;

import android.support.v4.app.FragmentManager;

public class MoreAppsDialog {
    public static void show(FragmentManager fragmentManager) {
    }
}
