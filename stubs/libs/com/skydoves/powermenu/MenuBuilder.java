// Stand-in for the PowerMenu library: the settings both menu builders share.
package com.skydoves.powermenu;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

abstract class MenuBuilder<T, B extends MenuBuilder<T, B>> {
    final Context context;
    MenuAnimation animation = MenuAnimation.SHOWUP_TOP_LEFT;
    float radius;
    float shadow;
    int menuColor = Color.WHITE;
    boolean showBackground = true;
    OnMenuItemClickListener<T> itemClickListener;
    OnDismissedListener dismissListener;
    View.OnClickListener backgroundClickListener;

    MenuBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** The library dismissed the menu when the owner ended; this LifecycleOwner has no events. */
    public B setLifecycleOwner(LifecycleOwner owner) {
        return self();
    }

    public B setAnimation(MenuAnimation animation) {
        this.animation = animation;
        return self();
    }

    /** Corner radius, in px. */
    public B setMenuRadius(float radius) {
        this.radius = radius;
        return self();
    }

    /** Shadow (elevation), in px. */
    public B setMenuShadow(float shadow) {
        this.shadow = shadow;
        return self();
    }

    /** Whether touches outside the menu dismiss it and go to the background click listener. */
    public B setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
        return self();
    }

    public B setOnDismissListener(OnDismissedListener listener) {
        this.dismissListener = listener;
        return self();
    }
}
