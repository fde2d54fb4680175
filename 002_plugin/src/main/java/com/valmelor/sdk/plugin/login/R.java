package com.valmelor.sdk.plugin.login;

public final class R {
    public static final class attr {
        /**
         * 设置一个FontFamily 字型.
         *
         * <p>This may be an @font resource reference or a font provider
         */
        public static final int font = 2130771968;
        /**
         * The authority of the Font Provider to be used for the request.
         */
        public static final int fontProviderAuthority = 2130771969;
        /**
         * The sets of hashes for the font provider to use when checking for the
         * authenticity of the client.
         */
        public static final int fontProviderCerts = 2130771970;
        /**
         * The strategy to be used when fetching font updates.
         */
        public static final int fontProviderFetchStrategy = 2130771971;
        /**
         * The timeout to be used when retrieving an update to a given
         * Font Provider in milliseconds.
         */
        public static final int fontProviderFetchTimeout = 2130771972;
        /**
         * The package for the Font Provider to be used for the request.
         */
        public static final int fontProviderPackage = 2130771973;
        /**
         * The query to be sent over to the Font Provider.
         */
        public static final int fontProviderQuery = 2130771974;
        /**
         * 在FontFamily中设置字体样式标记.
         *
         * <p>This may be one of the following
         * values: <code>normal (0), italic (1)</code>.
         */
        public static final int fontStyle = 2130771975;
        /**
         * Sets a font weight for this font in FontFamily. This value is an integer between 0 and 1000 where
         * 400 indicates normal and 700 indicates bold.
         */
        public static final int fontWeight = 2130771976;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int status_bar_notification_info_maxnum = 2131165185;
    }

    public static final class id {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int async = 2131099654;
        public static final int blocking = 2131099655;
        public static final int cancel_action = 2131099656;
        public static final int chronometer = 2131099657;
        public static final int end_padder = 2131099658;
        public static final int forever = 2131099659;
        public static final int icon = 2131099660;
        public static final int icon_group = 2131099661;
        public static final int info = 2131099662;
        public static final int italic = 2131099663;
        public static final int line1 = 2131099664;
        public static final int line3 = 2131099665;
        public static final int media_actions = 2131099666;
        public static final int normal = 2131099667;
        public static final int notification_background = 2131099668;
        public static final int notification_main_column = 2131099669;
        public static final int notification_main_column_container = 2131099670;
        public static final int right_icon = 2131099671;
        public static final int right_side = 2131099672;
        public static final int status_bar_latest_event_content = 2131099673;
        public static final int text = 2131099674;
        public static final int text2 = 2131099675;
        public static final int time = 2131099676;
        public static final int title = 2131099677;
        public static final int login;
        public static final int loginTrial;
        public static final int smsLogin;
        public static final int quickRegister;
        public static final int help;
        public static final int phoneIndicator;
        public static final int usernameIndicator;
        public static final int registerBtn;
        public static final int login_back;
        public static final int login_progress;
        public static final int login_submit;
        public static final int avatar = 1795424256;
        public static final int username = 1795424315;
        public static final int password = 1795424297;
        public static final int current = 1795424265;
        public static final int loginSwitchAccount;
        public static final int loginUsernameEdit;
        public static final int bindIgnore;
        public static final int bindMobile;
        public static final int loginForgetPwd;
        public static final int loginAlterPwd;
        public static final int successUsername;
        public static final int lastLogin = 1795424274;
        public static final int listView = 1795424275;
        public static final int plugin_login_container_parent;
        public static final int plugin_login_container = 1795424302;
        public static final int loginNameEdit;
        public static final int loginIdEdit;
        public static final int loginMobileEdit;
        public static final int loginSMSCodeEdit;
        public static final int loginSMSCode;
        public static final int floater_icon = 1795424270;
        public static final int floater_badge = 1795424267;
        public static final int floater_hide = 1795424269;
        public static final int floater_cancel = 1795424268;
        public static final int birth_avatar;
        public static final int game_name = 1795424271;
        public static final int floater_animation_image = 1795424266;
        public static final int tips_container = 1795424312;
        public static final int phoneTab = 1795424300;
        public static final int birth_image;
        public static final int birth_close;
        public static final int birth_greeting;
        public static final int birth_username;
        public static final int usernameTab = 1795424319;
        public static final int hiddenImageView = 1795424273;
        public static final int plugin_login_call_service;
        public static final int plugin_login_copy_wx;
        public static final int plugin_login_copy_qq;
        public static final int tips_card;
        public static final int login_card;
        public static final int user_agreement;
        public static final int login_close;
        public static final int login_success_card;
        public static final int login_username;
        public static final int usernameEditContainer;
        public static final int phoneLayout;
        public static final int usernameLayout;
        public static final int registerTabs;
        public static final int loggedUsers;
        public static final int loginPasswordEdit;
        public static final int back_login;
        public static final int user_agreement_check;
        public static final int notice_web;

        static {
            login = 1795424277;
            loginTrial = 1795424287;
            smsLogin = 1795424309;
            quickRegister = 1795424306;
            help = 1795424272;
            phoneIndicator = 1795424298;
            usernameIndicator = 1795424317;
            registerBtn = 1795424307;
            login_back = 1795424289;
            login_progress = 1795424292;
            login_submit = 1795424293;
            loginSwitchAccount = 1795424286;
            loginUsernameEdit = 1795424288;
            bindIgnore = 1795424258;
            bindMobile = 1795424259;
            loginForgetPwd = 1795424279;
            loginAlterPwd = 1795424278;
            successUsername = 1795424310;
            plugin_login_container_parent = 1795424303;
            loginNameEdit = 1795424282;
            loginIdEdit = 1795424280;
            loginMobileEdit = 1795424281;
            loginSMSCodeEdit = 1795424285;
            loginSMSCode = 1795424284;
            birth_avatar = 1795424260;
            birth_image = 1795424263;
            birth_close = 1795424261;
            birth_greeting = 1795424262;
            birth_username = 1795424264;
            plugin_login_call_service = 1795424301;
            plugin_login_copy_wx = 1795424305;
            plugin_login_copy_qq = 1795424304;
            tips_card = 1795424311;
            login_card = 1795424290;
            user_agreement = 1795424313;
            login_close = 1795424291;
            login_success_card = 1795424294;
            login_username = 1795424295;
            usernameEditContainer = 1795424316;
            phoneLayout = 1795424299;
            usernameLayout = 1795424318;
            registerTabs = 1795424308;
            loggedUsers = 1795424276;
            loginPasswordEdit = 1795424283;
            back_login = 1795424257;
            user_agreement_check = 1795424314;
            notice_web = 1795424296;
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int status_bar_notification_info_overflow = 2131296257;
        public static final int plugin_identity_digits = 1795555343;
        public static final int plugin_text_digits = 1795555358;
        public static final int plugin_number_digits = 1795555350;
        public static final int plugin_hint_user = 1795555341;
        public static final int plugin_hint_pwd = 1795555338;
        public static final int plugin_hint_get_sms_code = 1795555334;
        public static final int plugin_hint_sms_code = 1795555340;
        public static final int plugin_hint_phone_num = 1795555337;
        public static final int plugin_title_login = 1795555362;
        public static final int plugin_trial = 1795555366;
        public static final int plugin_sms_login = 1795555356;
        public static final int plugin_register = 1795555352;
        public static final int plugin_login = 1795555345;
        public static final int plugin_quick_register = 1795555351;
        public static final int plugin_title_register = 1795555364;
        public static final int plugin_title_phone_login = 1795555363;
        public static final int plugin_hint_username = 1795555342;
        public static final int plugin_hint_new_pwd = 1795555336;
        public static final int plugin_back_login = 1795555330;
        public static final int plugin_logging = 1795555344;
        public static final int plugin_login_auth = 1795555346;
        public static final int plugin_tip_notice = 1795555359;
        public static final int plugin_authentication_explain = 1795555329;
        public static final int plugin_title_remind_bind_mobile = 1795555365;
        public static final int plugin_title_bind_mobile = 1795555360;
        public static final int plugin_title_forget_pwd = 1795555361;
        public static final int plugin_fmt_birth_award_normal = 1795555331;
        public static final int plugin_fmt_birth_award_vip = 1795555332;
        public static final int plugin_hint_real_name = 1795555339;
        public static final int plugin_hint_id = 1795555335;
        public static final int plugin_forget_pwd = 1795555333;
        public static final int plugin_alter_pwd = 1795555328;
        public static final int plugin_sms_login_prefix = 1795555357;
        public static final int plugin_login_sms_tip = 1795555349;
        public static final int plugin_login_sms_get_failed = 1795555348;
        public static final int plugin_login_help = 1795555347;
        public static final int plugin_service_contact = 1795555355;
        public static final int plugin_register_phone = 1795555353;
        public static final int plugin_register_username = 1795555354;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903040;
        public static final int notification_icon_bg_color = 2130903041;
        public static final int notification_material_background_media_default_color = 2130903042;
        public static final int primary_text_default_material_dark = 2130903043;
        public static final int ripple_material_light = 2130903044;
        public static final int secondary_text_default_material_dark = 2130903045;
        public static final int secondary_text_default_material_light = 2130903046;
        public static final int login_grey_50 = 1795227652;
        public static final int login_grey_100 = 1795227648;
        public static final int login_grey_200 = 1795227649;
        public static final int login_grey_300 = 1795227650;
        public static final int login_grey_400 = 1795227651;
        public static final int login_grey_500 = 1795227653;
        public static final int login_grey_600 = 1795227654;
        public static final int login_grey_700 = 1795227655;
        public static final int login_grey_800 = 1795227656;
        public static final int login_grey_900 = 1795227657;
        public static final int plugin_color_register_tab = 1795227658;
        public static final int plugin_login_button_default = 1795227659;
        public static final int plugin_login_button_pressed = 1795227661;
        public static final int plugin_login_button_disable = 1795227660;
        public static final int plugin_login_text_color_primary = 1795227666;
        public static final int plugin_login_text_color_secondary = 1795227667;
        public static final int plugin_login_color_divider = 1795227664;
        public static final int plugin_login_color_primary = 1795227665;
        public static final int plugin_login_color_background = 1795227662;
        public static final int plugin_login_color_copy = 1795227663;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034112;
        public static final int notification_bg = 2131034113;
        public static final int notification_bg_low = 2131034114;
        public static final int notification_bg_low_normal = 2131034115;
        public static final int notification_bg_low_pressed = 2131034116;
        public static final int notification_bg_normal = 2131034117;
        public static final int notification_bg_normal_pressed = 2131034118;
        public static final int notification_icon_background = 2131034119;
        public static final int notification_template_icon_bg = 2131034120;
        public static final int notification_template_icon_low_bg = 2131034121;
        public static final int notification_tile_bg = 2131034122;
        public static final int notify_panel_notification_icon_bg = 2131034123;
        public static final int plugin_ic_id = 1795358744;
        public static final int plugin_ic_code = 1795358741;
        public static final int plugin_ic_phone = 1795358747;
        public static final int plugin_ic_register = 1795358748;
        public static final int plugin_ic_floater_hidden_normal = 1795358743;
        public static final int plugin_ic_floater_hidden_active = 1795358742;
        public static final int plugin_bg_floater_hidden = 1795358721;
        public static final int plugin_ic_auto_login = 1795358739;
        public static final int plugin_ic_auto_login_rotate = 1795358740;
        public static final int plugin_login_divider_offset_both_16 = 1795358759;
        public static final int plugin_login_edit_cursor = 1795358760;
        public static final int plugin_login_checked = 1795358757;
        public static final int plugin_login_uncheck = 1795358767;
        public static final int plugin_bg_login_success_tip = 1795358722;
        public static final int plugin_login_ic_logo = 1795358763;
        public static final int plugin_login_screenshot_logo = 1795358766;
        public static final int plugin_login_button_default = 1795358755;
        public static final int plugin_login_button_small = 1795358756;
        public static final int plugin_login_btn_positive = 1795358754;
        public static final int plugin_login_btn_negative = 1795358753;
        public static final int plugin_login_ic_close_white = 1795358762;
        public static final int plugin_login_ic_close = 1795358761;
        public static final int plugin_login_progress = 1795358764;
        public static final int plugin_login_agreement_check = 1795358752;
        public static final int plugin_login_screenshot_bg = 1795358765;
        public static final int plugin_birthday_1 = 1795358725;
        public static final int plugin_birthday_2 = 1795358726;
        public static final int plugin_birthday_3 = 1795358727;
        public static final int plugin_birth_anim = 1795358723;
        public static final int plugin_birth_close = 1795358724;
        public static final int plugin_floater_hide_tips_01 = 1795358732;
        public static final int plugin_floater_hide_tips_02 = 1795358733;
        public static final int plugin_floater_hide_tips_03 = 1795358734;
        public static final int plugin_floater_hide_tip_anim = 1795358731;
        public static final int plugin_ic_triangle = 1795358750;
        public static final int plugin_ic_arrow_down = 1795358737;
        public static final int plugin_ic_arrow_right = 1795358738;
        public static final int plugin_login_def_avatar = 1795358758;
        public static final int plugin_popup_users = 1795358768;
        public static final int plugin_ic_login_success = 1795358745;
        public static final int plugin_ic_username = 1795358751;
        public static final int plugin_ic_password = 1795358746;
        public static final int plugin_ic_trial = 1795358749;
        public static final int plugin_btn_sms = 1795358729;
        public static final int plugin_btn_copy = 1795358728;
        public static final int plugin_floater_tip_btn_ok = 1795358736;
        public static final int plugin_floater_tip_btn_cancel = 1795358735;
        public static final int plugin_badge_red = 1795358720;
        public static final int plugin_current_dot = 1795358730;
    }

    public static final class layout {
        public static final int notification_action = 2131230720;
        public static final int notification_action_tombstone = 2131230721;
        public static final int notification_media_action = 2131230722;
        public static final int notification_media_cancel_action = 2131230723;
        public static final int notification_template_big_media = 2131230724;
        public static final int notification_template_big_media_custom = 2131230725;
        public static final int notification_template_big_media_narrow = 2131230726;
        public static final int notification_template_big_media_narrow_custom = 2131230727;
        public static final int notification_template_custom_big = 2131230728;
        public static final int notification_template_icon_group = 2131230729;
        public static final int notification_template_lines_media = 2131230730;
        public static final int notification_template_media = 2131230731;
        public static final int notification_template_media_custom = 2131230732;
        public static final int notification_template_part_chronometer = 2131230733;
        public static final int notification_template_part_time = 2131230734;
        public static final int plugin_frag_auto_login = 1795489799;
        public static final int plugin_frag_login = 1795489804;
        public static final int plugin_frag_phone_login = 1795489807;
        public static final int plugin_act_login = 1795489794;
        public static final int plugin_frag_register = 1795489808;
        public static final int plugin_frag_login_help = 1795489805;
        public static final int plugin_frag_auth_tip = 1795489798;
        public static final int plugin_frag_notice_tip = 1795489806;
        public static final int plugin_frag_bind_mobile = 1795489800;
        public static final int plugin_frag_bind_mobile_tip = 1795489801;
        public static final int plugin_frag_bind_mobile_tip2 = 1795489802;
        public static final int plugin_frag_forget_pwd = 1795489803;
        public static final int plugin_act_birthday_tip = 1795489792;
        public static final int plugin_floater = 1795489795;
        public static final int plugin_floater_hide_tip = 1795489797;
        public static final int plugin_floater_hidden = 1795489796;
        public static final int plugin_act_logged_tips = 1795489793;
        public static final int plugin_item_logged_user = 1795489809;
        public static final int plugin_popup_logged_users = 1795489811;
        public static final int plugin_login_screenshot = 1795489810;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int notification_action_icon_size = 2130968581;
        public static final int notification_action_text_size = 2130968582;
        public static final int notification_big_circle_margin = 2130968583;
        public static final int notification_content_margin_start = 2130968584;
        public static final int notification_large_icon_height = 2130968585;
        public static final int notification_large_icon_width = 2130968586;
        public static final int notification_main_column_padding_top = 2130968587;
        public static final int notification_media_narrow_margin = 2130968588;
        public static final int notification_right_icon_size = 2130968589;
        public static final int notification_right_side_padding_top = 2130968590;
        public static final int notification_small_icon_background_padding = 2130968591;
        public static final int notification_small_icon_size_as_large = 2130968592;
        public static final int notification_subtext_size = 2130968593;
        public static final int notification_top_pad = 2130968594;
        public static final int notification_top_pad_large_text = 2130968595;
        public static final int plugin_login_success_width = 1795293184;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131361792;
        public static final int TextAppearance_Compat_Notification_Info = 2131361793;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361794;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361795;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361796;
        public static final int TextAppearance_Compat_Notification_Media = 2131361797;
        public static final int TextAppearance_Compat_Notification_Time = 2131361798;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361799;
        public static final int TextAppearance_Compat_Notification_Title = 2131361800;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361801;
        public static final int Widget_Compat_NotificationActionContainer = 2131361802;
        public static final int Widget_Compat_NotificationActionText = 2131361803;
        public static final int PluginLoginTheme = 1795620875;
        public static final int PluginLoginDialog = 1795620868;
        public static final int LoadingButton = 1795620864;
        public static final int LoginButton = 1795620865;
        public static final int LoginButton_Default = 1795620866;
        public static final int LoginButton_Small = 1795620867;
        public static final int PluginLoginEdit = 1795620869;
        public static final int PluginLoginEdit_Code = 1795620870;
        public static final int PluginLoginEdit_ID = 1795620871;
        public static final int PluginLoginEdit_Password = 1795620872;
        public static final int PluginLoginEdit_Phone = 1795620873;
        public static final int PluginLoginEdit_Username = 1795620874;
        public static final int PluginLoginTitle = 1795620876;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a FontFamily.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderAuthority fontProviderAuthority}</code></td><td>The authority of the Font Provider to be used for the request.</td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderCerts fontProviderCerts}</code></td><td>The sets of hashes for the font provider to use when checking for the authenticity of the client.</td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy fontProviderFetchStrategy}</code></td><td>The strategy to be used when fetching font updates.</td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout fontProviderFetchTimeout}</code></td><td>The timeout to be used when retrieving an update to a given Font Provider in milliseconds.</td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderPackage fontProviderPackage}</code></td><td>The package for the Font Provider to be used for the request.</td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderQuery fontProviderQuery}</code></td><td>The query to be sent over to the Font Provider.</td></tr>
         * </table>
         *
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
        /**
         * Attributes that can be used with a FontFamilyFont.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamilyFont_font font}</code></td><td>Sets a font resource.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontStyle fontStyle}</code></td><td>Sets a font style flag for this font in FontFamily.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontWeight fontWeight}</code></td><td>Sets a font weight for this font in FontFamily.</td></tr>
         * </table>
         *
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont = {2130771968, 2130771975, 2130771976};
        /**
         * <code>fontProviderAuthority</code>
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <code>fontProviderCerts</code>
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <code>fontProviderFetchStrategy</code>
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <code>fontProviderFetchTimeout</code>
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <code>fontProviderPackage</code>
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <code>fontProviderQuery</code>
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * <code>font</code>
         */
        public static final int FontFamilyFont_font = 0;
        /**
         * <code>fontStyle</code>
         */
        public static final int FontFamilyFont_fontStyle = 1;
        /**
         * <code>fontWeight</code>
         */
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
