/*
 * Builds, without showing, a toast whose view is a white label on a rounded background in the
 * colour of its kind; callers call show().
 */
package com.dallavan.videoeditorv2.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts coloured by kind: 0 info, 1 success, 2 warning, 3 error.
 */
public class ToastHelper {
    public static final int DURATION = Toast.LENGTH_SHORT;
    private static final int[] COLORS = {0xFF1976D2, 0xFF388E3C, 0xFFF57C00, 0xFFD32F2F};

    public static Toast makeText(Context context, CharSequence message, int duration, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // The type value indexes COLORS directly, so it must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException.
        background.setColor(COLORS[type]);
        background.setCornerRadius(8 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackground(background);
        // Sizes scale by screen density: at density 2, the padding is 24 px above and below and 48
        // px at the sides, and the corners are 16 px.
        int padding = (int) (12 * density);
        text.setPadding(2 * padding, padding, 2 * padding, padding);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }
}
