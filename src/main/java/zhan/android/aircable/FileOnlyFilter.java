/*
 * FileFilter that accepts only regular files whose names do not begin with a dot, so hidden files
 * are excluded.
 */
package zhan.android.aircable;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && !name.startsWith(".");
    }
}
