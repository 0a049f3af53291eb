package zhan.android.common.service;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * Leaves hidden files out unless they are to be shown.
 */
final class HiddenFileFilter implements FileFilter {
	private final boolean showHidden;

	HiddenFileFilter(Context context, boolean showHidden) {
		this.showHidden = showHidden;
	}

	@Override
	public final boolean accept(File f) {
		return showHidden || !f.isHidden();
	}
}
