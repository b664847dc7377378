package com.cynoria.uuzodll;

public final class R {
    private R() {}
    
    public static final class string {
        private string() {}
        public static final int cancel = 2131236515;
        public static final int download = 2131236557;
        public static final int download_fail = 2131236558;
        public static final int download_now = 2131236559;
        public static final int download_ok = 2131236560;
        public static final int install_fail = 2131236585;
        public static final int ok = 2131236643;
        public static final int update_soft = 2131236754;
    }
}
