package com.netease.yofun;

public final class R {

    public static final class layout {
        public static final int netease_yofun_splash_activity_layout = 2131230854;
    }

    public static final class drawable {
        public static final int netease_yofun_splash_logo = 2131099881;
    }
}
