package zhan.android.aircable;

public final class R {}
