package com.garvebex.voice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int kbmc_color_pull=0x7f070000;
    }
    public static final class drawable {
        public static final int kbmc_icon_folder=0x7f0200e5;
        public static final int kbmc_icon_htm=0x7f0200e6;
        public static final int kbmc_icon_movie=0x7f0200e7;
        public static final int kbmc_icon_music=0x7f0200e8;
        public static final int kbmc_icon_photo=0x7f0200e9;
        public static final int kbmc_icon_pkg=0x7f0200ea;
        public static final int kbmc_icon_txt=0x7f0200eb;
        public static final int kbmc_icon_unknow=0x7f0200ec;
        public static final int kbmc_icon_zip=0x7f0200ed;
        public static final int kbmc_pulltorefresh_arrow=0x7f0200ee;
     
		public static final int record_animate_01=0x7f020165;
		public static final int record_animate_02=0x7f020166;
		public static final int record_animate_03=0x7f020167;
		public static final int record_animate_04=0x7f020168;
		public static final int record_animate_05=0x7f020169;
		public static final int record_animate_06=0x7f02016a;
		public static final int record_animate_07=0x7f02016b;
		public static final int record_animate_08=0x7f02016c;
		public static final int record_animate_09=0x7f02016d;
		public static final int record_animate_10=0x7f02016f;
		public static final int record_animate_11=0x7f020170;
		public static final int record_animate_12=0x7f020171;
		public static final int record_animate_13=0x7f020172;
		public static final int record_animate_14=0x7f020173;
     
		public static final int record_bg=0x7f02017b;
		public static final int voice_to_short=0x7f0202cb;
    }
    public static final class id {
        public static final int pull_to_refresh_header=0x7f0c00c8;
        public static final int pull_to_refresh_image=0x7f0c00ca;
        public static final int pull_to_refresh_progress=0x7f0c00c9;
        public static final int pull_to_refresh_text=0x7f0c00cb;
        public static final int pull_to_refresh_updated_at=0x7f0c00cc;
		public static final int dialog_img=0x7f0c00cd;
    }
    public static final class layout {
        public static final int kbmc_pull_to_refresh_header=0x7f03003d;
		public static final int lib_voice_dialog=0x7f03003e;
    }
    public static final class string {
        public static final int kbmc_alert_confirm=0x7f060004;
        public static final int kbmc_alert_title=0x7f060003;
        public static final int kbmc_app_name=0x7f060000;
        public static final int kbmc_cancel=0x7f060001;
        public static final int kbmc_footer_more=0x7f06000f;
        public static final int kbmc_pull_to_refresh_pull_label=0x7f06000b;
        public static final int kbmc_pull_to_refresh_refreshing_label=0x7f06000d;
        public static final int kbmc_pull_to_refresh_release_label=0x7f06000c;
        public static final int kbmc_pull_to_refresh_tap_label=0x7f06000e;
        public static final int kbmc_task_nonet=0x7f060006;
        public static final int kbmc_task_outtime=0x7f060005;
        public static final int kbmc_tasknetconnection=0x7f060002;
        public static final int kbmc_utils_displaymetrics=0x7f060007;
        public static final int kbmc_utils_exit=0x7f06000a;
        public static final int kbmc_utils_progressdialog_message=0x7f060009;
        public static final int kbmc_utils_progressdialog_title=0x7f060008;
		public static final int lib_voice_short=0x7f060010;
    }
    public static final class style {
		public static final int lib_voice_dialogStyle=0x7f080000;
    }
}
