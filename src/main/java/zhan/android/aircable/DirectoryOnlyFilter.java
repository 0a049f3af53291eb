package zhan.android.aircable;

import java.io.File;
import java.io.FileFilter;

final class DirectoryOnlyFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File fileFilter) {
        String name = fileFilter.getName();
        // Directories only. Names starting with a dot count as hidden and are skipped.
        return fileFilter.isDirectory() && !name.startsWith(".");
    }
}
