/*
 * A settings dialog for the hotspot name and password. Each time the dialog is bound, both fields
 * are filled from the hotspot_name and hotspot_password preferences, falling back to string
 * resources. Confirming writes both fields back and commits, while dismissing the dialog any other
 * way saves nothing. The watchers and the visibility listener are built with this preference so
 * they can reach the package-private edit fields.
 */
package zhan.android.aircable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class HotspotDlgPreference extends DialogPreference {

	EditText nameEdit;
	EditText passwordEdit;

	public HotspotDlgPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.hotspot_settings);
	}

	@Override
	protected void onBindDialogView(View view) {
		// The layout is inflated fresh for each dialog, so re-reading the preferences here drops
		// unsaved edits from a cancelled dialog.
		Log.v("LoginDlgPreference", view.getClass().getCanonicalName());
		nameEdit = (EditText) view.findViewById(R.id.hotspot_edit_name);
		passwordEdit = (EditText) view.findViewById(R.id.hotspot_edit_password);
		TextView passwordForbidView = (TextView)view.findViewById(R.id.hotspot_edit_password_forbid);
		final CheckBox passwordVisiableCb = (CheckBox) view
				.findViewById(R.id.hotspot_visable_passwrd);

		passwordVisiableCb
				.setOnCheckedChangeListener(new HotspotPasswordVisibilityListener(
						this));

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		String name = prefs.getString("hotspot_name",
				getContext().getString(R.string.hotspot_default_name));
		String password = prefs.getString(
				"hotspot_password",
				getContext().getString(R.string.hotspot_default_password));
		nameEdit.setText(name);
		nameEdit.addTextChangedListener(new HotspotNameWatcher(this));

		passwordEdit.setText(password);
		// The hint format string receives the number 8 here, where the login dialog passes 6.
		passwordForbidView.setText(String.format(getContext().getString(R.string.hotspot_password_forbid), 8));
		passwordEdit.addTextChangedListener(new HotspotPasswordWatcher(this));

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The edited text is saved as typed, including an empty string.
		if (positiveResult) {
			Editor e = getEditor();
			e.putString("hotspot_name", nameEdit.getText().toString());
			e.putString("hotspot_password", passwordEdit.getText().toString());
			e.commit();
			super.onDialogClosed(positiveResult);
		}
	}

}
