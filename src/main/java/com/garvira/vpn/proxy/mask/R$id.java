/*
 * Declares a flat table of 665 named int constants, numbered consecutively from 2131361792 to
 * 2131362456, with each field exactly one above the field before it. Fields appear in ascending
 * order of their names, compared character by character on character codes, so the numbering
 * follows that sorted order rather than any grouping by meaning. The class has no methods and no
 * mutable state, so no call order applies. The only contract is that every name maps to one fixed
 * value and no two names share a value. Because each field is a compile-time constant, any
 * referencing class copies the value in when it is compiled.
 */
package com.garvira.vpn.proxy.mask;

/**
 * Every member is static, so an instance would carry no data; with no constructor declared, Java
 * supplies an implicit public no-argument one. Being final, the class cannot be subclassed, so a
 * field name here always resolves to the value written below and never to a hiding field in a
 * subtype.
 */
public final class R$id
{
    /**
     * Uppercase names sort first because the letters A to Z have codes 65 to 90, below the 97 to
     * 122 of lowercase letters. That puts the six uppercase fields at the start, from 2131361792
     * to 2131361797, and the first lowercase name follows at 2131361798. A changed value here
     * reaches another class only after that class is recompiled, since constants of this kind are
     * inlined where they are used.
     */
    public static final int ALT = 2131361792;
    /**
     * Every value in this table differs from every other, which lets any of them serve as a case
     * label in one switch statement. Two fields with the same value would make such a switch fail
     * to compile with a duplicate label. CTRL is ALT plus one, 2131361793.
     */
    public static final int CTRL = 2131361793;
    public static final int FUNCTION = 2131361794;
    public static final int META = 2131361795;
    public static final int SHIFT = 2131361796;
    public static final int SYM = 2131361797;
    /**
     * The seven about_ names run from 2131361798 to 2131361804. Within the run, about_appName
     * precedes about_appVersion because N (78) is lower than V (86), although both share the
     * prefix about_app.
     */
    public static final int about_appName = 2131361798;
    public static final int about_appVersion = 2131361799;
    public static final int about_copyright = 2131361800;
    public static final int about_head = 2131361801;
    public static final int about_item = 2131361802;
    public static final int about_privacy_policy = 2131361803;
    public static final int about_toolbar = 2131361804;
    /**
     * This single name comes before the numbered custom actions because, at the first differing
     * character, a (97) is lower than c (99).
     */
    public static final int accessibility_action_clickable_span = 2131361805;
    /**
     * The 32 numbered entries from _0 to _31 are ordered as text, not as numbers, so _1 is
     * followed by _10 through _19 before _2 appears. An index therefore cannot be added to the
     * first entry to reach a later one: accessibility_custom_action_0 plus 2 gives 2131361808,
     * which is _10, while _2 is 2131361818. Code that needs entry n has to name the field
     * directly, for example through its own array of these constants.
     */
    public static final int accessibility_custom_action_0 = 2131361806;
    public static final int accessibility_custom_action_1 = 2131361807;
    public static final int accessibility_custom_action_10 = 2131361808;
    public static final int accessibility_custom_action_11 = 2131361809;
    public static final int accessibility_custom_action_12 = 2131361810;
    public static final int accessibility_custom_action_13 = 2131361811;
    public static final int accessibility_custom_action_14 = 2131361812;
    public static final int accessibility_custom_action_15 = 2131361813;
    public static final int accessibility_custom_action_16 = 2131361814;
    public static final int accessibility_custom_action_17 = 2131361815;
    public static final int accessibility_custom_action_18 = 2131361816;
    public static final int accessibility_custom_action_19 = 2131361817;
    /**
     * Here the digit string 2 is compared with 19 one character at a time; 2 (50) is higher than 1
     * (49), so _2 lands after _19 at 2131361818, and _20 follows at 2131361819.
     */
    public static final int accessibility_custom_action_2 = 2131361818;
    public static final int accessibility_custom_action_20 = 2131361819;
    public static final int accessibility_custom_action_21 = 2131361820;
    public static final int accessibility_custom_action_22 = 2131361821;
    public static final int accessibility_custom_action_23 = 2131361822;
    public static final int accessibility_custom_action_24 = 2131361823;
    public static final int accessibility_custom_action_25 = 2131361824;
    public static final int accessibility_custom_action_26 = 2131361825;
    public static final int accessibility_custom_action_27 = 2131361826;
    public static final int accessibility_custom_action_28 = 2131361827;
    public static final int accessibility_custom_action_29 = 2131361828;
    public static final int accessibility_custom_action_3 = 2131361829;
    public static final int accessibility_custom_action_30 = 2131361830;
    public static final int accessibility_custom_action_31 = 2131361831;
    public static final int accessibility_custom_action_4 = 2131361832;
    public static final int accessibility_custom_action_5 = 2131361833;
    public static final int accessibility_custom_action_6 = 2131361834;
    public static final int accessibility_custom_action_7 = 2131361835;
    public static final int accessibility_custom_action_8 = 2131361836;
    public static final int accessibility_custom_action_9 = 2131361837;
    /**
     * action0 precedes every action_ name because the digit 0 has code 48 while the underscore has
     * code 95. The underscore sorts above all digits and uppercase letters but below all lowercase
     * letters, and that decides the placement of many names in this table.
     */
    public static final int action0 = 2131361838;
    /**
     * The action_bar family runs from action_bar at 2131361839 through action_bar_title at
     * 2131361845. action_bar comes first because a name that is a prefix of a longer one sorts
     * ahead of it.
     */
    public static final int action_bar = 2131361839;
    public static final int action_bar_activity_content = 2131361840;
    public static final int action_bar_container = 2131361841;
    public static final int action_bar_root = 2131361842;
    public static final int action_bar_spinner = 2131361843;
    public static final int action_bar_subtitle = 2131361844;
    public static final int action_bar_title = 2131361845;
    public static final int action_container = 2131361846;
    public static final int action_context_bar = 2131361847;
    public static final int action_divider = 2131361848;
    public static final int action_image = 2131361849;
    public static final int action_menu_divider = 2131361850;
    public static final int action_menu_presenter = 2131361851;
    public static final int action_mode_bar = 2131361852;
    public static final int action_mode_bar_stub = 2131361853;
    public static final int action_mode_close_button = 2131361854;
    public static final int action_text = 2131361855;
    /**
     * actions comes after action_text, the last action_ entry, since s (115) is higher than the
     * underscore (95). It takes 2131361856, one above action_text at 2131361855.
     */
    public static final int actions = 2131361856;
    public static final int activity_chooser_view_content = 2131361857;
    public static final int activity_main = 2131361858;
    /**
     * The camel-case names adCardView, adContainer and adPart sit ahead of ad_choices_container
     * because C (67) and P (80) are lower than the underscore (95). They hold 2131361859 to
     * 2131361861.
     */
    public static final int adCardView = 2131361859;
    public static final int adContainer = 2131361860;
    public static final int adPart = 2131361861;
    public static final int ad_choices_container = 2131361862;
    public static final int ad_container = 2131361863;
    /**
     * The six ad_na_ entries form pairs, each with a constrain_root name before a template_root
     * name, because c sorts before t. Each pair occupies two adjacent values, starting at
     * 2131361864.
     */
    public static final int ad_na_facebook_constrain_root = 2131361864;
    public static final int ad_na_facebook_template_root = 2131361865;
    public static final int ad_na_google_constrain_root = 2131361866;
    public static final int ad_na_google_template_root = 2131361867;
    public static final int ad_na_mopub_constrain_root = 2131361868;
    public static final int ad_na_mopub_template_root = 2131361869;
    public static final int ad_place_holder = 2131361870;
    public static final int ad_view_container = 2131361871;
    /**
     * add follows ad_view_container because, after the shared ad, the letter d (100) outranks the
     * underscore (95). Every ad_ name therefore precedes add, which takes 2131361872.
     */
    public static final int add = 2131361872;
    public static final int adjust_height = 2131361873;
    public static final int adjust_width = 2131361874;
    public static final int al_webview = 2131361875;
    public static final int alertTitle = 2131361876;
    public static final int all = 2131361877;
    public static final int all_apps = 2131361878;
    public static final int always = 2131361879;
    public static final int applist = 2131361880;
    public static final int arrow = 2131361881;
    public static final int async = 2131361882;
    public static final int auto = 2131361883;
    public static final int autoItem = 2131361884;
    public static final int background = 2131361885;
    /**
     * ban_adview_container precedes banner_home because, at the fourth character, the underscore
     * (95) is lower than n (110).
     */
    public static final int ban_adview_container = 2131361886;
    public static final int banner_home = 2131361887;
    public static final int banner_small = 2131361888;
    public static final int barrier = 2131361889;
    public static final int beginning = 2131361890;
    public static final int blocking = 2131361891;
    public static final int bottom = 2131361892;
    public static final int bottom_email = 2131361893;
    public static final int browser_actions_header_text = 2131361894;
    public static final int browser_actions_menu_item_icon = 2131361895;
    public static final int browser_actions_menu_item_text = 2131361896;
    public static final int browser_actions_menu_items = 2131361897;
    public static final int browser_actions_menu_view = 2131361898;
    /**
     * btn precedes btn_agree because a prefix sorts first. The whole btn family comes before
     * bugVipBtn, since t (116) is lower than u (117) at the second character.
     */
    public static final int btn = 2131361899;
    public static final int btn_agree = 2131361900;
    public static final int btn_free_trail = 2131361901;
    public static final int btn_next = 2131361902;
    public static final int btn_quit = 2131361903;
    public static final int btn_submit = 2131361904;
    public static final int bugVipBtn = 2131361905;
    public static final int buttonPanel = 2131361906;
    public static final int cancel = 2131361907;
    public static final int cancelBtn = 2131361908;
    public static final int cancel_action = 2131361909;
    public static final int cc_ad = 2131361910;
    public static final int center = 2131361911;
    public static final int center_horizontal = 2131361912;
    public static final int center_vertical = 2131361913;
    public static final int chains = 2131361914;
    public static final int changeBtn = 2131361915;
    public static final int check_update = 2131361916;
    public static final int checkbox = 2131361917;
    public static final int checked = 2131361918;
    public static final int chronometer = 2131361919;
    public static final int circle = 2131361920;
    public static final int clip_horizontal = 2131361921;
    public static final int clip_vertical = 2131361922;
    public static final int close = 2131361923;
    /**
     * closeBtn at 2131361924 follows close at 2131361923 because the shorter prefix sorts first.
     * collapseActionView comes next because l (108) is lower than o (111) at the second character.
     */
    public static final int closeBtn = 2131361924;
    public static final int collapseActionView = 2131361925;
    public static final int confirm = 2131361926;
    public static final int confirmBtn = 2131361927;
    public static final int congratulations = 2131361928;
    public static final int congratulations_desc = 2131361929;
    /**
     * connectBtn and connectView take 2131361930 and 2131361931 ahead of connect_btn, since B (66)
     * and V (86) are lower than the underscore. connected_btn follows connect_tips because the
     * underscore (95) is lower than e (101).
     */
    public static final int connectBtn = 2131361930;
    public static final int connectView = 2131361931;
    public static final int connect_btn = 2131361932;
    public static final int connect_tips = 2131361933;
    public static final int connected_btn = 2131361934;
    public static final int connectting_view = 2131361935;
    public static final int container = 2131361936;
    public static final int content = 2131361937;
    public static final int contentPanel = 2131361938;
    public static final int coordinator = 2131361939;
    /**
     * cs_group_1 to cs_group_4 form an unbroken run from 2131361940 to 2131361943, so cs_group_1
     * plus 3 equals cs_group_4. Such offsets hold only while the digits stay single and no other
     * name sorts between them, unlike the accessibility actions above.
     */
    public static final int cs_group_1 = 2131361940;
    public static final int cs_group_2 = 2131361941;
    public static final int cs_group_3 = 2131361942;
    public static final int cs_group_4 = 2131361943;
    public static final int cs_top_root = 2131361944;
    public static final int custom = 2131361945;
    public static final int customPanel = 2131361946;
    /**
     * custom and customPanel take 2131361945 and 2131361946, and then the four custom_alert_
     * entries run from negative at 2131361947 to title at 2131361950 in plain letter order n, p,
     * s, t.
     */
    public static final int custom_alert_negative_button = 2131361947;
    public static final int custom_alert_positive_button = 2131361948;
    public static final int custom_alert_summary = 2131361949;
    public static final int custom_alert_title = 2131361950;
    public static final int dark = 2131361951;
    public static final int decorCenter = 2131361952;
    public static final int decorLeft = 2131361953;
    public static final int decorRight = 2131361954;
    public static final int decor_content_parent = 2131361955;
    public static final int default_activity_button = 2131361956;
    public static final int des_content = 2131361957;
    public static final int des_title = 2131361958;
    public static final int desc = 2131361959;
    public static final int design_bottom_sheet = 2131361960;
    public static final int design_menu_item_action_area = 2131361961;
    public static final int design_menu_item_action_area_stub = 2131361962;
    public static final int design_menu_item_text = 2131361963;
    public static final int design_navigation_view = 2131361964;
    public static final int dialog_button = 2131361965;
    public static final int dialog_list = 2131361966;
    public static final int dimensions = 2131361967;
    public static final int direct = 2131361968;
    public static final int dis_conn_group = 2131361969;
    public static final int disableHome = 2131361970;
    public static final int disconnectBtn = 2131361971;
    public static final int disconnect_img = 2131361972;
    /**
     * The two discount_origin_ names come before all discount_sku names since o (111) is lower
     * than s (115). Inside the discount_sku1 block, price comes before price_layout because a
     * prefix sorts first.
     */
    public static final int discount_origin_sku1_price = 2131361973;
    public static final int discount_origin_sku2_price = 2131361974;
    public static final int discount_sku1_free_trial = 2131361975;
    public static final int discount_sku1_price = 2131361976;
    public static final int discount_sku1_price_layout = 2131361977;
    public static final int discount_sku1_sign = 2131361978;
    public static final int discount_sku2_free_trial = 2131361979;
    public static final int discount_sku2_price = 2131361980;
    public static final int discount_sku2_price_layout = 2131361981;
    public static final int discount_sku2_sign = 2131361982;
    public static final int discount_sku2_total_price = 2131361983;
    public static final int divider = 2131361984;
    public static final int divider_top = 2131361985;
    public static final int drawer_layout = 2131361986;
    public static final int durationView = 2131361987;
    public static final int editText = 2131361988;
    public static final int edit_query = 2131361989;
    public static final int edit_text = 2131361990;
    public static final int end = 2131361991;
    public static final int end_padder = 2131361992;
    public static final int enjoy = 2131361993;
    /**
     * enterAlwaysCollapsed follows enterAlways as a longer name with the same prefix. In the same
     * way, exitUntilCollapsed at 2131361997 sits between exit and exit_btn because U (85) is lower
     * than the underscore.
     */
    public static final int enterAlways = 2131361994;
    public static final int enterAlwaysCollapsed = 2131361995;
    public static final int exit = 2131361996;
    public static final int exitUntilCollapsed = 2131361997;
    public static final int exit_btn = 2131361998;
    public static final int expandListView = 2131361999;
    public static final int expand_activities_button = 2131362000;
    public static final int expanded_menu = 2131362001;
    public static final int expireTip = 2131362002;
    public static final int faq = 2131362003;
    public static final int faq_toolbar = 2131362004;
    public static final int fastest_layout = 2131362005;
    public static final int fb_native_ad_container = 2131362006;
    public static final int feature_layout = 2131362007;
    public static final int feed_back = 2131362008;
    public static final int feed_email_icon = 2131362009;
    public static final int feed_problem_group = 2131362010;
    /**
     * The five q-numbered entries run from 2131362011 to 2131362015 right after the unnumbered
     * feed_problem_group at 2131362010. The group value plus n therefore gives qn for n from 1 to
     * 5, and feed_problem_message follows at 2131362016.
     */
    public static final int feed_problem_group_q1 = 2131362011;
    public static final int feed_problem_group_q2 = 2131362012;
    public static final int feed_problem_group_q3 = 2131362013;
    public static final int feed_problem_group_q4 = 2131362014;
    public static final int feed_problem_group_q5 = 2131362015;
    public static final int feed_problem_message = 2131362016;
    public static final int feed_snap_email = 2131362017;
    public static final int feed_toolbar = 2131362018;
    public static final int feed_user_email = 2131362019;
    public static final int feedback_submit = 2131362020;
    public static final int fill = 2131362021;
    public static final int fill_horizontal = 2131362022;
    public static final int fill_vertical = 2131362023;
    public static final int filled = 2131362024;
    public static final int fixed = 2131362025;
    /**
     * fl_ad_view_group at 2131362027 sits between fl_ad_view and fl_container because, after the
     * shared fl_, a (97) comes before c (99).
     */
    public static final int fl_ad_view = 2131362026;
    public static final int fl_ad_view_group = 2131362027;
    public static final int fl_container = 2131362028;
    public static final int forever = 2131362029;
    public static final int free_layout = 2131362030;
    public static final int free_server = 2131362031;
    public static final int freshPoint = 2131362032;
    public static final int geo_view = 2131362033;
    public static final int ghost_view = 2131362034;
    public static final int gone = 2131362035;
    public static final int group_conn_info = 2131362036;
    public static final int group_divider = 2131362037;
    public static final int groups = 2131362038;
    public static final int guideBtn = 2131362039;
    public static final int guide_continue = 2131362040;
    /**
     * guide_image1 to guide_image3 are adjacent, from 2131362042 to 2131362044, and guide_line
     * follows because l (108) comes after i (105).
     */
    public static final int guide_desc = 2131362041;
    public static final int guide_image1 = 2131362042;
    public static final int guide_image2 = 2131362043;
    public static final int guide_image3 = 2131362044;
    public static final int guide_line = 2131362045;
    public static final int guide_refuse = 2131362046;
    public static final int guide_welcome = 2131362047;
    /**
     * There is no guideline1, so guideline plus one already gives guideline2 at 2131362049.
     * guideline4 ends the run at 2131362051, and the digit in each name is one more than its
     * offset from guideline.
     */
    public static final int guideline = 2131362048;
    public static final int guideline2 = 2131362049;
    public static final int guideline3 = 2131362050;
    public static final int guideline4 = 2131362051;
    public static final int head = 2131362052;
    public static final int head_layout = 2131362053;
    public static final int hideView = 2131362054;
    public static final int hint_content = 2131362055;
    public static final int hint_title = 2131362056;
    public static final int home = 2131362057;
    public static final int homeAsUp = 2131362058;
    public static final int horizontal = 2131362059;
    public static final int ic_connected = 2131362060;
    public static final int ic_connected_free = 2131362061;
    public static final int ic_fastest = 2131362062;
    public static final int ic_free = 2131362063;
    public static final int ic_tool_about = 2131362064;
    public static final int ic_vip = 2131362065;
    public static final int ic_windows = 2131362066;
    public static final int ic_windows_close = 2131362067;
    public static final int icon = 2131362068;
    public static final int icon_close = 2131362069;
    public static final int icon_group = 2131362070;
    public static final int icon_nav = 2131362071;
    public static final int icon_only = 2131362072;
    public static final int ifRoom = 2131362073;
    public static final int ikev2Item = 2131362074;
    public static final int image = 2131362075;
    public static final int imageView = 2131362076;
    public static final int img_left_line = 2131362077;
    public static final int img_right_line = 2131362078;
    public static final int indicator = 2131362079;
    public static final int indicator_dot = 2131362080;
    public static final int info = 2131362081;
    public static final int inner_browser_toolbar = 2131362082;
    public static final int inner_browser_webview = 2131362083;
    public static final int input_code_text = 2131362084;
    public static final int invisible = 2131362085;
    public static final int invite_code_dialog_title = 2131362086;
    public static final int invite_code_layout = 2131362087;
    public static final int italic = 2131362088;
    public static final int item_app_icon = 2131362089;
    public static final int item_app_name = 2131362090;
    public static final int item_image = 2131362091;
    public static final int item_layout = 2131362092;
    public static final int item_summary = 2131362093;
    public static final int item_switch = 2131362094;
    public static final int item_text = 2131362095;
    public static final int item_title = 2131362096;
    public static final int item_touch_helper_previous_elevation = 2131362097;
    /**
     * The iv_ family spans from iv_area at 2131362098 to iv_white_point at 2131362125, which is 28
     * consecutive values.
     */
    public static final int iv_area = 2131362098;
    public static final int iv_arrow = 2131362099;
    public static final int iv_back = 2131362100;
    public static final int iv_bg = 2131362101;
    public static final int iv_big_img = 2131362102;
    public static final int iv_connected = 2131362103;
    public static final int iv_count = 2131362104;
    public static final int iv_country_flag = 2131362105;
    public static final int iv_country_flag_free = 2131362106;
    public static final int iv_disconnect = 2131362107;
    public static final int iv_dot = 2131362108;
    public static final int iv_explain = 2131362109;
    public static final int iv_fast = 2131362110;
    public static final int iv_flag = 2131362111;
    public static final int iv_icon = 2131362112;
    public static final int iv_image = 2131362113;
    public static final int iv_no_ad = 2131362114;
    public static final int iv_pre = 2131362115;
    public static final int iv_progress = 2131362116;
    public static final int iv_region_flag = 2131362117;
    public static final int iv_region_indicator = 2131362118;
    /**
     * The five score entries take 2131362119 to 2131362123, so iv_score1 plus n minus one gives
     * iv_scoren for n from 1 to 5.
     */
    public static final int iv_score1 = 2131362119;
    public static final int iv_score2 = 2131362120;
    public static final int iv_score3 = 2131362121;
    public static final int iv_score4 = 2131362122;
    public static final int iv_score5 = 2131362123;
    public static final int iv_sku = 2131362124;
    public static final int iv_white_point = 2131362125;
    public static final int labeled = 2131362126;
    public static final int largeLabel = 2131362127;
    public static final int layout_ad_place_holder = 2131362128;
    public static final int layout_banner_group = 2131362129;
    public static final int layout_rate_star = 2131362130;
    public static final int left = 2131362131;
    public static final int light = 2131362132;
    public static final int line = 2131362133;
    /**
     * line1 and line3 hold 2131362134 and 2131362135. With no line2 present, the digits in a name
     * say nothing about the gap between values, which is always exactly one between neighbours.
     */
    public static final int line1 = 2131362134;
    public static final int line3 = 2131362135;
    public static final int line_v1 = 2131362136;
    public static final int line_v2 = 2131362137;
    public static final int line_v3 = 2131362138;
    public static final int list = 2131362139;
    public static final int listMode = 2131362140;
    public static final int list_item = 2131362141;
    public static final int list_view = 2131362142;
    public static final int listview = 2131362143;
    /**
     * The ll_ family has eleven entries, from 2131362144 to 2131362154. ll_region_info2 follows
     * ll_region_info directly because the shorter name is its prefix.
     */
    public static final int ll_act_group = 2131362144;
    public static final int ll_ad_group = 2131362145;
    public static final int ll_btn = 2131362146;
    public static final int ll_container = 2131362147;
    public static final int ll_group = 2131362148;
    public static final int ll_line = 2131362149;
    public static final int ll_logo_explain = 2131362150;
    public static final int ll_one = 2131362151;
    public static final int ll_region_info = 2131362152;
    public static final int ll_region_info2 = 2131362153;
    public static final int ll_two = 2131362154;
    public static final int location = 2131362155;
    public static final int logo = 2131362156;
    public static final int logo_explain = 2131362157;
    public static final int logo_ic = 2131362158;
    public static final int lottie_layer_name = 2131362159;
    public static final int main_switch = 2131362160;
    public static final int mask_view = 2131362161;
    public static final int masked = 2131362162;
    public static final int media_actions = 2131362163;
    /**
     * The six menu_ entries take 2131362164 to 2131362169. menu_all_apps precedes
     * menu_apps_useing_vpn because l (108) is lower than p (112) at the second letter after the
     * prefix.
     */
    public static final int menu_about = 2131362164;
    public static final int menu_all_apps = 2131362165;
    public static final int menu_apps_useing_vpn = 2131362166;
    public static final int menu_share = 2131362167;
    public static final int menu_system_apps = 2131362168;
    public static final int menu_update_vip = 2131362169;
    public static final int message = 2131362170;
    public static final int message_tip = 2131362171;
    public static final int middle = 2131362172;
    public static final int mini = 2131362173;
    public static final int mtrl_child_content_container = 2131362174;
    public static final int mtrl_internal_children_alpha_tag = 2131362175;
    public static final int multiply = 2131362176;
    /**
     * The six native_ad_ entries run from 2131362177 to 2131362182. native_ad_text precedes
     * native_ad_title because e (101) is lower than i (105).
     */
    public static final int native_ad_cta = 2131362177;
    public static final int native_ad_icon_image = 2131362178;
    public static final int native_ad_main_image = 2131362179;
    public static final int native_ad_privacy_information_icon_image = 2131362180;
    public static final int native_ad_text = 2131362181;
    public static final int native_ad_title = 2131362182;
    public static final int navigation_header_container = 2131362183;
    public static final int never = 2131362184;
    public static final int none = 2131362185;
    public static final int normal = 2131362186;
    public static final int notification_background = 2131362187;
    public static final int notification_main_column = 2131362188;
    public static final int notification_main_column_container = 2131362189;
    public static final int notification_switch = 2131362190;
    public static final int notification_title = 2131362191;
    /**
     * off1 and off2 follow off at 2131362193 and 2131362194. on comes next because f (102) is
     * lower than n (110) at the second character.
     */
    public static final int off = 2131362192;
    public static final int off1 = 2131362193;
    public static final int off2 = 2131362194;
    public static final int on = 2131362195;
    public static final int one = 2131362196;
    public static final int open = 2131362197;
    public static final int openVpnItem = 2131362198;
    public static final int outline = 2131362199;
    public static final int packed = 2131362200;
    public static final int parallax = 2131362201;
    public static final int parent = 2131362202;
    public static final int parentPanel = 2131362203;
    public static final int parent_matrix = 2131362204;
    public static final int parseBtn = 2131362205;
    public static final int parseText = 2131362206;
    public static final int percent = 2131362207;
    public static final int pin = 2131362208;
    public static final int point = 2131362209;
    public static final int premiumCard = 2131362210;
    public static final int premiumCardWrapper = 2131362211;
    public static final int priceDesc = 2131362212;
    public static final int priceTv = 2131362213;
    public static final int priceTv2 = 2131362214;
    public static final int privacy = 2131362215;
    public static final int progressBar = 2131362216;
    public static final int progress_bar = 2131362217;
    public static final int progress_circular = 2131362218;
    public static final int progress_horizontal = 2131362219;
    public static final int progress_layout = 2131362220;
    public static final int promotePart = 2131362221;
    public static final int protocol = 2131362222;
    public static final int purchaseBtn = 2131362223;
    public static final int purchaseDiscountDescView = 2131362224;
    public static final int radio = 2131362225;
    public static final int rate_star_view = 2131362226;
    public static final int red_point = 2131362227;
    public static final int refresh_img = 2131362228;
    public static final int relativeLayout = 2131362229;
    public static final int remove_ads = 2131362230;
    public static final int restore_purchase = 2131362231;
    public static final int reveal_end_view = 2131362232;
    public static final int right = 2131362233;
    public static final int right_icon = 2131362234;
    public static final int right_side = 2131362235;
    /**
     * The rl_ entries pair each sku name with a _content name one above it, as in rl_sku1 at
     * 2131362237 and rl_sku1_content at 2131362238. rl_state ends the run because k (107) is lower
     * than t (116).
     */
    public static final int rl_bottom_container = 2131362236;
    public static final int rl_sku1 = 2131362237;
    public static final int rl_sku1_content = 2131362238;
    public static final int rl_sku3 = 2131362239;
    public static final int rl_sku3_content = 2131362240;
    public static final int rl_state = 2131362241;
    public static final int root = 2131362242;
    public static final int rootview = 2131362243;
    public static final int save_image_matrix = 2131362244;
    public static final int save_non_transition_alpha = 2131362245;
    public static final int save_scale_type = 2131362246;
    public static final int screen = 2131362247;
    public static final int scroll = 2131362248;
    public static final int scrollIndicatorDown = 2131362249;
    public static final int scrollIndicatorUp = 2131362250;
    public static final int scrollView = 2131362251;
    public static final int scrollable = 2131362252;
    /**
     * The ten search_ entries occupy 2131362253 to 2131362262 in letter order of their suffixes,
     * from badge to voice_btn.
     */
    public static final int search_badge = 2131362253;
    public static final int search_bar = 2131362254;
    public static final int search_button = 2131362255;
    public static final int search_close_btn = 2131362256;
    public static final int search_edit_frame = 2131362257;
    public static final int search_go_btn = 2131362258;
    public static final int search_mag_icon = 2131362259;
    public static final int search_plate = 2131362260;
    public static final int search_src_text = 2131362261;
    public static final int search_voice_btn = 2131362262;
    public static final int sector = 2131362263;
    public static final int select_dialog_listview = 2131362264;
    public static final int selected = 2131362265;
    /**
     * selection1 to selection4 take 2131362266 to 2131362269 and come after selected, because e
     * (101) is lower than i (105) at the seventh character.
     */
    public static final int selection1 = 2131362266;
    public static final int selection2 = 2131362267;
    public static final int selection3 = 2131362268;
    public static final int selection4 = 2131362269;
    public static final int server_layout = 2131362270;
    public static final int server_list_btn = 2131362271;
    public static final int server_list_headview = 2131362272;
    public static final int server_list_toolbar = 2131362273;
    public static final int server_name = 2131362274;
    public static final int settings = 2131362275;
    public static final int shadow_parent = 2131362276;
    public static final int shareBtn = 2131362277;
    public static final int shareTitle = 2131362278;
    public static final int shareTitleImage = 2131362279;
    public static final int share_facebook = 2131362280;
    public static final int share_more = 2131362281;
    public static final int share_sms = 2131362282;
    public static final int share_text_2 = 2131362283;
    public static final int share_to = 2131362284;
    public static final int share_twitter = 2131362285;
    public static final int share_whatsapp = 2131362286;
    public static final int shortcut = 2131362287;
    public static final int showCustom = 2131362288;
    public static final int showHome = 2131362289;
    public static final int showTitle = 2131362290;
    /**
     * sk1_discount and sk2_discount precede skipView because digits sort below letters. skipView
     * at 2131362293 comes before skip_view because V (86) is lower than the underscore.
     */
    public static final int sk1_discount = 2131362291;
    public static final int sk2_discount = 2131362292;
    public static final int skipView = 2131362293;
    public static final int skip_view = 2131362294;
    /**
     * sku1Desc sits between sku1 and sku1_discount_layout because D (68) is lower than the
     * underscore (95); the same holds for sku3 and sku3Desc later.
     */
    public static final int sku1 = 2131362295;
    public static final int sku1Desc = 2131362296;
    public static final int sku1_discount_layout = 2131362297;
    public static final int sku1_discount_loading = 2131362298;
    public static final int sku1_limit_time = 2131362299;
    public static final int sku1_loading = 2131362300;
    public static final int sku2_discount_layout = 2131362301;
    public static final int sku2_discount_loading = 2131362302;
    public static final int sku2_limit_time = 2131362303;
    /**
     * No sku2 field exists, so sku3 directly follows sku2_limit_time: 2131362303, then 2131362304.
     */
    public static final int sku3 = 2131362304;
    public static final int sku3Desc = 2131362305;
    public static final int sku3_loading = 2131362306;
    public static final int sku3_total_price = 2131362307;
    public static final int smallLabel = 2131362308;
    public static final int snackbar_action = 2131362309;
    public static final int snackbar_text = 2131362310;
    public static final int snap = 2131362311;
    public static final int snapMargins = 2131362312;
    /**
     * The five snap_alert_ entries take 2131362313 to 2131362317, and the three snap_navigation_
     * entries follow from 2131362318, since a is lower than n.
     */
    public static final int snap_alert_ad_container = 2131362313;
    public static final int snap_alert_button_group = 2131362314;
    public static final int snap_alert_negative_button = 2131362315;
    public static final int snap_alert_positive_button = 2131362316;
    public static final int snap_alert_title = 2131362317;
    public static final int snap_navigation_menu_item_ad = 2131362318;
    public static final int snap_navigation_menu_item_icon = 2131362319;
    public static final int snap_navigation_menu_item_text = 2131362320;
    public static final int spacer = 2131362321;
    public static final int splash_view = 2131362322;
    public static final int split_action_bar = 2131362323;
    public static final int spread = 2131362324;
    public static final int spread_inside = 2131362325;
    public static final int src = 2131362326;
    public static final int src_atop = 2131362327;
    public static final int src_in = 2131362328;
    public static final int src_over = 2131362329;
    public static final int ssItem = 2131362330;
    public static final int standard = 2131362331;
    public static final int start = 2131362332;
    public static final int statusText = 2131362333;
    public static final int status_bar = 2131362334;
    public static final int status_bar_latest_event_content = 2131362335;
    public static final int stretch = 2131362336;
    public static final int strong = 2131362337;
    public static final int submenuarrow = 2131362338;
    public static final int submit_area = 2131362339;
    public static final int swipeRefreshLayout = 2131362340;
    public static final int tabMode = 2131362341;
    /**
     * The eight tag_ entries run from 2131362342 to 2131362349. Of the last two, the one ending in
     * event_manager precedes the one ending in listeners because e (101) is lower than l (108).
     */
    public static final int tag_accessibility_actions = 2131362342;
    public static final int tag_accessibility_clickable_spans = 2131362343;
    public static final int tag_accessibility_heading = 2131362344;
    public static final int tag_accessibility_pane_title = 2131362345;
    public static final int tag_screen_reader_focusable = 2131362346;
    public static final int tag_transition_group = 2131362347;
    public static final int tag_unhandled_key_event_manager = 2131362348;
    public static final int tag_unhandled_key_listeners = 2131362349;
    public static final int test_delay = 2131362350;
    public static final int test_delay_view = 2131362351;
    /**
     * The text family shows the full ordering rule. text comes first, then text1 to text6 (digits,
     * 48 to 57), then the names with uppercase letters after text (65 to 90), then
     * text_input_password_toggle (underscore, 95), and finally textinput_counter (lowercase, from
     * 97). text1 is 2131362353 and text6 is 2131362358.
     */
    public static final int text = 2131362352;
    public static final int text1 = 2131362353;
    public static final int text2 = 2131362354;
    public static final int text3 = 2131362355;
    public static final int text4 = 2131362356;
    public static final int text5 = 2131362357;
    public static final int text6 = 2131362358;
    public static final int textSpacerNoButtons = 2131362359;
    public static final int textSpacerNoTitle = 2131362360;
    public static final int textStart = 2131362361;
    public static final int textView = 2131362362;
    public static final int text_input_password_toggle = 2131362363;
    public static final int textinput_counter = 2131362364;
    public static final int textinput_error = 2131362365;
    public static final int textinput_helper_text = 2131362366;
    public static final int time = 2131362367;
    public static final int tipWrapper = 2131362368;
    public static final int title = 2131362369;
    public static final int titleDesc = 2131362370;
    public static final int titleDividerNoCustom = 2131362371;
    public static final int title_bar = 2131362372;
    public static final int title_template = 2131362373;
    public static final int toolbar = 2131362374;
    public static final int top = 2131362375;
    public static final int topPanel = 2131362376;
    public static final int top_layout = 2131362377;
    public static final int touch_outside = 2131362378;
    /**
     * The five transition_ entries occupy 2131362379 to 2131362383 without a gap.
     */
    public static final int transition_current_scene = 2131362379;
    public static final int transition_layout_save = 2131362380;
    public static final int transition_position = 2131362381;
    public static final int transition_scene_layoutid_cache = 2131362382;
    public static final int transition_transform = 2131362383;
    public static final int tryBtn = 2131362384;
    /**
     * tv_1 comes first among the tv_ names because 1 (49) is lower than any letter; it holds
     * 2131362385.
     */
    public static final int tv_1 = 2131362385;
    public static final int tv_below = 2131362386;
    public static final int tv_below1 = 2131362387;
    public static final int tv_bottom_privacy = 2131362388;
    public static final int tv_btn_cancel = 2131362389;
    public static final int tv_btn_ok = 2131362390;
    public static final int tv_cancel_anytime = 2131362391;
    public static final int tv_change_protocols = 2131362392;
    public static final int tv_change_server = 2131362393;
    public static final int tv_conn_time = 2131362394;
    public static final int tv_connect_time = 2131362395;
    public static final int tv_connected = 2131362396;
    public static final int tv_content = 2131362397;
    public static final int tv_continue = 2131362398;
    public static final int tv_count = 2131362399;
    public static final int tv_country = 2131362400;
    public static final int tv_country_name = 2131362401;
    public static final int tv_description = 2131362402;
    public static final int tv_faq = 2131362403;
    public static final int tv_fast = 2131362404;
    public static final int tv_fast_title = 2131362405;
    public static final int tv_feedback = 2131362406;
    public static final int tv_free_title = 2131362407;
    public static final int tv_free_trail_desc = 2131362408;
    public static final int tv_hour = 2131362409;
    public static final int tv_info = 2131362410;
    /**
     * tv_item_1 to tv_item_4 occupy 2131362411 to 2131362414 without a gap. tv_latency follows
     * because l (108) is higher than i (105).
     */
    public static final int tv_item_1 = 2131362411;
    public static final int tv_item_2 = 2131362412;
    public static final int tv_item_3 = 2131362413;
    public static final int tv_item_4 = 2131362414;
    public static final int tv_latency = 2131362415;
    public static final int tv_main_title = 2131362416;
    public static final int tv_min = 2131362417;
    public static final int tv_nav_text = 2131362418;
    public static final int tv_no_ad = 2131362419;
    public static final int tv_privacy = 2131362420;
    public static final int tv_protocol = 2131362421;
    public static final int tv_region = 2131362422;
    public static final int tv_region_free = 2131362423;
    public static final int tv_region_ip = 2131362424;
    public static final int tv_retry = 2131362425;
    public static final int tv_sec = 2131362426;
    /**
     * tv_sku1_price and tv_sku3_price are neighbours at 2131362427 and 2131362428, since no
     * tv_sku2 name sorts between them.
     */
    public static final int tv_sku1_price = 2131362427;
    public static final int tv_sku3_price = 2131362428;
    public static final int tv_splash_app_name = 2131362429;
    public static final int tv_text_below = 2131362430;
    public static final int tv_text_tap = 2131362431;
    public static final int tv_text_top = 2131362432;
    public static final int tv_thanks = 2131362433;
    public static final int tv_title = 2131362434;
    public static final int tv_top = 2131362435;
    public static final int tv_top1 = 2131362436;
    public static final int tv_usage = 2131362437;
    public static final int unchecked = 2131362438;
    public static final int uniform = 2131362439;
    public static final int uninstall_btn = 2131362440;
    public static final int unlabeled = 2131362441;
    /**
     * up precedes upgrade_vip_btn as its prefix. useFreeBtn and useLogo come after both because s
     * (115) is higher than p (112).
     */
    public static final int up = 2131362442;
    public static final int upgrade_vip_btn = 2131362443;
    public static final int useFreeBtn = 2131362444;
    public static final int useLogo = 2131362445;
    public static final int view_offset_helper = 2131362446;
    public static final int view_pager = 2131362447;
    public static final int view_pager_empty = 2131362448;
    public static final int visible = 2131362449;
    public static final int watchTitle = 2131362450;
    public static final int weak = 2131362451;
    public static final int welcome_refuse = 2131362452;
    public static final int wide = 2131362453;
    public static final int withText = 2131362454;
    public static final int wrap = 2131362455;
    /**
     * This last field, 2131362456, equals the first, 2131361792, plus 664, which matches 665
     * fields each one apart. The largest int, 2147483647, lies 16121191 above it, so every value
     * stays positive and within range.
     */
    public static final int wrap_content = 2131362456;
}
