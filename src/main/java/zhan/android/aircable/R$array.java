package zhan.android.aircable;

/**
 * Array IDs use type byte 0x0d. Entries 0x0000 to 0x000b give twelve IDs, one for each field, with
 * none skipped.
 */
public final class R$array {
  public static final int fileEndingAudio = 0x7f0d0002;
  public static final int fileEndingExcel = 0x7f0d0008;
  public static final int fileEndingImage = 0x7f0d0001;
  public static final int fileEndingPPT = 0x7f0d0009;
  public static final int fileEndingPackage = 0x7f0d0004;
  public static final int fileEndingPdf = 0x7f0d000a;
  public static final int fileEndingText = 0x7f0d0006;
  public static final int fileEndingVideo = 0x7f0d0003;
  public static final int fileEndingWebText = 0x7f0d0005;
  public static final int fileEndingWord = 0x7f0d0007;
  /**
   * modeList holds entry 0, ahead of every fileEnding array.
   */
  public static final int modeList = 0x7f0d0000;
  public static final int overflow_items = 0x7f0d000b;
}
