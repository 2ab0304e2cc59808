// Stand-in for the ad library's R class (com.hq.adsdk.maindafa.R): only the fields this app uses,
// each set to the app resource its caller needs.
package com.hq.adsdk.maindafa;

import com.editormv.video.vhai.std.R.color;
import com.editormv.video.vhai.std.R.drawable;
import com.editormv.video.vhai.std.R.menu;

public final class R {
    /** Menus the toolbars, popups and action modes inflate. */
    public static final class string {
        public static final int abc_activitychooserview_choose_application = menu.menu_home;
        public static final int abc_font_family_body_1_material = menu.menu_studio;
        public static final int abc_font_family_body_2_material = menu.menu_list_video;
        public static final int abc_font_family_display_1_material = menu.menu_action_mode;
        public static final int abc_capital_on = menu.menu_save;
        public static final int abc_font_family_caption_material = menu.menu_format;
        public static final int abc_action_menu_overflow_description = menu.menu_bitrate;
        public static final int abc_action_mode_done = menu.menu_bitrate_aac;
        public static final int abc_activity_chooser_view_see_all = menu.menu_select_folder;
    }

    /** Drawables: the toolbar back arrow and the enabled resolution drop-down arrow. */
    public static final class id {
        public static final int wrap_content = drawable.ic_back;
        public static final int withText = drawable.iv_drop_select;
    }

    /** Colours: the bitrate text when a bitrate applies, the selected pop-up menu entry. */
    public static final class dimen {
        public static final int abc_progress_bar_height_material = color.white;
        public static final int abc_seekbar_track_background_height_material = color.colorAccent;
    }
}
