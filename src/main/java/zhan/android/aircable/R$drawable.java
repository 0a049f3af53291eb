package zhan.android.aircable;

/**
 * Drawable IDs use type 0x02. Entries 0x00 to 0xd1 give 210 IDs, one per field, and here they
 * ascend in the same order as the names. For example, ic_launcher 0x7f02008e is type 0x02, entry
 * 0x8e, which is 142.
 */
public final class R$drawable {
  /**
   * Each state of an image, _normal or _selected, has its own ID. The selected ID is the normal ID
   * plus one for about (0x00, 0x01), but not for ic_appstore, where ic_appstore_normal_point
   * (0x81) sits between 0x80 and 0x82. Always refer to a state by its name, not by arithmetic.
   */
  public static final int about_normal = 0x7f020000;
  public static final int about_selected = 0x7f020001;
  /**
   * The abs__ names fill entries 0x02 to 0x71, which is 112 IDs. Most come as holo_dark and
   * holo_light pairs with separate IDs, so choosing a variant means choosing between two constants
   * rather than adjusting one.
   */
  public static final int abs__ab_bottom_solid_dark_holo = 0x7f020002;
  public static final int abs__ab_bottom_solid_inverse_holo = 0x7f020003;
  public static final int abs__ab_bottom_solid_light_holo = 0x7f020004;
  public static final int abs__ab_bottom_transparent_dark_holo = 0x7f020005;
  public static final int abs__ab_bottom_transparent_light_holo = 0x7f020006;
  public static final int abs__ab_share_pack_holo_dark = 0x7f020007;
  public static final int abs__ab_share_pack_holo_light = 0x7f020008;
  public static final int abs__ab_solid_dark_holo = 0x7f020009;
  public static final int abs__ab_solid_light_holo = 0x7f02000a;
  public static final int abs__ab_solid_shadow_holo = 0x7f02000b;
  public static final int abs__ab_stacked_solid_dark_holo = 0x7f02000c;
  public static final int abs__ab_stacked_solid_light_holo = 0x7f02000d;
  public static final int abs__ab_stacked_transparent_dark_holo = 0x7f02000e;
  public static final int abs__ab_stacked_transparent_light_holo = 0x7f02000f;
  public static final int abs__ab_transparent_dark_holo = 0x7f020010;
  public static final int abs__ab_transparent_light_holo = 0x7f020011;
  public static final int abs__activated_background_holo_dark = 0x7f020012;
  public static final int abs__activated_background_holo_light = 0x7f020013;
  public static final int abs__btn_cab_done_default_holo_dark = 0x7f020014;
  public static final int abs__btn_cab_done_default_holo_light = 0x7f020015;
  public static final int abs__btn_cab_done_focused_holo_dark = 0x7f020016;
  public static final int abs__btn_cab_done_focused_holo_light = 0x7f020017;
  public static final int abs__btn_cab_done_holo_dark = 0x7f020018;
  public static final int abs__btn_cab_done_holo_light = 0x7f020019;
  public static final int abs__btn_cab_done_pressed_holo_dark = 0x7f02001a;
  public static final int abs__btn_cab_done_pressed_holo_light = 0x7f02001b;
  public static final int abs__cab_background_bottom_holo_dark = 0x7f02001c;
  public static final int abs__cab_background_bottom_holo_light = 0x7f02001d;
  public static final int abs__cab_background_top_holo_dark = 0x7f02001e;
  public static final int abs__cab_background_top_holo_light = 0x7f02001f;
  public static final int abs__ic_ab_back_holo_dark = 0x7f020020;
  public static final int abs__ic_ab_back_holo_light = 0x7f020021;
  public static final int abs__ic_cab_done_holo_dark = 0x7f020022;
  public static final int abs__ic_cab_done_holo_light = 0x7f020023;
  public static final int abs__ic_clear = 0x7f020024;
  public static final int abs__ic_clear_disabled = 0x7f020025;
  public static final int abs__ic_clear_holo_light = 0x7f020026;
  public static final int abs__ic_clear_normal = 0x7f020027;
  public static final int abs__ic_clear_search_api_disabled_holo_light = 0x7f020028;
  public static final int abs__ic_clear_search_api_holo_light = 0x7f020029;
  public static final int abs__ic_commit_search_api_holo_dark = 0x7f02002a;
  public static final int abs__ic_commit_search_api_holo_light = 0x7f02002b;
  public static final int abs__ic_go = 0x7f02002c;
  public static final int abs__ic_go_search_api_holo_light = 0x7f02002d;
  public static final int abs__ic_menu_moreoverflow_holo_dark = 0x7f02002e;
  public static final int abs__ic_menu_moreoverflow_holo_light = 0x7f02002f;
  public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 0x7f020030;
  public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f020031;
  public static final int abs__ic_menu_share_holo_dark = 0x7f020032;
  public static final int abs__ic_menu_share_holo_light = 0x7f020033;
  public static final int abs__ic_search = 0x7f020034;
  public static final int abs__ic_search_api_holo_light = 0x7f020035;
  public static final int abs__ic_voice_search = 0x7f020036;
  public static final int abs__ic_voice_search_api_holo_light = 0x7f020037;
  public static final int abs__item_background_holo_dark = 0x7f020038;
  public static final int abs__item_background_holo_light = 0x7f020039;
  public static final int abs__list_activated_holo = 0x7f02003a;
  public static final int abs__list_divider_holo_dark = 0x7f02003b;
  public static final int abs__list_divider_holo_light = 0x7f02003c;
  public static final int abs__list_focused_holo = 0x7f02003d;
  public static final int abs__list_longpressed_holo = 0x7f02003e;
  public static final int abs__list_pressed_holo_dark = 0x7f02003f;
  public static final int abs__list_pressed_holo_light = 0x7f020040;
  public static final int abs__list_selector_background_transition_holo_dark = 0x7f020041;
  public static final int abs__list_selector_background_transition_holo_light = 0x7f020042;
  public static final int abs__list_selector_disabled_holo_dark = 0x7f020043;
  public static final int abs__list_selector_disabled_holo_light = 0x7f020044;
  public static final int abs__list_selector_holo_dark = 0x7f020045;
  public static final int abs__list_selector_holo_light = 0x7f020046;
  public static final int abs__menu_dropdown_panel_holo_dark = 0x7f020047;
  public static final int abs__menu_dropdown_panel_holo_light = 0x7f020048;
  public static final int abs__progress_bg_holo_dark = 0x7f020049;
  public static final int abs__progress_bg_holo_light = 0x7f02004a;
  public static final int abs__progress_horizontal_holo_dark = 0x7f02004b;
  public static final int abs__progress_horizontal_holo_light = 0x7f02004c;
  public static final int abs__progress_medium_holo = 0x7f02004d;
  public static final int abs__progress_primary_holo_dark = 0x7f02004e;
  public static final int abs__progress_primary_holo_light = 0x7f02004f;
  public static final int abs__progress_secondary_holo_dark = 0x7f020050;
  public static final int abs__progress_secondary_holo_light = 0x7f020051;
  public static final int abs__search_dropdown_dark = 0x7f020052;
  public static final int abs__search_dropdown_light = 0x7f020053;
  public static final int abs__spinner_48_inner_holo = 0x7f020054;
  public static final int abs__spinner_48_outer_holo = 0x7f020055;
  public static final int abs__spinner_ab_default_holo_dark = 0x7f020056;
  public static final int abs__spinner_ab_default_holo_light = 0x7f020057;
  public static final int abs__spinner_ab_disabled_holo_dark = 0x7f020058;
  public static final int abs__spinner_ab_disabled_holo_light = 0x7f020059;
  public static final int abs__spinner_ab_focused_holo_dark = 0x7f02005a;
  public static final int abs__spinner_ab_focused_holo_light = 0x7f02005b;
  public static final int abs__spinner_ab_holo_dark = 0x7f02005c;
  public static final int abs__spinner_ab_holo_light = 0x7f02005d;
  public static final int abs__spinner_ab_pressed_holo_dark = 0x7f02005e;
  public static final int abs__spinner_ab_pressed_holo_light = 0x7f02005f;
  /**
   * The abs__tab names fill entries 0x60 to 0x64. Each pressed, focused and selected combination
   * has its own ID.
   */
  public static final int abs__tab_indicator_ab_holo = 0x7f020060;
  public static final int abs__tab_selected_focused_holo = 0x7f020061;
  public static final int abs__tab_selected_holo = 0x7f020062;
  public static final int abs__tab_selected_pressed_holo = 0x7f020063;
  public static final int abs__tab_unselected_pressed_holo = 0x7f020064;
  public static final int abs__textfield_search_default_holo_dark = 0x7f020065;
  public static final int abs__textfield_search_default_holo_light = 0x7f020066;
  public static final int abs__textfield_search_right_default_holo_dark = 0x7f020067;
  public static final int abs__textfield_search_right_default_holo_light = 0x7f020068;
  public static final int abs__textfield_search_right_selected_holo_dark = 0x7f020069;
  public static final int abs__textfield_search_right_selected_holo_light = 0x7f02006a;
  public static final int abs__textfield_search_selected_holo_dark = 0x7f02006b;
  public static final int abs__textfield_search_selected_holo_light = 0x7f02006c;
  public static final int abs__textfield_searchview_holo_dark = 0x7f02006d;
  public static final int abs__textfield_searchview_holo_light = 0x7f02006e;
  public static final int abs__textfield_searchview_right_holo_dark = 0x7f02006f;
  public static final int abs__textfield_searchview_right_holo_light = 0x7f020070;
  public static final int abs__toast_frame = 0x7f020071;
  /**
   * The unprefixed names start at entry 0x72, right after the abs__ group ends at 0x71.
   */
  public static final int button_style = 0x7f020072;
  public static final int conn_btn_style = 0x7f020073;
  public static final int connect_normal = 0x7f020074;
  public static final int connect_selected = 0x7f020075;
  public static final int corner_round = 0x7f020076;
  public static final int folder_normal = 0x7f020077;
  public static final int folder_selected = 0x7f020078;
  public static final int help_normal = 0x7f020079;
  public static final int help_selected = 0x7f02007a;
  public static final int history_normal = 0x7f02007b;
  public static final int history_selected = 0x7f02007c;
  public static final int home_normal = 0x7f02007d;
  public static final int home_selected = 0x7f02007e;
  /**
   * The ic_ names fill entries 0x7f to 0x9c, which is thirty IDs.
   */
  public static final int ic_apk = 0x7f02007f;
  public static final int ic_appstore_normal = 0x7f020080;
  public static final int ic_appstore_normal_point = 0x7f020081;
  public static final int ic_appstore_selected = 0x7f020082;
  public static final int ic_bat = 0x7f020083;
  public static final int ic_chooser = 0x7f020084;
  public static final int ic_close = 0x7f020085;
  public static final int ic_connect = 0x7f020086;
  public static final int ic_document = 0x7f020087;
  public static final int ic_feedback_normal = 0x7f020088;
  public static final int ic_feedback_selected = 0x7f020089;
  public static final int ic_file = 0x7f02008a;
  public static final int ic_folder = 0x7f02008b;
  public static final int ic_ftp = 0x7f02008c;
  public static final int ic_ie = 0x7f02008d;
  public static final int ic_launcher = 0x7f02008e;
  public static final int ic_launcher_settings = 0x7f02008f;
  public static final int ic_notify = 0x7f020090;
  public static final int ic_provider = 0x7f020091;
  public static final int ic_qrcode = 0x7f020092;
  public static final int ic_refresh = 0x7f020093;
  /**
   * ic_refresh (0x93) and ic_refresh_inverse (0x94) are separate images. A view that switches
   * between them must hold both IDs.
   */
  public static final int ic_refresh_inverse = 0x7f020094;
  public static final int ic_star_normal = 0x7f020095;
  public static final int ic_star_selected = 0x7f020096;
  public static final int ic_start = 0x7f020097;
  public static final int ic_stop = 0x7f020098;
  public static final int ic_title_share_default = 0x7f020099;
  public static final int ic_upload = 0x7f02009a;
  public static final int ic_warning_small = 0x7f02009b;
  public static final int ic_wifi = 0x7f02009c;
  public static final int mobile_normal = 0x7f02009d;
  public static final int mobile_selected = 0x7f02009e;
  public static final int search_normal = 0x7f02009f;
  public static final int search_selected = 0x7f0200a0;
  public static final int setting_normal = 0x7f0200a1;
  public static final int setting_selected = 0x7f0200a2;
  /**
   * The tab_ names fill entries 0xa3 to 0xaf, which is thirteen IDs. tab_home and home_normal are
   * distinct resources with different IDs (0xa8 and 0x7d).
   */
  public static final int tab_connect = 0x7f0200a3;
  public static final int tab_focus = 0x7f0200a4;
  public static final int tab_folder = 0x7f0200a5;
  public static final int tab_help = 0x7f0200a6;
  public static final int tab_history = 0x7f0200a7;
  public static final int tab_home = 0x7f0200a8;
  public static final int tab_indicator = 0x7f0200a9;
  public static final int tab_mobile = 0x7f0200aa;
  public static final int tab_press = 0x7f0200ab;
  public static final int tab_search = 0x7f0200ac;
  public static final int tab_selected = 0x7f0200ad;
  public static final int tab_setting = 0x7f0200ae;
  public static final int tab_unselected = 0x7f0200af;
  /**
   * The umeng_ names fill the last entries, 0xb0 to 0xd1, which is thirty-four IDs.
   * umeng_common_gradient_green (0xb0) and umeng_fb_gradient_green (0xba) are different resources
   * even though their names differ only in the middle word.
   */
  public static final int umeng_common_gradient_green = 0x7f0200b0;
  public static final int umeng_common_gradient_orange = 0x7f0200b1;
  public static final int umeng_common_gradient_red = 0x7f0200b2;
  public static final int umeng_fb_arrow_right = 0x7f0200b3;
  public static final int umeng_fb_back_normal = 0x7f0200b4;
  public static final int umeng_fb_back_selected = 0x7f0200b5;
  /**
   * The _selector names (0xb6, 0xb8, 0xbf, 0xc7, 0xc9, 0xcc, 0xd1) are IDs of their own, separate
   * from the _normal, _selected and _pressed entries next to them.
   */
  public static final int umeng_fb_back_selector = 0x7f0200b6;
  public static final int umeng_fb_bar_bg = 0x7f0200b7;
  public static final int umeng_fb_btn_bg_selector = 0x7f0200b8;
  public static final int umeng_fb_conversation_bg = 0x7f0200b9;
  public static final int umeng_fb_gradient_green = 0x7f0200ba;
  public static final int umeng_fb_gradient_orange = 0x7f0200bb;
  public static final int umeng_fb_gray_frame = 0x7f0200bc;
  public static final int umeng_fb_list_item = 0x7f0200bd;
  public static final int umeng_fb_list_item_pressed = 0x7f0200be;
  public static final int umeng_fb_list_item_selector = 0x7f0200bf;
  public static final int umeng_fb_logo = 0x7f0200c0;
  public static final int umeng_fb_point_new = 0x7f0200c1;
  public static final int umeng_fb_point_normal = 0x7f0200c2;
  public static final int umeng_fb_reply_left_bg = 0x7f0200c3;
  public static final int umeng_fb_reply_right_bg = 0x7f0200c4;
  public static final int umeng_fb_see_list_normal = 0x7f0200c5;
  public static final int umeng_fb_see_list_pressed = 0x7f0200c6;
  public static final int umeng_fb_see_list_selector = 0x7f0200c7;
  public static final int umeng_fb_statusbar_icon = 0x7f0200c8;
  public static final int umeng_fb_submit_selector = 0x7f0200c9;
  public static final int umeng_fb_tick_normal = 0x7f0200ca;
  public static final int umeng_fb_tick_selected = 0x7f0200cb;
  public static final int umeng_fb_tick_selector = 0x7f0200cc;
  public static final int umeng_fb_top_banner = 0x7f0200cd;
  public static final int umeng_fb_user_bubble = 0x7f0200ce;
  public static final int umeng_fb_write_normal = 0x7f0200cf;
  public static final int umeng_fb_write_pressed = 0x7f0200d0;
  public static final int umeng_fb_write_selector = 0x7f0200d1;
}
