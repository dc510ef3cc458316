package com.zalmemex.lib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher = 0x7f0800cc;
    }
}
