/*
 * FileFilter that accepts only directories whose names do not start with a dot, so hidden folders
 * are skipped.
 */
package zhan.android.aircable;

import java.io.File;
import java.io.FileFilter;

final class DirectoryOnlyFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return file.isDirectory() && !name.startsWith(".");
    }
}
