package zhan.android.aircable.client;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

/**
 * Positive button only. Renames the file within its current parent directory. An empty or
 * whitespace-only name is ignored.
 */
final class RenameListener implements DialogInterface.OnClickListener {
	final FileBrowserFragment fragment;
	private final InputDialogFragment dialog;
	private final File file;
	
	RenameListener(FileBrowserFragment fragment, InputDialogFragment dialog, File file){
		this.fragment = fragment;
		this.dialog = dialog;
		this.file = file;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		 if(which == Dialog.BUTTON_POSITIVE){
			// The dialog's view must already exist here, because getText() reads its EditText.
			String input = this.dialog.getText().toString();
			if(input != null && !"".equals(input.trim())){
				File target = new File(file.getParent(), input);
				// Another file already of that name is kept: renameTo would replace it. The same
				// name in another case is this file on a case-insensitive card.
				if((!input.equalsIgnoreCase(file.getName()) && target.exists()) || !file.renameTo(target))
					Toast.makeText(fragment.getActivity(), R.string.op_failed, Toast.LENGTH_LONG).show();
				fragment.reload();
			}
		 }
	}
}
