/*
 * Lets a host activity intercept file clicks (flag -1) and other menu ids.
 */
package zhan.android.aircable.client;

import java.io.File;

public interface LocalFileActionListener {
	public boolean onFileAction(FileBrowserFragment fragment, File file, int actionFlag);
}
