/*
 * Converts between dp and pixel sizes using a display density, and reads the current window's
 * width in pixels.
 */
package com.dallavan.videoeditorv2.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {

    private DimenUtils() {}

    /**
     * The display's logical density, the one layouts use: 2.0 on an xhdpi screen.
     */
    private static float getDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel: 16 dp at density 2.0 gives 32.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensity(context));
    }

    /**
     * At density 2.0, 45 px is 22.5 dp, which rounds to 23.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }

    /**
     * Uses the system-wide display metrics rather than a context's, and truncates instead of
     * rounding: 10.3 dp at density 3.0 is 30.9, returned as 30.
     */
    public static int applyDimension(int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

}
