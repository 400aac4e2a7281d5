package com.evdedex.delivery;

public final class R {
  private R() {}

  public static final class color {
    public static int blue = 0x7f06002b;
    public static int ic_launcher_background = 0x7f06010a;
    public static int primary_dark = 0x7f0603e0;
    private color() {}
  }

  public static final class drawable {
    public static int app_assets_images_iconlangar = 0x7f08008a;
    public static int app_assets_images_iconlangel = 0x7f08008b;
    public static int app_assets_images_iconlangen = 0x7f08008c;
    public static int app_assets_images_iconlanges = 0x7f08008d;
    public static int app_assets_images_iconlanghe = 0x7f08008e;
    public static int app_assets_images_iconlangru = 0x7f08008f;
    public static int app_assets_images_iconlanguk = 0x7f080090;
    public static int app_assets_images_productspecific_golda_goldadiscovericon = 0x7f080091;
    public static int app_assets_images_productspecific_golda_signin = 0x7f080092;
    public static int app_assets_images_productspecific_golda_signinse = 0x7f080093;
    public static int app_assets_images_productspecific_golda_signintext = 0x7f080094;
    public static int app_assets_images_productspecific_golda_walletinfo_walletbanner = 0x7f080095;
    public static int app_assets_images_productspecific_evdedex_omanpizzadeliveryicon = 0x7f080096;
    public static int app_assets_images_productspecific_shavarmabublil_shavarmabublildeliveryicon = 0x7f080097;
    public static int app_assets_images_productspecific_yamyam_yamyamdiscovericon = 0x7f080098;
    public static int app_assets_images_workaround_starempty = 0x7f080099;
    public static int app_assets_images_workaround_starfull = 0x7f08009a;
    public static int app_assets_images_workaround_starhalf = 0x7f08009b;
    public static int app_assets_images_workaround_starlesshalf = 0x7f08009c;
    public static int app_assets_images_workaround_starmorehalf = 0x7f08009d;
    public static int bootsplash = 0x7f0800ab;
    public static int gradient = 0x7f080139;
    public static int ic_launcher_background = 0x7f080191;
    public static int node_modules_reactnativemaplink_src_images_applemaps = 0x7f0801e3;
    public static int node_modules_reactnativemaplink_src_images_citymapper = 0x7f0801e4;
    public static int node_modules_reactnativemaplink_src_images_googlemaps = 0x7f0801e5;
    public static int node_modules_reactnativemaplink_src_images_kakaomap = 0x7f0801e6;
    public static int node_modules_reactnativemaplink_src_images_lyft = 0x7f0801e7;
    public static int node_modules_reactnativemaplink_src_images_mapycz = 0x7f0801e8;
    public static int node_modules_reactnativemaplink_src_images_moovit = 0x7f0801e9;
    public static int node_modules_reactnativemaplink_src_images_transit = 0x7f0801ea;
    public static int node_modules_reactnativemaplink_src_images_truckmap = 0x7f0801eb;
    public static int node_modules_reactnativemaplink_src_images_uber = 0x7f0801ec;
    public static int node_modules_reactnativemaplink_src_images_waze = 0x7f0801ed;
    public static int node_modules_reactnativemaplink_src_images_yandex = 0x7f0801ee;
    public static int node_modules_reactnativemaplink_src_images_yandexmaps = 0x7f0801ef;
    public static int node_modules_reactnativemaplink_src_images_yandextaxi = 0x7f0801f0;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f0801f1;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f0801f2;
    public static int rn_edit_text_material = 0x7f080207;
    public static int screen = 0x7f080209;
    private drawable() {}
  }

  public static final class id {
    public static int map = 0x7f0b0274;
    private id() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0c004d;
    private integer() {}
  }

  public static final class layout {
    public static int activity_maps = 0x7f0e0021;
    public static int launch_screen = 0x7f0e0075;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f110000;
    public static int ic_launcher_foreground = 0x7f110001;
    public static int ic_launcher_round = 0x7f110002;
    private mipmap() {}
  }

  public static final class raw {
    public static int evdedex_splash_animation = 0x7f130002;
    private raw() {}
  }

  public static final class string {
    public static int ANDROID_GOOGLE_MAPS_API_KEY = 0x7f140000;
    public static int IOS_GOOGLE_MAPS_API_KEY = 0x7f140001;
    public static int app_name = 0x7f14001f;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f14004f;
    public static int facebook_app_id = 0x7f1400c1;
    public static int facebook_client_token = 0x7f1400c2;
    public static int gcm_defaultSenderId = 0x7f1400c7;
    public static int google_api_key = 0x7f1400c8;
    public static int google_app_id = 0x7f1400c9;
    public static int google_crash_reporting_api_key = 0x7f1400ca;
    public static int google_maps_key = 0x7f1400cb;
    public static int google_storage_bucket = 0x7f1400cc;
    public static int project_id = 0x7f1401dc;
    public static int title_activity_maps = 0x7f1403d8;
    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f15000d;
    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f170007;
    public static int provider_paths = 0x7f170008;
    private xml() {}
  }
}
