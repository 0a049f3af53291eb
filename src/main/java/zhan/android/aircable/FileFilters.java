/*
 * Holds shared static instances of the case-insensitive name comparator and of the file-only and
 * directory-only filters.
 */
package zhan.android.aircable;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

public final class FileFilters {
    public static Comparator<File> nameComparator = new FileNameComparator();
    public static FileFilter fileFilter = new FileOnlyFilter();
    public static FileFilter directoryFilter = new DirectoryOnlyFilter();
}
