package zhan.android.aircable;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File fileFilter) {
        String name = fileFilter.getName();
        // Regular files only. Names starting with a dot count as hidden and are skipped.
        return fileFilter.isFile() && !name.startsWith(".");
    }
}
