// Stand-in for the PowerMenu library: only the members this app calls. Each animation is one of
// the framework's window animation styles.
package com.skydoves.powermenu;

public enum MenuAnimation {
    /**
     * The library gives each value its own animation. This stub reuses framework styles, so both
     * SHOWUP values look alike.
     */
    SHOWUP_TOP_LEFT(android.R.style.Animation_Dialog),
    SHOWUP_TOP_RIGHT(android.R.style.Animation_Dialog),
    ELASTIC_CENTER(android.R.style.Animation_Toast);

    final int style;

    MenuAnimation(int style) {
        this.style = style;
    }
}
