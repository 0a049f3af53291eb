/*
 * Orders files by name, ignoring case, by lowercasing both names and comparing them
 * lexicographically; for example "b.txt" sorts after "A.txt".
 */
package zhan.android.aircable;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator<File> {
    @Override
    public final int compare(File file1, File file2) {
        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
    }
}
