package com.valnetec.pox;

public final class R {

    public static final class attr {
        public static final int enableAudioFocus = 2130771987;
        public static final int looping = 2130771986;
        public static final int playerBackgroundColor = 2130771989;
        public static final int screenScaleType = 2130771988;
    }

    public static final class id {
        public static final int type_16_9 = 2131558449;
        public static final int type_4_3 = 2131558450;
        public static final int type_center_crop = 2131558451;
        public static final int type_default = 2131558452;
        public static final int type_match_parent = 2131558453;
        public static final int type_original = 2131558454;
    }

    public static final class string {
        public static final int app_name = 2131165185;
    }

    public static final class styleable {
        public static final int VideoView_looping = 0;
        public static final int VideoView_enableAudioFocus = 1;
        public static final int VideoView_screenScaleType = 2;
        public static final int VideoView_playerBackgroundColor = 3;
        public static final int[] VideoView = {R.attr.looping, R.attr.enableAudioFocus, R.attr.screenScaleType, R.attr.playerBackgroundColor};
    }
}
