package com.dorrobex.zhikeia;

public final class R {

    public static final class string {
        public static final int app_name = 2131165185;
    }

    public static final class layout {
        public static final int androidbrowser_layout_mengwebview = 2130968577;
        public static final int mo_demo_main_activity = 2130968618;
    }

    public static final class id {
        public static final int btn = 2131558579;
        public static final int text = 2131558424;
        public static final int webView = 2131558457;
    }
}
