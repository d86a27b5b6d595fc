package com.synezo.rycos;

public final class R {
    private R() {}

    public static final class attr {
        public static int fullscreenBackgroundColor = 2130969116;
        public static int fullscreenTextColor = 2130969117;
        private attr() {}

    }

    public static final class color {
        public static int background_dark = 2131099678;
        public static int background_light = 2131099681;
        public static int black = 2131099685;
        public static int black_overlay = 2131099686;
        public static int border_light = 2131099687;
        public static int bottom_nav_item_color = 2131099688;
        public static int card_surface = 2131099701;
        public static int chat_bubble_received = 2131099706;
        public static int chat_input_bg = 2131099707;
        public static int chat_input_hint = 2131099708;
        public static int divider_color = 2131099765;
        public static int error_red = 2131099768;
        public static int ic_launcher_rycos_background = 2131099774;
        public static int light_blue_600 = 2131099775;
        public static int light_blue_900 = 2131099776;
        public static int light_blue_A200 = 2131099777;
        public static int light_blue_A400 = 2131099778;
        public static int m3_error_container = 2131099820;
        public static int m3_surface = 2131100029;
        public static int m3_surface_variant = 2131100030;
        public static int onBackground = 2131100439;
        public static int onError = 2131100440;
        public static int onPrimary = 2131100441;
        public static int onSurface = 2131100442;
        public static int primary_blue = 2131100443;
        public static int primary_blue_dark = 2131100444;
        public static int primary_red = 2131100449;
        public static int sb_techbay_blue = 2131100456;
        public static int sb_techbay_burgundy = 2131100457;
        public static int sb_techbay_dark_red = 2131100458;
        public static int sb_techbay_light_blue = 2131100459;
        public static int sb_techbay_red = 2131100460;
        public static int selector_primary_button_bg = 2131100465;
        public static int selector_primary_button_text = 2131100466;
        public static int success_green = 2131100468;
        public static int text_primary = 2131100476;
        public static int text_secondary = 2131100477;
        public static int text_white = 2131100478;
        public static int warning_amber = 2131100482;
        public static int white = 2131100483;
        private color() {}

    }

    public static final class dimen {
        public static int fragment_padding = 2131166094;
        private dimen() {}

    }

    public static final class drawable {
        public static int badge_lan_bg = 2131230844;
        public static int bg_badge_rounded = 2131230845;
        public static int bg_pulse_circle = 2131230846;
        public static int bg_status_dot = 2131230847;
        public static int button_outline_style = 2131230856;
        public static int button_primary_style = 2131230857;
        public static int button_primary_style_pressed = 2131230858;
        public static int circle_dot = 2131230860;
        public static int circle_red_border = 2131230861;
        public static int error_background = 2131230887;
        public static int ic_launcher_background = 2131230907;
        public static int ic_launcher_foreground = 2131230908;
        public static int ic_logo_sb = 2131230909;
        public static int ic_notification = 2131230917;
        public static int ic_sb_header_logo = 2131230918;
        public static int ic_send = 2131230920;
        public static int ic_stat_name = 2131230921;
        public static int input_bg_chat = 2131230923;
        public static int input_bg_dark = 2131230924;
        public static int lucide_battery_plus = 2131230925;
        public static int lucide_bell_ring = 2131230926;
        public static int lucide_camera = 2131230927;
        public static int lucide_cloud_check = 2131230928;
        public static int lucide_edit = 2131230929;
        public static int lucide_ethernet_port = 2131230930;
        public static int lucide_eye_off = 2131230931;
        public static int lucide_help_circle = 2131230932;
        public static int lucide_home = 2131230933;
        public static int lucide_key = 2131230934;
        public static int lucide_layers = 2131230935;
        public static int lucide_play = 2131230936;
        public static int lucide_printer = 2131230937;
        public static int lucide_qr_code = 2131230938;
        public static int lucide_receipt_text = 2131230939;
        public static int lucide_refresh_cw = 2131230940;
        public static int lucide_shield_check = 2131230941;
        public static int lucide_toggle_left = 2131230942;
        public static int lucide_wallet_cards = 2131230943;
        public static int rounded_badge = 2131231021;
        public static int success_bg = 2131231023;
        private drawable() {}

    }

    public static final class font {
        public static int exo2_bold = 2131296256;
        public static int exo2_medium = 2131296257;
        public static int exo2_regular = 2131296258;
        public static int font_exo2 = 2131296259;
        private font() {}

    }

    public static final class id {
        public static int actionButton = 2131361841;
        public static int action_gateway_to_onboarding = 2131361856;
        public static int action_home_to_onboarding = 2131361857;
        public static int action_onboarding_to_home = 2131361864;
        public static int apiStatusText = 2131361885;
        public static int appHeader = 2131361886;
        public static int appLinkStatusText = 2131361887;
        public static int backButton = 2131361901;
        public static int badge_aplikasa_requirement = 2131361902;
        public static int badge_aplikasa_status = 2131361903;
        public static int badge_printer_requirement = 2131361904;
        public static int badge_printer_status = 2131361905;
        public static int badge_worldline_requirement = 2131361906;
        public static int badge_worldline_status = 2131361907;
        public static int batteryOptStatusText = 2131361912;
        public static int bottom_navigation = 2131361919;
        public static int btnBack = 2131361924;
        public static int btnClaim = 2131361925;
        public static int btnClose = 2131361926;
        public static int btnEnterCoupon = 2131361927;
        public static int btnPair = 2131361928;
        public static int btnPortalPairing = 2131361929;
        public static int btnPrint = 2131361930;
        public static int btnRePair = 2131361931;
        public static int btnRefreshLicense = 2131361932;
        public static int btnScanQrCoupon = 2131361933;
        public static int btnSkipToLegacy = 2131361934;
        public static int btnUnpair = 2131361935;
        public static int btn_disable_battery_opt = 2131361936;
        public static int btn_edit_friendly_name = 2131361937;
        public static int btn_grant_camera = 2131361938;
        public static int btn_grant_notif = 2131361939;
        public static int btn_hide_home = 2131361940;
        public static int btn_install_aplikasa = 2131361941;
        public static int btn_install_worldline_demo = 2131361942;
        public static int btn_install_worldline_prod = 2131361943;
        public static int btn_onboarding_back = 2131361944;
        public static int btn_onboarding_install_aplikasa = 2131361945;
        public static int btn_onboarding_install_worldline = 2131361946;
        public static int btn_onboarding_next = 2131361947;
        public static int btn_onboarding_pair = 2131361948;
        public static int btn_refresh_home = 2131361949;
        public static int btn_save_onboarding_name = 2131361950;
        public static int btn_settings_aplikasa = 2131361951;
        public static int btn_settings_printer = 2131361952;
        public static int btn_settings_worldline = 2131361953;
        public static int bubbleReceived = 2131361954;
        public static int bubbleSent = 2131361955;
        public static int cardPin = 2131361961;
        public static int cardStatus = 2131361962;
        public static int card_aplikasa = 2131361964;
        public static int card_aplikasa_password_info = 2131361965;
        public static int card_claimed_license_onboarding = 2131361966;
        public static int card_company_info = 2131361967;
        public static int card_friendly_name = 2131361969;
        public static int card_gateway_buy = 2131361970;
        public static int card_gateway_configure = 2131361971;
        public static int card_gateway_demo = 2131361972;
        public static int card_license_status = 2131361973;
        public static int card_onboarding_aplikasa = 2131361974;
        public static int card_onboarding_worldline = 2131361975;
        public static int card_pairing_info = 2131361976;
        public static int card_portal_instructions = 2131361977;
        public static int card_printer = 2131361978;
        public static int card_service_status = 2131361981;
        public static int card_worldline = 2131361982;
        public static int card_worldline_tid_info = 2131361983;
        public static int cb_accept_privacy = 2131361985;
        public static int cb_accept_terms = 2131361986;
        public static int chatButton = 2131361995;
        public static int chatHeader = 2131361996;
        public static int chatRecyclerView = 2131361997;
        public static int chatSubtitle = 2131361998;
        public static int clearChatButton = 2131362003;
        public static int countdownProgressBar = 2131362025;
        public static int emailProgressBar = 2131362081;
        public static int emailStatusTextView = 2131362082;
        public static int errorCard = 2131362090;
        public static int errorCodeText = 2131362091;
        public static int errorDetailsText = 2131362092;
        public static int etCoupon = 2131362097;
        public static int etPin = 2131362098;
        public static int et_aplikasa_password = 2131362099;
        public static int et_onboarding_custom_name = 2131362100;
        public static int et_onboarding_pin = 2131362101;
        public static int et_worldline_tid = 2131362102;
        public static int fullscreen_content = 2131362130;
        public static int fullscreen_content_controls = 2131362131;
        public static int grid_connections = 2131362145;
        public static int hideButton = 2131362150;
        public static int indicator_step_0 = 2131362170;
        public static int indicator_step_1 = 2131362171;
        public static int indicator_step_2 = 2131362172;
        public static int indicator_step_3 = 2131362173;
        public static int indicator_step_4 = 2131362174;
        public static int infoCard = 2131362176;
        public static int inputBar = 2131362177;
        public static int integrityStatusTextView = 2131362181;
        public static int ivQrCode = 2131362187;
        public static int iv_aplikasa_icon = 2131362188;
        public static int iv_printer_icon = 2131362189;
        public static int iv_worldline_icon = 2131362190;
        public static int layout_gateway_header = 2131362195;
        public static int layout_grid_header = 2131362196;
        public static int layout_pairing_progress = 2131362197;
        public static int layout_step_0 = 2131362200;
        public static int layout_step_1 = 2131362201;
        public static int layout_step_2 = 2131362202;
        public static int layout_step_3 = 2131362203;
        public static int layout_step_4 = 2131362204;
        public static int licenseButton = 2131362208;
        public static int licenseTierBadge = 2131362209;
        public static int licenseValidUntilText = 2131362210;
        public static int loadingContainer = 2131362217;
        public static int logoImage = 2131362219;
        public static int logsScrollView = 2131362220;
        public static int logsTextView = 2131362221;
        public static int main_container = 2131362224;
        public static int messageInput = 2131362259;
        public static int mqttStatusText = 2131362269;
        public static int nav_graph = 2131362295;
        public static int nav_host_fragment = 2131362296;
        public static int navigation_demo = 2131362304;
        public static int navigation_gateway = 2131362305;
        public static int navigation_help = 2131362307;
        public static int navigation_home = 2131362308;
        public static int navigation_integrations = 2131362309;
        public static int navigation_license = 2131362310;
        public static int navigation_onboarding = 2131362311;
        public static int onboarding_navigation_container = 2131362329;
        public static int onboarding_progress_container = 2131362330;
        public static int pairingStatusDot = 2131362349;
        public static int pairingStatusText = 2131362350;
        public static int pairingTokenHintText = 2131362351;
        public static int pb_countdown_home = 2131362364;
        public static int peerCountText = 2131362366;
        public static int peersContainer = 2131362367;
        public static int peersScrollView = 2131362368;
        public static int portalDot = 2131362374;
        public static int portalStatusBadge = 2131362375;
        public static int progressBar = 2131362381;
        public static int progressClaim = 2131362382;
        public static int progressPair = 2131362383;
        public static int retryButton = 2131362406;
        public static int scanPeersButton = 2131362420;
        public static int sectionCoupon = 2131362442;
        public static int sendButton = 2131362446;
        public static int sendEmailButton = 2131362447;
        public static int senderName = 2131362448;
        public static int serviceStatusCard = 2131362449;
        public static int serviceUptimeText = 2131362450;
        public static int statusCard = 2131362494;
        public static int statusDot = 2131362495;
        public static int statusTitle = 2131362496;
        public static int status_dot = 2131362497;
        public static int status_dot_container = 2131362498;
        public static int status_pulse = 2131362501;
        public static int step_content_frame = 2131362502;
        public static int switch_service = 2131362508;
        public static int systemMessage = 2131362509;
        public static int targetDeviceInput = 2131362525;
        public static int textReceived = 2131362530;
        public static int textSent = 2131362531;
        public static int tilCoupon = 2131362549;
        public static int tilPin = 2131362550;
        public static int til_aplikasa_password = 2131362551;
        public static int til_onboarding_name = 2131362552;
        public static int til_onboarding_pin = 2131362553;
        public static int til_worldline_tid = 2131362554;
        public static int timeReceived = 2131362556;
        public static int timeSent = 2131362557;
        public static int transportBadge = 2131362582;
        public static int transportReceived = 2131362583;
        public static int transportSent = 2131362584;
        public static int tvCashRegisterId = 2131362586;
        public static int tvClaimed = 2131362587;
        public static int tvCompanyInfo = 2131362588;
        public static int tvCompanyName = 2131362589;
        public static int tvCompanyNameLabel = 2131362590;
        public static int tvCompanyNip = 2131362591;
        public static int tvCompanyNipLabel = 2131362592;
        public static int tvCouponError = 2131362593;
        public static int tvCouponStatus = 2131362594;
        public static int tvError = 2131362595;
        public static int tvExternalRef = 2131362596;
        public static int tvGrossAmount = 2131362597;
        public static int tvInstallationId = 2131362598;
        public static int tvInstallationIdLicense = 2131362599;
        public static int tvIssuerNip = 2131362600;
        public static int tvJpkId = 2131362601;
        public static int tvPortalStatus = 2131362602;
        public static int tvReceiptDate = 2131362603;
        public static int tvReceiptNumber = 2131362604;
        public static int tvRegistering = 2131362605;
        public static int tvStatusInfo = 2131362606;
        public static int tvStatusLabel = 2131362607;
        public static int tvTimer = 2131362608;
        public static int tvTitle = 2131362609;
        public static int tvVatAmount = 2131362610;
        public static int tv_aplikasa_package = 2131362611;
        public static int tv_aplikasa_title = 2131362612;
        public static int tv_app_version = 2131362613;
        public static int tv_claimed_company_address = 2131362614;
        public static int tv_claimed_company_contact = 2131362615;
        public static int tv_claimed_company_name = 2131362616;
        public static int tv_claimed_company_nip = 2131362617;
        public static int tv_claimed_license_tier = 2131362618;
        public static int tv_claimed_paired_at = 2131362619;
        public static int tv_device_id = 2131362620;
        public static int tv_friendly_label = 2131362621;
        public static int tv_friendly_name = 2131362622;
        public static int tv_grid_title = 2131362623;
        public static int tv_integrations_desc = 2131362624;
        public static int tv_integrations_title = 2131362625;
        public static int tv_license_title = 2131362626;
        public static int tv_link_privacy = 2131362627;
        public static int tv_link_terms = 2131362628;
        public static int tv_onboarding_aplikasa_ver = 2131362629;
        public static int tv_onboarding_install_id = 2131362630;
        public static int tv_onboarding_integrations_desc = 2131362631;
        public static int tv_onboarding_no_apps_needed = 2131362632;
        public static int tv_onboarding_pair_desc = 2131362633;
        public static int tv_onboarding_pair_subtitle = 2131362634;
        public static int tv_onboarding_step_title = 2131362635;
        public static int tv_onboarding_worldline_ver = 2131362636;
        public static int tv_pairing_polling_status = 2131362637;
        public static int tv_permission_battery_status = 2131362638;
        public static int tv_permission_camera_status = 2131362639;
        public static int tv_permission_notif_status = 2131362640;
        public static int tv_portal_instruction_step_3 = 2131362641;
        public static int tv_printer_desc_subtitle = 2131362642;
        public static int tv_printer_title = 2131362643;
        public static int tv_service_status = 2131362644;
        public static int tv_service_title = 2131362645;
        public static int tv_status_battery = 2131362646;
        public static int tv_status_ktor = 2131362647;
        public static int tv_status_lan = 2131362648;
        public static int tv_status_mqtt = 2131362649;
        public static int tv_worldline_package = 2131362650;
        public static int tv_worldline_title = 2131362651;
        public static int webView = 2131362671;
        private id() {}

    }

    public static final class layout {
        public static int activity_bridge = 2131558428;
        public static int activity_link = 2131558431;
        public static int activity_main = 2131558432;
        public static int activity_receipt_qr = 2131558433;
        public static int dialog_aplikasa_settings = 2131558452;
        public static int dialog_worldline_settings = 2131558453;
        public static int fragment_chat = 2131558456;
        public static int fragment_demo = 2131558457;
        public static int fragment_diagnostic = 2131558458;
        public static int fragment_gateway = 2131558459;
        public static int fragment_help = 2131558460;
        public static int fragment_home = 2131558461;
        public static int fragment_installation = 2131558464;
        public static int fragment_integrations = 2131558465;
        public static int fragment_license = 2131558466;
        public static int fragment_onboarding = 2131558467;
        public static int fragment_portal_pairing = 2131558468;
        public static int fragment_service_disabled = 2131558469;
        public static int fragment_service_enabled = 2131558470;
        public static int fragment_service_error = 2131558471;
        public static int fragment_service_impossible = 2131558472;
        public static int fragment_service_starting = 2131558473;
        public static int item_chat_message = 2131558476;
        private layout() {}

    }

    public static final class menu {
        public static int bottom_navigation_menu = 2131689472;
        private menu() {}

    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground_rycos = 2131755009;
        public static int ic_launcher_round = 2131755010;
        public static int ic_launcher_rycos = 2131755011;
        public static int ic_launcher_rycos_round = 2131755012;
        private mipmap() {}

    }

    public static final class navigation {
        public static int nav_graph = 2131820545;
        private navigation() {}

    }

    public static final class string {
        public static int IMEI_desc = 2131951616;
        public static int IMEI_empty = 2131951617;
        public static int IMEI_tittle = 2131951618;
        public static int Service_hiden = 2131951619;
        public static int Service_stopped = 2131951620;
        public static int Starting_text = 2131951621;
        public static int WkfVendorId = 2131951622;
        public static int activity_intent_filter_action = 2131951650;
        public static int app_name = 2131951654;
        public static int button_again = 2131951665;
        public static int button_off = 2131951666;
        public static int button_on = 2131951667;
        public static int company_email = 2131951700;
        public static int company_name = 2131951701;
        public static int company_phone = 2131951702;
        public static int company_website = 2131951703;
        public static int datawedge_intent_key_data = 2131951708;
        public static int datawedge_intent_key_label_type = 2131951709;
        public static int datawedge_intent_key_source = 2131951710;
        public static int dummy_button = 2131951723;
        public static int dummy_content = 2131951724;
        public static int error_E001 = 2131951725;
        public static int error_E1002 = 2131951726;
        public static int error_code_E1002 = 2131951728;
        public static int error_details = 2131951729;
        public static int error_text = 2131951731;
        public static int error_text2 = 2131951732;
        public static int error_text_E1002 = 2131951733;
        public static int foreground_service_notification_channel_general_name = 2131951747;
        public static int foreground_service_notification_description = 2131951748;
        public static int foreground_service_notification_title = 2131951749;
        public static int hide_app_text = 2131951753;
        public static int label_status = 2131951766;
        public static int license_apptype_label = 2131951767;
        public static int license_btn_back = 2131951768;
        public static int license_btn_open = 2131951769;
        public static int license_btn_refresh = 2131951770;
        public static int license_btn_refreshing = 2131951771;
        public static int license_btn_repair = 2131951772;
        public static int license_pairing_section_title = 2131951773;
        public static int license_pairing_status_none = 2131951774;
        public static int license_pairing_status_ok = 2131951775;
        public static int license_screen_title = 2131951776;
        public static int license_section_title = 2131951777;
        public static int license_token_label = 2131951778;
        public static int license_valid_until_label = 2131951779;
        public static int logo_description = 2131951781;
        public static int main_company_name = 2131951798;
        public static int main_info = 2131951799;
        public static int main_text_icon_mail = 2131951800;
        public static int main_text_icon_tel = 2131951801;
        public static int main_text_icon_web = 2131951802;
        public static int running_service = 2131951915;
        public static int rycosapi_service = 2131951916;
        public static int sbKey = 2131951917;
        public static int sbUrl = 2131951918;
        public static int serial_empty = 2131951928;
        public static int serial_number_tittle = 2131951929;
        public static int serial_numberdesc = 2131951930;
        public static int service_off = 2131951931;
        public static int stage_int_on = 2131951935;
        public static int starting_service = 2131951936;
        public static int status_api_counts = 2131951937;
        public static int status_api_label = 2131951938;
        public static int status_applink_label = 2131951939;
        public static int status_conn_integration = 2131951941;
        public static int status_conn_off = 2131951942;
        public static int status_conn_on = 2131951943;
        public static int status_error = 2131951944;
        public static int status_init = 2131951945;
        public static int status_license_label = 2131951946;
        public static int status_license_none = 2131951947;
        public static int status_license_rycos = 2131951948;
        public static int status_license_rycos_aplikasa = 2131951949;
        public static int status_license_rycos_full = 2131951950;
        public static int status_license_rycos_worldline = 2131951951;
        public static int status_mqtt_connected = 2131951952;
        public static int status_mqtt_disconnected = 2131951953;
        public static int status_mqtt_label = 2131951954;
        public static int status_uptime = 2131951955;
        public static int stopping_service = 2131951956;
        public static int textbuttonsetupNP = 2131951960;
        public static int textbuttonstart = 2131951961;
        public static int textbuttonstop = 2131951962;
        public static int textinfomain = 2131951963;
        public static int title_activity_bridge = 2131951966;
        public static int vid_jwt1 = 2131951974;
        public static int vid_jwt2 = 2131951975;
        public static int vid_jwt_kp = 2131951976;
        private string() {}

    }

    public static final class style {
        public static int Base_Theme_Rycos123 = 2132017272;
        public static int NoAnimation = 2132017466;
        public static int ShapeAppearance_Rycos123_Button = 2132017541;
        public static int ThemeOverlay_Rycos123_FullscreenContainer = 2132017905;
        public static int Theme_AppCompat_Translucent = 2132017703;
        public static int Theme_Rycos123 = 2132017788;
        public static int Theme_Rycos123_Fullscreen = 2132017789;
        public static int Theme_Transparent = 2132017790;
        public static int Widget_Rycos123_Button = 2132018289;
        public static int Widget_Rycos123_Button_Elevated = 2132018290;
        public static int Widget_Rycos123_Button_Tonal = 2132018291;
        public static int Widget_Theme_Rycos123_ActionBar_Fullscreen = 2132018293;
        public static int Widget_Theme_Rycos123_ButtonBar_Fullscreen = 2132018294;
        private style() {}

    }

    public static final class styleable {

        /**
         * Attributes that can be used with a FullscreenAttrs.
         * @see #FullscreenAttrs_fullscreenBackgroundColor
         * @see #FullscreenAttrs_fullscreenTextColor
         */
        public static int[] FullscreenAttrs = {
            2130969116, 2130969117
        };

        /**
         * <p>This symbol is the offset where the {@link com.synezo.rycos.R.attr#fullscreenBackgroundColor}
         * attribute's value can be found in the {@link #FullscreenAttrs} array.
         */
        public static int FullscreenAttrs_fullscreenBackgroundColor = 0;

        /**
         * <p>This symbol is the offset where the {@link com.synezo.rycos.R.attr#fullscreenTextColor}
         * attribute's value can be found in the {@link #FullscreenAttrs} array.
         */
        public static int FullscreenAttrs_fullscreenTextColor = 1;
        private styleable() {}

    }

    public static final class xml {
        public static int app_restrictions = 2132148225;
        public static int backup_rules = 2132148226;
        public static int data_extraction_rules = 2132148227;
        public static int file_paths = 2132148228;
        public static int network_security_config = 2132148229;
        private xml() {}

    }
}
