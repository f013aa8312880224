package com.sysaren.linkme.lib.bisauth;

public final class R {
    public static final class color {
        public static final int color_dialog_login_cancel = 0x50050000;
        public static final int color_dialog_login_ok = 0x50050001;
    }

    public static final class drawable {
        public static final int ic_setting_avatar = 0x50020000;
        public static final int shape_circular_bottom_sex = 0x50020001;
        public static final int shape_dialog_login_bg = 0x50020002;
    }

    public static final class layout {
        public static final int dialog_login = 0x50030000;
    }

    public static final class string {
        public static final int login_dialog_cancel = 0x50040000;
        public static final int login_dialog_confirm = 0x50040001;
        public static final int login_dialog_desc_other_device = 0x50040002;
        public static final int login_dialog_desc_token_invalid = 0x50040003;
        public static final int login_dialog_title_other_device = 0x50040004;
        public static final int login_dialog_title_token_invalid = 0x50040005;
    }

    public static final class id {
        public static final int cancel = 0x50060004;
        public static final int close = 0x50060007;
        public static final int devider = 0x50060005;
        public static final int ll_button = 0x50060003;
        public static final int message = 0x50060002;
        public static final int ok = 0x50060006;
        public static final int tl_title = 0x50060000;
        public static final int view_container = 0x50060001;
    }
}
