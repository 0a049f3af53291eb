/*
 * Builds an alert dialog from the argument keys title, msg, chkMsg, checkbox, type and
 * btn_ok_txtid, with an optional checkbox whose state is tracked in checked. Callers create it
 * through newInstance and set the click listener before it is shown.
 */
package zhan.android.aircable.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockDialogFragment;

import zhan.android.aircable.R;

public final class ConfirmDialogFragment extends SherlockDialogFragment {

	/**
	 * Written by CheckChangeListener; stays false until the box is ticked.
	 */
	boolean checked;

	private DialogInterface.OnClickListener clickListener;

	public static ConfirmDialogFragment newInstance(Bundle args) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * The listener is read only in onCreateDialog, so it must be set before the dialog is built;
	 * both buttons report to this same listener with different which values.
	 */
	public final void setClickListener(
			DialogInterface.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String msg = getArguments().getString("msg");
		String notify = getArguments().getString("chkMsg");
		// The checkbox is shown unless a caller passes false.
		boolean hasNotify = getArguments().getBoolean("checkbox", true);
		// type 2 adds a cancel button, type 1 shows only the positive button
		int btnStyle = getArguments().getInt("type", 2);
		int iok = getArguments().getInt("btn_ok_txtid", android.R.string.ok);
		View notifyView = null;
		if (hasNotify) {
			notifyView = getActivity().getLayoutInflater().inflate(
					R.layout.prop_check_box, null);
			CheckBox chk = (CheckBox) notifyView
					.findViewById(R.id.id_checkbox_item);
			chk.setOnCheckedChangeListener(new CheckChangeListener(this));
			chk.setText(notify);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title).setMessage(msg).setView(notifyView)
				.setPositiveButton(iok, clickListener);
		if (btnStyle == 2) {
			builder.setNegativeButton(android.R.string.cancel, clickListener);
		}
		return builder.create();
	}
}
