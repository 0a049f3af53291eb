package zhan.android.aircable;

/**
 * Dimension IDs use type 0x09. Entries 0x00 to 0x1a give twenty-seven IDs, matching the
 * twenty-seven fields.
 */
public final class R$dimen {
  public static final int abs__action_bar_default_height = 0x7f090001;
  public static final int abs__action_bar_icon_vertical_padding = 0x7f090002;
  public static final int abs__action_bar_subtitle_bottom_margin = 0x7f090006;
  public static final int abs__action_bar_subtitle_text_size = 0x7f090004;
  public static final int abs__action_bar_subtitle_top_margin = 0x7f090005;
  public static final int abs__action_bar_title_text_size = 0x7f090003;
  public static final int abs__action_button_min_width = 0x7f090007;
  public static final int abs__config_prefDialogWidth = 0x7f090000;
  public static final int abs__dialog_min_width_major = 0x7f09000d;
  public static final int abs__dialog_min_width_minor = 0x7f09000e;
  public static final int abs__dropdownitem_icon_width = 0x7f09000a;
  public static final int abs__dropdownitem_text_padding_left = 0x7f090008;
  public static final int abs__dropdownitem_text_padding_right = 0x7f090009;
  public static final int abs__search_view_preferred_width = 0x7f09000c;
  public static final int abs__search_view_text_min_width = 0x7f09000b;
  public static final int corner_radius = 0x7f090015;
  public static final int list_item_padding = 0x7f090010;
  public static final int list_padding = 0x7f09000f;
  public static final int qrcode_size = 0x7f090014;
  /**
   * The tab_space group fills entries 0x16 to 0x1a. tab_space_top is the lowest of them even
   * though it is listed last, so the listing order says nothing about ID order.
   */
  public static final int tab_space = 0x7f090017;
  public static final int tab_space_bottom_line = 0x7f090019;
  public static final int tab_space_plus1 = 0x7f090018;
  public static final int tab_space_top = 0x7f090016;
  public static final int tab_space_unselected_top = 0x7f09001a;
  public static final int text_size_normal = 0x7f090012;
  public static final int text_size_small = 0x7f090013;
  public static final int text_size_vlarge = 0x7f090011;
}
