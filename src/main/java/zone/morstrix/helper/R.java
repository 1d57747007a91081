package zone.morstrix.helper;

/**
 * Minimal R class for Android resources.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f030002;
        public static int ic_launcher_background = 0x7f030005;
        public static int purple_200 = 0x7f030008;
        public static int purple_500 = 0x7f030009;
        public static int purple_700 = 0x7f03000a;
        public static int teal_200 = 0x7f03000b;
        public static int teal_700 = 0x7f03000c;
        public static int white = 0x7f03000f;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f050007;
        public static int ic_launcher_foreground = 0x7f050008;
        private drawable() {}
    }

    public static final class font {
        public static int pressstart2p = 0x7f060000;
        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher_round = 0x7f0a0002;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0b0001;
        private string() {}
    }

    public static final class style {
        public static int Theme_Helper = 0x7f0c0008;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0e0000;
        public static int data_extraction_rules = 0x7f0e0001;
        private xml() {}
    }
}
