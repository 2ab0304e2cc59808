// Stand-in for the Dexter library's R class (com.karumi.dexter.R): only the field this app uses.
package com.karumi.dexter;

public final class R {
    public static final class id {
        /** The selection box of a My Studio video row (item_studio_video_first_item). */
        public static final int checkbox = com.editormv.video.vhai.std.R.id.checkbox;
    }
}
