package com.uc108.mobile.ctlbs;

public final class R {

    public static final class drawable {
        public static final int start_location_textview = 2130839150;
    }

    public static final class id {
        public static final int comment_TextView = 2131691924;
        public static final int main_LinearLayout = 2131691922;
        public static final int other_RelativeLayout = 2131691921;
        public static final int start_location_textview = 2131691926;
        public static final int tishi_LinearLayout = 2131691925;
        public static final int title_TextView = 2131691923;
    }

    public static final class layout {
        public static final int system_location = 2130969227;
    }
}
