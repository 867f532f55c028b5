package com.tornerel.ads.mediations;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130837505;
        public static final int fontProviderAuthority = 2130837506;
        public static final int fontProviderCerts = 2130837507;
        public static final int fontProviderFetchStrategy = 2130837508;
        public static final int fontProviderFetchTimeout = 2130837509;
        public static final int fontProviderPackage = 2130837510;
        public static final int fontProviderQuery = 2130837511;
        public static final int fontStyle = 2130837512;
        public static final int fontWeight = 2130837513;
    }

    public static final class bool {
        private bool() {
        }

        public static final int RELEASE_DISK_CACHE = 2130903040;
        public static final int USE_MD5_CHECK = 2130903041;
        public static final int abc_action_bar_embed_tabs = 2130903042;
    }

    public static final class color {
        private color() {
        }

        public static final int nath_ads_choc_button_bg_color = 2130968589;
        public static final int nath_ads_choc_button_text_color = 2130968590;
        public static final int notification_action_color_filter = 2130968591;
        public static final int notification_icon_bg_color = 2130968592;
        public static final int notification_material_background_media_default_color = 2130968593;
        public static final int primary_text_default_material_dark = 2130968594;
        public static final int ripple_material_light = 2130968595;
        public static final int secondary_text_default_material_dark = 2130968596;
        public static final int secondary_text_default_material_light = 2130968597;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int notification_action_icon_size = 2131034117;
        public static final int notification_action_text_size = 2131034118;
        public static final int notification_big_circle_margin = 2131034119;
        public static final int notification_content_margin_start = 2131034120;
        public static final int notification_large_icon_height = 2131034121;
        public static final int notification_large_icon_width = 2131034122;
        public static final int notification_main_column_padding_top = 2131034123;
        public static final int notification_media_narrow_margin = 2131034124;
        public static final int notification_right_icon_size = 2131034125;
        public static final int notification_right_side_padding_top = 2131034126;
        public static final int notification_small_icon_background_padding = 2131034127;
        public static final int notification_small_icon_size_as_large = 2131034128;
        public static final int notification_subtext_size = 2131034129;
        public static final int notification_top_pad = 2131034130;
        public static final int notification_top_pad_large_text = 2131034131;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_nath_ads_close = 2131099654;
        public static final int ic_nath_ads_feedback_back = 2131099655;
        public static final int ic_nath_ads_feedback_next = 2131099656;
        public static final int ic_nath_ads_leftback = 2131099657;
        public static final int ic_nath_ads_pause = 2131099658;
        public static final int ic_nath_ads_reload = 2131099659;
        public static final int ic_nath_ads_skip = 2131099660;
        public static final int ic_nath_ads_titlebar_close = 2131099661;
        public static final int ic_nath_ads_volume_off = 2131099662;
        public static final int ic_nath_ads_volume_on = 2131099663;
        public static final int ic_tornerel_ads_close = 2131099664;
        public static final int ic_tornerel_ads_comm_star = 2131099665;
        public static final int ic_tornerel_ads_comm_star_fill = 2131099666;
        public static final int ic_tornerel_ads_volume_off = 2131099667;
        public static final int ic_tornerel_ads_volume_on = 2131099668;
        public static final int ic_toutiao_pause_icon = 2131099669;
        public static final int nath_ads_advertise_text_bg = 2131099670;
        public static final int nath_ads_bottom_text_bg = 2131099671;
        public static final int nath_ads_circle_bg = 2131099672;
        public static final int nath_ads_close_titlebar = 2131099673;
        public static final int nath_ads_feedback_dialog_bg = 2131099674;
        public static final int nath_ads_feedback_text_bg = 2131099675;
        public static final int nath_ads_leftback_title = 2131099676;
        public static final int nath_ads_splash_text_bg = 2131099677;
        public static final int nath_ads_timer_bg = 2131099678;
        public static final int nath_ads_toast_text_bg = 2131099679;
        public static final int nath_ads_volume_bg = 2131099680;
        public static final int notification_action_background = 2131099681;
        public static final int notification_bg = 2131099682;
        public static final int notification_bg_low = 2131099683;
        public static final int notification_bg_low_normal = 2131099684;
        public static final int notification_bg_low_pressed = 2131099685;
        public static final int notification_bg_normal = 2131099686;
        public static final int notification_bg_normal_pressed = 2131099687;
        public static final int notification_icon_background = 2131099688;
        public static final int notification_template_icon_bg = 2131099689;
        public static final int notification_template_icon_low_bg = 2131099690;
        public static final int notification_tile_bg = 2131099691;
        public static final int notify_panel_notification_icon_bg = 2131099692;
        public static final int tornerel_ads_native_button_bg = 2131099693;
        public static final int tornerel_ads_nativead_card_bg = 2131099694;
        public static final int tornerel_ads_nativead_full_5_button_bg_no = 2131099695;
        public static final int tornerel_ads_nativead_full_5_button_bg_yes = 2131099696;
        public static final int tornerel_ads_ratingbar_progress = 2131099697;
        public static final int tornerel_ads_volume_bg = 2131099698;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131165184;
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165188;
        public static final int actions = 2131165189;
        public static final int async = 2131165202;
        public static final int blocking = 2131165204;
        public static final int cancel_action = 2131165206;
        public static final int choc_close_ads = 2131165210;
        public static final int choc_count_down = 2131165211;
        public static final int chronometer = 2131165212;
        public static final int custom_video_view = 2131165215;
        public static final int custom_video_view_mute = 2131165216;
        public static final int custom_video_view_replay = 2131165217;
        public static final int end_cover_view = 2131165219;
        public static final int end_padder = 2131165220;
        public static final int endcover_call_action = 2131165221;
        public static final int endcover_desc = 2131165222;
        public static final int endcover_icon = 2131165223;
        public static final int endcover_title = 2131165224;
        public static final int feedback_back = 2131165225;
        public static final int feedback_item_desc = 2131165226;
        public static final int feedback_item_go = 2131165227;
        public static final int feedback_list = 2131165228;
        public static final int feedback_title = 2131165229;
        public static final int forever = 2131165233;
        public static final int icon = 2131165234;
        public static final int icon_group = 2131165235;
        public static final int imageView_endCover = 2131165236;
        public static final int imageView_mute = 2131165237;
        public static final int imageview_close = 2131165238;
        public static final int info = 2131165239;
        public static final int italic = 2131165240;
        public static final int layout_adview = 2131165241;
        public static final int layout_bottom = 2131165242;
        public static final int layout_button = 2131165243;
        public static final int layout_card = 2131165244;
        public static final int layout_container = 2131165245;
        public static final int layout_info = 2131165246;
        public static final int layout_outer = 2131165247;
        public static final int layout_root = 2131165248;
        public static final int layout_scroll = 2131165249;
        public static final int layout_title = 2131165250;
        public static final int layout_top = 2131165251;
        public static final int line1 = 2131165253;
        public static final int line3 = 2131165254;
        public static final int media_actions = 2131165255;
        public static final int media_bottom_view = 2131165256;
        public static final int media_end_cover = 2131165257;
        public static final int media_video_loading = 2131165258;
        public static final int media_view_mute = 2131165259;
        public static final int media_view_pause = 2131165260;
        public static final int media_view_progress = 2131165261;
        public static final int media_view_videoView = 2131165262;
        public static final int ms_app_call_action = 2131165263;
        public static final int ms_app_description = 2131165264;
        public static final int ms_app_icon = 2131165265;
        public static final int ms_app_title = 2131165266;
        public static final int ms_bottom_view = 2131165267;
        public static final int ms_imageview_close = 2131165268;
        public static final int ms_imageview_close_click = 2131165269;
        public static final int ms_img_mute = 2131165270;
        public static final int ms_interstitial_bottom_view = 2131165271;
        public static final int ms_layout_root = 2131165272;
        public static final int ms_textView_feedback = 2131165273;
        public static final int ms_textView_skip = 2131165274;
        public static final int ms_textView_skip_click = 2131165275;
        public static final int ms_textView_time = 2131165276;
        public static final int nath_ads_texture_video_view = 2131165277;
        public static final int nath_video_view = 2131165278;
        public static final int none = 2131165282;
        public static final int normal = 2131165283;
        public static final int notification_background = 2131165284;
        public static final int notification_main_column = 2131165285;
        public static final int notification_main_column_container = 2131165286;
        public static final int progress_root = 2131165287;
        public static final int right_icon = 2131165289;
        public static final int right_side = 2131165290;
        public static final int roundProgressBar = 2131165291;
        public static final int splash_image_content = 2131165293;
        public static final int splash_layout_root = 2131165294;
        public static final int splash_skip = 2131165295;
        public static final int splash_time_view = 2131165296;
        public static final int status_bar_latest_event_content = 2131165298;
        public static final int tag_transition_group = 2131165300;
        public static final int tornerel_ads_native_adchoices_layout = 2131165302;
        public static final int tornerel_ads_native_advertiser_text = 2131165303;
        public static final int tornerel_ads_native_body_text = 2131165304;
        public static final int tornerel_ads_native_calltoaction_text = 2131165305;
        public static final int tornerel_ads_native_customview_1 = 2131165306;
        public static final int tornerel_ads_native_customview_2 = 2131165307;
        public static final int tornerel_ads_native_customview_3 = 2131165308;
        public static final int tornerel_ads_native_customview_4 = 2131165309;
        public static final int tornerel_ads_native_customview_5 = 2131165310;
        public static final int tornerel_ads_native_customview_6 = 2131165311;
        public static final int tornerel_ads_native_customview_7 = 2131165312;
        public static final int tornerel_ads_native_customview_8 = 2131165313;
        public static final int tornerel_ads_native_customview_9 = 2131165314;
        public static final int tornerel_ads_native_icon_layout = 2131165315;
        public static final int tornerel_ads_native_mediaview_layout = 2131165316;
        public static final int tornerel_ads_native_mixfull_close = 2131165317;
        public static final int tornerel_ads_native_price_text = 2131165318;
        public static final int tornerel_ads_native_rating_text = 2131165319;
        public static final int tornerel_ads_native_ratingbar = 2131165320;
        public static final int tornerel_ads_native_store_text = 2131165321;
        public static final int tornerel_ads_native_subtitle_text = 2131165322;
        public static final int tornerel_ads_native_title_text = 2131165323;
        public static final int text = 2131165324;
        public static final int text2 = 2131165325;
        public static final int textView_time = 2131165326;
        public static final int time = 2131165327;
        public static final int title = 2131165328;
        public static final int videoView = 2131165478;
        public static final int webView_content = 2131165479;
        public static final int webview_back = 2131165480;
        public static final int webview_colse = 2131165481;
        public static final int webview_title = 2131165482;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230721;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_nath_ads_feedback = 2131296256;
        public static final int activity_nath_ads_rewarded_fullscreen = 2131296257;
        public static final int activity_nath_ads_rewarded_vast = 2131296258;
        public static final int activity_nath_ads_webview = 2131296259;
        public static final int layout_nath_ads_custom_videoview = 2131296263;
        public static final int layout_nath_ads_feedback_item = 2131296264;
        public static final int layout_nath_ads_mediaview = 2131296265;
        public static final int layout_nath_ads_mute = 2131296266;
        public static final int layout_nath_ads_splash = 2131296267;
        public static final int layout_nath_ads_texture_videoview = 2131296268;
        public static final int layout_nath_ads_timer = 2131296269;
        public static final int layout_nath_ads_video_bottom_view = 2131296270;
        public static final int layout_nath_ads_video_end_view = 2131296271;
        public static final int notification_action = 2131296274;
        public static final int notification_action_tombstone = 2131296275;
        public static final int notification_media_action = 2131296276;
        public static final int notification_media_cancel_action = 2131296277;
        public static final int notification_template_big_media = 2131296278;
        public static final int notification_template_big_media_custom = 2131296279;
        public static final int notification_template_big_media_narrow = 2131296280;
        public static final int notification_template_big_media_narrow_custom = 2131296281;
        public static final int notification_template_custom_big = 2131296282;
        public static final int notification_template_icon_group = 2131296283;
        public static final int notification_template_lines_media = 2131296284;
        public static final int notification_template_media = 2131296285;
        public static final int notification_template_media_custom = 2131296286;
        public static final int notification_template_part_chronometer = 2131296287;
        public static final int notification_template_part_time = 2131296288;
        public static final int tornerel_ads_activity_mixfullad = 2131296289;
        public static final int tornerel_ads_activity_unity_splash = 2131296290;
        public static final int tornerel_ads_activity_vast = 2131296291;
        public static final int tornerel_ads_adapter_item = 2131296292;
        public static final int tornerel_ads_nativead_full_1 = 2131296293;
        public static final int tornerel_ads_nativead_full_2 = 2131296294;
        public static final int tornerel_ads_nativead_full_3 = 2131296295;
        public static final int tornerel_ads_nativead_full_4 = 2131296296;
        public static final int tornerel_ads_nativead_full_5 = 2131296297;
        public static final int tornerel_ads_nativead_full_land = 2131296298;
        public static final int tornerel_ads_nativead_large_1 = 2131296299;
        public static final int tornerel_ads_nativead_large_2 = 2131296300;
        public static final int tornerel_ads_nativead_large_3 = 2131296301;
        public static final int tornerel_ads_nativead_large_4 = 2131296302;
        public static final int tornerel_ads_nativead_large_land = 2131296303;
        public static final int tornerel_ads_nativead_medium = 2131296304;
        public static final int tornerel_ads_nativead_medium_land = 2131296305;
        public static final int tornerel_ads_nativead_small = 2131296306;
    }

    public static final class raw {
        private raw() {
        }

        public static final int keep = 2131427328;
    }

    public static final class string {
        private string() {
        }

        public static final int comm_no = 2131492904;
        public static final int comm_yes = 2131492905;
        public static final int nath_ads_ads_download_direct = 2131492908;
        public static final int nath_ads_ads_know_more = 2131492909;
        public static final int nath_ads_ads_name = 2131492910;
        public static final int nath_ads_ads_open_direct = 2131492911;
        public static final int nath_ads_ads_skip = 2131492912;
        public static final int nath_ads_feedback = 2131492913;
        public static final int nath_ads_feedback_back = 2131492914;
        public static final int nath_ads_feedback_post_again = 2131492915;
        public static final int nath_ads_feedback_select = 2131492916;
        public static final int nath_ads_feedback_thanks = 2131492917;
        public static final int status_bar_notification_info_overflow = 2131492921;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131558401;
        public static final int TextAppearance_Compat_Notification_Info = 2131558402;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558403;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558404;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558405;
        public static final int TextAppearance_Compat_Notification_Media = 2131558406;
        public static final int TextAppearance_Compat_Notification_Time = 2131558407;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558408;
        public static final int TextAppearance_Compat_Notification_Title = 2131558409;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558410;
        public static final int Widget_Compat_NotificationActionContainer = 2131558413;
        public static final int Widget_Compat_NotificationActionText = 2131558414;
        public static final int nath_ads_dialog_style = 2131558420;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{2130837506, 2130837507, 2130837508, 2130837509, 2130837510, 2130837511};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837505, 2130837512, 2130837513};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class xml {
        private xml() {
        }

        public static final int nath_ads_file_path = 2131689474;
        public static final int tiktok_file_paths = 2131689476;
        public static final int tiktok_network_security_config = 2131689477;
    }
}
