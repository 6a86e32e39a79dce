package com.syvitia.common.lib;

/**
 * 定义SDK需要使用的资源id
 */
public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558634;


        public static final int status_bar_notification_info_overflow = 2131558789;

        private string() {
        }
    }

    public static final class drawable {
        public static final int ic_picture_loadfailed = 2131099868;
        public static final int ic_picture_loading = 2131099869;
        public static final int notification_action_background = 2131099903;
        public static final int notification_bg = 2131099904;
        public static final int notification_bg_low = 2131099905;
        public static final int notification_bg_low_normal = 2131099906;
        public static final int notification_bg_low_pressed = 2131099907;
        public static final int notification_bg_normal = 2131099908;
        public static final int notification_bg_normal_pressed = 2131099909;
        public static final int notification_icon_background = 2131099910;
        public static final int notification_template_icon_bg = 2131099912;
        public static final int notification_template_icon_low_bg = 2131099913;
        public static final int notification_tile_bg = 2131099914;
        public static final int notify_panel_notification_icon_bg = 2131099915;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165223;
        public static final int action_container = 2131165231;
        public static final int action_divider = 2131165233;
        public static final int action_image = 2131165234;
        public static final int action_text = 2131165240;
        public static final int actions = 2131165241;
        public static final int async = 2131165249;
        public static final int blocking = 2131165253;
        public static final int cancel_action = 2131165266;
        public static final int chronometer = 2131165273;
        public static final int end_padder = 2131165301;
        public static final int forever = 2131165308;
        public static final int icon = 2131165364;
        public static final int icon_group = 2131165365;
        public static final int info = 2131165372;
        public static final int italic = 2131165374;

        public static final int line1 = 2131165394;
        public static final int line3 = 2131165395;
        public static final int media_actions = 2131165399;
        public static final int message = 2131165400;
        public static final int normal = 2131165406;

        public static final int notification_background = 2131165407;
        public static final int notification_main_column = 2131165408;
        public static final int notification_main_column_container = 2131165409;
        public static final int right_icon = 2131165422;
        public static final int right_side = 2131165423;
        public static final int status_bar_latest_event_content = 2131165458;
        public static final int tag_transition_group = 2131165467;
        public static final int text = 2131165470;
        public static final int text2 = 2131165471;
        public static final int time = 2131165474;
        public static final int title = 2131165475;

        private id() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361836;
        public static final int notification_action_tombstone = 2131361837;
        public static final int notification_media_action = 2131361839;
        public static final int notification_media_cancel_action = 2131361840;
        public static final int notification_template_big_media = 2131361841;
        public static final int notification_template_big_media_custom = 2131361842;
        public static final int notification_template_big_media_narrow = 2131361843;
        public static final int notification_template_big_media_narrow_custom = 2131361844;
        public static final int notification_template_custom_big = 2131361845;

        public static final int notification_template_icon_group = 2131361846;
        public static final int notification_template_lines_media = 2131361847;
        public static final int notification_template_media = 2131361848;
        public static final int notification_template_media_custom = 2131361849;
        public static final int notification_template_part_chronometer = 2131361850;
        public static final int notification_template_part_time = 2131361851;

        private layout() {
        }
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131230722;


        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034211;
        public static final int compat_button_inset_vertical_material = 2131034212;
        public static final int compat_button_padding_horizontal_material = 2131034213;
        public static final int compat_button_padding_vertical_material = 2131034214;
        public static final int compat_control_corner_material = 2131034215;
        public static final int notification_action_icon_size = 2131034227;
        public static final int notification_action_text_size = 2131034228;
        public static final int notification_big_circle_margin = 2131034229;
        public static final int notification_content_margin_start = 2131034230;
        public static final int notification_large_icon_height = 2131034231;
        public static final int notification_large_icon_width = 2131034232;
        public static final int notification_main_column_padding_top = 2131034233;
        public static final int notification_media_narrow_margin = 2131034234;

        /**
         * 右侧图标的邊長。
         */
        public static final int notification_right_icon_size = 2131034235;
        public static final int notification_right_side_padding_top = 2131034236;
        public static final int notification_small_icon_background_padding = 2131034237;
        public static final int notification_small_icon_size_as_large = 2131034238;
        public static final int notification_subtext_size = 2131034239;
        public static final int notification_top_pad = 2131034240;
        public static final int notification_top_pad_large_text = 2131034241;

        private dimen() {
        }
    }

    public static final class color {

        public static final int primary_text_default_material_dark = 2130968712;
        public static final int secondary_text_default_material_dark = 2130968718;


        public static final int secondary_text_default_material_light = 2130968719;

        public static final int notification_action_color_filter = 2130968705;
        public static final int notification_icon_bg_color = 2130968706;


        public static final int ripple_material_light = 2130968717;



        public static final int notification_material_background_media_default_color = 2130968707;

        private color() {
        }

    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130837665, 2130837666, 2130837667, 2130837668, 2130837669, 2130837670};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837663, 2130837671, 2130837672, 2130837673, 2130837817};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

    public static final class attr {
        public static final int font = 2130837663;
        public static final int fontProviderAuthority = 2130837665;
        public static final int fontProviderCerts = 2130837666;
        public static final int fontProviderFetchStrategy = 2130837667;
        public static final int fontProviderFetchTimeout = 2130837668;
        public static final int fontProviderPackage = 2130837669;
        public static final int fontProviderQuery = 2130837670;
        public static final int fontStyle = 2130837671;

        public static final int fontWeight = 2130837673;

        private attr() {
        }
    }

    public static final class style {

        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 2131623941;

        /**
         * Application theme.
         */
        public static final int AppTheme = 2131623942;
        public static final int TextAppearance_Compat_Notification = 2131624182;
        public static final int TextAppearance_Compat_Notification_Info = 2131624183;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624184;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624185;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624186;
        public static final int TextAppearance_Compat_Notification_Media = 2131624187;
        public static final int TextAppearance_Compat_Notification_Time = 2131624188;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624189;
        public static final int TextAppearance_Compat_Notification_Title = 2131624190;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624191;
        public static final int Widget_Compat_NotificationActionContainer = 2131624301;
        public static final int Widget_Compat_NotificationActionText = 2131624302;

        private style() {
        }
    }
}
