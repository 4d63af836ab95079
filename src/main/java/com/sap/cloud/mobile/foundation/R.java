package com.sap.cloud.mobile.foundation;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int foundation_webview_navigation_background_color = 2130969350;
    }

    public static final class color {
        private color() {}

        public static int dialog_background_color = 2131099821;
        public static int dialog_base_text = 2131099822;
        public static int dialog_colorAccent = 2131099823;
        public static int dialog_text_color = 2131099824;
        public static int slightly_darker_grey = 2131101036;
        public static int webview_bac = 2131101109;
    }

    public static final class dimen {
        private dimen() {}

        public static int address_url_font_size = 2131165267;
        public static int body1_text_size = 2131165322;
        public static int h1_text_size = 2131165661;
        public static int h2_text_size = 2131165663;
        public static int touch_target_height = 2131166873;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_keyboard_arrow_left = 2131231111;
        public static int ic_keyboard_arrow_left_disabled = 2131231112;
        public static int ic_keyboard_arrow_right = 2131231113;
        public static int ic_keyboard_arrow_right_disabled = 2131231114;
        public static int selector_webview_navigation_next = 2131232312;
        public static int selector_webview_navigation_pre = 2131232313;
    }

    public static final class id {
        private id() {}

        public static int password = 2131362631;
        public static int username = 2131363032;
        public static int webview = 2131363048;
    }

    public static final class layout {
        private layout() {}

        public static int activity_user_logout = 2131558452;
        public static int activity_webview = 2131558453;
        public static int dialog_credentials = 2131558506;
        public static int dialog_input_credentials = 2131558507;
    }

    public static final class string {
        private string() {}

        public static int app_config_format_not_support = 2132017211;
        public static int app_config_invalid_property = 2132017212;
        public static int app_config_invalid_public_key = 2132017213;
        public static int app_config_invalid_simplified_qrcode = 2132017214;
        public static int app_config_missing_property = 2132017215;
        public static int app_config_signature_verify_fail = 2132017216;
        public static int authentication_required = 2132017245;
        public static int basic_auth_message = 2132017254;
        public static int cancel = 2132017289;
        public static int cert_authentication_failed = 2132017318;
        public static int cert_choose_alert = 2132017319;
        public static int cert_file_type_error = 2132017320;
        public static int cert_init_failed = 2132017321;
        public static int cert_input_passcode = 2132017322;
        public static int cert_password_required = 2132017323;
        public static int error_empty_app_config_string = 2132017420;
        public static int hintPassword = 2132017579;
        public static int log_in = 2132017621;
        public static int log_retry_too_many_times = 2132017622;
        public static int password = 2132017873;
        public static int push_badge_channel_description = 2132017921;
        public static int push_badge_channel_name = 2132017922;
        public static int push_channel_id = 2132017923;
        public static int push_channel_name = 2132017924;
        public static int push_error = 2132017925;
        public static int push_invalid_push_format = 2132017926;
        public static int push_message = 2132017927;
        public static int push_text = 2132017928;
        public static int push_token_upload_failed_detail = 2132017929;
        public static int sdk_unknown_error = 2132017970;
        public static int theme_file_unzip_failure = 2132018031;
        public static int theme_not_available = 2132018032;
        public static int theme_not_modified_response = 2132018033;
        public static int theme_response_body_empty = 2132018034;
        public static int theme_zip_path_traversal_vulnerability = 2132018035;
        public static int usage_upload_empty_data = 2132018075;
        public static int usage_upload_failed_message = 2132018076;
        public static int usage_upload_too_frequent = 2132018077;
        public static int user_session_not_match = 2132018084;
        public static int username = 2132018086;
    }

    public static final class style {
        private style() {}

        public static int AlertDialogBodyStyle = 2132082690;
        public static int AlertDialogTitleStyle = 2132082691;
        public static int Body1 = 2132082985;
        public static int Body1_TextAppearance = 2132082986;
        public static int Certificate_Dialog = 2132082993;
        public static int Certificate_Input_EditText = 2132082994;
        public static int DialogButtonStyle = 2132083001;
        public static int H1 = 2132083141;
        public static int H1_TextAppearance = 2132083142;
        public static int H2 = 2132083143;
        public static int H2_TextAppearance = 2132083144;
        public static int WebView_Theme = 2132083820;
    }
}
