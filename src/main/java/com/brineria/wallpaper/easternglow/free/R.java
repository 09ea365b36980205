package com.brineria.wallpaper.easternglow.free;

public final class R {
    public static final class array {
        public static final int leafCount = 2131099648;
        public static final int leafValues = 2131099649;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background = 2130837504;
        public static final int bridge = 2130837505;
        public static final int fog4 = 2130837506;
        public static final int fog5 = 2130837507;
        public static final int icon = 2130837508;
        public static final int lamp = 2130837509;
        public static final int leaf_large = 2130837510;
        public static final int leaf_mediun = 2130837511;
        public static final int leaf_small = 2130837512;
        public static final int nightfall = 2130837513;
    }
    public static final class id {
        public static final int ImageView01 = 2131165187;
        public static final int LinearLayout02 = 2131165186;
        public static final int TextView01 = 2131165184;
        public static final int TextView02 = 2131165185;
    }
    public static final class layout {
        public static final int additional_preferences = 2130903040;
        public static final int main = 2130903041;
    }
    public static final class string {
        public static final int app_name = 2131034112;
        public static final int description = 2131034113;
    }
    public static final class xml {
        public static final int wallpaper = 2130968576;
        public static final int wallpaper_settings = 2130968577;
    }
}
