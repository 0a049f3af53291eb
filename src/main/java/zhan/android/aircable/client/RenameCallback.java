/*
 * Renames a remote entry when the input dialog's positive button is pressed. It runs an
 * FtpTransferTask with "rename", the entry's current name and the typed new name over the
 * fragment's connection.
 */
package zhan.android.aircable.client;

import android.content.DialogInterface;

import zhan.android.common.service.FtpTransferTask;
import zhan.ftp.core.FileStatus;

final class RenameCallback implements DialogInterface.OnClickListener {
    private final InputDialogFragment input;
    private final FileStatus item;
    final FtpFileListFragment fragment;

    RenameCallback(FtpFileListFragment fragment, InputDialogFragment input, FileStatus item){
        this.fragment = fragment;
        this.input = input;
        this.item = item;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if(which == DialogInterface.BUTTON_POSITIVE){

            String name = input.getText().toString();
            // Blank or whitespace-only names start no task, and the typed name is sent untrimmed.
            if(name != null && !"".equals(name.trim())){
                new FtpTransferTask(fragment.getActivity(), fragment.ftpConnection, fragment).execute(new String[]{"rename", item.getLink(), name});

            }
        }
    }
}
