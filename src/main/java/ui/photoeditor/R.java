package ui.photoeditor;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int photo_editor_emoji = 0x7f030007;

        public static int photo_editor_photos = 0x7f030008;
    }

    public static final class attr {
        private attr() {}

        public static int realtimeBlurRadius = 0x7f0405b6;

        public static int realtimeDownsampleFactor = 0x7f0405b7;

        public static int realtimeOverlayColor = 0x7f0405b8;

        public static int umanoAnchorPoint = 0x7f04083c;

        public static int umanoClipPanel = 0x7f04083d;

        public static int umanoDragView = 0x7f04083e;

        public static int umanoFadeColor = 0x7f04083f;

        public static int umanoFlingVelocity = 0x7f040840;

        public static int umanoInitialState = 0x7f040841;

        public static int umanoOverlay = 0x7f040842;

        public static int umanoPanelHeight = 0x7f040843;

        public static int umanoParallaxOffset = 0x7f040844;

        public static int umanoScrollInterpolator = 0x7f040845;

        public static int umanoScrollableView = 0x7f040846;

        public static int umanoShadowHeight = 0x7f040847;

    }

    public static final class color {
        private color() {}

        public static int black = 0x7f06002c;

        public static int blue_color_picker = 0x7f06002d;

        public static int brown_color_picker = 0x7f060039;

        public static int colorAccent = 0x7f060063;

        public static int colorPrimary = 0x7f060067;

        public static int colorPrimaryDark = 0x7f060068;

        public static int green_color_picker = 0x7f0600d0;

        public static int orange_color_picker = 0x7f0603d0;

        public static int red_color_picker = 0x7f0603df;

        public static int red_orange_color_picker = 0x7f0603e0;

        public static int sky_blue_color_picker = 0x7f06056b;

        public static int violet_color_picker = 0x7f0605aa;

        public static int white = 0x7f0605b6;

        public static int yellow_color_picker = 0x7f0605b8;

        public static int yellow_green_color_picker = 0x7f0605b9;

    }

    public static final class dimen {
        private dimen() {}

        public static int fab_margin = 0x7f07017e;

        public static int image_loader_post_width = 0x7f070206;

    }

    public static final class drawable {
        private drawable() {}

        public static int aa = 0x7f080042;

        public static int above_shadow = 0x7f080092;

        public static int bb = 0x7f0800a4;

        public static int below_shadow = 0x7f0800a5;

        public static int c = 0x7f0800b3;

        public static int cc = 0x7f0800b4;

        public static int d = 0x7f0800d2;

        public static int dd = 0x7f0800d7;

        public static int e = 0x7f0800e3;

        public static int ee = 0x7f0800e6;

        public static int fading_shadow = 0x7f080138;

        public static int i = 0x7f08014d;

        public static int j = 0x7f080572;

        public static int k = 0x7f080573;

        public static int l = 0x7f080574;

        public static int m = 0x7f080579;

        public static int n = 0x7f080608;

        public static int o = 0x7f08061c;

        public static int p = 0x7f08061f;

        public static int q = 0x7f080625;

        public static int r = 0x7f080627;

        public static int rounded_border_text_view = 0x7f08062e;

        public static int s = 0x7f080633;

        public static int t = 0x7f08063e;

        public static int u = 0x7f080644;

        public static int v = 0x7f080659;

        public static int w = 0x7f080662;

        public static int x = 0x7f080663;

        public static int y = 0x7f080664;

        public static int z = 0x7f080665;

    }

    public static final class id {
        private id() {}

        public static int add_image_emoji_tv = 0x7f0a0078;

        public static int add_pencil_tv = 0x7f0a0079;

        public static int add_text_color_picker_recycler_view = 0x7f0a007c;

        public static int add_text_color_picker_relative_layout = 0x7f0a007d;

        public static int add_text_done_tv = 0x7f0a007e;

        public static int add_text_edit_text = 0x7f0a007f;

        public static int add_text_tv = 0x7f0a0080;

        public static int anchored = 0x7f0a0092;

        public static int bottom_parent_rl = 0x7f0a00dd;

        public static int bottom_shadow = 0x7f0a00de;

        public static int clear_all_text_tv = 0x7f0a0110;

        public static int clear_all_tv = 0x7f0a0111;

        public static int close_tv = 0x7f0a0118;

        public static int collapsed = 0x7f0a011b;

        public static int color_picker_view = 0x7f0a011d;

        public static int delete_rl = 0x7f0a0163;

        public static int delete_tv = 0x7f0a0164;

        public static int done_drawing_tv = 0x7f0a017c;

        public static int dragView = 0x7f0a0185;

        public static int drawing_view = 0x7f0a0186;

        public static int drawing_view_color_picker_recycler_view = 0x7f0a0187;

        public static int erase_drawing_tv = 0x7f0a01aa;

        public static int expanded = 0x7f0a01eb;

        public static int fragment_main_photo_edit_emoji_rv = 0x7f0a0225;

        public static int fragment_main_photo_edit_image_rv = 0x7f0a0226;

        public static int fragment_photo_edit_emoji_rl = 0x7f0a0227;

        public static int fragment_photo_edit_emoji_tv = 0x7f0a0228;

        public static int fragment_photo_edit_image_iv = 0x7f0a0229;

        public static int fragment_photo_edit_image_rl = 0x7f0a022a;

        public static int go_to_next_screen_tv = 0x7f0a0230;

        public static int hidden = 0x7f0a0242;

        public static int image_emoji_bottom_sheet = 0x7f0a0258;

        public static int image_emoji_indicator = 0x7f0a0259;

        public static int image_emoji_view_pager = 0x7f0a025a;

        public static int parent = 0x7f0a0340;

        public static int parent_image_rl = 0x7f0a0343;

        public static int photo_edit_iv = 0x7f0a034f;

        public static int save_text_tv = 0x7f0a03e2;

        public static int save_tv = 0x7f0a03e3;

        public static int sliding_layout = 0x7f0a0430;

        public static int top_parent_rl = 0x7f0a04b1;

        public static int top_shadow = 0x7f0a04b2;

        public static int undo_text_tv = 0x7f0a04ca;

        public static int undo_tv = 0x7f0a04cb;

    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0d002c;

        public static int activity_photo_editor = 0x7f0d002e;

        public static int add_text_popup_window = 0x7f0d0036;

        public static int color_picker_item_list = 0x7f0d0050;

        public static int fragment_main_photo_edit_emoji = 0x7f0d008a;

        public static int fragment_main_photo_edit_image = 0x7f0d008b;

        public static int fragment_photo_edit_emoji_item_list = 0x7f0d008f;

        public static int fragment_photo_edit_image_item_list = 0x7f0d0090;

    }

    public static final class raw {
        private raw() {}

        public static int emojioneandroid = 0x7f130001;

        public static int eventtusicons = 0x7f130003;

    }

    public static final class string {
        private string() {}

        public static int access_media_permissions_msg = 0x7f14001c;

        public static int app_name = 0x7f140041;

        public static int camera = 0x7f140088;

        public static int choose_from_camera = 0x7f1400b0;

        public static int choose_from_gallery = 0x7f1400b1;

        public static int clear_all = 0x7f1400b2;

        public static int continue_txt = 0x7f1400e1;

        public static int directory_create_fail = 0x7f1400f6;

        public static int done = 0x7f1400f7;

        public static int erase = 0x7f140107;

        public static int gallery = 0x7f140196;

        public static int ic_clear_all = 0x7f1401ae;

        public static int ic_close = 0x7f1401af;

        public static int ic_continue = 0x7f1401b0;

        public static int ic_delete = 0x7f1401b1;

        public static int ic_draw = 0x7f1401b2;

        public static int ic_images = 0x7f1401b3;

        public static int ic_save = 0x7f1401b4;

        public static int ic_text = 0x7f1401b5;

        public static int media_access_denied_msg = 0x7f140249;

        public static int not_now = 0x7f14029a;

        public static int save = 0x7f14032e;

        public static int title_activity_photo_editor = 0x7f14038d;

        public static int undo = 0x7f140397;

        public static int upload_dialog_title = 0x7f140399;

        public static int upload_picker_title = 0x7f14039a;

    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f15000f;

        public static int AppTheme_AppBarOverlay = 0x7f150010;

        public static int AppTheme_NoActionBar = 0x7f150011;

        public static int AppTheme_PopupOverlay = 0x7f150012;

        public static int EditText = 0x7f15013b;

    }

    public static final class styleable {
        private styleable() {}

        public static int[] RealtimeBlurView = {0x7f0405b6, 0x7f0405b7, 0x7f0405b8};

        public static int RealtimeBlurView_realtimeBlurRadius = 0;

        public static int RealtimeBlurView_realtimeDownsampleFactor = 1;

        public static int RealtimeBlurView_realtimeOverlayColor = 2;

        public static int[] SlidingUpPanelLayout = {0x7f04083c, 0x7f04083d, 0x7f04083e, 0x7f04083f, 0x7f040840,
                0x7f040841, 0x7f040842, 0x7f040843, 0x7f040844, 0x7f040845, 0x7f040846, 0x7f040847};

        public static int SlidingUpPanelLayout_umanoAnchorPoint = 0;

        public static int SlidingUpPanelLayout_umanoClipPanel = 1;

        public static int SlidingUpPanelLayout_umanoDragView = 2;

        public static int SlidingUpPanelLayout_umanoFadeColor = 3;

        public static int SlidingUpPanelLayout_umanoFlingVelocity = 4;

        public static int SlidingUpPanelLayout_umanoInitialState = 5;

        public static int SlidingUpPanelLayout_umanoOverlay = 6;

        public static int SlidingUpPanelLayout_umanoPanelHeight = 7;

        public static int SlidingUpPanelLayout_umanoParallaxOffset = 8;

        public static int SlidingUpPanelLayout_umanoScrollInterpolator = 9;

        public static int SlidingUpPanelLayout_umanoScrollableView = 10;

        public static int SlidingUpPanelLayout_umanoShadowHeight = 11;

    }
}
