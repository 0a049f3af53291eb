/*
 * A settings dialog for the FTP login user name and password, reusing the hotspot settings layout
 * with its name label changed to the user name text. Values are read from key_user_name and
 * key_password, defaulting to "anonymous", each time the dialog is bound. They are committed only
 * when the dialog is confirmed. The watchers and the visibility listener get this preference so
 * they can reach its package-private fields.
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

public class LoginDlgPreference extends DialogPreference {

	EditText userNameEdit;
	EditText passwordEdit;

	public LoginDlgPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.hotspot_settings);
	}

	@Override
	protected void onBindDialogView(View view) {
		Log.v("LoginDlgPreference", view.getClass().getCanonicalName());
		userNameEdit = (EditText) view.findViewById(R.id.hotspot_edit_name);
		passwordEdit = (EditText) view.findViewById(R.id.hotspot_edit_password);
		TextView nameView = (TextView) view.findViewById(R.id.hotspot_view_name);
		TextView passwordForbidView = (TextView) view.findViewById(R.id.hotspot_edit_password_forbid);
		final CheckBox passwordVisiableCb = (CheckBox) view
				.findViewById(R.id.hotspot_visable_passwrd);

		// The shared layout's name label is replaced so the first field reads as the user name.
		nameView.setText(R.string.login_dialog_user_name);
		passwordVisiableCb
				.setOnCheckedChangeListener(new LoginPasswordVisibilityListener(
						this));

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		String name = prefs.getString("key_user_name", "anonymous");
		String password = prefs.getString(
				"key_password",
				"anonymous");
		userNameEdit.setText(name);
		userNameEdit.addTextChangedListener(new LoginNameWatcher(this));

		passwordEdit.setText(password);
		// The hint format string receives the number 6 here, where the hotspot dialog passes 8.
		passwordForbidView.setText(String.format(getContext().getString(R.string.hotspot_password_forbid), 6));
		passwordEdit.addTextChangedListener(new LoginPasswordWatcher(this));

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog writes nothing, and the next bind reloads the stored values.
		if (positiveResult) {
			Editor e = getEditor();
			e.putString("key_user_name", userNameEdit.getText().toString());
			e.putString("key_password", passwordEdit.getText().toString());
			e.commit();
			super.onDialogClosed(positiveResult);
		}
	}

}
