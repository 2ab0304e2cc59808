/*
 * Static factory helpers that build three PowerMenu popups and turn a frame size into a list of
 * smaller output resolutions. Each menu method returns a fully configured but unshown popup, with
 * the caller's listeners and lifecycle owner attached. Showing, dismissing and handling clicks
 * stay with the caller. getResolutionLabel is pure arithmetic on its two arguments and returns a
 * single space-separated string. No method keeps state between calls, so they can be called in any
 * order.
 */
package com.dallavan.videoeditorv2.menu;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.hq.adsdk.maindafa.R;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnDismissedListener;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

public class MenuFactory {

    /**
     * Builds a five-item category popup in which the first item is created with its selected flag
     * set, so it starts drawn in the selected text and menu colours. The dismiss listener is
     * passed through unchanged; the popup only reports item clicks and dismissal to the caller's
     * listeners.
     */
    public static PowerMenu createCategoryMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener, OnDismissedListener onDismissListener) {
        return new PowerMenu.Builder(context)
                .addItem(new PowerMenuItem("Novel", true))
                .addItem(new PowerMenuItem("Poetry", false))
                .addItem(new PowerMenuItem("Art", false))
                .addItem(new PowerMenuItem("Journals", false))
                .addItem(new PowerMenuItem("Travel", false))
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(Color.BLACK)
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(context.getResources().getColor(R.dimen.abc_seekbar_track_background_height_material))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .setOnDismissListener(onDismissListener)
                .build();
    }

    /**
     * Builds a three-item popup that differs from the category menu in three ways: it opens from
     * the top-right, has no dimmed background, and has no selected item or dismiss listener.
     * Telling the items apart is left entirely to the supplied click listener.
     */
    public static PowerMenu createProfileMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener) {
        return new PowerMenu.Builder(context)
                .addItem(new PowerMenuItem("Profile", false))
                .addItem(new PowerMenuItem("Board", false))
                .addItem(new PowerMenuItem("Logout", false))
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(Color.BLACK)
                .setMenuColor(Color.WHITE)
                .setShowBackground(false)
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
    }

    /**
     * Builds a single-row popup whose only item is a plain String drawn by TitleMenuAdapter, with
     * a dimmed background and a centre elastic animation. The click listener is taken as a raw
     * type because the item type here is String, not PowerMenuItem.
     */
    public static CustomPowerMenu createLoginPopup(Context context, LifecycleOwner owner, OnMenuItemClickListener onLoginMenuItemClickListener) {
        return new CustomPowerMenu.Builder<>(context, new TitleMenuAdapter())
                .addItem("You need to login!")
                .setLifecycleOwner(owner)
                .setAnimation(MenuAnimation.ELASTIC_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setShowBackground(true)
                .setOnMenuItemClickListener(onLoginMenuItemClickListener)
                .setOnBackgroundClickListener(new View.OnClickListener() {
                    // Replaces the builder's background click handler with one that does nothing,
                    // so a tap on the dimmed area runs no code of its own from this popup.
                    @Override
                    public void onClick(View view) {

                    }
                })
                .build();
    }

    // Builds a space-separated list of even-sized resolutions (down to 240) matching the frame's aspect ratio.
    public static String getResolutionLabel(int width, int height) {
        // A square frame fails the height > width test and takes the landscape path below, so
        // keepHeight is true only for strictly portrait frames.
        boolean keepHeight = false;
        float scale;
        // scale is always the long side divided by the short side, so it is at least 1. For
        // example, 1080x1920 gives 1920/1080 = 1.7778. A zero side is not checked, and the float
        // division yields infinity or NaN instead of throwing.
        if (height > width) {
            scale = (float) height / width;
            keepHeight = true;
        } else {
            scale = (float) width / height;
        }
        if (keepHeight) {
            // A portrait frame whose height is 1920 or more lists every tier. The first entry is
            // round(width*scale) x width, and it is not forced even. For example, 1080x1920 gives
            // "1920x1080 1280x720 1138x640 852x480 568x320 426x240".
            if (height >= 1920) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Math.round(width * scale));
                stringBuilder.append("x");
                stringBuilder.append(width);
                stringBuilder.append(" ");
                // Each scaled side is rounded, then lowered by one if it is odd. For example,
                // 480*1.7778 = 853.3, which rounds to 853 (odd) and becomes 852, while 640*1.7778
                // rounds to 1138 (even) and is kept.
                stringBuilder.append(Math.round(720 * scale) % 2 == 0 ? Math.round(720 * scale) : Math.round(720 * scale) - 1);
                stringBuilder.append("x");
                stringBuilder.append(720);
                stringBuilder.append(" ");
                stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? Math.round(640 * scale) : Math.round(640 * scale) - 1);
                stringBuilder.append("x");
                stringBuilder.append(640);
                stringBuilder.append(" ");
                stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? Math.round(480 * scale) : Math.round(480 * scale) - 1);
                stringBuilder.append("x");
                stringBuilder.append(480);
                stringBuilder.append(" ");
                stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? Math.round(320 * scale) : Math.round(320 * scale) - 1);
                stringBuilder.append("x");
                stringBuilder.append(320);
                stringBuilder.append(" ");
                stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(240 * scale) : Math.round(240 * scale) - 1);
                stringBuilder.append("x");
                stringBuilder.append(240);
                return stringBuilder.toString();
            } else if ((height < Math.round(720 * scale) || height >= Math.round(1280 * scale)) && width < 720) {
                if ((height < Math.round(640 * scale) || height >= Math.round(720 * scale)) && width < 640) {
                    // Each nested test repeats the same rule one tier lower. For example, with
                    // 480x854 the scale is 1.7792 and the 720 and 640 tests both descend, but
                    // width 480 is not under 480. So the result is "854x480 568x320 426x240".
                    if ((height < Math.round(480 * scale) || height >= Math.round(640 * scale)) && width < 480) {
                        // Only a width under 320 with a height outside [round(320*scale),
                        // round(480*scale)) yields the single 240 entry.
                        if ((height < Math.round(320 * scale) || height >= Math.round(480 * scale)) && width < 320) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(240 * scale) : Math.round(240 * scale) - 1);
                            stringBuilder.append("x240");
                            return stringBuilder.toString();
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? Math.round(320 * scale) : Math.round(320 * scale) - 1);
                        stringBuilder.append("x320 ");
                        // scale * 240.0f is the same float product as 240 * scale, so the parity
                        // test and the printed value always agree.
                        stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(scale * 240.0f) : Math.round(scale * 240.0f) - 1);
                        stringBuilder.append("x240");
                        return stringBuilder.toString();
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? Math.round(480 * scale) : Math.round(480 * scale) - 1);
                    stringBuilder.append("x480 ");
                    stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? Math.round(320 * scale) : Math.round(320 * scale) - 1);
                    stringBuilder.append("x320 ");
                    stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(scale * 240.0f) : Math.round(scale * 240.0f) - 1);
                    stringBuilder.append("x240");
                    return stringBuilder.toString();
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? Math.round(640 * scale) : Math.round(640 * scale) - 1);
                stringBuilder.append("x640 ");
                stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? Math.round(480 * scale) : Math.round(480 * scale) - 1);
                stringBuilder.append("x480 ");
                stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? Math.round(320 * scale) : Math.round(320 * scale) - 1);
                stringBuilder.append("x320 ");
                stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(scale * 240.0f) : Math.round(scale * 240.0f) - 1);
                stringBuilder.append("x240");
                return stringBuilder.toString();
            } else {
                // Reached when the width is at least 720 or the height falls inside the 720 band,
                // so the list starts at 720.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Math.round(720 * scale) % 2 == 0 ? Math.round(720 * scale) : Math.round(720 * scale) - 1);
                stringBuilder.append("x720 ");
                stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? Math.round(640 * scale) : Math.round(640 * scale) - 1);
                stringBuilder.append("x640 ");
                stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? Math.round(480 * scale) : Math.round(480 * scale) - 1);
                stringBuilder.append("x480 ");
                stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? Math.round(320 * scale) : Math.round(320 * scale) - 1);
                stringBuilder.append("x320 ");
                stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? Math.round(scale * 240.0f) : Math.round(scale * 240.0f) - 1);
                stringBuilder.append("x240");
                return stringBuilder.toString();
            }
        } else if (width >= 1920) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(height);
            stringBuilder.append("x");
            stringBuilder.append(width);
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(720 * scale) % 2 == 0 ? "720x" + Math.round(720 * scale) : "720x" + (Math.round(720 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? "640x" + Math.round(640 * scale) : "640x" + (Math.round(640 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? "480x" + Math.round(480 * scale) : "480x" + (Math.round(480 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? "320x" + Math.round(320 * scale) : "320x" + (Math.round(320 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        } else if ((width >= Math.round(720 * scale) && width < Math.round(1280 * scale)) || height >= 720) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Math.round(720 * scale) % 2 == 0 ? "720x" + Math.round(720 * scale) : "720x" + (Math.round(720 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? "640x" + Math.round(640 * scale) : "640x" + (Math.round(640 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? "480x" + Math.round(480 * scale) : "480x" + (Math.round(480 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? "320x" + Math.round(320 * scale) : "320x" + (Math.round(320 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        } else if ((width >= Math.round(640 * scale) && width < Math.round(720 * scale)) || height >= 640) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Math.round(640 * scale) % 2 == 0 ? "640x" + Math.round(640 * scale) : "640x" + (Math.round(640 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? "480x" + Math.round(480 * scale) : "480x" + (Math.round(480 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? "320x" + Math.round(320 * scale) : "320x" + (Math.round(320 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        } else if ((width >= Math.round(480 * scale) && width < Math.round(640 * scale)) || height >= 480) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Math.round(480 * scale) % 2 == 0 ? "480x" + Math.round(480 * scale) : "480x" + (Math.round(480 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? "320x" + Math.round(320 * scale) : "320x" + (Math.round(320 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        } else if ((width < Math.round(320 * scale) || width >= Math.round(480 * scale)) && height < 320) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Math.round(320 * scale) % 2 == 0 ? "320x" + Math.round(320 * scale) : "320x" + (Math.round(320 * scale) - 1));
            stringBuilder.append(" ");
            stringBuilder.append(Math.round(240 * scale) % 2 == 0 ? "240x" + Math.round(scale * 240.0f) : "240x" + (Math.round(scale * 240.0f) - 1));
            return stringBuilder.toString();
        }
    }
}
