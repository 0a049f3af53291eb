/*
 * Dialog with one text field and OK/Cancel buttons; the caller reads the typed text through
 * getText from its OK listener.
 */
package zhan.android.aircable.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;

public final class InputDialogFragment extends SherlockDialogFragment {
	
	private EditText input;
	/**
	 * Must be set before show, because onCreateDialog hands it to the OK button when building the
	 * dialog; it is not kept in the arguments, so a recreated dialog has none.
	 */
	private DialogInterface.OnClickListener positiveListener;

	public static InputDialogFragment newInstance(Bundle args){
		InputDialogFragment f = new InputDialogFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Valid only after onCreateDialog has created the field.
	 */
	public String getText(){
		return input.getText().toString();
	}
	
	public void setPositiveListener(DialogInterface.OnClickListener listener){
		positiveListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		input = new EditText(getActivity());
    	// The "text" argument pre-fills the field, for example with the current name when
    	// renaming.
    	input.setText(getArguments().getString("text"));
		return new AlertDialog.Builder(getActivity())
    	.setTitle(getArguments().getString("dlg_title"))
    	.setPositiveButton(android.R.string.ok, positiveListener)
	    .setNegativeButton(android.R.string.cancel, null)
	    .setView(input)
		.create();
    }
}
