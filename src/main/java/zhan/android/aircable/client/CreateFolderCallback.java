/*
 * Creates a remote folder when the input dialog's positive button is pressed, by running an
 * FtpTransferTask with "mkd" and the typed name over the fragment's current connection.
 */
package zhan.android.aircable.client;

import android.content.DialogInterface;

import zhan.android.common.service.FtpTransferTask;

final class CreateFolderCallback implements DialogInterface.OnClickListener {
    private final InputDialogFragment input;
    final FtpFileListFragment fragment;

    CreateFolderCallback(FtpFileListFragment fragment, InputDialogFragment input){
        this.fragment = fragment;
        this.input = input;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if(which == DialogInterface.BUTTON_POSITIVE){

            String name = input.getText().toString();
            // Whitespace-only names start no task, and an accepted name is sent untrimmed.
            if(name != null && !"".equals(name.trim())){
                new FtpTransferTask(fragment.getActivity(), fragment.ftpConnection, fragment).execute(new String[]{"mkd", name});

            }
        }
    }
}
