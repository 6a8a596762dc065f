package com.framework;

public final class R {
    public static final class color {
        public static final int kbmc_color_pull = 2131165184;
    }

    public static final class drawable {
        public static final int kbmc_icon_folder = 2130837733;
        public static final int kbmc_icon_htm = 2130837734;
        public static final int kbmc_icon_movie = 2130837735;
        public static final int kbmc_icon_music = 2130837736;
        public static final int kbmc_icon_photo = 2130837737;
        public static final int kbmc_icon_pkg = 2130837738;
        public static final int kbmc_icon_txt = 2130837739;
        public static final int kbmc_icon_unknow = 2130837740;
        public static final int kbmc_icon_zip = 2130837741;
        public static final int kbmc_pulltorefresh_arrow = 2130837742;
    }

    public static final class id {
        public static final int pull_to_refresh_header = 2131493064;
        public static final int pull_to_refresh_image = 2131493066;
        public static final int pull_to_refresh_progress = 2131493065;
        public static final int pull_to_refresh_text = 2131493067;
        public static final int pull_to_refresh_updated_at = 2131493068;
    }

    public static final class layout {
        public static final int kbmc_pull_to_refresh_header = 2130903101;
    }

    public static final class string {
        public static final int kbmc_alert_confirm = 2131099652;
        public static final int kbmc_alert_title = 2131099651;
        public static final int kbmc_app_name = 2131099648;
        public static final int kbmc_cancel = 2131099649;
        public static final int kbmc_footer_more = 2131099663;
        public static final int kbmc_pull_to_refresh_pull_label = 2131099659;
        public static final int kbmc_pull_to_refresh_refreshing_label = 2131099661;
        public static final int kbmc_pull_to_refresh_release_label = 2131099660;
        public static final int kbmc_pull_to_refresh_tap_label = 2131099662;
        public static final int kbmc_task_nonet = 2131099654;
        public static final int kbmc_task_outtime = 2131099653;
        public static final int kbmc_tasknetconnection = 2131099650;
        public static final int kbmc_utils_displaymetrics = 2131099655;
        public static final int kbmc_utils_exit = 2131099658;
        public static final int kbmc_utils_progressdialog_message = 2131099657;
        public static final int kbmc_utils_progressdialog_title = 2131099656;
    }
}
