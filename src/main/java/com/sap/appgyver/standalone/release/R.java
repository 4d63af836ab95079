package com.sap.appgyver.standalone.release;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bg=2131099690;
  }

  public static final class drawable {
    private drawable() {}

    public static int __node_modules_reactnavigation_drawer_lib_commonjs_views_assets_toggledrawericon=2131230763;
    public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_backicon=2131230764;
    public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask=2131230765;
    public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon=2131230766;
    public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon=2131230767;
    public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon=2131230768;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_back=2131230769;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_bottomvignette=2131230770;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_erroricon=2131230771;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_expand=2131230772;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_forward=2131230773;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_pause=2131230774;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_play=2131230775;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_rewind=2131230776;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_shrink=2131230777;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_topvignette=2131230778;
    public static int _orchestrapluginplayer_node_modules_reactnativemediaconsole_src_assets_img_volume=2131230779;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_bold=2131230780;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_italic=2131230781;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_link=2131230782;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_media=2131230783;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_ol=2131230784;
    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_img_icon_format_ul=2131230785;
    public static int arrow1=2131230869;
    public static int arrow2=2131230870;
    public static int arrow3=2131230871;
    public static int arrow4=2131230872;
    public static int arrow5=2131230873;
    public static int ic_logo=2131231117;
    public static int ic_stat_ic_notification=2131232081;
    public static int rn_edit_text_material=2131232300;
    public static int splash_background=2131232317;
  }

  public static final class id {
    private id() {}

    public static int alertTitle=2131361928;
    public static int buttonPanel=2131362026;
    public static int contentPanel=2131362120;
    public static int custom=2131362132;
    public static int customPanel=2131362133;
    public static int parentPanel=2131362625;
    public static int scrollIndicatorDown=2131362795;
    public static int scrollIndicatorUp=2131362796;
    public static int scrollView=2131362797;
    public static int spacer=2131362877;
    public static int textSpacerNoButtons=2131362963;
    public static int textSpacerNoTitle=2131362964;
    public static int titleDividerNoCustom=2131362985;
    public static int title_template=2131362986;
    public static int topPanel=2131362991;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=2131427422;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen=2131558570;
    public static int mtrl_alert_dialog=2131558615;
    public static int mtrl_alert_dialog_actions=2131558616;
    public static int mtrl_alert_dialog_title=2131558617;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=2131755008;
    public static int ic_launcher_round=2131755009;
    public static int splash_screen=2131755010;
  }

  public static final class raw {
    private raw() {}

    public static int _orchestrapluginrte_node_modules_sapappgyver_appgyverrnzssrte_src_editor=2131951616;
    public static int src_font_proxy=2131951620;
    public static int src_image_proxy=2131951621;
    public static int src_runtime=2131951622;
    public static int src_runtime_config=2131951623;
  }

  public static final class string {
    private string() {}

    public static int app_name=2132017217;
    public static int com_google_firebase_crashlytics_mapping_file_id=2132017335;
    public static int flag_secure=2132017540;
    public static int google_maps_api_key=2132017566;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=2132082703;
    public static int SplashTheme=2132083332;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config=2132213765;
  }
}
