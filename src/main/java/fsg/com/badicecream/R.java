package fsg.com.badicecream;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int pinkx = 2131034873;
        public static int white = 2131034896;

        private color() {
        }
    }

    public static final class drawable {
        public static int back_shape = 2131165306;
        public static int bad_ice_cream = 2131165307;
        public static int badicecream2 = 2131165308;
        public static int badicecream3 = 2131165309;
        public static int bgr2 = 2131165310;
        public static int bgr_2 = 2131165311;
        public static int bgr_large = 2131165312;
        public static int discord = 2131165345;
        public static int fsg = 2131165346;
        public static int fsg_large = 2131165347;
        public static int ic_launcher_background = 2131165360;
        public static int ic_launcher_foreground = 2131165361;
        public static int loading = 2131165370;
        public static int more = 2131165392;
        public static int playnow = 2131165444;
        public static int product_view_shape = 2131165445;
        public static int rounded_bar = 2131165446;
        public static int rounded_shape = 2131165447;
        public static int shadow_shape = 2131165448;
        public static int tiktok = 2131165450;
        public static int website = 2131165453;
        public static int youtube = 2131165454;

        private drawable() {
        }
    }

    public static final class id {
        public static int backGame = 2131230809;
        public static int badIceCream2 = 2131230810;
        public static int badIceCream3 = 2131230811;
        public static int buy_button = 2131230824;
        public static int homeDiscordButton = 2131230939;
        public static int homeTiktokButton = 2131230940;
        public static int homeWebsiteButton = 2131230941;
        public static int homeYoutubeButton = 2131230942;
        public static int imageGame = 2131230952;
        public static int moreGamesWrapper = 2131231009;
        public static int otherApplication = 2131231070;
        public static int playGame = 2131231086;
        public static int product_description = 2131231090;
        public static int product_name = 2131231091;
        public static int product_price = 2131231092;
        public static int product_view = 2131231093;
        public static int progressBar = 2131231094;
        public static int skip_buying = 2131231139;
        public static int webView = 2131231230;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int product_view = 2131427433;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int Base_Theme_BadIceCream = 2131755098;
        public static int Theme_BadIceCream = 2131755555;
        public static int progressBarBlue = 2131756128;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
