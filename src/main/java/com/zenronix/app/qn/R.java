package com.zenronix.app.qn;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int huise = 2130968577;
        public static final int touming = 2130968578;
        public static final int white = 2130968576;
    }

    public static final class drawable {
        public static final int btn_takepic = 2130837504;
        public static final int logo = 2130837505;
        public static final int update_bg = 2130837506;
        public static final int update_tap = 2130837507;
    }

    public static final class id {
        public static final int dialog_button_cancel = 2131165194;
        public static final int dialog_button_ok = 2131165196;
        public static final int drawIV = 2131165185;
        public static final int ke_yincang = 2131165195;
        public static final int myneirong = 2131165193;
        public static final int notificationImage = 2131165189;
        public static final int notificationPercent = 2131165191;
        public static final int notificationProgress = 2131165192;
        public static final int notificationTitle = 2131165190;
        public static final int previewSV = 2131165184;
        public static final int takephoto = 2131165187;
        public static final int text = 2131165186;
        public static final int web = 2131165188;
    }

    public static final class layout {
        public static final int layout_photograph = 2130903040;
        public static final int layout_webview = 2130903041;
        public static final int notification_item = 2130903042;
        public static final int update_dialog = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int ce_app = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int Update_dialog = 2131099650;
    }
}
