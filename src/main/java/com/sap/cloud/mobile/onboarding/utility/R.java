package com.sap.cloud.mobile.onboarding.utility;

/**
 * Helper class for getting android resources.
 */
public final class R {

    /**
     * Private constructor.
     */
    private R() { super(); }

    /**
     * All animations.
     */
    public static final class anim {
        /**
         * Fast out, extra slow in animation for fragments.
         */
        public static int fragment_fast_out_extra_slow_in = 2130772004;

        /**
         * Private constructor.
         */
        private anim() { super(); }
    }

    /**
     * All animators for fragment.
     */
    public static final class animator {
        /**
         * Object animator for enter close.
         */
        public static int fragment_close_enter = 2130837508;

        /**
         * Object animator for exit close.
         */
        public static int fragment_close_exit = 2130837509;

        /**
         * Object animator for enter fade.
         */
        public static int fragment_fade_enter = 2130837510;

        /**
         * Object animator for exit fade.
         */
        public static int fragment_fade_exit = 2130837511;

        /**
         * Object animator for enter open.
         */
        public static int fragment_open_enter = 2130837512;

        /**
         * Object animator for exit open.
         */
        public static int fragment_open_exit = 2130837513;

        /**
         * Private constructor.
         */
        private animator() { super(); }
    }

    /**
     * All attributes.
     */
    public static final class attr {
        /**
         * Alpha attribute.
         */
        public static int alpha = 2130968643;

        /**
         * A font for TextView.
         */
        public static int font = 2130969316;

        /**
         * Font provider authority attribute.
         */
        public static int fontProviderAuthority = 2130969318;

        /**
         * Font provider certificates attribute.
         */
        public static int fontProviderCerts = 2130969319;

        /**
         * Font provider fetch strategy attribute.
         */
        public static int fontProviderFetchStrategy = 2130969321;
        /**
         * Font provider fetch timeout in milliseconds attribute.
         */
        public static int fontProviderFetchTimeout = 2130969322;

        /**
         * Font provider package attribute.
         */
        public static int fontProviderPackage = 2130969323;

        /**
         * Font provider query string attribute.
         */
        public static int fontProviderQuery = 2130969324;

        /**
         * Font provider system font family attribute.
         */
        public static int fontProviderSystemFontFamily = 2130969325;

        /**
         * Style attribute.
         */
        public static int fontStyle = 2130969326;

        /**
         * Font variation settings attribute.
         */
        public static int fontVariationSettings = 2130969327;

        /**
         * Font weight attribute.
         */
        public static int fontWeight = 2130969328;

        /**
         * LStar attribute.
         */
        public static int lStar = 2130969530;

        /**
         * Nested scroll view style attribute.
         */
        public static int nestedScrollViewStyle = 2130969860;

        /**
         * Query patterns attribute.
         */
        public static int queryPatterns = 2130970026;

        /**
         * Shortcut match required attribute.
         */
        public static int shortcutMatchRequired = 2130970291;

        /**
         * Index of font within a ttc file attribute.
         */
        public static int ttcIndex = 2130970658;

        /**
         * Private constructor.
         */
        private attr() { super(); }
    }

    /**
     * All colors.
     */
    public static final class color {

        /**
         * Default secondary text color for material light.
         */
        public static int androidx_core_secondary_text_default_material_light = 2131099677;
        /**
         * Ripple color for androidx library.
         */
        public static int androidx_core_ripple_material_light = 2131099676;

        /**
         * Notification action text color filter.
         */
        public static int notification_action_color_filter = 2131100566;
        /**
         * Notification background icon color.
         */
        public static int notification_icon_bg_color = 2131100567;
        /**
         * Ripple color for material light.
         */
        public static int ripple_material_light = 2131100642;
        /**
         * Secondary text (default) color for material light.
         */
        public static int secondary_text_default_material_light = 2131101025;

        /**
         * Private constructor.
         */
        private color() { super(); }
    }

    /**
     * All dimensions.
     */
    public static final class dimen {

        /**
         * Horizontal inset for compat buttons, values depend on button height.
         */
        public static int compat_button_inset_horizontal_material = 2131165393;
        /**
         * Vertical inset for compat buttons, values depend on button height.
         */
        public static int compat_button_inset_vertical_material = 2131165394;
        /**
         * Horizontal padding for compat buttons, values depend on button height.
         */
        public static int compat_button_padding_horizontal_material = 2131165395;
        /**
         * Vertical padding for compat buttons, values depend on button height.
         */
        public static int compat_button_padding_vertical_material = 2131165396;
        /**
         * Corner radius for compat buttons, values depend on button height.
         */
        public static int compat_control_corner_material = 2131165397;


        /**
         * Maximum height of a large notification icon.
         */
        public static int compat_notification_large_icon_max_height = 2131165398;
        /**
         * Maximum width of a large notification icon.
         */
        public static int compat_notification_large_icon_max_width = 2131165399;

        /**
         * Size of the icon inside the notification action button.
         */
        public static int notification_action_icon_size = 2131166509;
        /**
         * Size of the notification action text.
         */
        public static int notification_action_text_size = 2131166510;
        /**
         * Size of the gap below the background of the big notification's icon.
         */
        public static int notification_big_circle_margin = 2131166511;
        /**
         * Size of the gap between the top of a notification and the main column's start.
         */
        public static int notification_content_margin_start = 2131166512;
        /**
         * Notification large icon height.
         */
        public static int notification_large_icon_height = 2131166513;

        /**
         * Notification large icon width.
         */
        public static int notification_large_icon_width = 2131166514;
        /**
         * Top padding of a notification main icon.
         */
        public static int notification_main_column_padding_top = 2131166515;
        /**
         * Notification media narrow margin.
         */
        public static int notification_media_narrow_margin = 2131166516;

        /**
         * Notification right icon size.
         */
        public static int notification_right_icon_size = 2131166517;
        /**
         * Top padding of a notification right icon.
         */
        public static int notification_right_side_padding_top = 2131166518;
        /**
         * Padding of the notification small icon background when used at low-end and others.
         */
        public static int notification_small_icon_background_padding = 2131166519;
        /**
         * Size of a small icon inside the notification when large layout is used.
         */
        public static int notification_small_icon_size_as_large = 2131166520;
        /**
         * Size of the subtext, time, and title in a notification.
         */
        public static int notification_subtext_size = 2131166521;
        /**
         * Top padding of a big notification icon for a big image.
         */
        public static int notification_top_pad = 2131166522;
        /**
         * Top padding of a big notification icon for a big image with some metrics.
         */
        public static int notification_top_pad_large_text = 2131166523;

        /**
         * Private constructor.
         */
        private dimen() { super(); }
    }

    /**
     * All drawables.
     */
    public static final class drawable {
        /**
         * Drawable for a notification action background.
         */
        public static int notification_action_background = 2131232270;
        /**
         * Drawable for a notification background.
         */
        public static int notification_bg = 2131232271;
        /**
         * Drawable for a low notification background.
         */
        public static int notification_bg_low = 2131232272;
        /**
         * Drawable for a low notification background in normal state.
         */
        public static int notification_bg_low_normal = 2131232273;
        /**
         * Drawable for a low notification background in pressed state.
         */
        public static int notification_bg_low_pressed = 2131232274;
        /**
         * Drawable for a notification background in normal state.
         */
        public static int notification_bg_normal = 2131232275;
        /**
         * Drawable for a notification background in pressed state.
         */
        public static int notification_bg_normal_pressed = 2131232276;
        /**
         * Drawable for a notification icon background.
         */
        public static int notification_icon_background = 2131232277;
        /**
         * Drawable for a notification icon background template.
         */
        public static int notification_template_icon_bg = 2131232279;
        /**
         * Drawable for a low notification template icon background.
         */
        public static int notification_template_icon_low_bg = 2131232280;
        /**
         * Drawable for a notification tile background.
         */
        public static int notification_tile_bg = 2131232281;
        /**
         * Drawable for a notification panel icon background.
         */
        public static int notify_panel_notification_icon_bg = 2131232282;

        /**
         * Private constructor.
         */
        private drawable() { super(); }
    }

    /**
     * All ids.
     */
    public static final class id {
        /**
         * Clickable span id action.
         */
        public static int accessibility_action_clickable_span = 2131361832;

        /**
         * Custom action 0 id.
         */
        public static int accessibility_custom_action_0 = 2131361836;
        /**
         * Custom action 1 id.
         */
        public static int accessibility_custom_action_1 = 2131361837;
        /**
         * Custom action 10 id.
         */
        public static int accessibility_custom_action_10 = 2131361838;
        /**
         * Custom action 11 id.
         */
        public static int accessibility_custom_action_11 = 2131361839;
        /**
         * Custom action 12 id.
         */
        public static int accessibility_custom_action_12 = 2131361840;
        /**
         * Custom action 13 id.
         */
        public static int accessibility_custom_action_13 = 2131361841;
        /**
         * Custom action 14 id.
         */
        public static int accessibility_custom_action_14 = 2131361842;
        /**
         * Custom action 15 id.
         */
        public static int accessibility_custom_action_15 = 2131361843;
        /**
         * Custom action 16 id.
         */
        public static int accessibility_custom_action_16 = 2131361844;
        /**
         * Custom action 17 id.
         */
        public static int accessibility_custom_action_17 = 2131361845;
        /**
         * Custom action 18 id.
         */
        public static int accessibility_custom_action_18 = 2131361846;
        /**
         * Custom action 19 id.
         */
        public static int accessibility_custom_action_19 = 2131361847;
        /**
         * Custom action 2 id.
         */
        public static int accessibility_custom_action_2 = 2131361848;
        /**
         * Custom action 20 id.
         */
        public static int accessibility_custom_action_20 = 2131361849;
        /**
         * Custom action 21 id.
         */
        public static int accessibility_custom_action_21 = 2131361850;
        /**
         * Custom action 22 id.
         */
        public static int accessibility_custom_action_22 = 2131361851;
        /**
         * Custom action 23 id.
         */
        public static int accessibility_custom_action_23 = 2131361852;
        /**
         * Custom action 24 id.
         */
        public static int accessibility_custom_action_24 = 2131361853;
        /**
         * Custom action 25 id.
         */
        public static int accessibility_custom_action_25 = 2131361854;
        /**
         * Custom action 26 id.
         */
        public static int accessibility_custom_action_26 = 2131361855;
        /**
         * Custom action 27 id.
         */
        public static int accessibility_custom_action_27 = 2131361856;
        /**
         * Custom action 28 id.
         */
        public static int accessibility_custom_action_28 = 2131361857;
        /**
         * Custom action 29 id.
         */
        public static int accessibility_custom_action_29 = 2131361858;
        /**
         * Custom action 3 id.
         */
        public static int accessibility_custom_action_3 = 2131361859;
        /**
         * Custom action 30 id.
         */
        public static int accessibility_custom_action_30 = 2131361860;
        /**
         * Custom action 31 id.
         */
        public static int accessibility_custom_action_31 = 2131361861;
        /**
         * Custom action 4 id.
         */
        public static int accessibility_custom_action_4 = 2131361862;
        /**
         * Custom action 5 id.
         */
        public static int accessibility_custom_action_5 = 2131361863;
        /**
         * Custom action 6 id.
         */
        public static int accessibility_custom_action_6 = 2131361864;
        /**
         * Custom action 7 id.
         */
        public static int accessibility_custom_action_7 = 2131361865;
        /**
         * Custom action 8 id.
         */
        public static int accessibility_custom_action_8 = 2131361866;
        /**
         * Custom action 9 id.
         */
        public static int accessibility_custom_action_9 = 2131361867;

        /**
         * Action container id.
         */
        public static int action_container = 2131361887;
        /**
         * Action divider id.
         */
        public static int action_divider = 2131361889;
        /**
         * Action icon id.
         */
        public static int action_image = 2131361890;
        /**
         * Action text id.
         */
        public static int action_text = 2131361896;
        /**
         * Actions id.
         */
        public static int actions = 2131361897;

        /**
         * Async id.
         */
        public static int async = 2131361955;

        /**
         * Blocking id.
         */
        public static int blocking = 2131362009;

        /**
         * Chronometer id.
         */
        public static int chronometer = 2131362061;
        /**
         * Dialog button id.
         */
        public static int dialog_button = 2131362158;

        /**
         * Forever id.
         */
        public static int forever = 2131362336;
        /**
         * Fragment container view tag id.
         */
        public static int fragment_container_view_tag = 2131362340;

        /**
         * Icon id.
         */
        public static int icon = 2131362381;
        /**
         * Icon group id.
         */
        public static int icon_group = 2131362383;
        /**
         * Info id.
         */
        public static int info = 2131362404;
        /**
         * Italic style id.
         */
        public static int italic = 2131362416;
        /**
         * First line text view id.
         */
        public static int line1 = 2131362449;
        /**
         * Third line text view id.
         */
        public static int line3 = 2131362451;

        /**
         * Normal style id.
         */
        public static int normal = 2131362572;
        /**
         * Notification background id.
         */
        public static int notification_background = 2131362574;
        /**
         * Notification main column id.
         */
        public static int notification_main_column = 2131362575;
        /**
         * Notification main column container id.
         */
        public static int notification_main_column_container = 2131362576;

        /**
         * Report drawn id.
         */
        public static int report_drawn = 2131362751;
        /**
         * Icon at the right side of the expanded view id.
         */
        public static int right_icon = 2131362761;
        /**
         * Right side of row container.
         */
        public static int right_side = 2131362762;

        /**
         * Special effects controller view tag id.
         */
        public static int special_effects_controller_view_tag = 2131362878;
        /**
         * Tag accessibility actions id.
         */
        public static int tag_accessibility_actions = 2131362943;
        /**
         * Tag accessibility clickable spans id.
         */
        public static int tag_accessibility_clickable_spans = 2131362944;
        /**
         * Tag accessibility heading id.
         */
        public static int tag_accessibility_heading = 2131362945;
        /**
         * Tag accessibility pane title id.
         */
        public static int tag_accessibility_pane_title = 2131362946;
        /**
         * Tag on apply window listener id.
         */
        public static int tag_on_apply_window_listener = 2131362948;
        /**
         * Tag on receive content listener id.
         */
        public static int tag_on_receive_content_listener = 2131362949;

        /**
         * Tag on receive content mime types id.
         */
        public static int tag_on_receive_content_mime_types = 2131362950;
        /**
         * Tag screen reader focusable id.
         */
        public static int tag_screen_reader_focusable = 2131362951;
        /**
         * Tag state description id.
         */
        public static int tag_state_description = 2131362952;
        /**
         * Tag transition group id.
         */
        public static int tag_transition_group = 2131362954;
        /**
         * Tag unhandled key event manager id.
         */
        public static int tag_unhandled_key_event_manager = 2131362955;
        /**
         * Tag unhandled key listeners id.
         */
        public static int tag_unhandled_key_listeners = 2131362956;
        /**
         * Tag window insets animation callback id.
         */
        public static int tag_window_insets_animation_callback = 2131362957;

        /**
         * Text view id.
         */
        public static int text = 2131362959;
        /**
         * Second line text view id.
         */
        public static int text2 = 2131362960;

        /**
         * Time id.
         */
        public static int time = 2131362982;
        /**
         * Title text view id.
         */
        public static int title = 2131362984;
        /**
         * View Tree View Model Store Owner Id.
         */
        public static int view_tree_view_model_store_owner = 2131363045;

        /**
         * View Tree Lifecycle Owner Id.
         */
        public static int view_tree_lifecycle_owner = 2131363042;

        /**
         * View Tree on Back Pressed Dispatcher Owner Id.
         */
        public static int view_tree_on_back_pressed_dispatcher_owner = 2131363043;

        /**
         * View Tree Saved State Registry Owner Id.
         */
        public static int view_tree_saved_state_registry_owner = 2131363044;
        /**
         * Visible removing fragment view tag id.
         */
        public static int visible_removing_fragment_view_tag = 2131363047;

        /**
         * Private constructor.
         */
        private id() { super(); }
    }

    /**
     * All integers.
     */
    public static final class integer {
        /**
         * Maximum number shown in the notification info view.
         */
        public static int status_bar_notification_info_maxnum = 2131427432;

        /**
         * Private constructor.
         */
        private integer() { super(); }
    }

    /**
     * All layouts.
     */
    public static final class layout {
        /**
         * Custom dialog layout.
         */
        public static int custom_dialog = 2131558488;
        /**
         * Notification action inside a layout.
         */
        public static int notification_action = 2131558649;
        /**
         * Notification action tombstone inside a layout.
         */
        public static int notification_action_tombstone = 2131558650;
        /**
         * Notification big template custom content.
         */
        public static int notification_template_custom_big = 2131558657;
        /**
         * Notification template icon group.
         */
        public static int notification_template_icon_group = 2131558658;
        /**
         * Notification template part chronometer.
         */
        public static int notification_template_part_chronometer = 2131558662;
        /**
         * Notification parts time.
         */
        public static int notification_template_part_time = 2131558663;

        /**
         * Private constructor.
         */
        private layout() { super(); }
    }

    /**
     * All strings.
     */
    public static final class string {
        /**
         * Library name.
         */
        public static int lib_name = 2132017617;

        /**
         * Template for the overflow icon content description in the notification info view.
         */
        public static int status_bar_notification_info_overflow = 2132018023;

        /**
         * Private constructor.
         */
        private string() { super(); }
    }

    /**
     * All styles.
     */
    public static final class style {
        /**
         * Notification text appearance style.
         */
        public static int TextAppearance_Compat_Notification = 2132083382;
        /**
         * Notification info text appearance style.
         */
        public static int TextAppearance_Compat_Notification_Info = 2132083383;
        /**
         * Notification line 2 text appearance style.
         */
        public static int TextAppearance_Compat_Notification_Line2 = 2132083385;
        /**
         * Notification time text appearance style.
         */
        public static int TextAppearance_Compat_Notification_Time = 2132083388;
        /**
         * Notification title text appearance style.
         */
        public static int TextAppearance_Compat_Notification_Title = 2132083390;
        /**
         * Notification action container widget style.
         */
        public static int Widget_Compat_NotificationActionContainer = 2132083901;
        /**
         * Notification action text widget style.
         */
        public static int Widget_Compat_NotificationActionText = 2132083902;

        /**
         * Private constructor.
         */
        private style() { super(); }
    }

    /**
     * All styleables.
     */
    public static final class styleable {
        /**
         * Array of all Capability.
         */
        public static int[] Capability = {2130970026, 2130970291};
        /**
         * Query patterns attribute in the Capability array.
         */
        public static int Capability_queryPatterns;
        /**
         * Shortcut match required attribute in the Capability array.
         */
        public static int Capability_shortcutMatchRequired = 1;
        /**
         * Array of all ColorStateListItem.
         */
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968643, 2130969530};
        /**
         * Alpha attribute in the ColorStateListItem array.
         */
        public static int ColorStateListItem_alpha = 3;
        /**
         * Alpha attribute in the ColorStateListItem array.
         */
        public static int ColorStateListItem_android_alpha = 1;
        /**
         * Color attribute in the ColorStateListItem array.
         */
        public static int ColorStateListItem_android_color;
        /**
         * LStar attribute in the ColorStateListItem array.
         */
        public static int ColorStateListItem_android_lStar = 2;
        /**
         * LStar attribute in the ColorStateListItem array.
         */
        public static int ColorStateListItem_lStar = 4;
        /**
         * Font attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_android_font;
        /**
         * Font style attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_android_fontStyle = 2;
        /**
         * Font variation settings attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        /**
         * Font weight attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_android_fontWeight = 1;
        /**
         * Index of font within a ttc file attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_android_ttcIndex = 3;
        /**
         * A font for TextView attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_font = 5;
        /**
         * Font style attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_fontStyle = 6;
        /**
         * Font variation settings attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_fontVariationSettings = 7;
        /**
         * Font weight attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_fontWeight = 8;
        /**
         * Index of font within a ttc file attribute in the FontFamilyFont array.
         */
        public static int FontFamilyFont_ttcIndex = 9;
        /**
         * Font provider authority attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderAuthority;
        /**
         * Font provider certificates attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderCerts = 1;
        /**
         * Font provider fallback query attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderFallbackQuery = 2;
        /**
         * Font provider fetch strategy attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderFetchStrategy = 3;
        /**
         * Font provider fetch timeout in milliseconds attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderFetchTimeout = 4;
        /**
         * Font provider package attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderPackage = 5;
        /**
         * Font provider query string attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderQuery = 6;
        /**
         * Font provider system font family attribute in the FontFamily array.
         */
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * Array of attributes for the FontFamilyFont element.
         */
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969316, 2130969326,
                2130969327, 2130969328, 2130970658};
        /**
         * Array of attributes for the FontFamily element.
         */
        public static int[] FontFamily = {2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
                2130969324, 2130969325};

        /**
         * Array of all Fragment.
         */
        public static int[] Fragment = {16842755, 16842960, 16842961};
        /**
         * Name attribute in the Fragment array.
         */
        public static int Fragment_android_name;
        /**
         * Tag attribute in the Fragment array.
         */
        public static int Fragment_android_tag = 2;
        /**
         * Id attribute in the Fragment array.
         */
        public static int Fragment_android_id = 1;

        /**
         * Array of all FragmentContainerView.
         */
        public static int[] FragmentContainerView = {16842755, 16842961};
        /**
         * Name attribute in the FragmentContainerView array.
         */
        public static int FragmentContainerView_android_name;
        /**
         * Tag attribute in the FragmentContainerView array.
         */
        public static int FragmentContainerView_android_tag = 1;
        /**
         * Array of all GradientColor.
         */
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Array of all GradientColorItem.
         */
        public static int[] GradientColorItem = {16843173, 16844052};

        /**
         * Center color attribute in the GradientColor array.
         */
        public static int GradientColor_android_centerColor = 7;
        /**
         * Center X attribute in the GradientColor array.
         */
        public static int GradientColor_android_centerX = 3;
        /**
         * Center Y attribute in the GradientColor array.
         */
        public static int GradientColor_android_centerY = 4;
        /**
         * End color attribute in the GradientColor array.
         */
        public static int GradientColor_android_endColor = 1;
        /**
         * End X attribute in the GradientColor array.
         */
        public static int GradientColor_android_endX = 10;
        /**
         * End Y attribute in the GradientColor array.
         */
        public static int GradientColor_android_endY = 11;
        /**
         * Gradient radius attribute in the GradientColor array.
         */
        public static int GradientColor_android_gradientRadius = 5;
        /**
         * Start color attribute in the GradientColor array.
         */
        public static int GradientColor_android_startColor;
        /**
         * Start X attribute in the GradientColor array.
         */
        public static int GradientColor_android_startX = 8;
        /**
         * Start Y attribute in the GradientColor array.
         */
        public static int GradientColor_android_startY = 9;
        /**
         * Tile mode attribute in the GradientColor array.
         */
        public static int GradientColor_android_tileMode = 6;

        /**
         * Type attribute in the GradientColor array.
         */
        public static int GradientColor_android_type = 2;

        /**
         * Color attribute in the GradientColorItem array.
         */
        public static int GradientColorItem_android_color;

        /**
         * Offset attribute in the GradientColorItem array.
         */
        public static int GradientColorItem_android_offset = 1;

        /**
         * Private constructor.
         */
        private styleable() { super(); }
    }
}
