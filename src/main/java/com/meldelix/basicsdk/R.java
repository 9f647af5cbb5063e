package com.meldelix.basicsdk;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
    }

    public static final class string {
        public static final int initPercent = 2131361805;
        public static final int mst_back = 2131361807;
        public static final int permission_dialog_message = 2131362107;
        public static final int permission_dialog_title = 2131362108;
        public static final int permission_location_open_tip = 2131362109;
        public static final int permission_location_setting = 2131362110;
        public static final int permission_never_show_dialog_message = 2131362111;
        public static final int permission_never_show_dialog_title = 2131362112;
        public static final int permission_storage_setting = 2131362113;
        public static final int mst_confirm = 2131362114;
        public static final int permission_storage_settting_message = 2131362115;
        public static final int permission_storage_settting_title = 2131362116;
    }

    public static final class layout {
        public static final int mst_progress_dialog = 2131230722;
        public static final int mst_webview_act_main = 2131230723;
        public static final int mst_dialog_setting = 2131230724;
        public static final int mst_dialog_tip = 2131230725;
    }

    public static final class id {
        public static final int mProgress = 2131099694;
        public static final int mst_back_linearlayout = 2131099695;
        public static final int mst_game_back = 2131099696;
        public static final int mst_webview = 2131099697;
        public static final int mst_webview_back = 2131099698;
        public static final int mst_webview_forward = 2131099699;
        public static final int mst_webview_linearlayout_00 = 2131099700;
        public static final int mst_webview_linearlayout_01 = 2131099701;
        public static final int mst_webview_linearlayout_02 = 2131099702;
        public static final int mst_webview_refresh = 2131099703;
        public static final int mst_webview_title = 2131099704;
        public static final int mst_webview_title_01 = 2131099705;
        public static final int percentCount = 2131099872;
        public static final int mst_account_ui_tip = 2131099873;
        public static final int mst_layout_setting_msg = 2131099874;
        public static final int mst_layout_setting_title = 2131099875;
        public static final int mst_setting_cancel_btn = 2131099876;
        public static final int mst_setting_confirm_btn = 2131099877;
        public static final int mst_tip_confirm_btn = 2131099878;
        public static final int mst_tip_ll = 2131099879;
        public static final int mst_tip_msg = 2131099880;
        public static final int mst_tip_sv = 2131099881;
    }

    public static final class drawable {
        public static final int icon = 2131034123;
        public static final int mst_exit = 2131034124;
        public static final int mst_webview_back = 2131034125;
        public static final int mst_webview_back_press = 2131034126;
        public static final int mst_webview_back_selector = 2131034127;
        public static final int mst_webview_boder = 2131034128;
        public static final int mst_webview_forwart = 2131034129;
        public static final int mst_webview_forwart_press = 2131034130;
        public static final int mst_webview_forwart_selector = 2131034131;
        public static final int mst_webview_night_back_bar_selector = 2131034132;
        public static final int mst_webview_refresh = 2131034133;
        public static final int mst_webview_refresh_press = 2131034134;
        public static final int mst_webview_refresh_selector = 2131034135;
        public static final int pushicon = 2131034251;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class color {
        public static final int mst_bule = 2130903040;
        public static final int mst_gray = 2130903041;
        public static final int mst_lightgray = 2130903042;
    }
}
