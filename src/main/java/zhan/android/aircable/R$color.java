package zhan.android.aircable;

/**
 * Color IDs use type 0x08. Entries 0x00 to 0x12 give nineteen IDs, matching the nineteen fields,
 * so none is skipped or shared.
 */
public final class R$color {
  public static final int abs__background_holo_dark = 0x7f080000;
  public static final int abs__background_holo_light = 0x7f080001;
  public static final int abs__bright_foreground_disabled_holo_dark = 0x7f080004;
  public static final int abs__bright_foreground_disabled_holo_light = 0x7f080005;
  public static final int abs__bright_foreground_holo_dark = 0x7f080002;
  public static final int abs__bright_foreground_holo_light = 0x7f080003;
  public static final int abs__primary_text_disable_only_holo_dark = 0x7f08000f;
  public static final int abs__primary_text_disable_only_holo_light = 0x7f080010;
  public static final int abs__primary_text_holo_dark = 0x7f080011;
  public static final int abs__primary_text_holo_light = 0x7f080012;
  /**
   * halftrans (0x0c) and transparent (0x0b) are separate entries. Code that means one of them must
   * name that one.
   */
  public static final int halftrans = 0x7f08000c;
  public static final int tabDark = 0x7f080007;
  public static final int tabMedium = 0x7f080006;
  public static final int tabTransparent = 0x7f080008;
  public static final int transparent = 0x7f08000b;
  public static final int umeng_fb_color_btn_normal = 0x7f08000e;
  public static final int umeng_fb_color_btn_pressed = 0x7f08000d;
  public static final int yellowDark = 0x7f080009;
  public static final int yellowLight = 0x7f08000a;
}
